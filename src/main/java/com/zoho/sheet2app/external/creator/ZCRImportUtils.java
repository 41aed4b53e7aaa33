/*
 * Moves spreadsheet table data held in a Redis data store, a DFS workspace or Azure into the forms
 * of a Creator application, either as a new app's records or as additions and updates to an
 * existing form. scheduleRecordPush orders the forms so that parents go before children. Each form
 * then gets a field-to-column mapping, built by getFormsMap or inline, plus link columns for
 * subform and lookup fields. Its rows are read in chunks, turned into request bodies by
 * getCSVRecordsForCreatorImport or getRecordsArrayForCreatorImport, and sent through
 * CreatorAPIManager.api. getTableSummary folds each response into a per-form summary, and for
 * linked forms a Redis row id to Creator record id map is saved under ZCR_ID_LINK_MAP_KEY_PREFIX
 * so a later child form can translate its linked row ids. For existing forms, lookup values are
 * matched against parent records fetched from Creator and cached in Redis under lkcmap keys, and
 * progress reaches clients through ProgressHandler connections.
 */
package com.zoho.sheet2app.external.creator;

import com.opencsv.CSVParser;
import com.zoho.sheet2app.EventHook.ClientHook;
import com.zoho.sheet2app.action.DataCleaningActions;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.LightCellsExcelParser;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.SheetDetails;
import com.zoho.sheet2app.awa.AzureDataQuery;
import com.zoho.sheet2app.bigdata.features.ErrorReport;
import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.column.properties.DateProperties;
import com.zoho.sheet2app.cstore.operation.LinkTableRecords;
import com.zoho.sheet2app.cstore.operation.LinkTableRecordsResult;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.external.common.DataSource;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.external.creator.deluge.ConstructDS;
import com.zoho.sheet2app.external.creator.importTask.CreatorImportDataTask;
import com.zoho.sheet2app.external.creator.importTask.CreatorImportTaskParameters;
import com.zoho.sheet2app.external.creator.importTask.CreatorOnPremiseImporterDataTask;
import com.zoho.sheet2app.external.creator.importTask.CreatorOnPremiseUpsertTask;
import com.zoho.sheet2app.external.creator.importTask.CreatorUpsertTask;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.importTask.ZCRTableImporter;
import com.zoho.sheet2app.external.creator.importTask.ZCRTableUpserter;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.largeFile.csvParser.Records;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.upload.MigrationStatus;
import com.zoho.sheet2app.upload.Workspace;
import com.zoho.sheet2app.util.ProgressHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.AsyncContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Has only static members. The shared state lives in Redis keys, in workspace records and in the
 * CreatorAPIParameters passed in, whose success-data flag and current record count the methods
 * below overwrite, so one parameters object should not serve two pushes at once.
 */
public class ZCRImportUtils {

	private static final Logger LOGGER = Logger.getLogger(ZCRImportUtils.class.getName());
	/**
	 * The full key is this prefix, a colon and the Redis table id. Its value is a HashMap from
	 * Redis row id to Creator record id, written after a form is pushed and read by the CSV and
	 * array builders when a child form's link column is translated.
	 */
	public static final String ZCR_ID_LINK_MAP_KEY_PREFIX = "zcr_redis_id_to_creator_id_map";
	/**
	 * Key in each mapping JSON that holds the Creator field name. That name becomes the CSV header
	 * cell and the key of fieldColumnMappings.
	 */
	public static final String FIELD = "field";
	public static final String SKIP_ROWS = "skipRows";
	/**
	 * Number of parent records requested in the first lookup request, and the intended number of
	 * rows doLookupSampling inspects to choose the matching column.
	 */
	public static final int SAMPLE_SIZE = 100;
	/**
	 * Written in place of a lookup value that matched no parent record whenever
	 * CreatorAPIParameters.isSetOnEmpty() is false. When that flag is true, the cell is left empty
	 * instead.
	 */
	public static final String ZC_MISSING_LOOKUP_VALUE = "zc_invalid_value";
	/**
	 * Key in the V2 lookup response that carries the cursor for the next page. A null cursor ends
	 * the paging loop.
	 */
	public static final String RECORD_CURSOR_HEADER = "record_cursor";
	/**
	 * addFromCreatorLookupRequestV2 stops requesting further pages once a single page returns more
	 * lines than this.
	 */
	public static final int MAX_LOOKUP_PARENT_VALUES= 200000;
	
	/**
	 * Key in a lookupMapping JSON that holds an array of the field names that need lookup
	 * resolution. pushRecordsToExistingAppLFU fills it.
	 */
	public static final String LOOKUP_FIELD_NAMES= "lookupFields";

	/**
	 * Pushes every form through the task classes rather than calling the API directly. The task
	 * class depends on the data source and on the installation flags, and only the Redis/ZTABLES
	 * tasks return a record id map to store. Every form JSON must carry "type", "sid", "tid",
	 * "formDelugeName" and "formName", because these are read without checks.
	 */
	public static JSONArray pushRecordsFromDatasource(ResourceIdentifier manager, DataSource datasource, String applinkname, CreatorAPIParameters zcparams, HashMap<String, JSONObject> forms, HashMap<String, JSONArray> childParentMap, LFUWorkspace workspace, Jedis client, DataConnector dataSource) throws Exception {
		JSONArray summary = new JSONArray();

		try {
			// A null order means no child-parent relations were given, so the forms are pushed in
			// the map's own iteration order.
			ArrayList<String> order = scheduleRecordPush(childParentMap, forms);
			Iterator<String> keysIterator= (order != null ? order.iterator() : forms.keySet().iterator());
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				JSONObject table = forms.get(key);
				// Asking the API for success data makes it return the Creator record id of each
				// row. The task needs those ids to build recordIdMap for forms that take part in a
				// subform or parent link.
				if (table.has("subform") || table.has("parent")) {
					zcparams.setSuccessData(true);
				} else {
					zcparams.setSuccessData(false);
				}

				JSONArray types = null;
				if(table.has("type")) {
					types = table.getJSONArray("type");
				}
				
				String tableId = RedisDataStore.getRedisTableId(table
						.getInt("sid"), table.getInt("tid"));
					
				int noOfColumns = types.length();
				// For DFS and ZTABLES each column id maps to itself. For Redis the stored column
				// order supplies the position of each column in a fetched row.
				LinkedHashMap<Integer, Integer> columnPositionMap = getColumnPositionMap(client,manager.getDataStoreKey(),tableId,datasource,types);
				// getFormsMap may insert link columns into the Redis table as a side effect, so it
				// has to run before the task reads rows.
				CreatorImportTaskParameters creatorTaskParameters=getFormsMap(types, columnPositionMap,client,manager.getDataStoreKey(),tableId,noOfColumns,forms);
				creatorTaskParameters.setAppLinkName(applinkname);
				creatorTaskParameters.setFormLinkName(table.getString("formDelugeName"));
				creatorTaskParameters.setFormName(table.getString("formName"));
				creatorTaskParameters.setNoOfSheets(forms.size());
				creatorTaskParameters.setFormComponentId(table.optString("formComponentId"));
				JSONObject tableSummary = new JSONObject();
				// Marks the data store as busy before any task starts.
				ZCRActions.setImportInProgress(manager.getDataStoreKey(), true);
				HashMap<Integer,String> recordIdMap=null;
				
				if(datasource==DataSource.REDIS||datasource==DataSource.ZTABLES) {
					// An on-premise install without import-status tracking uses the on-premise
					// task, whose summary comes from getTableSummary. Every other install uses
					// CreatorImportDataTask, and its status object goes into the summary.
					if(SheetAppConstants.ON_PREMISE_INSTALLATION && !SheetAppConstants.ENABLE_IMPORT_STATUS) {
						CreatorOnPremiseImporterDataTask  taskExecutor = new CreatorOnPremiseImporterDataTask(client,manager, tableId, zcparams, creatorTaskParameters);
						taskExecutor.processTask();
						recordIdMap = taskExecutor.getRecordIdMap();
						summary.put(taskExecutor.getTableSummary());
					}
					else {
						CreatorImportDataTask  taskExecutor = new CreatorImportDataTask(client,manager, tableId, zcparams, creatorTaskParameters, dataSource);
						taskExecutor.processTask();
						recordIdMap = taskExecutor.getRecordIdMap();
						summary.put(taskExecutor.getStatus());
					}
					
				}
				else if(datasource==DataSource.DFS) {
					ZCRTableImporter tableImporter = new ZCRTableImporter(manager, workspace, zcparams, tableId, creatorTaskParameters);
					tableImporter.processTask();
					summary.put(tableImporter.getStatus());
				}

				if(recordIdMap!=null) {
					// A failure to store the map is only logged, so the remaining forms are still
					// pushed. A child form that links to this table then finds no map and sends
					// its raw linked values.
					try {
						RedisDataStoreKeysManager.addKeyToStore(client, manager.getDataStoreKey(), ZCR_ID_LINK_MAP_KEY_PREFIX+ ":"+tableId , recordIdMap);
						LOGGER.log(Level.INFO,"SHEET2APP>>Stored Creator Record Ids for {0}",tableId);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE,"Exception while storing record id map",e);
					}
				}
				if (creatorTaskParameters.getUnresolvedJSON().length() > 0) {
					tableSummary.put("unresolved", creatorTaskParameters.getUnresolvedJSON());
				}
				
			}
		} catch (Exception ee) {
			LOGGER.log(Level.SEVERE, "Exception while import data",ee);
			throw ee;
		}
		return summary;
	}

	/**
	 * Pushes the records of every form present in the workbook to the Creator application through
	 * import REST API
	 * 
	 * @param dataStoreKey      key uniquely identifies the redis data store
	 * @param dataSource        Redis ,Azure or DFS
	 * @param appLinkName       link name of the Creator application
	 * @param parameters        Creator API parameter class
	 * @param forms             map of table key vs form details JSONObject
	 * @param childParentMap    relationship between parents and children
	 * @param workspace         Workspace instance
	 * 
	 * @return the status of pushing records for all the forms in the application
	 * @throws Exception if exception occurs while processing 
	 */
	public static JSONArray pushRecords(String dataStoreKey, DataSource dataSource, String appLinkName, CreatorAPIParameters parameters,
			HashMap<String, JSONObject> forms, HashMap<String, JSONArray> childParentMap, Workspace workspace) throws Exception {

		JSONArray summary = new JSONArray();
		Object dataSourceInstance = null;
		try {
			LOGGER.log(Level.INFO, "SHEET2APP::Pushing records...");
			// Same parent-first order as pushRecordsFromDatasource. With no relations, the forms
			// map's iteration order is used.
			ArrayList<String> order = scheduleRecordPush(childParentMap, forms);
			Iterator<String> keysIterator = order != null ? order.iterator() : forms.keySet().iterator();
			Map<String, SheetDetails> sheetList = null;
			// Before any record moves, collects the "sid_tid" table id of every form (the
			// LinkedHashSet drops duplicates) and saves the app, domain and sheet list into the
			// workspace with status STARTED.
			if (workspace != null) {/*LFU Workflow */
				sheetList = workspace.getSheetsList();
				Set<String> selectedSheets = new LinkedHashSet<>();
				forms.forEach((formKey, formTable) -> {
					String sheetTableId = LightCellsExcelParser.getTableIdString(formTable.get("sid").toString(), formTable.get("tid").toString());
					selectedSheets.add(sheetTableId);
				});
				saveDetailsInWorkspace(dataStoreKey, appLinkName, parameters, selectedSheets, workspace);
			}
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				JSONObject table = forms.get(key);

				// Each Redis form opens and returns its own Jedis connection inside
				// pushFromRedisToCreator.
				if (dataSource == DataSource.REDIS) {
					pushFromRedisToCreator(dataStoreKey, key, forms, appLinkName, parameters, summary);
				} else if (dataSourceInstance != null && dataSourceInstance instanceof AzureDataQuery) {
					pushFromAzureToCreator(dataStoreKey, (AzureDataQuery) dataSourceInstance, table, appLinkName, parameters, summary);
				} else if (dataSource == DataSource.DFS) {/*LFU Section - START*/

					// The status is re-read from the database before each form. A STOP or RESET
					// set elsewhere therefore halts the push between forms, and forms already
					// pushed stay in Creator.
					MigrationStatus workspaceStatus = workspace.getWorkspaceMigrationStatusFromDB();
					if (workspaceStatus == MigrationStatus.STOP || workspaceStatus == MigrationStatus.RESET) {
						break;
					}
					String sid = table.get("sid").toString();
					String tid = table.get("tid").toString();
					String tableId = LightCellsExcelParser.getTableIdString(sid, tid);
					// sheetList is keyed by the same "sid_tid" string. The DFS path needs a
					// non-null workspace, because both the status check and this lookup go through
					// it.
					pushTableFromDFSToCreator(workspace, dataStoreKey, table, appLinkName, parameters, summary, sheetList.get(tableId));

				}/*LFU Section - END*/

			}
			// SUCCESS is written only when the workspace record still exists. If it was deleted
			// during the push, it is not recreated.
			if (workspace != null && Workspace.isWorkspaceExists(workspace.getWorkspacekey(), workspace.getUserZuid())) {/*LFU workflow*/
				workspace.setWorkspaceMigrationStatus(MigrationStatus.SUCCESS);
			}
		} catch (Exception e) {

			// Every failure leaves the workspace in STOP, so a later run or the client sees the
			// push as halted. The exception is then rethrown unchanged.
			if (workspace != null) {
				workspace.setWorkspaceMigrationStatus(MigrationStatus.STOP);
			}
			throw e;
		} finally {
			if (dataSourceInstance != null && dataSourceInstance instanceof AzureDataQuery) {
				LOGGER.log(Level.INFO, "Closing Azure after pushing records.");
				((AzureDataQuery) dataSourceInstance).close();
			}
		}
		return summary;
	}

	/*LFU Workflow  */
	private static void saveDetailsInWorkspace(String dataStoreKey, String appLinkName, CreatorAPIParameters parameters, Set<String> selectedSheets, Workspace workspace) throws Exception {

		workspace.setAppNameAndDomain(appLinkName, ZCRImportUtils.getCurrentDomain(dataStoreKey));
		workspace.setAppOwner(parameters.getSharedBy());
		workspace.setWorkspaceMigrationStatus(MigrationStatus.STARTED);
		workspace.setTimeOfCreation(System.currentTimeMillis());
		workspace.setSelectedSheetsList(selectedSheets);
		workspace.commit();
		Workspace.storeWorkspaceInRedisForUser(workspace.getWorkspacekey(), workspace.getUserZuid(), "true");
	}

	/*LFU Workflow  */
	private static void pushTableFromDFSToCreator(Workspace workspace, String dataStoreKey, JSONObject table, String appLinkName, CreatorAPIParameters parameters, JSONArray summary, SheetDetails sheetInfo) throws Exception {

		String formDelugeName = table.getString("formDelugeName");
		String formName = table.getString("formName");
		JSONArray types = null;
		if (table.has("type")) {
			types = table.getJSONArray("type");
		}
		List<String> delugeNames = new ArrayList<>();
		int noOfColumns = types.length();
		for (int col = 0; col < noOfColumns; col++) {
			JSONObject typeJSON = types.getJSONObject(col);
			String fieldDelugeName = typeJSON.getString("delugeName");
			delugeNames.add(fieldDelugeName);
		}
		com.zoho.sheet2app.external.creator.ZCRTableImporter tableImporter = new com.zoho.sheet2app.external.creator.ZCRTableImporter(appLinkName, formDelugeName, parameters, delugeNames);

		JSONObject appMeta = new JSONObject();
		appMeta.put("appLinkName", appLinkName);
		appMeta.put("formDelugeName", formDelugeName);
		appMeta.put("parameters", parameters);
		appMeta.put("delugeNames", delugeNames.toString());

		Set<Integer> ignorecolumns = sheetInfo.getIgnoreColumns();
		if (ignorecolumns != null) {
			appMeta.put("columnList", ignorecolumns.toString());
		}
		String tableid = sheetInfo.getTableId();
		// Stores the Creator form names on the sheet details, so that progress and error reporting
		// for this sheet use them.
		sheetInfo.setFormDelugeName(formDelugeName);
		sheetInfo.setSheetName(formName);
		workspace.setCurrentSheetId(tableid);

		// A sheet already in STARTED is left alone and nothing is added to the summary for it.
		// This keeps a second call from importing the same sheet twice.
		MigrationStatus status = workspace.getSheetMigrationStatus(tableid);
		if (status == MigrationStatus.STARTED) {
			LOGGER.log(Level.INFO, "Import Already Started for sheet={0} zuid={1}", new Object[] { sheetInfo.getTableId(), workspace.getUserZuid() });
			return;
		}
		workspace.setSheetMigrationStatus(tableid, MigrationStatus.STARTED);

		// Any earlier error report for this sheet is deleted, and a new one is committed in
		// PENDING state before rows are sent, so the report always covers only this run.
		if (ErrorReport.isErrorReportAlreadyExists(tableid, workspace.getUserZuid())) {
			ErrorReport.deleteErrorReport(tableid, workspace.getUserZuid());
		}
		ErrorReport er = ErrorReport.createErrorReport(tableid, workspace.getUserZuid());
		er.setApiStatus(ErrorReport.ApiStatus.PENDING);
		er.commit();
		sheetInfo.setErrorReport(er);

		// Any extension containing "xls", such as xls or xlsx, goes through the Excel reader. All
		// other extensions go through the flat-file reader.
		if (workspace.getFileExtension().indexOf("xls") != -1) {
			CreatorDFSImport.migrateExcelSheetToCreator(sheetInfo, workspace, tableImporter, null);

		} else {
			CreatorDFSImport.migrateFileToCreator(sheetInfo, workspace, tableImporter, null);
		}
		summary.put(tableImporter.getTableImportSummary());
	}

	/**
	 * Pushes the data from a table in Azure data source to a form in Creator application through
	 * import REST API
	 * 
	 * @param dataStoreKey      key uniquely identifies the redis data store
	 * @param azure             Azure data source instance to get records from Azure data source
	 * @param table             basic information of the table in Azure
	 * @param appLinkName       link name of Creator application
	 * @param parameters        Creator API parameter class
	 * @param summary           short description of the push
	 * @throws Exception if exception occurs while processing 
	 */
	private static void pushFromAzureToCreator(String dataStoreKey, AzureDataQuery azure, JSONObject table, String appLinkName, CreatorAPIParameters parameters, JSONArray summary) throws Exception {
		// Azure rows are addressed 1-based and inclusive, unlike the 0-based Redis indices used
		// elsewhere in this file.
		int noOfRows = azure.getNumberOfRows(table.getString("tbl_key"));
		String formDelugeName = table.getString("formDelugeName");
		int start = 1;
		int end;

		JSONObject tableSummary = new JSONObject();

		// Splits the rows into chunks of AWA_CHUNK_SIZE. For example, with 2500 rows and a chunk
		// size of 1000 the ranges are 1..1000, 1001..2000 and 2001..2500. Each range is sent as
		// one import call, and its response is merged into one summary for the form.
		do {
			end = start + SheetAppConstants.AWA_CHUNK_SIZE - 1;
			if (end > noOfRows) {
				end = noOfRows;
			}

			String recordsCSV = azure.getTableRecordsCSV(table, start, end);

			JSONObject response = CreatorAPIManager.api.importRecords(recordsCSV, appLinkName, formDelugeName, parameters);
			getTableSummary(formDelugeName, start, response, tableSummary, null,null);
			start = end + 1;
		} while (start <= noOfRows && end < noOfRows);
		summary.put(tableSummary);
	}

	/**
	 * Updates the short summary with the result of a push request to Creator through Import REST API
	 * @param tableName
	 * @param start
	 * @param recordPushResponse import REST API response received from Creator for the request made
	 * @param tableSummary 
	 * @param recordIDLinkMap
	 * @param data
	 * @throws JSONException 
	 */
	private static void getTableSummary(String tableName, int start, JSONObject recordPushResponse, JSONObject tableSummary, HashMap<Integer, String> recordIDLinkMap,String[][] data) throws JSONException {
		// Summary keys shared with the logging blocks further down. The API response uses the same
		// "recordcount", "failure_data" and "row_number" names, so they are read and written with
		// the same strings.
		String SUMMARY_STATUS = "status";
		String SUMMARY_STATUS2 = "result";
		String SUMMARY_FORMNAME = "formname";
		String SUMMARY_RECORD_COUNT = "recordcount";
		String SUMMARY_FAILURE_DATA = "failure_data";
		String SUMMARY_ROW_NUMBER = "row_number";

		// The defaults are set only when a key is absent. A summary reused across chunks therefore
		// keeps its name, running count and any earlier Failure.
		if (!tableSummary.has(SUMMARY_STATUS)) {
			tableSummary.put(SUMMARY_STATUS, "Success");
		}
		if (!tableSummary.has(SUMMARY_FORMNAME)) {
			tableSummary.put(SUMMARY_FORMNAME, tableName);
		}
		if (!tableSummary.has(SUMMARY_RECORD_COUNT)) {
			tableSummary.put(SUMMARY_RECORD_COUNT, 0);
		}
		if (recordPushResponse != null) {
			String status;

			// A response with a numeric "code" counts as success only when that code is 3000.
			// Otherwise the text status is read from "status", or from "result" when "status" is
			// absent.
			if (recordPushResponse.has("code")) {
				int code = recordPushResponse.getInt("code");
				status = code == 3000 ? "success" : "failure";
			} else {
				status = recordPushResponse.has("status") ? recordPushResponse.getString("status") : recordPushResponse.getString(SUMMARY_STATUS2);
			}
			// Adds this chunk's count to the running total, so the final recordcount covers every
			// chunk of the form.
			int count = recordPushResponse.getInt("recordcount");

			int currCount = tableSummary.getInt("recordcount");
			tableSummary.put(SUMMARY_RECORD_COUNT, currCount + count);
			// "Failure" is compared without regard to case, and "success" in any case falls to the
			// else branch.
			if ("Failure".equalsIgnoreCase(status)) {
				JSONArray errorlist = null;
				if (tableSummary.has(SUMMARY_FAILURE_DATA)) {
					errorlist = tableSummary.getJSONArray(SUMMARY_FAILURE_DATA);
				}
				if (errorlist == null) {
					errorlist = new JSONArray();
				}
				if (recordPushResponse.has(SUMMARY_FAILURE_DATA)) {
					JSONArray error = recordPushResponse.getJSONArray(SUMMARY_FAILURE_DATA);
					for (int j = 0; j < error.length(); j++) {
						JSONObject rec_err = error.getJSONObject(j);
						int rn = rec_err.getInt(SUMMARY_ROW_NUMBER);
						// Each row number is turned from chunk-relative into table-relative. For
						// example, with start 1001 and a reported row_number 5, the stored row
						// number becomes 1001 + 5 - 1 = 1005.
						rn = start + rn - 1;
						rec_err.put(SUMMARY_ROW_NUMBER, rn);
						errorlist.put(rec_err);
					}
					tableSummary.put(SUMMARY_FAILURE_DATA, errorlist);
				}

				// Once any chunk fails, the whole form's summary stays Failure even if later
				// chunks succeed.
				if (!"Failure".equals(tableSummary.getString(SUMMARY_STATUS))) {
					tableSummary.put(SUMMARY_STATUS, "Failure");
				}
			} else {
				// success_data row numbers are 1-based within the chunk, and column 0 of each
				// fetched row holds the Redis row id. So row_number 1 maps data[0][0] to its
				// Creator record id. data must be non-null whenever the response carries
				// success_data.
				if(recordPushResponse.has("success_data")){
					JSONArray successDataList = recordPushResponse.getJSONArray("success_data");
					for(int row=0; row<successDataList.length();row++){
						JSONObject successData = successDataList.getJSONObject(row);
						String record_id = successData.getString("record_id");
						String row_number = String.valueOf(successData.getInt("row_number"));

						String redisRowId = data[Integer.parseInt(row_number)-1][0];
						if(recordIDLinkMap!=null){
							recordIDLinkMap.put(Integer.parseInt(redisRowId), record_id);
						}
					}
				}
			}
		}
	}

	/**
	 * Pushes the data from a table present in Redis to a form in Creator application using import REST API
	 * 
	 * @param dataStoreKey     key uniquely identifies the redis data store
	 * @param tableKey         key of the table in allTablesMap
	 * @param allTablesMap     map of tablekey vs tablename and other details
	 * @param appLinkName      link name of Creator application
	 * @param parameters       Creator API parameter class
	 * @param summary          JSONArray of short summary of each form push
	 * @throws Exception if exception occurs while processing 
	 */
	private static void pushFromRedisToCreator(String dataStoreKey, String tableKey, HashMap<String, JSONObject> allTablesMap, String appLinkName, CreatorAPIParameters parameters, JSONArray summary) throws Exception {
		Jedis client = null;
		try {
			JSONObject table = allTablesMap.get(tableKey);
			client = RedisDataStore.getJedisConnection();
			// A read-only store does not collect into the caller's summary array. Instead each
			// chunk's summary is sent to the client as it arrives.
			boolean isReadOnly = RedisDataStore.isReadOnly(client, dataStoreKey);
			HashMap<Integer, String> recordIdMap = null;
			// Only forms involved in subform or parent links keep an id map. For all others,
			// success data is switched off so the responses stay small.
			if(table.has("subform") || table.has("parent")){
				recordIdMap = new HashMap<Integer, String>();
				parameters.setSuccessData(true);
			}else{
				parameters.setSuccessData(false);
			}
			int sid = table.getInt("sid");
			int tid = table.getInt("tid");
			String tableId = RedisDataStore.getRedisTableId(sid, tid);
			// When the header sits at row 0, reading starts at row 1 so the header is not imported
			// as a record.
			int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, dataStoreKey, tableId);
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, dataStoreKey, tableId);
			LOGGER.log(Level.INFO, "SHEET2APP::Total no of rows stored>> {0}", noOfRows);
			String formDelugeName = table.getString("formDelugeName");
			JSONArray types = null;
			if (table.has("type")) {
				types = table.getJSONArray("type");
			}
			/*map of field deluge name vs column details*/
			LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<String, JSONObject>();
			LinkTableRecordsResult linkedTableRecordsResult = null;
			JSONArray unresolvedColumns = new JSONArray();
			int noOfColumns = types.length();/*No. of columns in a table*/
			for (int col = 0; col < noOfColumns; col++) {
				JSONObject typeJSON = types.getJSONObject(col);
				String fieldDelugeName = typeJSON.getString("delugeName");

				int colId = typeJSON.optInt("col", -1);

				if (typeJSON.has("typeName")) {
					String typeName = typeJSON.getString("typeName");
					// Auto-number and formula fields are computed by Creator, so they get no
					// mapping and never appear in the CSV header.
					if ("AUTO_NUMBER".equals(typeName) || typeJSON.has("formula")) {/*Ignore auto-number, formula columns*/
						continue;
					}
					// NAME and ADDRESS fields are split into one mapping per mapped subfield,
					// keyed by the subfield's own deluge name. Subfields without a "col" are not
					// sent.
					if ("NAME".equals(typeName) || "ADDRESS".equals(typeName)) {
						JSONArray subFields = typeJSON.getJSONArray("subFields");
						for (int field = 0; field < subFields.length(); field++) {
							JSONObject subfieldObj = subFields.getJSONObject(field);
							final int colToMap = subfieldObj.optInt("col", -1);
							if (colToMap != -1) {
								JSONObject column = new JSONObject();
								column.put("col", colToMap);
								int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colToMap);
								column.put("colPosition", colPosition);
								column.put("typeName", subfieldObj.getString("typeName"));
								fieldColumnMappings.put(subfieldObj.getString("delugeName"), column);
							}
						}
					} else if ("SUBFORM".equals(typeName)) {
						JSONObject subformInfo = typeJSON.getJSONObject("subform");
						String subformTableId = RedisDataStore.getRedisTableId(subformInfo.getInt("sid"), subformInfo.getInt("tid"));
						long t1 = System.currentTimeMillis();
						// Links parent rows to subform rows through the two primary columns. It
						// returns the id of a new column holding the linked row ids, or -1, in
						// which case the subform field is left out of the mapping.
						int insertedColumnId = LinkTableRecords.linkAndStoreAsChunks(client, dataStoreKey, tableId, subformInfo.getInt("primary_col"), subformTableId, subformInfo.getInt("subform_primary_col"));
						LOGGER.log(Level.INFO, "Time taken for linking records:: {0}", (System.currentTimeMillis() - t1));
						if (insertedColumnId != -1) {
							JSONObject column = new JSONObject();
							column.put("typeName", typeJSON.getString("typeName"));
							column.put("col", insertedColumnId);
							int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, insertedColumnId);
							column.put("colPosition", colPosition);
							column.put("linkingTableId", subformTableId);
							fieldColumnMappings.put(fieldDelugeName, column);
						}
					} else if ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
						JSONObject parentInfo = typeJSON.getJSONObject("lookUp");
						String parentTableId = parentInfo.has("sid") ? RedisDataStore.getRedisTableId(parentInfo.getInt("sid"), parentInfo.getInt("tid")) : null;
						JSONObject parentTypeJSON = null;
						String typeOfParent = null;
						if (parentTableId != null) {
							int parentColIndex = parentInfo.getInt("colNo");
							// The parent form's type array is found in allTablesMap under the key
							// "sid_tid", so the parent form must be part of the same push.
							JSONArray referFormTypes = allTablesMap.get(parentInfo.getInt("sid") + "_" + parentInfo.getInt("tid")).getJSONArray("type");
							parentTypeJSON = ConstructDS.getTypeJSONObject(referFormTypes, parentColIndex);
							typeOfParent = parentTypeJSON != null ? parentTypeJSON.getString("typeName") : null;
						}
						List<Integer> parentColumnsList = new ArrayList<Integer>();/*Child column values will be a combination of multiple parent columns*/
						// A lookup whose parent field is a NAME or ADDRESS gets a new linked
						// column. That column matches the child value against the parent's
						// subfields joined in the chosen token order. Any other lookup sends its
						// raw column.
						if (parentTableId != null && ("NAME".equals(typeOfParent) || "ADDRESS".equals(typeOfParent))) {
							if ("NAME".equals(typeOfParent)) {
								JSONArray subfields = parentTypeJSON.getJSONArray("subFields");
								JSONArray tokensOrder = null;
								if (typeJSON.has("tokensOrder")) {
									tokensOrder = typeJSON.getJSONArray("tokensOrder");
								}
								parentColumnsList = getNameParentColumnsOrder(subfields, tokensOrder);
							} else if ("ADDRESS".equals(typeOfParent)) {
								JSONArray subfields = parentTypeJSON.getJSONArray("subFields");
								JSONArray tokensOrder = null;
								if (typeJSON.has("tokensOrder")) {
									tokensOrder = typeJSON.getJSONArray("tokensOrder");
								}
								parentColumnsList = getAddressParentColumnsOrder(subfields, tokensOrder);
							}
							long t1 = System.currentTimeMillis();

							if ("MULTI_SELECT_LOOKUP".equals(typeName)) {
								linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToMultipleParents(client, dataStoreKey, RedisDataStore.getRedisTableId(sid, tid), colId, parentTableId, parentColumnsList, true);
							} else {
								linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToParent(client, dataStoreKey, RedisDataStore.getRedisTableId(sid, tid), colId, parentTableId, parentColumnsList, true);
							}

							LOGGER.log(Level.INFO, "Time taken for linking records:: {0}", (System.currentTimeMillis() - t1));

							// The "unresolved" entry lists columns where some values matched no
							// parent. For each one it gives the value and row counts together with
							// the column.
							if (linkedTableRecordsResult.getInsertedColumnId() != -1) {
								JSONObject column = new JSONObject();
								column.put("typeName", typeJSON.getString("typeName"));
								column.put("col", linkedTableRecordsResult.getInsertedColumnId());
								int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, linkedTableRecordsResult.getInsertedColumnId());
								column.put("colPosition", colPosition);
								column.put("linkingTableId", parentTableId);
								fieldColumnMappings.put(fieldDelugeName, column);
								JSONObject unresolvedJSON = new JSONObject();
								if (linkedTableRecordsResult.getUnresolvedCount() > 0) {
									unresolvedJSON.put("unresolvedValuesCount", linkedTableRecordsResult.getUnresolvedCount()).put("unresolvedRowsCount", linkedTableRecordsResult.getUnresolvedRowsCount());
								}

								if (unresolvedJSON.length() > 0) {
									unresolvedJSON.put("col", linkedTableRecordsResult.getColumn());
									unresolvedColumns.put(unresolvedJSON);
								}
							}

						} else {
							JSONObject column = new JSONObject();
							column.put("col", colId);
							int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
							column.put("colPosition", colPosition);
							column.put("typeName", typeJSON.getString("typeName"));
							fieldColumnMappings.put(fieldDelugeName, column);
						}

					} else if ("DECISION_BOX".equals(typeName)) {

						JSONObject column = new JSONObject();
						column.put("col", colId);
						int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
						column.put("colPosition", colPosition);
						column.put("typeName", typeJSON.getString("typeName"));
						// The replace map turns the configured true and false texts into booleans.
						// The CSV builders upper-case the cell before the lookup, so only
						// upper-case keys can match.
						if (typeJSON.has("replace")) {
							JSONObject replaceJSON = typeJSON.getJSONObject("replace");
							String trueVal = replaceJSON.optString("true");
							String falseVal = replaceJSON.optString("false");
							JSONObject replaceMap = new JSONObject();
							if (trueVal != null) {
								replaceMap.put(trueVal, true);
							}
							if (falseVal != null) {
								replaceMap.put(falseVal, false);
							}
							column.put("replace", replaceMap);
						}
						fieldColumnMappings.put(fieldDelugeName, column);
					} else {
						JSONObject column = new JSONObject();
						column.put("col", colId);
						int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
						column.put("colPosition", colPosition);
						column.put("typeName", typeJSON.getString("typeName"));
						fieldColumnMappings.put(fieldDelugeName, column);
					}

				}
			}

			JSONObject tableSummary = new JSONObject();
			int end;
			// Rows are read in chunks of getChunkSize, with end inclusive and clipped to the last
			// row. For example, with chunk 500, 1201 rows and a header at 0, the chunks are
			// 1..500, 501..1000 and 1001..1200.
			for (int start = headerRowIndex == 0 ? 1 : 0; start < noOfRows; start = end + 1) {
				end = start + RedisDataStore.getChunkSize() - 1;
				if (end >= noOfRows) {
					end = noOfRows - 1;
				}

				long t1 = System.currentTimeMillis();
				final String[][] records;
				// With the last argument true, each fetched row starts with its Redis row id. That
				// is why the builders read colPosition + 1 and why getTableSummary reads column 0.
				records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
				if (records != null) {
					// The current record count is stored on the shared parameters for each chunk,
					// so the API layer sees the size of this request.
					parameters.setCurrentNumberOfRecords(records.length);

					JSONObject recordPushResponse = null;
					// The on-premise API takes a 2D array whose first row is the header. Every
					// other API takes CSV text with a header line.
					if (CreatorAPIManager.api instanceof CreatorOnpremiseAPI) {
						t1 = System.currentTimeMillis();
						String[][] recordsWithHeader = getRecordsArrayForCreatorImport(client, dataStoreKey, tableId, records, fieldColumnMappings);
						LOGGER.log(Level.INFO, "Time taken for getting array recs(on premise):: {0}", (System.currentTimeMillis() - t1));
						recordPushResponse = CreatorAPIManager.api.importRecords(recordsWithHeader, appLinkName, formDelugeName, parameters);
					} else {
						t1 = System.currentTimeMillis();
						String csvRecords = getCSVRecordsForCreatorImport(client, dataStoreKey, tableId, parameters, records, fieldColumnMappings); 
						recordPushResponse = CreatorAPIManager.api.importRecords(csvRecords, appLinkName, formDelugeName, parameters);
					}
					LOGGER.log(Level.INFO, "Time taken by creator API:: {0}", (System.currentTimeMillis() - t1));
					// For read-only stores a fresh summary is made for each chunk and pushed to
					// the client, so the running totals do not accumulate across chunks.
					if (isReadOnly) {
						tableSummary = new JSONObject();
						getTableSummary(formDelugeName, start, recordPushResponse, tableSummary, recordIdMap, records);
						sendStatusToClient(parameters.getJkey(), tableSummary);
					} else {
						getTableSummary(formDelugeName, start, recordPushResponse, tableSummary, recordIdMap, records);
					}
				} else {
					LOGGER.log(Level.SEVERE, "Null records from Redis>> {0}", tableId);
				}
			}
			// A table that produced no summary, for example one with no data rows, still reports
			// Success with a record count of 0.
			if (tableSummary.length() == 0) {
				getTableSummary(formDelugeName, 0, null, tableSummary, null, null);
			}
			if (unresolvedColumns.length() > 0) {
				tableSummary.put("unresolved", unresolvedColumns);
			}
			if (!isReadOnly) {
				summary.put(tableSummary);
				try {
					String SUMMARY_RECORD_COUNT = "recordcount";
					String SUMMARY_FAILURE_DATA = "failure_data";
					// Logs failed and total counts. Errors from this logging are ignored so they
					// cannot fail a push that has already completed.
					int recordCount = tableSummary.optInt(SUMMARY_RECORD_COUNT);
					int failureCount = 0;
					if (tableSummary.has(SUMMARY_FAILURE_DATA)) {
						failureCount = tableSummary.getJSONArray(SUMMARY_FAILURE_DATA).length();
					}
					LOGGER.log(Level.INFO, "SHEET2APP>>Stats::Failed::{0}/{1}", new Object[]{failureCount, recordCount});
				} catch (Exception eob) {

				}
			}
			// Stored only after every chunk, so a child form reading the map sees every record id
			// of this table.
			if (recordIdMap != null) {
				RedisDataStoreKeysManager.addKeyToStore(client, dataStoreKey, ZCR_ID_LINK_MAP_KEY_PREFIX + ":" + tableId, recordIdMap);
				LOGGER.log(Level.INFO, "SHEET2APP>>Stored Creator Record Ids for {0}", tableId);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while import data", e);
			throw e;
		} finally {
			// The connection is returned to the pool on every path, including failures.
			if (client != null) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	/**
	 * Returns column id to row position. DFS and ZTABLES rows are indexed by column id, so each id
	 * maps to itself. Redis rows follow the stored column order of the table.
	 */
	public static LinkedHashMap<Integer, Integer> getColumnPositionMap(
			Jedis client, String jkey, String tableId,
			DataSource datasource, JSONArray types) {
		if(datasource==DataSource.DFS||datasource==DataSource.ZTABLES  ) {
			LinkedHashMap<Integer,Integer>  columnPositionMap= new LinkedHashMap<Integer,Integer> (); 
			for(int col=0;col<types.length();col++) {
				int colId = types.getJSONObject(col).getInt("col");
				columnPositionMap.put(colId, colId);
			}
			return columnPositionMap;
		}else {
			return RedisDataStoreTable.getColOrderList(client, jkey, tableId);
		}
	}

	/**
	 * Returns the parent column ids in display order. For example, with FIRST_NAME in col 4,
	 * LAST_NAME in col 7 and tokensOrder [LAST_NAME, FIRST_NAME], the result is [7, 4]. With no
	 * tokensOrder the result is [4, 7]. Unmapped subfields and unknown tokens are skipped, and a
	 * repeated token repeats its column.
	 */
	private static List<Integer> getNameParentColumnsOrder(JSONArray subfields, JSONArray tokensOrder) {
		List<Integer> parentColumnsList = new ArrayList<Integer>();
		// -1 marks a subfield the parent does not map. If several subfields share a type, the last
		// one wins.
		int prefix = -1, fn = -1, ln = -1, suffix = -1;
		for (int i = 0; i < subfields.length(); i++) {
			JSONObject subfield = subfields.getJSONObject(i);
			if (subfield.has("col")) {
				int subfieldCol = subfield.getInt("col");
				String subfieldType = subfield.getString("typeName");
				switch (subfieldType) {
				case "PREFIX":
					prefix = subfieldCol;
					break;
				case "FIRST_NAME":
					fn = subfieldCol;
					break;
				case "LAST_NAME":
					ln = subfieldCol;
					break;
				case "SUFFIX":
					suffix = subfieldCol;
					break;
				}
			}
		}
		// The default order applies when the child field gives none.
		if (tokensOrder == null) {
			tokensOrder = new JSONArray();
			tokensOrder.put("PREFIX").put("FIRST_NAME").put("LAST_NAME").put("SUFFIX");
		}
		for (int i = 0; i < tokensOrder.length(); i++) {
			String token = tokensOrder.getString(i);
			switch (token) {
			case "PREFIX":
				if (prefix != -1) {
					parentColumnsList.add(prefix);
				}
				break;
			case "FIRST_NAME":
				if (fn != -1) {
					parentColumnsList.add(fn);
				}
				break;
			case "LAST_NAME":
				if (ln != -1) {
					parentColumnsList.add(ln);
				}
				break;
			case "SUFFIX":
				if (suffix != -1) {
					parentColumnsList.add(suffix);
				}
				break;
			}
		}
		return parentColumnsList;
	}

	/**
	 * Works like getNameParentColumnsOrder for address parts. The default order runs from the two
	 * address lines through city, state and postal code to country, and parts without a column are
	 * left out.
	 */
	private static List<Integer> getAddressParentColumnsOrder(JSONArray subfields, JSONArray tokensOrder) {
		List<Integer> parentColumnsList = new ArrayList<Integer>();
		int addrline1 = -1, addrline2 = -1, district = -1, state = -1, postcode = -1, country = -1;
		for (int i = 0; i < subfields.length(); i++) {
			JSONObject subfield = subfields.getJSONObject(i);
			if (subfield.has("col")) {
				int subfieldCol = subfield.getInt("col");
				String subfieldType = subfield.getString("typeName");
				switch (subfieldType) {
				case "ADDRESS_LINE1":
					addrline1 = subfieldCol;
					break;
				case "ADDRESS_LINE2":
					addrline2 = subfieldCol;
					break;
				case "DISTRICT_CITY":
					district = subfieldCol;
					break;
				case "STATE_PROVINCE":
					state = subfieldCol;
					break;
				case "POSTAL_CODE":
					postcode = subfieldCol;
					break;
				case "COUNTRY":
					country = subfieldCol;
					break;
				}
			}
		}
		if (tokensOrder == null) {
			tokensOrder = new JSONArray();
			tokensOrder.put("ADDRESS_LINE1").put("ADDRESS_LINE2").put("DISTRICT_CITY").put("STATE_PROVINCE").put("POSTAL_CODE").put("COUNTRY");
		}
		for (int i = 0; i < tokensOrder.length(); i++) {
			String token = tokensOrder.getString(i);
			switch (token) {
			case "ADDRESS_LINE1":
				if (addrline1 != -1) {
					parentColumnsList.add(addrline1);
				}
				break;
			case "ADDRESS_LINE2":
				if (addrline2 != -1) {
					parentColumnsList.add(addrline2);
				}
				break;
			case "DISTRICT_CITY":
				if (district != -1) {
					parentColumnsList.add(district);
				}
				break;
			case "STATE_PROVINCE":
				if (state != -1) {
					parentColumnsList.add(state);
				}
				break;
			case "POSTAL_CODE":
				if (postcode != -1) {
					parentColumnsList.add(postcode);
				}
				break;
			case "COUNTRY":
				if (country != -1) {
					parentColumnsList.add(country);
				}
				break;
			}
		}
		return parentColumnsList;
	}

	/**
	 * Adds rows of each given Redis table to an existing form through the upsert task. Before the
	 * task reads anything, this method rewrites date columns and lookup columns in place in Redis.
	 * The summary and sharedBy arguments are not read here.
	 */
	public static JSONArray pushRecordsToExistingApp(ResourceIdentifier manager, String appLinkName, String formLinkName, String reportName, String sharedBy, JSONObject importConfig, CreatorAPIParameters zcparams, JSONArray appendJSON, JSONArray summary, String dateOrder, String formId, DataConnector dataSource) throws Exception{
		Jedis client = null;
		JSONArray response = new JSONArray();
		String dataStoreKey = manager.getDataStoreKey();
		try {

			client = RedisDataStore.getJedisConnection();
			for (int i = 0; i < appendJSON.length(); i++) {
				JSONObject table = appendJSON.getJSONObject(i);
				int sid = table.getInt("sid");
				int tid = table.getInt("tid");
				String tableId = RedisDataStore.getRedisTableId(sid, tid);
				LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<>();
				JSONArray fieldColumnMap = table.getJSONArray("mappings");
				JSONObject lookupMapping = null;
				if (table.has("lookupMapping")) {
					// lookupMapping arrives as a JSON string keyed by column id. Each value holds
					// the user's per-row choice among several matching parent records, or JSON
					// null when no choices were made.
					lookupMapping = new JSONObject(table.getString("lookupMapping"));
					LOGGER.log(Level.INFO, "Lookup resolution done");
				}
				
				try {
					String conflictsExist = RedisDataStoreKeysManager.getValueFromStore(client, dataStoreKey, "conflicts_found");
					if(Boolean.valueOf(conflictsExist)) {
						LOGGER.log(Level.INFO, "Lookup conflicts found");
					}
				}catch (Exception e) {
				}
				

				// Dates are standardised in Redis to the app's date format, using the sheet's date
				// order, before the rows are read. This changes the stored table.
				if(table.has("dateConversionCols")) {
					JSONArray concols = table.getJSONArray("dateConversionCols");
					int size = concols.length();
					for(int idx=0;idx<size;idx++) {
						JSONObject obj = concols.getJSONObject(idx);;
						int col = obj.getInt("col");
						String type = obj.getString("type");
						DataCleaningActions.standardizeDate(client, dataStoreKey, tableId, col,dateOrder,ZCRActions.getAppDateFormat(dataStoreKey),DateProperties.DEFAULT_PIVOT_YEAR,type);
					}
				}
				
				if (fieldColumnMap != null) {
					int clen = fieldColumnMap.length();
					for (int col = 0; col < clen; col++) {
						JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
						int colId = fieldMap.getInt("col");
						int fieldIndex = fieldMap.getInt("fieldIndex");
						int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
						fieldMap.put("colPosition", colPosition);
						// A mapping without "isIdLookup" counts as an id lookup.
						boolean isIdLookup = fieldMap.has("isIdLookup")? fieldMap.getBoolean("isIdLookup"): true;
						String colIdString = String.valueOf(colId);
						// Only columns named in lookupMapping have their values replaced by
						// Creator row ids. Other lookup columns are sent as they are.
						if (isIdLookup && lookupMapping != null && lookupMapping.has(String.valueOf(colIdString))) {
							boolean isMultiSelect = fieldMap.has("isMulti");

							changeValuesToCreatorRowid(client, dataStoreKey, tableId, colId, zcparams, fieldIndex, isMultiSelect, lookupMapping.isNull(colIdString) ? null :lookupMapping.getJSONObject(colIdString));
						}
						
						String htext = fieldMap.getString(FIELD);
						fieldColumnMappings.put(htext, fieldMap);
					}
				}
				ZCRActions.setImportInProgress(dataStoreKey, true);
				CreatorImportTaskParameters creatorTaskParameters= new CreatorImportTaskParameters();
				creatorTaskParameters.setAppLinkName(appLinkName);
				creatorTaskParameters.setFieldColumnMappings(fieldColumnMappings);
				creatorTaskParameters.setFormLinkName(formLinkName);
				creatorTaskParameters.setFormName(formLinkName);
				creatorTaskParameters.setImportConfig(importConfig);
				creatorTaskParameters.setReportLinkName(reportName);
				creatorTaskParameters.setNoOfSheets(1);
				creatorTaskParameters.setFormComponentId(formId);
				
				// When workflows run and the error mode is not abortImport, both the task and the
				// connector are set to batches of 500 rows.
				if(zcparams.isExecuteWorkflow() && !"abortImport".equals(zcparams.getImportErrorMode())) {
					creatorTaskParameters.setBatchSize(500);
					dataSource.setBatchSize(500);
				}
				
				// The same install-flag split as in pushRecordsFromDatasource. The on-premise task
				// reports through getTableSummary, the other through getStatus.
				if(SheetAppConstants.ON_PREMISE_INSTALLATION && !SheetAppConstants.ENABLE_IMPORT_STATUS) {
					CreatorOnPremiseUpsertTask appendTask = new CreatorOnPremiseUpsertTask(client,manager, tableId, zcparams, creatorTaskParameters);
					appendTask.processTask();
					response.put(appendTask.getTableSummary());

				}else {
					CreatorUpsertTask appendTask = new CreatorUpsertTask(client,manager, tableId, zcparams, creatorTaskParameters, dataSource);
					appendTask.processTask();
					response.put(appendTask.getStatus());
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Returns the connection even when it was never opened.
			RedisDataStore.returnRedis(client);
		}
		return response;
	}

	/**
	 * Pushes the data from a table to an existing form using update REST API
	 * 
	 * @param dataStoreKey         key uniquely identifies the redis data store
	 * @param appLinkName          link name of Creator application
	 * @param formLinkName         link name of form in Creator application
	 * @param reportName           name of the report in Creator application
	 * @param sharedBy             shared account on which the push needs to happen
	 * @param importConfig         configuration to be used for update import
	 * @param parameters           Creator API parameter class
	 * @param appendJSON           JSONArray of tables with their field mappings
	 * @param summary              JSONArray of short description of every push
	 * @param dateOrder            date order of the spreadsheet
	 * @throws Exception if exception occurs while processing 
	 */
	public static void pushRecordsToExistingApp(String dataStoreKey, String appLinkName, String formLinkName, String reportName, String sharedBy, JSONObject importConfig, CreatorAPIParameters parameters, JSONArray appendJSON, JSONArray summary, String dateOrder) throws Exception {
		Jedis client = null;
		try {
			client = RedisDataStore.getJedisConnection();

			// One summary object is shared by every table in appendJSON. Counts and failures
			// therefore add up across tables, and the same object is appended to summary once per
			// table.
			JSONObject tableSummary = new JSONObject();
			for (int i = 0; i < appendJSON.length(); i++) {
				JSONObject table = appendJSON.getJSONObject(i);
				int sid = table.getInt("sid");
				int tid = table.getInt("tid");
				String tableId = RedisDataStore.getRedisTableId(sid, tid);
				/*map of field name vs column mapping*/
				LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<String, JSONObject>();
				JSONArray fieldColumnMap = table.getJSONArray("mappings");
				JSONObject lookupMapping = null;
				if (table.has("lookupMapping")) {
					lookupMapping = new JSONObject(table.getString("lookupMapping"));
					LOGGER.log(Level.INFO, "Lookup resolution done");
				}
				try {
					if (Boolean.valueOf(RedisDataStoreKeysManager.getValueFromStore(client, dataStoreKey, "conflicts_found"))) {
						LOGGER.log(Level.INFO, "Lookup conflicts found");
					}
				} catch (Exception oe) {

				}
				if (table.has("dateConversionCols")) {
					JSONArray concols = table.getJSONArray("dateConversionCols");
					int size = concols.length();
					for (int idx = 0; idx < size; idx++) {
						JSONObject obj = concols.getJSONObject(idx);
						int col = obj.getInt("col");
						String type = obj.getString("type");
						DataCleaningActions.standardizeDate(client, dataStoreKey, tableId, col, dateOrder, ZCRActions.getAppDateFormat(dataStoreKey), DateProperties.DEFAULT_PIVOT_YEAR, type);
					}
				}
				if (fieldColumnMap != null) {
					int clen = fieldColumnMap.length();
					for (int col = 0; col < clen; col++) {
						JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
						int colId = fieldMap.getInt("col");
						int fieldIndex = fieldMap.getInt("fieldIndex");
						int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
						fieldMap.put("colPosition", colPosition);
						boolean isIdLookup = fieldMap.has("isIdLookup") ? fieldMap.getBoolean("isIdLookup") : true;
						/* Do Lazy conflict resolution */
						String colIdString = String.valueOf(colId);
						// As in the overload above, lookup values are replaced in Redis before the
						// rows are read.
						if (isIdLookup && lookupMapping != null && lookupMapping.has(String.valueOf(colIdString))) {
							boolean isMultiSelect = fieldMap.has("isMulti");
							changeValuesToCreatorRowid(client, dataStoreKey, tableId, colId, parameters, fieldIndex, isMultiSelect, lookupMapping.isNull(colIdString) ? null : lookupMapping.getJSONObject(colIdString));
						}

						String htext = fieldMap.getString(ZCRImportUtils.FIELD);
						fieldColumnMappings.put(htext, fieldMap);
					}
				}
				int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, dataStoreKey, tableId);
				int noOfRows = RedisDataStoreTable.getNumberofRows(client, dataStoreKey, tableId);
				int end;
				// Same header skip as the new-app push. The batch drops to 500 rows when workflows
				// run without abortImport.
				int start = (headerRowIndex == 0) ? 1 : 0;
				int batchSize = RedisDataStore.getChunkSize();
				if (parameters.isExecuteWorkflow() && (!"abortImport".equals(parameters.getImportErrorMode()))) {
					batchSize = 500;
				}
				LOGGER.log(Level.INFO, "Import batch size:: {0}, visible rows {1}", new Object[]{batchSize, RedisDataStoreTable.getNumberofVisibleRows(client, dataStoreKey, tableId)});
				while (start < noOfRows) {
					end = start + batchSize - 1;

					if (end >= noOfRows) {
						end = noOfRows - 1;
					}
					// An empty or null chunk ends this table's loop, so rows after it are not
					// sent.
					String[][] records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
					if (records != null && records.length != 0) {
						parameters.setCurrentNumberOfRecords(records.length);
						String csvRecords = getCSVRecordsForCreatorImport(client, dataStoreKey, tableId, parameters, records, fieldColumnMappings);
						long t1 = System.currentTimeMillis();
						// Unlike the add paths, this path uses the update API, which also receives
						// the report name and the import configuration.
						JSONObject recordPushResponse = CreatorAPIManager.api.updateRecords(csvRecords, appLinkName, formLinkName, reportName, importConfig, parameters);
						LOGGER.log(Level.INFO, "Time taken by creator API:: {0} ms, {1}, {2}", new Object[]{(System.currentTimeMillis() - t1), start, end});
						getTableSummary(formLinkName, start, recordPushResponse, tableSummary, null, null);
						start = end + 1;
					} else {
						break;
					}
				}
				summary.put(tableSummary);
				try {
					String SUMMARY_RECORD_COUNT = "recordcount";
					String SUMMARY_FAILURE_DATA = "failure_data";
					int recordCount = tableSummary.optInt(SUMMARY_RECORD_COUNT);
					int failureCount = 0;
					if (tableSummary.has(SUMMARY_FAILURE_DATA)) {
						failureCount = tableSummary.getJSONArray(SUMMARY_FAILURE_DATA).length();
					}
					LOGGER.log(Level.INFO, "SHEET2APP>>Live Import Stats::Failed::{0}/{1}", new Object[]{failureCount, recordCount});
				} catch (Exception eob) {

				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			RedisDataStore.returnRedis(client);
		}
	}

	/**
	 * Rewrites one lookup column in place so that each value becomes the Creator row id of its
	 * parent record. The candidates come from lookup maps that validateLookupColumn or a Creator
	 * request cached earlier. If no count key exists, every candidate list stays empty, and
	 * unmatched values become the missing placeholder unless isSetOnEmpty is set.
	 */
	private static void changeValuesToCreatorRowid(Jedis client, String dataStoreKey, String tableId, int colId, CreatorAPIParameters zcparams, int fieldIndex, boolean isMultiSelect,JSONObject creatorRowidMapping) throws Exception {
		RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, dataStoreKey, tableId, colId);
		// With no current mapping, every distinct trimmed value in the column becomes a key with
		// an empty list. addFromRedisLookupMaps then appends to each list the (row id, display
		// value) pairs of the matching parent records.
		Map<String, List<String>> valuesMap = createResidueMap(list, null, isMultiSelect);
		String mapCountKey = constructLookupMapCountKey(tableId, colId, fieldIndex);
		String mapCount = RedisDataStoreKeysManager.getValueFromStore(client, dataStoreKey, mapCountKey);
		if(mapCount != null) {
			addFromRedisLookupMaps(client, dataStoreKey, tableId,colId,fieldIndex,valuesMap, Integer.parseInt(mapCount));
		}
		// The new values are collected in oprt through the column list and only written by
		// commitOperation at the end.
		OperationResultTable oprt = new OperationResultTable(dataStoreKey, tableId);
		RedisColumnList colList = new RedisColumnList(oprt, client, dataStoreKey, tableId, colId);
		Iterator<Map.Entry<Integer, String>> itr = colList.iterator();
		if(isMultiSelect) {
			CSVParser parser = new CSVParser();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				int rowid = entry.getKey();
				String rowstr = entry.getValue();
				String rowidString = String.valueOf(rowid);
				
				// Empty multi-select cells are cleared explicitly, while empty single-select cells
				// further down are skipped and keep their value.
				if(rowstr == null || rowstr.trim().isEmpty()) {
					colList.setValue("");
					continue;
				}
				
				try {
					String[] values = parser.parseLine(rowstr);
					ArrayList<String> csvrow = new ArrayList<>();
					for(int i=0;i<values.length;i++) {
						String value = values[i];
						if(value == null || value.trim().isEmpty()) {
							continue;
						}
						List<String> crRowidList = valuesMap.get(value.trim());
						try {

							// A list of size 2 is one unambiguous match. A longer list means
							// several matches: the user's choice for this row and value position
							// picks pair index*2, and without a choice the last pair's row id is
							// used. For example, [r1,"A",r2,"A"] with choice 0 gives r1, and with
							// no choice gives r2.
							if(!zcparams.isSetOnEmpty() && (crRowidList == null || crRowidList.size() == 0)) {
								csvrow.add(ZC_MISSING_LOOKUP_VALUE);
							}
							else if(crRowidList.size() == 2) {
								csvrow.add(crRowidList.get(0));
							}
							else if(crRowidList.size() > 2) {
								// the list holds (row id, display value) pairs
								if(creatorRowidMapping != null && creatorRowidMapping.has(rowidString)) {
									int index = creatorRowidMapping.getJSONObject(rowidString).getInt(String.valueOf(i));
									csvrow.add(crRowidList.get(index*2));
								}
								else {
									csvrow.add(crRowidList.get(crRowidList.size()-2));
								}
							}

						}catch(Exception e) {
							LOGGER.log(Level.SEVERE, "Exception while resolving multi select lookup", e);
						}

					}
					// The resolved ids are joined with commas. A row whose values all failed to
					// resolve ends up empty.
					colList.setValue(csvrow.size() > 0 ? String.join(",", csvrow): "");
				} catch (Exception e) {
					// A row that cannot be parsed as CSV is cleared rather than sent with its
					// unresolved text.
					colList.setValue("");
				}
			}
		}
		else {
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				int rowid = entry.getKey();
				String value = entry.getValue();
				String rowidString = String.valueOf(rowid);
				if(value == null || value.trim().equals("")) {
					continue;
				}

				List<String> crRowidList = valuesMap.get(value.trim());
				try {
					if(!zcparams.isSetOnEmpty() && (crRowidList == null || crRowidList.size() == 0)) {
						colList.setValue(ZC_MISSING_LOOKUP_VALUE);
						continue;
					}

					String set_value = "";
					int crRowIdListSize = crRowidList.size();
					if(crRowIdListSize == 2) {
						set_value = crRowidList.get(0);
					}
					else if(crRowIdListSize > 2) {
						// For single-select lookups, the row's choice is a plain index, not an
						// object keyed by value position.
						if(creatorRowidMapping != null && creatorRowidMapping.has(rowidString)) {
							int index = creatorRowidMapping.getInt(rowidString);
							set_value = crRowidList.get(index*2);
						}
						else {
							set_value = crRowidList.get(crRowIdListSize-2);
						}
					}
					colList.setValue(set_value);
				}catch(Exception e) {
					colList.setValue("");
					LOGGER.log(Level.SEVERE,"Exception while replacing creator rowids::LOOKUP_CONFLICT", e);
				}
			}
		}
		OperationsManager.commitOperation(client, oprt, null);
	}

	/**
	 * LFU variant of adding to an existing form. It marks lookup fields and hands lookupMapping to
	 * ZCRTableUpserter, which resolves them while streaming, instead of rewriting Redis first. The
	 * workspace status is checked before each table, so a STOP or RESET skips every table that has
	 * not started yet.
	 */
	public static JSONArray pushRecordsToExistingAppLFU(ResourceIdentifier manager, String appLinkName, String formLinkName, String reportName, String sharedBy,  CreatorAPIParameters zcparams, JSONArray appendJSON, JSONArray summary,  LFUWorkspace workspace, String dateOrder, JSONObject importConfig, String formId) throws Exception {
		Jedis client = null;
		JSONArray array = new JSONArray();
		// Declared outside the loop and cleared for each table, so a table without its own
		// "lookupMapping" gets none.
		JSONObject lookupMapping = null;


		try {
			client = RedisDataStore.getJedisConnection();
			int size = appendJSON.length();
			for (int i = 0; i < size; i++) {
				MigrationStatus workspaceStatus = workspace.getMigrationStatus();
				if (workspaceStatus == MigrationStatus.STOP || workspaceStatus == MigrationStatus.RESET) {
					break;
				}
				JSONObject table = appendJSON.getJSONObject(i);
				ArrayList<Integer> colIdOrder = new ArrayList<>();
				JSONArray fieldColumnMap = table.getJSONArray("mappings");
				if (fieldColumnMap != null) {
					int clen = fieldColumnMap.length();
					for (int col = 0; col < clen; col++) {
						JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
						int colId = fieldMap.getInt("col");
						colIdOrder.add(colId);
					}
				}
				LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<>();
				lookupMapping = null;
				if (table.has("lookupMapping")) {
					lookupMapping = new JSONObject(table.getString("lookupMapping"));
					LOGGER.log(Level.INFO, "Lookup resolution will be done");
				}
				String tableId = RedisDataStore.getRedisTableId(table.getInt("sid"), table.getInt("tid"));
				if (fieldColumnMap != null) {
					int clen = fieldColumnMap.length();
					for (int col = 0; col < clen; col++) {
						JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
						int colId = fieldMap.getInt("col");
						// LFU rows are indexed by column id, so each field's position is its
						// column id, matching the identity map used for DFS.
						fieldMap.put("colPosition",colId);
						boolean isIdLookup = fieldMap.has("isIdLookup")? fieldMap.getBoolean("isIdLookup"): true;
						String colIdString = String.valueOf(colId);

						// Each lookup field gets the type its resolver expects. Its name is added
						// to lookupMapping's lookupFields, and hasMultiSelect is set as soon as
						// one multi-select field appears.
						if(isIdLookup && lookupMapping != null && lookupMapping.has(String.valueOf(colIdString))) {
							boolean isMultiSelect = fieldMap.has("isMulti");
							if(isMultiSelect) {
								fieldMap.put("typeName","MULTI_SELECT_LOOKUP");
								lookupMapping.put("hasMultiSelect", true);
							}
							else {
								fieldMap.put("typeName","SINGLE_SELECT_LOOKUP");
							}
							JSONArray lookupResolutionCols = new JSONArray();
							if(lookupMapping.has(LOOKUP_FIELD_NAMES)) {
								lookupResolutionCols=lookupMapping.getJSONArray(LOOKUP_FIELD_NAMES);
							}
							lookupResolutionCols.put(fieldMap.getString(FIELD));
							lookupMapping.put(LOOKUP_FIELD_NAMES, lookupResolutionCols);
						}
						
						String htext = fieldMap.getString(FIELD);
						fieldColumnMappings.put(htext, fieldMap);
					}
				}

				String formName = formLinkName;
				// A per-table "formName" overrides the form link name used as the display name.
				if(table.has("formName")) {
					formName = table.getString("formName");
				}
				ZCRActions.setImportInProgress(manager.getDataStoreKey(), true);
				CreatorImportTaskParameters params = new CreatorImportTaskParameters();
				params.setFieldColumnMappings(fieldColumnMappings);
				params.setAppLinkName(appLinkName);
				params.setFormLinkName(formLinkName);
				params.setReportLinkName(reportName);
				params.setFormName(formName);
				params.setImportConfig(importConfig);
				params.setFormComponentId(formId);
				ZCRTableUpserter tableImporter = new ZCRTableUpserter(manager, workspace, zcparams, tableId, params,lookupMapping);
				tableImporter.processTask();
				array.put(tableImporter.getStatus());
			}
			// Reached only when no table threw. A loop left early because of STOP or RESET still
			// sets SUCCESS here.
			if (workspace != null) {
				workspace.setMigrationStatus(MigrationStatus.SUCCESS);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "ADD_DATA-LFU:: Exception while pushing records ..", ex);
			// Any failure marks the workspace STOP before rethrowing, so the client stops waiting
			// on it.
			if (workspace != null) {
				workspace.setMigrationStatus(MigrationStatus.STOP);
			}
			throw ex;
		} finally {
			if (client != null) {
				RedisDataStore.returnRedis(client);
			}
		}
		return array;
	}

	/**
	 * Pushes the data from a table into an existing form using add data REST API
	 * 
	 * @param dataStoreKey         key uniquely identifies the redis data store
	 * @param appLinkName          link name of Creator application
	 * @param formLinkName         link name of form in Creator application
	 * @param sharedBy             shared account on which the push needs to happen
	 * @param parameters           Creator API parameter class
	 * @param appendJSON           JSONArray of tables with their field mappings
	 * @param summary              JSONArray of short description of every push
	 * @param workspace            Workspace instance
	 * @param dateOrder            date order of the spreadsheet
	 * @throws Exception if exception occurs while processing 
	 */
	public static void pushRecordsToExistingAppLFU(String dataStoreKey, String appLinkName, String formLinkName, String sharedBy, CreatorAPIParameters parameters, JSONArray appendJSON, JSONArray summary, Workspace workspace, String dateOrder) throws Exception {

		try {

			// As in pushRecords, the selected sheets are saved and the workspace goes to STARTED
			// before any table is read.
			if (workspace != null) {/*LFU Workflow */
				Set<String> selectedSheets = new LinkedHashSet<>();
				appendJSON.forEach((appendEntry) -> {
					JSONObject appendTable = (JSONObject) appendEntry;
					String sheetTableId = LightCellsExcelParser.getTableIdString(appendTable.get("sid").toString(), appendTable.get("tid").toString());
					selectedSheets.add(sheetTableId);
				});
				saveDetailsInWorkspace(dataStoreKey, appLinkName, parameters, selectedSheets, workspace);
			}
			MigrationStatus workspaceStatus;

			int size = appendJSON.length();
			for (int i = 0; i < size; i++) {
				// Re-read from the database before each table. The loop below needs a non-null
				// workspace.
				workspaceStatus = workspace.getWorkspaceMigrationStatusFromDB();
				if (workspaceStatus == MigrationStatus.STOP || workspaceStatus == MigrationStatus.RESET) {
					break;
				}
				JSONObject table = appendJSON.getJSONObject(i);
				List<String> delugeNames = new ArrayList<>();
				ArrayList<Integer> colIdOrder = new ArrayList<>();

				JSONArray fieldColumnMap = table.getJSONArray("mappings");
				if (fieldColumnMap != null) {
					int clen = fieldColumnMap.length();
					for (int col = 0; col < clen; col++) {
						JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
						int colId = fieldMap.getInt("col");
						colIdOrder.add(colId);
						// The mapped field names double as the importer's column names. colIdOrder
						// tells the sheet reader which source columns to take, and in which order.
						String htext = fieldMap.getString(ZCRImportUtils.FIELD);
						delugeNames.add(htext);
					}
				}

				JSONObject appMeta = new JSONObject();
				appMeta.put("appLinkName", appLinkName);
				appMeta.put("formDelugeName", formLinkName);
				appMeta.put("parameters", parameters);
				appMeta.put("delugeNames", delugeNames.toString());

				String tableId = LightCellsExcelParser.getTableIdString(table.get("sid").toString(), table.get("tid").toString());

				com.zoho.sheet2app.external.creator.ZCRTableImporter tableImporter = new com.zoho.sheet2app.external.creator.ZCRTableImporter(appLinkName, formLinkName, parameters, delugeNames);

				SheetDetails sheetInfo = workspace.getSheetDetails(tableId);
				sheetInfo.setFormDelugeName(formLinkName);
				workspace.setCurrentSheetId(tableId);

				// An already STARTED sheet is skipped, and the remaining tables are still pushed.
				MigrationStatus status = workspace.getSheetMigrationStatus(tableId);
				if (status == MigrationStatus.STARTED) {
					LOGGER.log(Level.INFO, "Import Already Started for sheet={0} zuid={1}", new Object[]{tableId, workspace.getUserZuid()});
					continue;
				}
				workspace.setSheetMigrationStatus(tableId, MigrationStatus.STARTED);

				// Each sheet gets a fresh PENDING error report. The workspace is committed so the
				// STARTED sheet status and the report are stored before rows move.
				if (ErrorReport.isErrorReportAlreadyExists(tableId, workspace.getUserZuid())) {
					ErrorReport.deleteErrorReport(tableId, workspace.getUserZuid());
				}
				ErrorReport er = ErrorReport.createErrorReport(tableId, workspace.getUserZuid());
				er.setApiStatus(ErrorReport.ApiStatus.PENDING);
				er.commit();
				sheetInfo.setErrorReport(er);
				workspace.commit();

				// The choice of reader by "xls" in the extension matches
				// pushTableFromDFSToCreator, but here the AddData readers are used and the column
				// order is passed in.
				if (workspace.getFileExtension().indexOf("xls") != -1) {
					CreatorDFSImport.migrateExcelSheetToCreatorAddData(sheetInfo, workspace, tableImporter, colIdOrder);
				} else {
					CreatorDFSImport.migrateFileToCreatorAddData(sheetInfo, workspace, tableImporter, colIdOrder);
				}
				summary.put(tableImporter.getTableImportSummary());

			}
			if (workspace != null && Workspace.isWorkspaceExists(workspace.getWorkspacekey(), workspace.getUserZuid())) {/*LFU workflow*/
				workspace.setWorkspaceMigrationStatus(MigrationStatus.SUCCESS);
			}
		} catch (Exception e) {

			LOGGER.log(Level.SEVERE, "ADD_DATA-LFU:: Exception while pushing records ..", e);
			if (workspace != null) {
				workspace.setWorkspaceMigrationStatus(MigrationStatus.STOP);
			}
			throw e;
		}
	}

	/**
	 * Gets rows associated with table for import
	 * 
	 * @return the header row followed by the formatted rows
	 */
	public static Records getRowsForImport(String storeId, String tableId,
			CreatorAPIParameters zcparams, Records records, LinkedHashMap<String, JSONObject> fieldColumnMappings, CSVParser parser) throws Exception {

		// One pooled connection serves every row's lookup reads and is returned in the finally
		// block, even after a failure.
		Jedis client = null;
		Records formattedRecords = new Records();
		try {
			client = RedisDataStore.getJedisConnection();
			
			// The header comes first, so the record list has one more entry than the input.
			formattedRecords.add(getHeader(fieldColumnMappings));
			
			
			Iterator<List<String>> recordsIter = records.getRecords().iterator();
			while(recordsIter.hasNext()) {
				formattedRecords.add(getRowForImport(client, storeId, tableId, zcparams, recordsIter.next(), fieldColumnMappings, parser));
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while preparing records");
			throw e;
		} finally {
			RedisDataStore.returnRedis(client);
		}
		return formattedRecords;
	}
	
	/**
	 * Returns the row id whose display name equals the value, else the last row id stored for the key.
	 */
	private static String getRowIdForLookUp(Jedis client,String lookupDataStoreName, String fieldValue, String value) {
		try {
			
			// The set is stored under the key part of the value. Its entries are scanned for one
			// whose display name equals the full cell text. When none equals it, the last entry's
			// row id is returned, and an empty set gives null.
			LinkedHashSet<LookUpObject> set = (LinkedHashSet<LookUpObject>) RedisDataStoreKeysQuery.getValueByDeserialisingCustomClass(client, lookupDataStoreName, fieldValue);
			Iterator<LookUpObject> iterator = set.iterator();
			LookUpObject next = null;
			while(iterator.hasNext()) {
				next = iterator.next();
				if(value.equals(next.getDisplayName())) {
					return String.valueOf(next.getRowId());
				}
			}
			if(next != null) {
				return String.valueOf(next.getRowId());
			}
		}catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Splits one multi-select cell as a CSV line. A parse error gives an empty list, so such a
	 * cell resolves to no row ids.
	 */
	private static List<String> getValues(String value, CSVParser parser) {

		try {
			return Arrays.asList(parser.parseLine(value));
		} catch (IOException e) {
		}
		return new ArrayList<>();
	}

	/**
	 * Field names are wrapped in double quotes as they are. Quotes inside a name are not escaped
	 * here.
	 */
	private static List<String> getHeader(LinkedHashMap<String, JSONObject> fieldColumnMappings){
		List<String> header = new ArrayList<>();
		Iterator<Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, JSONObject> pair = (Map.Entry<String, JSONObject>) it.next();
			String hvalue = "\"" + pair.getKey() + "\"";
			header.add(hvalue);
		}
		return header;
	}

	/**
	 * Builds one output row in mapping order and reads each cell at colPosition directly. Unlike
	 * the String[][] builders, these records carry no leading row-id column. A null mapping yields
	 * an empty cell, which keeps the columns aligned with the header.
	 */
	public static List<String> getRowForImport(Jedis client, String storeId, String tableId, CreatorAPIParameters zcparams, List<String> tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings, CSVParser parser) {
		Iterator<Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator();
		List<String> result = new ArrayList<>();
		int columnCount = 0;
		while (it.hasNext()) {
			Map.Entry<String, JSONObject> pair = (Map.Entry<String, JSONObject>) it.next();
			JSONObject fieldMap = pair.getValue();
			String value = "";
			if (fieldMap != null) {
				int colPositionIndex = fieldMap.getInt("colPosition");
				String typeName = null;
				if(fieldMap.has("typeName")) {
					typeName = fieldMap.getString("typeName");
				}
				if ("SUBFORM".equals(typeName) || "SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
					value = tableRecords.get(colPositionIndex);
					boolean isMultiSelect = fieldMap.has("isMulti");
					List<String> values = new ArrayList<>();
					List<String> rowIds = new ArrayList<>();
					if(isMultiSelect) {
						values = getValues(value,parser);
					}
					else {
						values.add(value);
					}
					String rowID = null;
					// Resolve each value to a row id through the lookup map
					if (fieldMap.has("lookupMap")) {
						String seperator = "";
						try {
							seperator =RedisDataStoreKeysQuery.getValue(client, fieldMap.getString("lookupMap"), "SEPERATOR");
						}catch (Exception e) {
							LOGGER.log(Level.SEVERE,"Exception while getting seperator", e);
						}
						for (String v : values) { 
							String key = null;
							if (seperator != null) {
								if (v.contains(seperator)) {
									key = v.split(seperator, 2)[0].trim();
								} else {
									key = v.trim();
								}
							} else {
								key = v.trim();
							}
							String rowIDval = getRowIdForLookUp(client, fieldMap.getString("lookupMap"), key, v);
							if(rowIDval != null) {
								rowIds.add(rowIDval);
								continue;
							}
							
							// A value without a match adds the missing placeholder, unless
							// isSetOnEmpty is set, in which case it is dropped from the joined
							// list.
							if(!zcparams.isSetOnEmpty()) {
								rowIds.add(ZC_MISSING_LOOKUP_VALUE);	
							}
						}
						rowID = String.join(",", rowIds);
					} 
					// Without a lookupMap, lookup fields get the placeholder (or empty when
					// isSetOnEmpty is set), and SUBFORM fields get an empty value.
					if (rowID == null) {
						if ((!zcparams.isSetOnEmpty()) && ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName))) {
							rowID = ZC_MISSING_LOOKUP_VALUE;
						} else {
							rowID = "";
						}
					}
					// The joined ids are quoted but not escaped. Creator row ids and the
					// placeholder contain no quotes for escapeString to handle.
					value = "\"" + rowID + "\"";
				} else if ("DECISION_BOX".equals(typeName)) {
					value = tableRecords.get(colPositionIndex);
					if (fieldMap.has("replace")) {
						JSONObject replace = fieldMap.getJSONObject("replace");
						// The cell is upper-cased before the lookup, so the check ignores case as
						// long as the replace keys are upper case. Values not listed pass through
						// unquoted in upper case.
						value = value.toUpperCase();
						if (replace.has(value)) {
							value = String.valueOf(replace.getBoolean(value));
						}
					}
				} else { 
					value = tableRecords.get(colPositionIndex);
					value = formatCellValueForCreator(value, typeName);
				} 
			}
			result.add(value);
			columnCount++;
		}
		return result;
	}
	
	/**
	 * Does the same work as getRowsForImport: one pooled connection, a quoted header first, then
	 * each record formatted by getRowForImport.
	 */
	public static Records getRowsForImportfromTables(String storeId, String tableId,
			CreatorAPIParameters zcparams, Records records, LinkedHashMap<String,JSONObject> fieldColumnMappings, CSVParser parser) throws Exception {

		Jedis client = null;
		Records formattedRecords = new Records();
		try {
			client = RedisDataStore.getJedisConnection();
			
			formattedRecords.add(getHeader(fieldColumnMappings));
			
			
			Iterator<List<String>> recordsIter = records.getRecords().iterator();
			while(recordsIter.hasNext()) {
				formattedRecords.add(getRowForImport(client, storeId, tableId, zcparams, recordsIter.next(), fieldColumnMappings, parser));
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while preparing records");
			throw e;
		} finally {
			RedisDataStore.returnRedis(client);
		}
		return formattedRecords;

	}
	
	/**
	 * Returns the records retrieved from redis, with a header line, in CSV format
	 * 
	 * @param client               Jedis connection instance
	 * @param storeId              unique redis key representing a redis data store
	 * @param tableId              redis table id
	 * @param tableRecords         array containing records retrieved from redis
	 * @param fieldColumnMappings  mapping of parent columns in the redis table
	 * @param parameters           Creator API parameter class
	 * @return records in CSV format
	 * @throws Exception if exception occurs while processing 
	 */
	private static String getCSVRecordsForCreatorImport(Jedis client, String storeId, String tableId, CreatorAPIParameters parameters, String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings) throws Exception {
		/*Build header*/
		StringBuffer header = new StringBuffer();
		// The header is built while the first row is processed. With no rows it stays empty, and
		// the result is a single line separator.
		StringBuffer recordsCSV = new StringBuffer();
		char csvDelimiter = ',';
		// Lines end with the platform's line separator, so the CSV uses CRLF on Windows and LF
		// elsewhere.
		String lineDelimiter = System.getProperty("line.separator");
		final int rlen = tableRecords.length;
		int noOfFields = fieldColumnMappings.size();
		int colPositionIndex;
		int columnCount = 0;
		JSONObject fieldMap;
		Map.Entry<String, JSONObject> pair;
		for (int row = 0; row < rlen; row++) {
			Iterator<Map.Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator();
			while (it.hasNext()) {
				pair = it.next();
				if (row == 0) {/*Build header - deluge name*/
					if (header.length() != 0) {
						header.append(csvDelimiter);
					}
					String hvalue = "\"" + pair.getKey() + "\"";/*name*/
					header.append(hvalue);
				}
				fieldMap = pair.getValue();
				String value = "";
				if (fieldMap != null) {
					int redisColumnId = fieldMap.getInt("col");
					if (redisColumnId == -1) {
						continue;
					}
					colPositionIndex = fieldMap.getInt("colPosition");
					String typeName = null;
					if (fieldMap.has("typeName")) {
						typeName = fieldMap.getString("typeName");
					}
					if ("SUBFORM".equals(typeName) || "SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
						long t1 = System.currentTimeMillis();
						// +1 skips the row id that getTableRows puts first in each row. The link
						// column holds comma-separated Redis row ids of the linked records.
						value = tableRecords[row][colPositionIndex + 1];
						// Without a linking table, or without a stored id map, the raw cell value
						// is sent quoted.
						if (fieldMap.has("linkingTableId")) {
							/*If linkingTableId not present then it may be a problem with linking the records.
							 * so just skip the linking part*/
							Object creatorMap = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, ZCR_ID_LINK_MAP_KEY_PREFIX + ":" + fieldMap.getString("linkingTableId"));
							if (creatorMap != null) {
								@SuppressWarnings("unchecked")
								HashMap<Integer, String> creatorRecordIdMap = (HashMap<Integer, String>) creatorMap;
								// Each Redis row id is translated through the parent's stored map,
								// and ids with no Creator id are dropped. For example, "3,7" with
								// {3:"a1"} gives "\"a1\"". If none translate, the field is sent as
								// "\"\"". An id that is not a number throws out of this method.
								if (value != null && value.trim().length() != 0) {
									String[] rowIds = value.split(",");
									StringBuilder crIdValue = new StringBuilder();
									for (int index = 0; index < rowIds.length; index++) {
										String creatorId = creatorRecordIdMap.get(Integer.parseInt(rowIds[index]));
										if (creatorId != null) {
											if (crIdValue.length() > 0) {
												crIdValue.append(",");
											}
											crIdValue.append(creatorId);
										}
									}
									value = crIdValue.toString();
									value = "\"" + value + "\"";
								} else {
									// An empty link cell stays empty, or gets the quoted
									// placeholder for lookups when isSetOnEmpty is false.
									value = "";
									if (!parameters.isSetOnEmpty() && ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName))) {
										value = "\"" + ZC_MISSING_LOOKUP_VALUE + "\"";
									}
								}
							} else {
								value = "\"" + value + "\"";
							}
						} else {
							value = "\"" + value + "\"";
						}
					} else if ("DECISION_BOX".equals(typeName)) {
						value = tableRecords[row][colPositionIndex + 1];
						if(fieldMap.has("replace")){
							JSONObject replace = fieldMap.getJSONObject("replace");
							value = value.toUpperCase();
							if(replace.has(value)){
								value = String.valueOf(replace.getBoolean(value));
							}
						}
					} else {
						value = tableRecords[row][colPositionIndex + 1];
						value = formatCellValueForCreator(value, typeName);

					}
				}
				recordsCSV.append(value);
				// A comma follows every field except the last of the row. columnCount is reset
				// after each row.
				if (++columnCount != noOfFields) {
					recordsCSV.append(csvDelimiter);
				}
			}
			columnCount = 0;
			recordsCSV.append(lineDelimiter);
		}
		header.append(lineDelimiter);
		// The header is placed in front of the rows only after all of them are built, because it
		// is filled during row 0.
		recordsCSV = header.append(recordsCSV);
		return recordsCSV.toString();
	}

	/**
	 * Builds the CSV text (header line followed by the rows) of the table's records for Creator import
	 */
	public static String getCSVRecordsForCreatorImport(Jedis client, String storeId, String tableId, CreatorAPIParameters zcparams, String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings, int isIdColumnAdded) throws Exception {
		StringBuffer header = new StringBuffer();
		StringBuffer recordsCSV = new StringBuffer();
		char csvDelimiter = ',';
		String lineDelimiter = System.getProperty("line.separator");
		int rlen  = tableRecords.length;
		int noOfFields = fieldColumnMappings.size();
		
		int columnCount = 0;
		for (int row = 0; row < rlen; row++) {
			Iterator<Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, JSONObject> pair = (Map.Entry<String, JSONObject>) it.next();
				if (row == 0) {
					if (header.length() != 0) {
						header.append(csvDelimiter);
					}
					String hvalue = "\"" + pair.getKey() + "\"";
					header.append(hvalue);
				}
				JSONObject fieldMap = pair.getValue();
				String value = "";
				if (fieldMap != null) {
					int redisColumnId = fieldMap.getInt("col");
					if (redisColumnId == -1) {
						continue;
					}

					int colPositionIndex = fieldMap.getInt("colPosition");
					String typeName = null;
					if(fieldMap.has("typeName")) {
						typeName = fieldMap.getString("typeName");
					}
					if ("SUBFORM".equals(typeName) || "SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
						long st = System.currentTimeMillis();
						value = tableRecords[row][colPositionIndex + isIdColumnAdded];

						if (fieldMap.has("linkingTableId")) {
							// The map was stored by pushRecordsFromDatasource for the linked form.
							// Row ids absent from it are dropped. Example: "3,7" with {3:"a1"}
							// gives "\"a1\"". A non-numeric id throws out of this method. Without
							// a stored map the raw cell is written quoted.
							Object creatorMap = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, ZCR_ID_LINK_MAP_KEY_PREFIX+ ":" +  fieldMap.getString("linkingTableId"));
							if (creatorMap != null) {
								HashMap<Integer, String> creatorRecordIdMap = (HashMap<Integer, String>) creatorMap;
								if (value != null && value.trim().length() != 0) {
									String[] rowIds = value.split(",");
									StringBuilder crIdValue = new StringBuilder();
									for (int index = 0; index < rowIds.length; index++) {
										String creatorId = creatorRecordIdMap.get(Integer.parseInt(rowIds[index]));
										if(creatorId != null) {
											if (crIdValue.length() > 0) {
												crIdValue.append(",");
											}
											crIdValue.append(creatorId);
										}
									}
									value = crIdValue.toString();
									// Unlike the private builder, a link that translates to
									// nothing sends the placeholder for lookups when isSetOnEmpty
									// is false, not an empty quoted value.
									if (value.trim().isEmpty() && (!zcparams.isSetOnEmpty()) && ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName))) {
										value = "\"" + ZC_MISSING_LOOKUP_VALUE + "\"";
									}else {
										value = "\"" + value + "\"";
									}
								} else {
									value = "";
									if ((!zcparams.isSetOnEmpty()) && ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName))) {
										value = "\"" + ZC_MISSING_LOOKUP_VALUE + "\"";
									}
								}
							} else {
								value = "\"" + value + "\"";
							}
						} else {
							value = "\"" + value + "\"";
						}

					} else if ("DECISION_BOX".equals(typeName)) {
						value = tableRecords[row][colPositionIndex + isIdColumnAdded];
						if (fieldMap.has("replace")) {
							JSONObject replace = fieldMap.getJSONObject("replace");
							value = value.toUpperCase();
							if (replace.has(value)) {
								value = String.valueOf(replace.getBoolean(value));
							}
						}
					} else {
						value = tableRecords[row][colPositionIndex + isIdColumnAdded];
						value = formatCellValueForCreator(value, typeName);
					}
				}
				recordsCSV.append(value);
				if (++columnCount != noOfFields) {
					recordsCSV.append(csvDelimiter);
				}
			}
			columnCount = 0;
			recordsCSV.append(lineDelimiter);
		}
		header.append(lineDelimiter);
		return header.append(recordsCSV).toString();
	}
	/**
	 * Array form for the on-premise API. Row 0 holds the unquoted field names and row r + 1 holds
	 * input row r. Other values are neither quoted nor escaped. With no input rows, the header row
	 * stays filled with nulls.
	 */
	public static String[][] getRecordsArrayForCreatorImport(Jedis client, String storeId, String tableId, String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings) throws Exception {
		int noOfColumns = fieldColumnMappings.size();
		String[][] records = new String[tableRecords.length + 1][noOfColumns];
		int rlen = tableRecords.length;
		for (int row = 0; row < rlen; row++) {
			int columnIndex = 0;
			Iterator<Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, JSONObject> pair = (Map.Entry<String, JSONObject>) it.next();
				if (row == 0) {
					String hvalue = pair.getKey();
					records[0][columnIndex] = hvalue;
				}
				JSONObject fieldMap = pair.getValue();
				String value = "";
				if (fieldMap != null) {
					int redisColumnId = fieldMap.getInt("col");
					if (redisColumnId == -1) {
						continue;
					}
					int colPositionIndex = fieldMap.getInt("colPosition");
					String typeName = null;
					if(fieldMap.has("typeName")) {
						typeName = fieldMap.getString("typeName");
					}
					// Any mapping carrying linkingTableId, and every SUBFORM, is translated
					// through the stored id map. Ids without a Creator id are skipped, an empty
					// cell stays empty, and without a stored map the raw ids are kept.
					if ("SUBFORM".equals(typeName) || fieldMap.has("linkingTableId")) {
						long st = System.currentTimeMillis();
						value = tableRecords[row][colPositionIndex + 1];
						Object creatorMap = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, ZCR_ID_LINK_MAP_KEY_PREFIX+ ":" +  fieldMap.getString("linkingTableId"));
						if (creatorMap != null) {
							HashMap<Integer, String> creatorRecordIdMap = (HashMap<Integer, String>) creatorMap;
							if (value != null && value.trim().length() != 0) {
								String[] rowIds = value.split(",");
								StringBuilder crIdValue = new StringBuilder();
								for (int index = 0; index < rowIds.length; index++) {
									String creatorId = creatorRecordIdMap.get(Integer.parseInt(rowIds[index]));
									if (creatorId == null) {
										continue;
									}
									if (crIdValue.length() > 0) {
										crIdValue.append(",");
									}
									crIdValue.append(creatorId);
								}
								value = crIdValue.toString();
							} else {
								value = "";
							}
						}
					} else if ("DECISION_BOX".equals(typeName)) {
						value = tableRecords[row][colPositionIndex + 1];
						if (fieldMap.has("replace")) {
							JSONObject replace = fieldMap.getJSONObject("replace");
							value = value.toUpperCase();
							if (replace.has(value)) {
								value = String.valueOf(replace.getBoolean(value));
							}
						}
					} else {
						value = tableRecords[row][colPositionIndex + 1];
					}
				}
				records[row + 1][columnIndex] = value;
				columnIndex++;
			}
		}
		return records;
	}

	/**
	 * Orders the forms so that parent forms are pushed before their children.
	 */
	public static ArrayList<String> scheduleRecordPush(HashMap<String, JSONArray> childParentsMap, HashMap<String, JSONObject> forms) throws JSONException{

		if(childParentsMap != null && childParentsMap.size() !=0) {
			ArrayList<String> pushorderlist = new ArrayList<>();
			ArrayList<String> visitedlist = new ArrayList<>();
			Set<String> tablekeys = forms.keySet();
			Iterator<String> it = tablekeys.iterator();

			while(it.hasNext()) {
				String tablekey = it.next();
				recursiveCheck(childParentsMap, pushorderlist, visitedlist, tablekey);
			}
			return pushorderlist;
		}
		else {
			return null;
		}

	}

	private static void recursiveCheck(HashMap<String, JSONArray> childParentsMap, ArrayList<String> pushorderlist, ArrayList<String> visitedlist, String key) throws JSONException {

		// A key already placed is skipped, so each form appears once however many children name
		// it.
		if(pushorderlist.contains(key)) {
			return;
		}
		if(childParentsMap.containsKey(key)) {
			// Marking the key before visiting its parents stops cycles. In a cycle A to B to A,
			// the form reached second is placed first and the recursion ends.
			visitedlist.add(key);
			JSONArray parents = childParentsMap.get(key);
			int len = parents.length();
			for(int i = 0; i < len; i++) {
				if(!visitedlist.contains(parents.getString(i))) {
					recursiveCheck(childParentsMap, pushorderlist, visitedlist, parents.getString(i));					
				}
			}
			pushorderlist.add(key);
		}
		else {
			pushorderlist.add(key);
		}
	}
	
	/**
	 * Escapes backslashes before quotes. Reversing the order would double the backslash just added
	 * in front of each quote. For example, a"b\ becomes a\"b\\. quoteReplacement keeps the
	 * replacement backslashes literal.
	 */
	public static String escapeString(String inp) {
		inp = inp.contains("\\") ? inp.replaceAll("\\\\", Matcher.quoteReplacement("\\\\")) : inp;
		inp = inp.contains("\"") ? inp.replaceAll("\"", Matcher.quoteReplacement("\\\"")) : inp;
		return inp;
	}

	/**
	 * Cleans one cell for the CSV and wraps it in quotes. A null value is returned unchanged and
	 * unquoted.
	 */
	public static String formatCellValueForCreator(String value, String typeName) {
		if(value != null) {
			if ("MULTI_SELECT_LIST".equals(typeName) || "MULTI_SELECT_CHECKBOX".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
				// Spaces around commas are removed from multi-value types, so "a , b" becomes
				// "a,b".
				value = value.replaceAll("\\s*,\\s*", ",");
			}
			
			// Multi-line and rich text keep their newlines but are cut to 65535 characters. Other
			// types drop every "\r\n" and "\n", while a lone "\r" is kept.
			if("MULTI_LINE".equals(typeName) ||  "RICH_TEXT".equals(typeName)){	
				if(value.length()>65535)
					value = value.substring(0, 65535);
			}
			else
				value = value.replaceAll("(\r\n|\n)", "");


			value = escapeString(value);
			value = "\""+ value + "\"";
		}
		return value;
	}
	
	/**
	 * Sends the status of push to client using notifications
	 * 
	 * @param jkey                the client key
	 * @param count              the number of rows pushed to Creator so far
	 * @param totalrows             total number of rows present in the workbook
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public static void sendStatusToClient(String jkey, long count, long totalrows) throws IOException, JSONException {
		// The payload carries the rows completed so far and the total. When no long-poll
		// connection is open for the key, it goes out through ClientHook instead.
		String result = new JSONObject().put("records_completed", count).put("total", totalrows).toString();
		
		AsyncContext ac = ProgressHandler.keysVsClients.get(jkey);
		if (ac != null) {
			ProgressHandler.sendNotification(ac,result);
		}else{
			ClientHook.sendNotification(jkey, result);
		}
	}

	/**
	 * Sends only through an open long-poll connection. Without one, the message is dropped.
	 */
	public static void sendStatusToClient(String jkey, JSONObject message) throws IOException, JSONException {
		AsyncContext ac = ProgressHandler.keysVsClients.get(jkey);
		if (ac != null) {
			ProgressHandler.sendNotification(ac, message.toString());
		}
	}

	/**
	 * Maps the suffix of the app URL stored for this data store to one of three labels, which
	 * saveDetailsInWorkspace writes to the workspace. Without a stored URL it returns an empty
	 * string.
	 */
	public static String getCurrentDomain(String datastorekey) throws Exception
	{
		String url = ZCRActions.getCreatorURL(datastorekey); 
		if(url != null){
			return url.endsWith("localdev.example")? "LOCALZOHO" : url.endsWith("zoho.com") ? "ZOHO":"CSEZ";
		}
		return "";
	}
	
	/**
	 * Key of one cached page of lookup parents. For example, tableId T, col 3, field 0 and page 2
	 * give "lkcmap_T_3_0_2".
	 */
	private static String constructLookupMapKey(String tableId, int col, int fieldIndex, int mapIndex) {
		return "lkcmap" + "_" + tableId + "_" + col + "_" + fieldIndex + "_" + mapIndex;
	}
	
	/**
	 * This key stores the number of cached pages, and readers walk pages 0 up to that number minus
	 * one.
	 */
	private static String constructLookupMapCountKey(String tableId, int col, int fieldIndex) {
		return "lkcmap" + "_" + tableId + "_" + col + "_" + fieldIndex + "_count";
	}
	
	
	
	/**
	 * Fetches the parent records of the lookup field from Creator in pages, adds their row ids to the imported values
	 * and stores each page as a lookup map in redis.
	 */
	private static void addFromCreatorLookupRequest(Jedis client,String storeId, String tableId, int col, String appLinkName, String formLinkName, JSONObject fieldInfo,
			CreatorAPIParameters zcparams, Map<String, List<String>> importedValuesMap) throws Exception {
		String fieldLinkName = fieldInfo.getString("fieldLinkName");
		int fieldIndex = fieldInfo.getInt("fieldIndex");
		long from = 1L;
		final int[] numberOfValues = new int[1];
		boolean sendAgain = false;
		List<String> separators = new ArrayList<String>();
		Map<String, List<String>> creatorValuesMap = new HashMap<>();
		// The first request fetches SAMPLE_SIZE parents starting at 1, only to choose which
		// response column holds the value the sheet uses. The separators it finds are reused for
		// every page.
		String resp = CreatorAPIManager.api.getLookupParentRecIds(appLinkName, formLinkName, fieldLinkName, from, (long) SAMPLE_SIZE, zcparams).getString("response");
		int valindex = doLookupSampling(resp, separators, importedValuesMap, SAMPLE_SIZE);
		int map_index = 0;
		LOGGER.log(Level.INFO, "Lookup resolution done on field :{0} for col: {1}",new Object[]{valindex, col});
		// Then requests pages from offset from, adding 10000 each time, and stops after a page
		// with fewer than 10000 parsed lines.
		do {
			resp = CreatorAPIManager.api.getLookupParentRecIds(appLinkName, formLinkName, fieldLinkName, from, -1L, zcparams).getString("response");

			final int[] rowCount = new int[1];
			try (CsvFileParser parser = new CsvFileParser(new ByteArrayInputStream(resp.getBytes()))) {
				parser.parse((rowObj, vObj) -> {
					List<String> row = (List<String>) rowObj;
					Long v = (Long) vObj;
					// Lines numbered 1 or below are skipped as the response header. Column 0 is
					// the parent's row id.
					if (v > 1) {
						String rowid = row.get(0);
						String value = valindex >= 0 ? row.get(valindex) : getDisplayVal(row, separators);
						if (value != null) {
							value = value.trim();
						}
						// Each matching imported value gains a (row id, display value) pair. Every
						// non-empty parent value also goes into creatorValuesMap, so a later
						// column can be resolved from the cache without another request.
						if (importedValuesMap.containsKey(value)) {
							importedValuesMap.get(value).add(rowid);
							importedValuesMap.get(value).add(getDisplayVal(row, separators));
						}
						if (value != null && !value.equals("")) {
							if (!creatorValuesMap.containsKey(value)) {
								creatorValuesMap.put(value, new ArrayList<String>());
							}
							creatorValuesMap.get(value).add(rowid);
							creatorValuesMap.get(value).add(getDisplayVal(row, separators));
						}
						numberOfValues[0] += 1;
					}
					rowCount[0]++;
				});
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while parsing Lookup csv response: {0}", e);
			}
			String mapNameKey = constructLookupMapKey(tableId, col, fieldIndex, map_index);
			// Each page is stored under its own index and the map is cleared, so memory holds only
			// one page at a time.
			storeLookupMap(client,storeId,mapNameKey,creatorValuesMap);
			creatorValuesMap.clear();
			map_index+=1;
			from += 10000;
			sendAgain = (rowCount[0] == 0 || rowCount[0] < 10000) ? false : true;
		} while (sendAgain);

		LOGGER.log(Level.INFO, "Number of values fetched : {0}", numberOfValues[0]);
		String mapCountKey = constructLookupMapCountKey(tableId, col, fieldIndex);
		// The count is written only after all pages are stored, so a reader that finds it can load
		// every page.
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, mapCountKey, String.valueOf(map_index));
	}
	
	/**
	 * Cursor-paged variant of addFromCreatorLookupRequest. It fills the same lkcmap pages and
	 * count key. Paging stops when the cursor is null, a page is empty, or a page has more than
	 * MAX_LOOKUP_PARENT_VALUES lines.
	 */
	private static void addFromCreatorLookupRequestV2(Jedis client,String storeId, String tableId, int col, String appLinkName, String formLinkName, JSONObject fieldInfo,
			CreatorAPIParameters zcparams, Map<String, List<String>> importedValuesMap) throws Exception {
		String fieldLinkName = fieldInfo.getString("fieldLinkName");
		int fieldIndex = fieldInfo.getInt("fieldIndex");
		long from = 1L;
		boolean sendAgain = false;
		List<String> separators = new ArrayList<String>();
		Map<String, List<String>> creatorValuesMap = new HashMap<>();
		boolean samplingDone = false;
		int map_index = 0;
		String cursor = null;
		do {
			 JSONObject responseJSON = CreatorAPIManager.api.getLookupParentRecIdsV2(appLinkName, formLinkName, fieldLinkName, cursor, zcparams);
			 String resp = CreatorRestfulAPI.getAPIResponse(responseJSON);
			 cursor = responseJSON.getString(RECORD_CURSOR_HEADER);
			 int valindex = samplingDone ? 0 : doLookupSampling(resp, separators, importedValuesMap, SAMPLE_SIZE);
			 final int[] rowCount = new int[1];
			try (CsvFileParser parser = new CsvFileParser(new ByteArrayInputStream(resp.getBytes()))) {
				parser.parse((rowObj, vObj) -> {
					List<String> row = (List<String>) rowObj;
					Long v = (Long) vObj;
					if (v > 1) {
						String rowid = row.get(0);
						String value = valindex >= 0 ? row.get(valindex) : getDisplayVal(row, separators);
						if (value != null) {
							value = value.trim();
						}
						if (importedValuesMap.containsKey(value)) {
							importedValuesMap.get(value).add(rowid);
							importedValuesMap.get(value).add(getDisplayVal(row, separators));
						}
						if (value != null && !value.equals("")) {
							if (!creatorValuesMap.containsKey(value)) {
								creatorValuesMap.put(value, new ArrayList<String>());
							}
							creatorValuesMap.get(value).add(rowid);
							creatorValuesMap.get(value).add(getDisplayVal(row, separators));
						}
					}
					rowCount[0]++;
				});
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while parsing Lookup csv response: {0}", e);
			}
			String mapNameKey = constructLookupMapKey(tableId, col, fieldIndex, map_index);
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, mapNameKey, creatorValuesMap);
			creatorValuesMap.clear();
			map_index+=1;
			sendAgain = cursor == null || rowCount[0] == 0 || rowCount[0] > MAX_LOOKUP_PARENT_VALUES ? false : true;
		} while (sendAgain);
		String mapCountKey = constructLookupMapCountKey(tableId, col, fieldIndex);
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, mapCountKey, String.valueOf(map_index));
	}
	
	/**
	 * Checks one lookup column before pushing. It fills the candidate lists of the values that are
	 * still unresolved, from cached pages or from Creator, and reports values matching several
	 * parents so the user can choose among them. It returns null when any step throws.
	 */
	public static JSONObject validateLookupColumn(Jedis client,String storeId, String tableId, int col, String applink, String formName, JSONObject fieldInfo, CreatorAPIParameters parameters) {
		try {
			JSONObject currentMapping = null;
			boolean isMultiSelect = fieldInfo.getBoolean("isMulti");
			if(fieldInfo.has("currentMapping")) {
				currentMapping = fieldInfo.getJSONObject("currentMapping");
			}
			JSONObject response = new JSONObject();
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, col);
			Map<String, List<String>> importedValuesMap = createResidueMap(list,currentMapping,isMultiSelect);
			// When the current mapping already covers every row, nothing is fetched and the status
			// is OK.
			if (importedValuesMap.size() == 0) {
				response.put("status", "OK");
				return response;
			}
			int fieldIndex = fieldInfo.getInt("fieldIndex");
			String mapCountKey = constructLookupMapCountKey(tableId, col, fieldIndex);
			String mapCount = RedisDataStoreKeysManager.getValueFromStore(client, storeId, mapCountKey);

			// Cached pages are reused when the count key exists. Otherwise Creator is queried, and
			// that query also writes the cache.
			if (mapCount != null) {
				addFromRedisLookupMaps(client, storeId, tableId, col, fieldIndex, importedValuesMap, Integer.parseInt(mapCount));
			}
			else {
				addFromCreatorLookupRequest(client, storeId, tableId, col, applink, formName, fieldInfo, parameters, importedValuesMap);
			}
			JSONObject result = new JSONObject();
			final int[] not_present_count = new int[1];

			// more than one (row id, display value) pair means the value matches several parent records
			importedValuesMap.forEach((value, rowidlist) -> {
				int size = rowidlist.size();
				if (size > 2) {
					result.put(value, new JSONArray(rowidlist));
				}
				else if(size == 0) {
					not_present_count[0]++;
				}
			});
			if (result.length() == 0) {
				response.put("status", "OK");
			} else {
				response.put("conflicts", result);
				LOGGER.log(Level.INFO, "Number of conflicts found :{0}", result.length());
				// The flag is stored only when conflicts exist, and np_count is reported only
				// alongside conflicts.
				RedisDataStoreKeysManager.addKeyToStore(client, storeId, "conflicts_found", Boolean.valueOf(true));
				if(not_present_count[0] > 0) {
					response.put("np_count", not_present_count[0]);
				}
			}
			return response;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while validating lookup column", e);
		}
		return null;
	}
	
	
	/**
	 * Collects the column values that are not yet resolved by the current mapping, each with an empty row id list.
	 */
	private static Map<String, List<String>> createResidueMap(RedisReadonlyColumnList list, JSONObject currentMapping,boolean isMultiSelect){
		Iterator<Map.Entry<Integer, String>> itr = list.iterator();
		Map<String, List<String>> residueValuesMap = new HashMap<String, List<String>>();

		if(currentMapping != null && currentMapping.length()!= 0) {
			if(isMultiSelect) {
				CSVParser parser = new CSVParser();
				while (itr.hasNext()) {
					Map.Entry<Integer, String> entry = itr.next();
					String line = entry.getValue();
					String rowid = entry.getKey().toString();
					if (line != null) {
						line = line.trim();
					}
					if(line == null ||line.isEmpty()) {
						continue;
					}

					try {
						String[] values = parser.parseLine(line);
						// A multi-select row without a current mapping contributes all of its
						// parsed values, untrimmed. A mapped row contributes only the value
						// positions that have no choice or a null choice.
						if(!currentMapping.has(rowid)) {
							for(String value:values) {
								residueValuesMap.put(value, new ArrayList<String>());
							}
						}
						else {
							JSONObject cur = currentMapping.getJSONObject(rowid);
							for(int i=0;i<values.length;i++) {
								String ind = String.valueOf(i);
								if(!cur.has(String.valueOf(ind)) || cur.isNull(ind)) {
									String value = values[i];
									if (value != null) {
										value = value.trim();
									}
									
									if(value == null || value.isEmpty()) {
										continue;
									}
									residueValuesMap.put(value, new ArrayList<String>());
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
			else {
				while (itr.hasNext()) {
					Map.Entry<Integer, String> entry = itr.next();
					String value = entry.getValue();
					String rowid = entry.getKey().toString();
					if (value != null) {
						value = value.trim();
					}

					// A single-select row that has an entry in the current mapping is already
					// resolved and is skipped.
					if(value == null ||value.isEmpty() || currentMapping.has(rowid)) {
						continue;
					}
					else {
						residueValuesMap.put(value, new ArrayList<String>());
					}
				}
			}
		}
		else {
			if(isMultiSelect) {
				CSVParser parser = new CSVParser();
				while (itr.hasNext()) {
					String line = itr.next().getValue();
					if (line != null) {
						line = line.trim();
					}
					if(line == null ||line.isEmpty()) {
						continue;
					}

					try {
						String[] values = parser.parseLine(line);
						for(String value:values) {
							if (value != null) {
								value = value.trim();
							}
							
							if(value == null ||value.isEmpty() ) {
								continue;
							}
							residueValuesMap.put(value, new ArrayList<String>());
						}
					} catch (Exception e) {
					}
				}
			}
			else {
				while (itr.hasNext()) {
					String value = itr.next().getValue();
					if (value != null) {
						value = value.trim();
					}
					if(value == null ||value.isEmpty()) {
						continue;
					}
					else {
						residueValuesMap.put(value, new ArrayList<String>());
					}
				}
			}
		}
		return residueValuesMap;
	}
	
	/**
	 * Appends, for each cached page, the pairs of every imported value found on that page. A
	 * missing page is skipped. Because pages are walked in order, a value found on several pages
	 * collects all of its matches.
	 */
	private static void addFromRedisLookupMaps(Jedis client,String storeId, String tableId, int col, int fieldIndex, Map<String,List<String>> importedValuesMap, int mapCount) throws Exception {
		for(int i=0;i<mapCount;i++) {
			String nthmapname = constructLookupMapKey(tableId, col, fieldIndex, i);
			Map<String,List<String>> creatorValuesMap  = getStoredLookupMap(client, storeId, nthmapname);
			if(creatorValuesMap != null) {
				creatorValuesMap.forEach((key,rowids)->{
					if(importedValuesMap.containsKey(key)) {
						importedValuesMap.get(key).addAll(rowids);
					}
				});
			}
		}
	}
	
	/**
	 * Reads back a page that was stored with storeLookupMap or addKeyToStore.
	 */
	private static Map<String,List<String>> getStoredLookupMap(Jedis client,String storeId, String key) throws Exception{
		return (Map<String,List<String>>) RedisDataStoreKeysQuery.getValueByDeserialisingCustomClass(client, storeId, key);
	}
	
	private static void storeLookupMap(Jedis client,String storeId, String key, Map<String,List<String>> map) throws Exception{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, map);
	}
	
	/**
	 * 
	 * @param row
	 * @param separators
	 * @return the separators joined with the row's values after the id column
	 */
	public static String getDisplayVal(List<String> row, List<String> separators) {
		String val = "";
		int size = separators.size();
		for (int i = 0; i < size; i++) {
			val += separators.get(i) + row.get(i + 1);
		}
		return val;
	}

	/**
	 * Samples the response to find which column matches the imported values.
	 * 
	 * @return the index of the matching column, or -1 when the combined display value is to be used
	 */
	private static int doLookupSampling(String resp, List<String> separators, Map<String, List<String>> valuesMap, int sampleSize) throws Exception {
		final List<List<String>> rows = new ArrayList<List<String>>();
		try (CsvFileParser parser = new CsvFileParser(new ByteArrayInputStream(resp.getBytes()))) {
			parser.parse((rowObj, vObj) -> {
				List<String> row = (List<String>) rowObj;
				Long v = (Long) vObj;
				if (v > 0) {
					String rowid = row.get(0);
					if (rowid.equals("seperator")) {
						separators.addAll(row.subList(1, row.size()));
					} else {
						// The id is removed from each sampled row. Rows with several value columns
						// get the joined display value as an extra last column.
						List<String> currow = new ArrayList<String>(row.subList(1, row.size()));
						if (currow.size() > 1) {
							currow.add(getDisplayVal(row, separators));
						}
						rows.add(currow);
						if (rows.size() >= sampleSize) {
							return;
						}
					}
				}
			});
			// A response with a single value column always uses column 1. When the response has no
			// data rows, the exception is caught and 1 is returned.
			int size = rows.get(0).size();
			if (size == 1) {
				return 1;
			}
			final int[] app_count = new int[size];
			for (List<String> row : rows) {
				for (int colIndex = 0; colIndex < size; colIndex++) {
					String val = row.get(colIndex);
					if (val != null && !val.trim().equals("") && valuesMap.containsKey(val.trim())) {
						app_count[colIndex]++;
					}
				}
			}

			// The column with the most matches wins, and the first one wins a tie. If it is the
			// appended display column, -1 is returned so callers use getDisplayVal. For example, a
			// match on "Lee" in [Ann, Lee, Ann Lee] returns 2.
			int maxindex = 0;
			for (int colIndex = 0; colIndex < size; colIndex++) {
				if (app_count[colIndex] > app_count[maxindex]) {
					maxindex = colIndex;
				}
			}
			// When no column matches, the first non-empty imported value is tested for every
			// non-empty separator. If it contains them all, -1 is returned, otherwise 1.
			if (app_count[maxindex] == 0) {
				int hasSeperators = 0, noOfSeperators = 0;
				for (String seperator : separators) {
					if (seperator.length() > 0) {
						noOfSeperators++;
					}
				}
				// only the first non-empty imported value is checked for the separators
				for (String key : valuesMap.keySet()) {
					if (key.trim().length() <= 0) {
						continue;
					}
					for (String seperator : separators) {
						if (seperator.length() > 1) {
							seperator = seperator.trim();
						}
						if (seperator.length() > 0 && key.contains(seperator)) {
							hasSeperators++;
						}
					}
					break;
				}
				if (hasSeperators == noOfSeperators) {
					LOGGER.log(Level.INFO, "Seperators found");
					return -1;
				}
				return 1;
			}
			return maxindex + 1 == size ? -1 : maxindex + 1;
		} catch (Exception e) {
		}
		return 1;
	}
	
	/**
	 * Builds the field-to-column mapping for the task classes, with linking done as in
	 * pushFromRedisToCreator. NAME and ADDRESS subfields and plain fields take their positions
	 * from colPositionMap, and unresolved lookup counts end up in the returned parameters.
	 */
	public static CreatorImportTaskParameters getFormsMap(JSONArray types, LinkedHashMap<Integer, Integer> colPositionMap, Jedis client, String dataStoreKey, String tableId,int noOfColumns, HashMap<String, JSONObject> allTablesMap) throws JSONException, Exception {
		CreatorImportTaskParameters params= new CreatorImportTaskParameters();
		LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<String, JSONObject>();
		LinkTableRecordsResult linkedTableRecordsResult =null;
		JSONArray unresolvedColumns = new JSONArray();
		for(int col=0;col<noOfColumns;col++) {
			JSONObject typeJSON = types.getJSONObject(col);
			String fieldDelugeName = typeJSON.getString("delugeName");
			int colId = typeJSON.optInt("col", -1);
			if (typeJSON.has("typeName")) {
				String typeName = typeJSON.getString("typeName");
				if ("AUTO_NUMBER".equals(typeName) || typeJSON.has("formula")) {
					continue;
				}

				if("NAME".equals(typeName) || "ADDRESS".equals(typeName)){ 
					JSONArray subFields = typeJSON.getJSONArray("subFields");
					for(int field = 0; field < subFields.length(); field++) { 
						JSONObject subfieldObj = subFields.getJSONObject(field); 
						int colToMap = subfieldObj.optInt("col", -1); 
						if(colToMap != -1){ 
							JSONObject column = new JSONObject();
							column.put("col", colToMap);
							// A subfield column missing from the map is added with itself as its
							// position. This changes the caller's map.
							if(!colPositionMap.containsKey(colToMap)) {
								colPositionMap.put(colToMap, colToMap);
							}
							int colPosition = colPositionMap.get(colToMap);
							column.put("colPosition", colPosition); 
							column.put("typeName", subfieldObj.getString("typeName"));
							// With ENABLE_SUBFIELD_CHANGES set, subfield keys become
							// "field.subfield". Otherwise the bare subfield name is used.
							if (SheetAppConstants.ENABLE_SUBFIELD_CHANGES) {
								fieldColumnMappings.put(fieldDelugeName + "." + subfieldObj.getString("delugeName"), column);
							} else {
								fieldColumnMappings.put(subfieldObj.getString("delugeName"), column);
							}
						} 
					}

				}else if ("SUBFORM".equals(typeName) ) {
					JSONObject subformInfo = typeJSON.getJSONObject("subform");
					String subformTableId = RedisDataStore.getRedisTableId(subformInfo.getInt("sid"), subformInfo.getInt("tid"));
					long t1=System.currentTimeMillis();
					int insertedColumnId=LinkTableRecords.linkAndStoreAsChunks(client, dataStoreKey, tableId, subformInfo.getInt("primary_col"), subformTableId, subformInfo.getInt("subform_primary_col"));
					LOGGER.log(Level.INFO,"Time taken for linking records:: {0}",(System.currentTimeMillis()-t1));

					if(insertedColumnId != -1) {
						JSONObject column = new JSONObject();
						column.put("typeName", typeJSON.getString("typeName"));
						column.put("col", insertedColumnId);
						int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, insertedColumnId);
						column.put("colPosition", colPosition);
						column.put("linkingTableId", subformTableId);
						fieldColumnMappings.put(fieldDelugeName, column);
					}
				}
				else if ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
					JSONObject parentInfo = typeJSON.getJSONObject("lookUp"); 
					String parentTableId=parentInfo.has("sid") ? RedisDataStore.getRedisTableId(parentInfo.getInt("sid"), parentInfo.getInt("tid")): null; 
					JSONObject parentTypeJSON=null; 
					String typeOfParent=null; 
					if(parentTableId!=null){ 
						int parentColIndex=parentInfo.getInt("colNo"); 
						JSONArray referFormTypes=allTablesMap.get(parentInfo.getInt("sid") + "_" + parentInfo.getInt("tid")).getJSONArray("type"); 
						parentTypeJSON = ConstructDS.getTypeJSONObject(referFormTypes, parentColIndex); 
						typeOfParent=parentTypeJSON != null ? parentTypeJSON.getString("typeName") : null;
					} 
					List<Integer> parentColumnsList = new ArrayList<Integer>(); 
					if(parentTableId!=null && ("NAME".equals(typeOfParent) || "ADDRESS".equals(typeOfParent))){ 
						if ("NAME".equals(typeOfParent)) { 
							JSONArray subfields = parentTypeJSON.getJSONArray("subFields");
							JSONArray tokensOrder=null; 
							if(typeJSON.has("tokensOrder")){
								tokensOrder=typeJSON.getJSONArray("tokensOrder");
							} 
							parentColumnsList=getNameParentColumnsOrder(subfields, tokensOrder);
						} else if ("ADDRESS".equals(typeOfParent)) { 
							JSONArray subfields = parentTypeJSON.getJSONArray("subFields");
							JSONArray tokensOrder=null; 
							if(typeJSON.has("tokensOrder")){
								tokensOrder=typeJSON.getJSONArray("tokensOrder");
							} 
							parentColumnsList=getAddressParentColumnsOrder(subfields, tokensOrder);
						}
						long t1 = System.currentTimeMillis();
						if ("MULTI_SELECT_LOOKUP".equals(typeName)) {
							linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToMultipleParents(client,dataStoreKey,tableId, colId, parentTableId, parentColumnsList, true);
						} else {
							linkedTableRecordsResult =LinkTableRecords.linkChildNameColumnToParent(client,dataStoreKey,tableId, colId, parentTableId,parentColumnsList, true);
						}
						LOGGER.log(Level.INFO, "Time taken for linking records:: {0}", (System.currentTimeMillis() - t1));

						if (linkedTableRecordsResult.getInsertedColumnId() != -1){
							JSONObject column = new JSONObject();
							column.put("typeName", typeJSON.getString("typeName"));
							column.put("col", linkedTableRecordsResult.getInsertedColumnId());
							int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId,linkedTableRecordsResult.getInsertedColumnId());
							column.put("colPosition", colPosition);
							column.put("linkingTableId", parentTableId);
							fieldColumnMappings.put(fieldDelugeName, column);
							JSONObject unresolvedJSON = new JSONObject();
							if (linkedTableRecordsResult.getUnresolvedCount() > 0) {
								unresolvedJSON.put("unresolvedValuesCount",linkedTableRecordsResult.getUnresolvedCount()).put("unresolvedRowsCount", linkedTableRecordsResult.getUnresolvedRowsCount());
							}
							if (unresolvedJSON.length() > 0) {
								unresolvedJSON.put("col", linkedTableRecordsResult.getColumn());
								unresolvedColumns.put(unresolvedJSON);
							}
						}
					}else {
						JSONObject column = new JSONObject();
						column.put("col", colId);
						int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
						column.put("colPosition", colPosition);
						column.put("typeName", typeJSON.getString("typeName"));
						fieldColumnMappings.put(fieldDelugeName, column);
					}
				}
				else {
					JSONObject column = new JSONObject(); 
					column.put("col", colId); 
					// Plain fields, DECISION_BOX included, take their position from
					// colPositionMap, so every such column id must be in the map.
					column.put("colPosition",colPositionMap.get(colId)); 
					column.put("typeName", typeJSON.getString("typeName")); 
					if ("DECISION_BOX".equals(typeName) && typeJSON.has("replace")) {
						JSONObject replaceJSON = typeJSON.getJSONObject("replace");
					 
						String trueVal = replaceJSON.optString("true"); 
						String falseVal = replaceJSON.optString("false");	 
						JSONObject replaceMap = new JSONObject(); 
						if (trueVal != null) {
							replaceMap.put(trueVal, true);
						}
						if (falseVal != null) { 
							replaceMap.put(falseVal, false); 
						} 
						column.put("replace", replaceMap);
					} 
					fieldColumnMappings.put(fieldDelugeName, column);
				} 
			}
		}
		params.setFieldColumnMappings(fieldColumnMappings);
		params.setUnresolvedJSON(unresolvedColumns);
		return params;
		
	}

	/**
	 * Returns true only when a message reached an open connection. A failed send removes the
	 * connection, so later updates skip it until the client reconnects.
	 */
	public static boolean updateProgress(String jkey,String message) {
		AsyncContext ac = ProgressHandler.keysVsClients.get(jkey);
		if (ac != null) {
			try {
				ProgressHandler.sendNotification(ac, message);
				return true;
			} catch (IOException ex) {
				ProgressHandler.removeProgressConnection(jkey);
			   return false;
			}
		}
		return false;

	}
	
	/**
	 * 
	 * @param part
	 * @param whole
	 * @return the percentage, at least 1
	 */
	public static int calculatePercentage(long part, long whole) {
		// Divides as long integers before the float conversion. For example, 3 of 400 gives 0,
		// which is raised to 1, and 250 of 400 gives 62. The result is never below 1, and a whole
		// of 0 throws ArithmeticException.
		float percent = (part * 100) / whole;
		return (int) ((int) percent == 0 ? 1 : percent);
	}
}
