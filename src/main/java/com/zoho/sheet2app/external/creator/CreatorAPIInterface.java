package com.zoho.sheet2app.external.creator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All the APIs required to be used by S2A in Creator.
 */
public interface CreatorAPIInterface {

	/**
	 * This method is to delete high scale app.
	 *
	 * @param appLinkName
	 * @param parameters
	 * @return delete app result
	 * @throws Exception
	 */
	public String deleteApp(String appLinkName, CreatorAPIParameters parameters) throws Exception;

	/**
	 * This method is to add high scale app.
	 *
	 * @param appDef
	 * @param parameters
	 * @return add app result
	 * @throws Exception
	 */
	public String createApp(String appDef, CreatorAPIParameters parameters) throws Exception;

	/**
	 * This method is used to import records to CR
	 *
	 * @param appLinkName
	 * @param formLinkName
	 * @param jsonString
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	public JSONObject importRecords(String appLinkName, String formLinkName, String jsonString, CreatorAPIParameters parameters) throws Exception;
	/**
	 * Overload that takes the rows as a two-dimensional string array instead of a prepared JSON
	 * string.
	 */
	public JSONObject importRecords(String[][] records, String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception;

	/**
	 * This method is used to update records in CR
	 *
	 * @param appLinkName
	 * @param formLinkName
	 * @param recordIds
	 * @param criteria
	 * @param dataJson
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	public JSONObject updateRecords(String appLinkName, String formLinkName, String recordIds, String criteria, JSONObject dataJson, CreatorAPIParameters parameters) throws Exception;
	/**
	 * Overload that takes the rows directly; unlike the other updateRecords it has no criteria
	 * argument.
	 */
	public JSONObject updateRecords(String[][] records, String appLinkName, String formLinkName, String recordIds, JSONObject dataJson, CreatorAPIParameters parameters) throws Exception;


	/**
	 * Returns the field types of a form.
	 */
	public JSONArray getFormFieldTypes(String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception;


	public JSONObject getFormFieldTypesForAD(String appLinkName, String formLinkName, CreatorAPIParameters params) throws Exception;
	public JSONObject getReportFieldTypesForAD(String appLinkName, String layoutLinkName, String reportLinkName,
	                                           CreatorAPIParameters parameters) throws Exception;

	/**
	 * Returns nothing; results come back through the two lists passed in.
	 */
	public void getApplicationComponents(String appLinkName, CreatorAPIParameters parameters, ArrayList<String> componentName, ArrayList<String> componentIds) throws Exception;

	public JSONArray getFormsList(String appLinkName, CreatorAPIParameters parameters) throws Exception;

	/**
	 * Add tables and views in CR.
	 */
	public String addFormAndView(JSONArray formsAndViews, String appLinkName, CreatorAPIParameters parameters) throws Exception;

	public String createRedirectFileInGdrive(String sessionId, String scope) throws Exception;

	public void mapDocIdToCreatorApp(String docId, String appLinkName, String userId) throws Exception;

	public String getReservedWords() throws Exception;

	/**
	 * Takes an owner name and numeric start and row values, while the V2 method below takes a form
	 * link name and criteria instead.
	 */
	public JSONObject getLookupParentRecIds(String ownerName, String appLinkName, String fieldName, long start, long row, CreatorAPIParameters parameters) throws Exception;

	public JSONObject getLookupParentRecIdsV2(String appLinkName, String formLinkName, String criteria, String displayName, CreatorAPIParameters parameters) throws Exception;

	public String getDefaultWorkspaceName() throws Exception;

	public JSONArray getGeneratedLinkName(JSONObject uniqueNames, CreatorAPIParameters params) throws Exception;

	/**
	 * Interface members are implicitly public and abstract, so leaving out the modifier here
	 * changes nothing.
	 */
	JSONObject getOpenAIAppMeta(CreatorAPIParameters parameters) throws Exception;

	JSONObject getOpenAISampleData(CreatorAPIParameters parameters) throws Exception;

	String getSampleDataSource(CreatorAPIParameters parameters) throws Exception;

	JSONObject getUserDetails(String userId, CreatorAPIParameters parameters, String portalId) throws Exception;

	String getPortalUrl(String sheetScope, String fileId) throws Exception;


	/**
	 * Takes a list of component names, like getApplicationComponents, but returns a single id
	 * string.
	 */
	String getComponentId(String type, CreatorAPIParameters parameters, ArrayList<String> componentName) throws Exception;
}
