/*
 * Holds the string keys shared by the import-status code: the request parameter names read from
 * the servlet request and the field names of the JSON objects written back. Several Java names
 * differ from their values, for example PROCESSED_COUNT is sent as pushedCount and STATUS as
 * importStatus, so clients must match the values, not the constant names.
 */
package com.zoho.sheet2app.importStatus.action;

public class ImportStatusActionParameters {
	public static final String CHUNK_ID = "chunkId";
	public static final String CREATED_TIME = "createdTime";
	public static final String FAILURE_COUNT = "failureCount";
	public static final String IMPORT_DETAILS = "importDetails";
	public static final String IMPORTER_NAME = "importerName";
	public static final String PROCESSED_COUNT = "pushedCount";
	public static final String RECORDS = "records";
	public static final String SERVICE = "service";
	public static final String SHEET_ID = "sheetId";
	public static final String SHEET_NAME = "sheetName";
	public static final String STATUS = "importStatus";
	public static final String TABLE_ID = "tableId";
	public static final String WORKSPACE_KEY = "jkey";
	
	public static final String SUMMARY_STATUS = "status";
	public static final String SUMMARY_FORMNAME = "formname";
	public static final String SUMMARY_STATUS2 = "result";
	public static final String SUMMARY_RECORD_COUNT = "recordcount";
	public static final String SUMMARY_FAILURE_DATA = "failure_data";
	public static final String ERROR_LIST = "error_list";
	public static final String ROW_NUMBER = "row_number";
	/**
	 * getSummary splits each stored record line on this separator, so a field that contains a
	 * comma becomes two fields.
	 */
	public static final String DELIMITER = ",";
	public static final String SUCCESS_DATA = "success_data";
	/**
	 * It is package-private, unlike the other constants, so only this package can see it.
	 */
	static final String SUCCESS = "success";
    public static final String PERCENTAGE = "percentage";
    public static final String APP_NAME = "appLinkName";
    public static final String ERROR_SUMMARY_COUNT = "errorSummaryCount";
    public static final String FILE_NAME = "fileName";
    public static final String ABORTED = "aborted";
    public static final String SERVER_ERROR = "serverError";
    public static final String HAS_DOWNLOAD = "hasDownload";
    public static final String ERROR_MSG = "errorMsg";
    public static final String IS_LFU = "isLFU";
    public static final String UPDATED_TIME = "updatedTime";
    public static final String IMPORT_LIST = "importList";
    public static final String APP_SOURCE = "appSource";
    public static final String CREATED_TIME_STAMP = "createdTimeStamp";
    public static final String PORTAL_ID = "portalId";
}
