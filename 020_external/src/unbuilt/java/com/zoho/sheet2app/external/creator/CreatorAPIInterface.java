/*
 * Declares the operations the program uses against the remote application service: listing,
 * creating and deleting apps, reading their forms, views and field types, importing and updating
 * records, copying forms and views into an app, and paging through lookup record ids. Most methods
 * take a CreatorAPIParameters object that carries the per-call context. The Drive redirect file,
 * the sheet-to-app mapping and the reserved-words call work without it. An implementation is
 * installed through CreatorAPIManager.setAPIInterface and reached through that class's static api
 * field. getApplicationComponents returns nothing and instead fills the two lists the caller
 * passes in.
 */
package com.zoho.sheet2app.external.creator;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method declares a bare Exception, so a caller must treat any call as able to fail and
 * cannot tell network, parsing or service errors apart by type. Records can be sent two ways. The
 * path-based importRecords overload pushes a gzip file already on disk, while the String[][]
 * overload sends rows held in memory. Both return the service's JSON response.
 * getLookupParentRecIds pages with a long startIndex and limit rather than returning every record
 * id at once.
 */
public interface CreatorAPIInterface {

  /**
   * Fetch application names as Set
   * @param parameters {@link CreatorAPIParameters}
   * @return application link names as set of string or null
   * @throws Exception unable to fetch application names
   * */
  Set<String> getApplicationNames(CreatorAPIParameters parameters) throws Exception;

  /**
   * Create application in creator
   * @param appName folder name
   * @param parameters {@link CreatorAPIParameters}
   * @throws Exception if cannot create application in creator
   * @return application link name created in creator
   * */
  String createApp(String appName, CreatorAPIParameters parameters) throws Exception;

  /**
   * Deleting the application
   * @param appLinkName link-name of the application to be deleted
   * @throws Exception if cannot delete application
   * */
  String deleteApp(String appLinkName, CreatorAPIParameters parameters) throws Exception;

  /**
   * Create an empty file to redirect to the date format change settings page
   * @param fileName name of the redirection file
   * @param folderId gdrive folderid
   * @throws Exception if cannot create redirect file
   */
  String createRedirectFileInGdrive(String fileName, String folderId) throws Exception;

  /**
   * Fetch application components and forms and views info
   * @param appName application name
   * @param parameters creator API parameters
   * @param formsInfo forms info array
   * @param viewsInfo views info array
   * @throws Exception if application components cannot be fetched
   */
  void getApplicationComponents(String appName, CreatorAPIParameters parameters, ArrayList<String> formsInfo, ArrayList<String> viewsInfo) throws Exception;

  /**
   * Send records to form as file
   * @param appName application name
   * @param formName form name
   * @param filePath location of the gzip file
   * @param parameters creator API parameters
   * @return data response, problems in import csv file
   * @throws Exception if file cannot be pushed
   */
  JSONObject importRecords(String appName, String formName, String filePath, CreatorAPIParameters parameters) throws Exception;

  /**
   * Send records to form in JSONArray chunk
   * @param data records
   * @param appName application name
   * @param formName form name
   * @param parameters creator API parameters
   * @throws Exception if file cannot be pushed
   * @return Response from creator
   */
  JSONObject importRecords(String[][] data, String appName, String formName, CreatorAPIParameters parameters) throws Exception;
  /**
   * Update records using form
   *
   * @param appName application name
   * @param formName form name
   * @param reportName report name
   * @param criteria criteria of the records to update
   * @param fieldJSON Field Data to be updated
   * @param parameters creator API parameters
   * @return Response from creator
   * @throws Exception if records cannot be edited
   */
  JSONObject updateRecords(String appName, String formName,String reportName, String criteria, JSONObject fieldJSON, CreatorAPIParameters parameters) throws Exception;

  /**
   * Get list of forms/views from given application
   *
   * @param appLinkName application name
   * @param parameters creator API parameters
   * @return Response from creator
   * @throws Exception if forms list fetch failed
   */
  JSONArray getFormsList(String appLinkName, CreatorAPIParameters parameters) throws Exception;

  /**
   * Get form field info json array
   * @param appName application name
   * @param formName form name
   * @param parameters creator API parameters
   * @return field type map
   * @throws Exception if forms fields info cannot be fetched
   */
  JSONArray getFormFieldTypes(String appName, String formName, CreatorAPIParameters parameters) throws Exception;

  /**
   * Add forms and views from another info to another app
   * @param resultArray forms and views to add
   * @param appName application name
   * @param parameters creator API parameters
   * @return Response from creator
   * @throws Exception if form creation fails
   */
  String addFormAndView(JSONArray resultArray, String appName, CreatorAPIParameters parameters) throws Exception;

  /**
   * Map the app name and DocID of the corresponding sheet with Creator app
   * @param docId document id of the sheet
   * @param appName application name
   * @param sheetName sheet name
   * @throws Exception if the mapping fails
   */
  void mapDocIdToCreatorApp(String docId, String appName, String sheetName) throws Exception;

  /**
   * Returns the reserved words as a single String whose format is left to the implementation.
   * Unlike most methods here it takes no CreatorAPIParameters, so it depends on no per-call
   * context.
   */
  String getReservedWords() throws Exception;

  /**
   * Fetch lookup field with record ids
   * @param appName application name
   * @param formName form name
   * @param fieldName lookup field name
   * @param startIndex start record index
   * @param limit no of records to fetch
   * @param parameters creator API parameters
   * @throws Exception if lookup record ids cannot be fetched
   */
  String getLookupParentRecIds(String appName, String formName, String fieldName, long startIndex, long limit, CreatorAPIParameters parameters) throws Exception;
}
