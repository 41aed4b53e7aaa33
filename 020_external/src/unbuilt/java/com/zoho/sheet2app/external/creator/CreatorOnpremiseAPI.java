/*
 * Implements CreatorAPIInterface for on-premise setups. Each method calls the
 * CreatorsSheetReflectionAPI singleton directly and passes the JSON it returns to
 * CreatorOnPremiseAPIResponseHandler to be reshaped. Fixed property maps built by the static
 * helpers tell the reflection API how to import an app, import records, or fetch form metadata.
 * Some interface methods throw UnsupportedOperationException and others return null, so callers
 * have to handle both.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.creator.client.reflection.api.CreatorsSheetReflectionAPI;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorOnpremiseAPI implements CreatorAPIInterface {
	public CreatorOnpremiseAPI() {
	}

	/**
	 * Deleting an app is not available in this implementation, and calling it always throws.
	 */
	public String deleteApp(String appLinkName, CreatorAPIParameters parameters) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String createApp(String delugeScript, CreatorAPIParameters parameters) throws Exception {
		// The parameters argument is ignored, and every app is created with the same fixed
		// property set.
		JSONObject response = CreatorsSheetReflectionAPI.getInstance().importApp(delugeScript, getCreateAppPropertiesJSON());
		return CreatorOnPremiseAPIResponseHandler.createApp(response).toString();
	}

	public Set<String> getApplicationNames(CreatorAPIParameters parameters) throws Exception {
		JSONObject applications = CreatorsSheetReflectionAPI.getInstance().getAllApps();
		return CreatorOnPremiseAPIResponseHandler.getApplicationNames(applications);
	}

	/**
	 * Only the String[][] overload below imports records here. The CSV-string form always throws.
	 */
	public JSONObject importRecords(String csvRecords, String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
		throw new UnsupportedOperationException();
	}

	public JSONObject importRecords(String[][] data, String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
		JSONObject response = CreatorsSheetReflectionAPI.getInstance().importFormData(data, appLinkName, formLinkName, getImportDataPropertiesJSON(parameters));
		// The response is turned back into a string because the handler parses a string. That
		// parse is also where a missing "result" key is caught.
		return CreatorOnPremiseAPIResponseHandler.importRecords(formLinkName, response.toString(), parameters);
	}

	public JSONArray getFormFieldTypes(String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
		JSONObject response = CreatorsSheetReflectionAPI.getInstance().getFormMeta(appLinkName, formLinkName, getFormFieldsPropertiesJSON());
		return CreatorOnPremiseAPIResponseHandler.getFormFields(response);
	}

	/**
	 * Fills the caller's formNames and viewNames lists in place. getFormsList makes a separate
	 * getAppComponents call of its own, and nothing is cached between them.
	 */
	public void getApplicationComponents(String appLinkName, CreatorAPIParameters parameters, ArrayList<String> formNames, ArrayList<String> viewNames) throws Exception {
		JSONObject response = CreatorsSheetReflectionAPI.getInstance().getAppComponents(appLinkName);
		CreatorOnPremiseAPIResponseHandler.getFormNames(response, formNames, viewNames);
	}

	public JSONArray getFormsList(String appLinkName, CreatorAPIParameters parameters) throws Exception {
		JSONObject response = CreatorsSheetReflectionAPI.getInstance().getAppComponents(appLinkName);
		return CreatorOnPremiseAPIResponseHandler.getFormNames(response);
	}

	/**
	 * Every value is a string, including the flags and "-1", so the receiving API gets text rather
	 * than JSON booleans or numbers.
	 */
	public static JSONObject getCreateAppPropertiesJSON() {
		JSONObject properties = new JSONObject();
		properties.put("simpleimport", "true");
		properties.put("layoutType", "-1");
		properties.put("createType", "script");
		properties.put("appAccess", "private");
		properties.put("deploy", "true");
		properties.put("scriptaction", "parse");
		properties.put("import", "pasteData");
		properties.put("redirect", "false");
		properties.put("scope", "creatorapi");
		properties.put("isUploadTool", "true");
		properties.put("fromService", "ZohoSheet");
		properties.put("filetype", "Excel");
		return properties;
	}

	public static JSONObject getImportDataPropertiesJSON(CreatorAPIParameters parameters) {
		JSONObject properties = new JSONObject();
		// The owner comes from parameters.getSharedBy(), which ties the imported records to the
		// workspace owner and not to a fixed user.
		properties.put("zc_ownername", parameters.getSharedBy());
		properties.put("isPasteData", "true");
		properties.put("errorLog", "true");
		properties.put("fromService", "ZohoSheet");

		boolean skipOnSubmitScript = parameters.isSkipOnSubmitScript();
		// Boolean options are sent as the strings "true" or "false" through String.valueOf.
		properties.put("SKIP_ONSUBMIT",String.valueOf(skipOnSubmitScript));

		boolean skipOnCommitScript = parameters.isSkipOnCommitScript();
		properties.put("SKIP_ONCOMMIT",String.valueOf(skipOnCommitScript));

		// "onImportError" is set only when setOnEmpty is true. Otherwise the key is left out, and
		// the receiving side falls back to its own default.
		if(parameters.isSetOnEmpty()){
			properties.put("onImportError", "setEmpty");
		}
		// A null date order falls back to "DMY". A non-null value is passed through unchecked.
		if(parameters.getDateOrder() != null){

			properties.put("FILE_DATEFORMAT", parameters.getDateOrder());
		}
		else{
			properties.put("FILE_DATEFORMAT", "DMY");
		}
		return properties;
	}

	public static JSONObject getFormFieldsPropertiesJSON() {
		JSONObject properties = new JSONObject();
		properties.put("islookupfetch", "true");
		return properties;
	}

	public String addFormAndView(JSONArray components, String appLinkName, CreatorAPIParameters parameters) throws Exception {
		JSONObject properties = new JSONObject();
		// Unlike the string flags in the helpers above, "createform" is put as a Boolean object.
		// The raw response is returned without passing through the response handler.
		properties.put("createform", Boolean.valueOf(true));
		properties.put("componentsdefinition", components);
		JSONObject response = CreatorsSheetReflectionAPI.getInstance().importAppComponents(appLinkName, properties);
		return response.toString();
	}

	public String createRedirectFileInGdrive(String fileName, String parentId) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null, so callers that ask for lookup parent ids in this setup get no data.
	 */
	@Override
	public String getLookupParentRecIds(String appLinkName, String formLinkName, String fieldLinkName, long from,
			long limit, CreatorAPIParameters parameters) throws Exception {
		return null;
	}

	/**
	 * Returns null instead of a result object. Updating records is therefore a no-op here.
	 */
	@Override
	public JSONObject updateRecords(String csvRecords, String appLinkName, String formLinkName, String reportName,
			JSONObject importConfig, CreatorAPIParameters parameters) throws Exception {
		return null;
	}

	public void mapDocIdToCreatorApp(String sharedBy, String applinkname, String gdocid) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getReservedWords() throws Exception {
		return null;
	}
}
