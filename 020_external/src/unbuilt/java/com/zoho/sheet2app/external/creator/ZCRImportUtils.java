package com.zoho.sheet2app.external.creator;

import com.opencsv.CSVParser;
import com.zoho.sheet2app.EventHook.ClientHook;
import com.zoho.sheet2app.action.DataCleaningActions;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.LightCellsExcelParser;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.SheetDetails;
import com.zoho.sheet2app.awa.AzureDataQuery;
import com.zoho.sheet2app.bigdata.features.ErrorReport;
import com.zoho.sheet2app.bigdata.fileparser.CsvFileParser;
import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.column.properties.DateProperties;
import com.zoho.sheet2app.cstore.operation.LinkTableRecords;
import com.zoho.sheet2app.cstore.operation.LinkTableRecordsResult;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.external.common.DataSource;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.external.creator.deluge.ConstructDS;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.upload.MigrationStatus;
import com.zoho.sheet2app.upload.Workspace;
import com.zoho.sheet2app.util.ProgressHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
 * Imports data to a Creator application, and other helper methods
 * 
 */
public class ZCRImportUtils {

    private static final Logger LOGGER = Logger.getLogger(ZCRImportUtils.class.getName());
    /**
     * The id map for table T is stored under this prefix followed by ":T".
     */
    private static final String ZCR_ID_LINK_MAP_KEY_PREFIX = "zcr_redis_id_to_creator_id_map";

    public static final String FIELD = "field";
    public static final String SKIP_ROWS = "skipRows";
    /**
     * This is the number of records requested in the sampling call before lookup values are
     * fetched in full.
     */
    public static final int SAMPLE_SIZE = 20;
    /**
     * This marker is sent in place of a lookup value that matched no Creator record when
     * setOnEmpty is off.
     */
    private static final String ZC_MISSING_LOOKUP_VALUE = "zc_invalid_value";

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
            // Forms are pushed parents first so that child records can reference Creator ids.
            // Without any relationships, the forms map's own order is used.
            ArrayList<String> order = scheduleRecordPush(childParentMap, forms);
            Iterator<String> keysIterator = order != null ? order.iterator() : forms.keySet().iterator();
            Map<String, SheetDetails> sheetList = null;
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

                if (dataSource == DataSource.REDIS) {
                    pushFromRedisToCreator(dataStoreKey, key, forms, appLinkName, parameters, summary);
                } else if (dataSourceInstance != null && dataSourceInstance instanceof AzureDataQuery) {
                    pushFromAzureToCreator(dataStoreKey, (AzureDataQuery) dataSourceInstance, table, appLinkName, parameters, summary);
                } else if (dataSource == DataSource.DFS) {/*LFU Section - START*/

                    // The status is re-read from the database before each table, so a STOP or
                    // RESET issued elsewhere ends the push between tables.
                    MigrationStatus workspaceStatus = workspace.getWorkspaceMigrationStatusFromDB();
                    if (workspaceStatus == MigrationStatus.STOP || workspaceStatus == MigrationStatus.RESET) {
                        break;
                    }
                    String sid = table.get("sid").toString();
                    String tid = table.get("tid").toString();
                    String tableId = LightCellsExcelParser.getTableIdString(sid, tid);
                    pushTableFromDFSToCreator(workspace, dataStoreKey, table, appLinkName, parameters, summary, sheetList.get(tableId));

                }/*LFU Section - END*/

            }
            // SUCCESS is written only if the workspace still exists, so a workspace removed during
            // the push is not written back.
            if (workspace != null && Workspace.isWorkspaceExists(workspace.getWorkspacekey(), workspace.getUserZuid())) {/*LFU workflow*/
                workspace.setWorkspaceMigrationStatus(MigrationStatus.SUCCESS);
            }
        } catch (Exception e) {

            // Any failure marks the workspace STOP before rethrowing, so the workspace does not
            // stay in STARTED.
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

        // The workspace is committed as STARTED and flagged in Redis for the user before any table
        // is pushed.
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
            JSONObject typeJSON = (JSONObject) types.getJSONObject(col);
            String fieldDelugeName = typeJSON.getString("delugeName");
            delugeNames.add(fieldDelugeName);
        }
        ZCRTableImporter tableImporter = new ZCRTableImporter(appLinkName, formDelugeName, parameters, delugeNames);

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
        sheetInfo.setFormDelugeName(formDelugeName);
        sheetInfo.setSheetName(formName);
        workspace.setCurrentSheetId(tableid);

        MigrationStatus status = workspace.getSheetMigrationStatus(tableid);
        // A sheet already marked STARTED is skipped, which prevents two concurrent imports of the
        // same sheet.
        if (status == MigrationStatus.STARTED) {
            LOGGER.log(Level.INFO, "Import Already Started for sheet={0} zuid={1}", new Object[] { sheetInfo.getTableId(), workspace.getUserZuid() });
            return;
        }
        workspace.setSheetMigrationStatus(tableid, MigrationStatus.STARTED);

        // Any earlier error report is replaced by a fresh PENDING one before migration writes into
        // it.
        if (ErrorReport.isErrorReportAlreadyExists(tableid, workspace.getUserZuid())) {
            ErrorReport.deleteErrorReport(tableid, workspace.getUserZuid());
        }
        ErrorReport er = ErrorReport.createErrorReport(tableid, workspace.getUserZuid());
        er.setApiStatus(ErrorReport.ApiStatus.PENDING);
        er.commit();
        sheetInfo.setErrorReport(er);

        // Any extension containing "xls", such as xls or xlsx, goes through the Excel path; all
        // others are read as delimited files.
        if (workspace.getFileExtension().indexOf("xls") != -1) {
            CreatorDFSImport.migrateExcelSheetToCreator(sheetInfo, workspace, tableImporter, null);

        } else {
            CreatorDFSImport.migrateFileToCreator(sheetInfo, workspace, tableImporter, null);
        }
        summary.put(tableImporter.getTableImportSummary());
    }
    /*LFU Workflow  */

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
        int noOfRows = azure.getNumberOfRows(table.getString("tbl_key"));
        String formDelugeName = table.getString("formDelugeName");
        // Azure rows are 1-based and inclusive. Example: a chunk size of 1000 over 2500 rows sends
        // 1–1000, 1001–2000, 2001–2500.
        int start = 1;
        int end;

        JSONObject tableSummary = new JSONObject();

        do {
            end = start + SheetAppConstants.AWA_CHUNK_SIZE - 1;
            if (end > noOfRows) {
                end = noOfRows;
            }

            String recordsCSV = azure.getTableRecordsCSV(table, start, end);

            JSONObject response = CreatorAPIManager.api.importRecords(recordsCSV, appLinkName, formDelugeName, parameters);
            getTableSummary(formDelugeName, start, response, tableSummary, null,(String[][])null);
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
        String SUMMARY_STATUS = "status";
        String SUMMARY_STATUS2 = "result";
        String SUMMARY_FORMNAME = "formname";
        String SUMMARY_RECORD_COUNT = "recordcount";
        String SUMMARY_FAILURE_DATA = "failure_data";
        String SUMMARY_ROW_NUMBER = "row_number";

        // These defaults are set only once, so repeated calls for later chunks keep accumulating
        // into the same summary.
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

            if (recordPushResponse.has("code")) {
                int code = recordPushResponse.getInt("code");
                // Code 3000 is the only code treated as success; any other code marks the chunk as
                // a failure.
                status = code == 3000 ? "success" : "failure";
            } else {
                status = recordPushResponse.has("status") ? recordPushResponse.getString("status") : recordPushResponse.getString(SUMMARY_STATUS2);
            }
            int count = recordPushResponse.getInt("recordcount");

            int currCount = tableSummary.getInt("recordcount");
            tableSummary.put(SUMMARY_RECORD_COUNT, currCount + count);
            // The comparison ignores case, so "failure" and "Failure" from either response shape
            // both count.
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
                        // Creator numbers failed rows from 1 within the chunk that was sent.
                        // Adding the chunk's start row rebases them to table rows. Example: start
                        // 101 with a reported row_number of 3 gives row 103.
                        rn = start + rn - 1;
                        rec_err.put(SUMMARY_ROW_NUMBER, rn);
                        errorlist.put(rec_err);
                    }
                    tableSummary.put(SUMMARY_FAILURE_DATA, errorlist);
                }

                // A single failed chunk makes the whole table summary "Failure", and later
                // successful chunks never reset it.
                if (!"Failure".equals(tableSummary.getString(SUMMARY_STATUS))) {
                    tableSummary.put(SUMMARY_STATUS, "Failure");
                }
            } else {
                if(recordPushResponse.has("success_data")){
                    JSONArray successDataList = recordPushResponse.getJSONArray("success_data");
                    for(int row=0; row<successDataList.length();row++){
                        JSONObject successData = successDataList.getJSONObject(row);
                        String record_id = successData.getString("record_id");
                        String row_number = String.valueOf(successData.getInt("row_number"));

                        // row_number is 1-based within the chunk, so row 1 maps to data[0]. Column
                        // 0 of each record is the Redis row id. data is read only when the
                        // response carries success_data.
                        String redisRowId = data[Integer.parseInt(row_number)-1][0];
                        if(recordIDLinkMap!=null){
                            // This map links the Redis row id to the Creator record id. It is what
                            // later lets related forms replace row ids with Creator ids.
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
            boolean isReadOnly = RedisDataStore.isReadOnly(client, dataStoreKey);
            HashMap<Integer, String> recordIdMap = null;
            // Tables that are subforms or have parents ask Creator for success data so record ids
            // can be captured. Other tables turn it off, because the same parameters object is
            // reused across tables.
            if(table.has("subform") || table.has("parent")){
                recordIdMap = new HashMap<Integer, String>();
                parameters.setSuccessData(true);
            }else{
                parameters.setSuccessData(false);
            }
            int sid = table.getInt("sid");
            int tid = table.getInt("tid");
            String tableId = RedisDataStore.getRedisTableId(sid, tid);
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
                    // Auto-number and formula columns are never sent, so they get no entry in the
                    // field mapping.
                    if ("AUTO_NUMBER".equals(typeName) || typeJSON.has("formula")) {/*Ignore auto-number, formula columns*/
                        continue;
                    }
                    // Name and address fields are sent as separate subfields, each keyed by its
                    // own deluge name. Subfields without a column are left out.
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
                        // Linking adds a column holding the related row ids. When it returns -1,
                        // no column was added and the subform field is omitted from the push.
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
                            // The parent form is looked up in allTablesMap under the key
                            // "sid_tid". That entry must be present with a "type" array.
                            JSONArray referFormTypes = allTablesMap.get(parentInfo.getInt("sid") + "_" + parentInfo.getInt("tid")).getJSONArray("type");
                            parentTypeJSON = ConstructDS.getTypeJSONObject(referFormTypes, parentColIndex);
                            typeOfParent = parentTypeJSON != null ? parentTypeJSON.getString("typeName") : null;
                        }
                        List<Integer> parentColumnsList = new ArrayList<Integer>();/*Child column values will be a combination of multiple parent columns*/
                        // A lookup onto a parent name or address field is resolved by matching the
                        // child value against the parent subfields joined in tokensOrder.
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
                                linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToMultipleParents(client, dataStoreKey, RedisDataStore.getRedisTableId(sid, tid), colId, parentTableId, parentColumnsList);
                            } else {
                                linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToParent(client, dataStoreKey, RedisDataStore.getRedisTableId(sid, tid), colId, parentTableId, parentColumnsList);
                            }

                            LOGGER.log(Level.INFO, "Time taken for linking records:: {0}", (System.currentTimeMillis() - t1));

                            // The lookup field is sent only when linking produced a new column.
                            // Values that could not be matched are reported under "unresolved" in
                            // the table summary.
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
                        if (typeJSON.has("replace")) {
                            JSONObject replaceJSON = typeJSON.getJSONObject("replace");
                            // org.json's optString returns an empty string rather than null for a
                            // missing key, so both replacement entries are always written.
                            String trueVal = replaceJSON.optString("true");
                            String falseVal = replaceJSON.optString("false");
                            JSONObject replaceMap = new JSONObject();
                            if (trueVal != null) {
                                replaceMap.put(trueVal, true);
                            }
                            if (falseVal != null) {
                                replaceMap.put(falseVal, false);
                            }
                            // At export time the cell value is upper-cased before lookup in this
                            // map, so a key matches only if it is stored in upper case.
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
            // A header row at index 0 is skipped. Ranges are 0-based and inclusive and are clipped
            // to noOfRows - 1. Example: chunk size 500, 1200 rows, header at 0 gives 1–500,
            // 501–1000, 1001–1199.
            for (int start = headerRowIndex == 0 ? 1 : 0; start < noOfRows; start = end + 1) {
                end = start + RedisDataStore.getChunkSize() - 1;
                if (end >= noOfRows) {
                    end = noOfRows - 1;
                }

                long t1 = System.currentTimeMillis();
                final String[][] records;
                // Column 0 of each returned row is the Redis row id. This is why cell reads add 1
                // to colPosition and the summary reads data[i][0].
                records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
                if (records != null) {
                    parameters.setCurrentNumberOfRecords(records.length);

                    JSONObject recordPushResponse = null;
                    // The on-premise API takes a 2D array with a header row, while the other API
                    // takes CSV text. Each has its own builder below.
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
                    // In read-only stores each chunk gets a fresh summary that is streamed to the
                    // client immediately. Otherwise chunks accumulate into one summary that is
                    // added to the overall result after the loop.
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
            // With no rows, or only null chunks, this records a default "Success" summary with a
            // record count of 0.
            if (tableSummary.length() == 0) {
                getTableSummary(formDelugeName, 0, null, tableSummary, null, (String[][])null);
            }
            if (unresolvedColumns.length() > 0) {
                tableSummary.put("unresolved", unresolvedColumns);
            }
            // Read-only stores have already streamed their per-chunk summaries, so only writable
            // stores add the table summary here.
            if (!isReadOnly) {
                summary.put(tableSummary);
                try {
                    String SUMMARY_RECORD_COUNT = "recordcount";
                    String SUMMARY_FAILURE_DATA = "failure_data";
                    int recordCount = tableSummary.optInt(SUMMARY_RECORD_COUNT);
                    int failureCount = 0;
                    if (tableSummary.has(SUMMARY_FAILURE_DATA)) {
                        failureCount = tableSummary.getJSONArray(SUMMARY_FAILURE_DATA).length();
                    }
                    LOGGER.log(Level.INFO, "SHEET2APP>>Stats::Failed::{0}/{1}", new Object[]{failureCount, recordCount});
                } catch (Exception eob) {

                }
            }
            if (recordIdMap != null) {
                // The id map is stored only after every chunk has been pushed. Tables that link to
                // this one read it under the same prefix and table id. This is why parents must be
                // pushed before the forms that reference them.
                RedisDataStoreKeysManager.addKeyToStore(client, dataStoreKey, ZCR_ID_LINK_MAP_KEY_PREFIX + ":" + tableId, recordIdMap);
                LOGGER.log(Level.INFO, "SHEET2APP>>Stored Creator Record Ids for {0}", tableId);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while import data", e);
            throw e;
        } finally {
            if (client != null) {
                RedisDataStore.returnRedis(client);
            }
        }
    }

    /**
     * Get list of parent columns from subfield object
     * 
     * @param subfields
     * @param tokensOrder
     * @return list of parent columns
     */
    private static List<Integer> getNameParentColumnsOrder(JSONArray subfields, JSONArray tokensOrder) {
        List<Integer> parentColumnsList = new ArrayList<Integer>();
        int prefix = -1, fn = -1, ln = -1, suffix = -1;
        for (int i = 0; i < subfields.length(); i++) {
            JSONObject subfield = subfields.getJSONObject(i);
            if (subfield.has("col")) {
                final int subfieldCol = subfield.getInt("col");
                final String subfieldType = subfield.getString("typeName");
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
        // With no tokensOrder, the default order is prefix, first name, last name, suffix. Unknown
        // tokens and missing subfields are skipped. Example: order [LAST_NAME, FIRST_NAME] with
        // first=3 and last=4 gives [4, 3].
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
     * Get list of parent columns from subfield object
     * 
     * @param subfields
     * @param tokensOrder
     * @return list of parent columns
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
        // With no tokensOrder, address subfields follow the default order below. Subfields that
        // have no column are left out of the list.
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
            // This summary is created once, before the table loop. Counts and failures therefore
            // accumulate across all tables, and every entry added to summary is this same object.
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
                // Dates are rewritten in Redis into the app's date format before any rows are
                // read, so the CSV carries the standardized values.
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
                        // A mapping without isIdLookup is treated as an id lookup.
                        boolean isIdLookup = fieldMap.has("isIdLookup") ? fieldMap.getBoolean("isIdLookup") : true;
                        /* Do Lazy conflict resolution */
                        String colIdString = String.valueOf(colId);
                        // Lazy conflict resolution rewrites the column in Redis to Creator record
                        // ids before the rows are read for export. A null mapping entry means no
                        // choices were made.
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
                int start = (headerRowIndex == 0) ? 1 : 0;
                int batchSize = RedisDataStore.getChunkSize();
                // When workflows run and the error mode is not "abortImport", rows go in batches
                // of 500 instead of the store's chunk size.
                if (parameters.isExecuteWorkflow() && (!"abortImport".equals(parameters.getImportErrorMode()))) {
                    batchSize = 500;
                }
                LOGGER.log(Level.INFO, "Import batch size:: {0}, visible rows {1}", new Object[]{batchSize, RedisDataStoreTable.getNumberofVisibleRows(client, dataStoreKey, tableId)});
                while (start < noOfRows) {
                    end = start + batchSize - 1;

                    if (end >= noOfRows) {
                        end = noOfRows - 1;
                    }
                    String[][] records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
                    // An empty or null chunk stops this table's push.
                    if (records != null && records.length != 0) {
                        parameters.setCurrentNumberOfRecords(records.length);
                        String csvRecords = getCSVRecordsForCreatorImport(client, dataStoreKey, tableId, parameters, records, fieldColumnMappings);
                        long t1 = System.currentTimeMillis();
                        JSONObject recordPushResponse = CreatorAPIManager.api.updateRecords(csvRecords, appLinkName, formLinkName, reportName, importConfig, parameters);
                        LOGGER.log(Level.INFO, "Time taken by creator API:: {0} ms, {1}, {2}", new Object[]{(System.currentTimeMillis() - t1), start, end});
                        getTableSummary(formLinkName, start, recordPushResponse, tableSummary, null, (String[][])null);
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

    private static void getUpdateSummary(String tableName, int start, JSONObject recordPush, JSONObject tableSummary, HashMap<Integer, String> recordIdMap, String[][] data) {
        String SUMMARY_STATUS = "status";
        String SUMMARY_STATUS2 = "result";
        String SUMMARY_FORMNAME = "formname";
        String SUMMARY_RECORD_COUNT = "recordcount";
        String SUMMARY_FAILURE_DATA = "failure_data";
        String SUMMARY_ROW_NUMBER = "row_number";
        if (recordPush.has(SUMMARY_RECORD_COUNT)) {
            tableSummary.put(SUMMARY_RECORD_COUNT, recordPush.getInt(SUMMARY_RECORD_COUNT));
        }
    }

    /**
     * Replaces the lookup values of a column with the matching Creator record ids (lazy lookup)
     * 
     * @param client           Jedis connection instance
     * @param dataStoreKey         unique redis key representing a redis data store
     * @param tableId          redis table id
     * @param parentColId      column id in the table which is mapped to parent column
     * @param parameters       Creator API parameter class
     * @param fieldIndex       position of the column in the form
     * @param isMultiSelect    true if the field is multi select
     * @param creatorRowidMapping   mapping of (rowid -> selected index) or (selected index) in the case of conflict
     * @throws Exception if exception occurs while processing 
     */
    private static void changeValuesToCreatorRowid(Jedis client, String dataStoreKey, String tableId, int parentColId, CreatorAPIParameters parameters, int fieldIndex, boolean isMultiSelect, JSONObject creatorRowidMapping) throws Exception {

        RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, dataStoreKey, tableId, parentColId);
        Map<String, List<String>> valuesMap = getResidueMap(list, null, isMultiSelect);

        // Lookup pages cached in Redis by an earlier validation are merged in, so pairs come from
        // those maps and not from a new Creator request.
        String mapCountKey = constructLookupMapCountKey(tableId, parentColId, fieldIndex);
        String mapCount = RedisDataStoreKeysManager.getValueFromStore(client, dataStoreKey, mapCountKey);
        if (mapCount != null) {
            addFromRedisLookupMaps(client, dataStoreKey, tableId, parentColId, fieldIndex, valuesMap, Integer.parseInt(mapCount));
        }

        // All cell rewrites are collected in one operation table and committed together after the
        // loop.
        OperationResultTable oprt = new OperationResultTable(dataStoreKey, tableId);
        RedisColumnList colList = new RedisColumnList(oprt, client, dataStoreKey, tableId, parentColId);
        Iterator<Map.Entry<Integer, String>> itr = colList.iterator();

        if (isMultiSelect) {
            CSVParser parser = new CSVParser();
            while (itr.hasNext()) {
                Map.Entry<Integer, String> entry = itr.next();
                int rowid = entry.getKey();
                String rowstr = entry.getValue();
                String rowidString = String.valueOf(rowid);
                if (rowstr != null && (!rowstr.trim().isEmpty())) {
                    try {
                        String[] values = parser.parseLine(rowstr);
                        ArrayList<String> csvrow = new ArrayList<>();

                        for (int i = 0; i < values.length; i++) {
                            String value = values[i];
                            if (value != null && !value.trim().isEmpty()) {
                                List<String> crRowidList = valuesMap.get(value.trim());
                                try {
                                    if (parameters.isSetOnEmpty() || (crRowidList != null && crRowidList.size() != 0)) {
                                        // Each lookup value maps to a flat list of (Creator record
                                        // id, display value) pairs, so a size of exactly 2 means a
                                        // single match. Index 0 of that list is the record id.
                                        if (crRowidList.size() == 2) {
                                            csvrow.add(crRowidList.get(0));
                                        } else if (crRowidList.size() > 2 && creatorRowidMapping != null && creatorRowidMapping.has(rowidString)) {
                                            // For multi-select, the mapping for a row is an object
                                            // keyed by the value's position inside the cell ("0",
                                            // "1", ...). Its number is the chosen pair, and index
                                            // * 2 selects that pair's record id. Example: list
                                            // [r1, d1, r2, d2] with choice 1 gives r2.
                                            int index = creatorRowidMapping.getJSONObject(rowidString).getInt(String.valueOf(i));
                                            csvrow.add(crRowidList.get(index * 2));
                                        }
                                    } else {
                                        // Unmatched values are sent as the missing-lookup marker,
                                        // so Creator receives a value in place of an empty cell.
                                        csvrow.add(ZC_MISSING_LOOKUP_VALUE);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Resolved record ids are joined with commas. A cell with no resolvable
                        // value becomes empty, and a parse error also empties the cell.
                        colList.setValue(csvrow.size() > 0 ? String.join(",", csvrow) : "");
                    } catch (Exception e) {
                        colList.setValue("");
                    }
                } else {
                    colList.setValue("");
                }
            }
        } else {
            while (itr.hasNext()) {
                Map.Entry<Integer, String> entry = itr.next();
                int rowid = entry.getKey();
                String value = entry.getValue();
                String rowidString = String.valueOf(rowid);
                if (value != null && (!value.trim().equals(""))) {
                    List<String> crRowidList = valuesMap.get(value.trim());
                    try {
                        // When setOnEmpty is set and nothing matched, crRowidList is null. The
                        // size() call then throws, and the catch below writes an empty value.
                        if (parameters.isSetOnEmpty() || (crRowidList != null && crRowidList.size() != 0)) {
                            String set_value = "";
                            int crRowIdListSize = crRowidList.size();
                            if (crRowIdListSize == 2) {
                                set_value = crRowidList.get(0);
                            } else if (crRowIdListSize > 2) {
                                if (creatorRowidMapping != null && creatorRowidMapping.has(rowidString)) {
                                    int index = creatorRowidMapping.getInt(rowidString);
                                    set_value = crRowidList.get(index * 2);
                                } else {
                                    LOGGER.log(Level.INFO, "Setting default value for lookup conflict resolution");
                                    set_value = crRowidList.get(crRowIdListSize - 2);
                                }
                            }
                            colList.setValue(set_value);
                        } else {
                            colList.setValue(ZC_MISSING_LOOKUP_VALUE);
                        }
                    } catch (Exception e) {
                        colList.setValue("");
                    }
                }
            }
        }
        OperationsManager.commitOperation(client, oprt, null);

    }

    /*LFU Workflow  */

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
                workspaceStatus = workspace.getWorkspaceMigrationStatusFromDB();
                if (workspaceStatus == MigrationStatus.STOP || workspaceStatus == MigrationStatus.RESET) {
                    break;
                }
                JSONObject table = appendJSON.getJSONObject(i);
                List<String> delugeNames = new ArrayList<>();
                // colIdOrder keeps the mapping order so that source columns line up with
                // delugeNames when rows are sent.
                ArrayList<Integer> colIdOrder = new ArrayList<>();

                JSONArray fieldColumnMap = table.getJSONArray("mappings");
                if (fieldColumnMap != null) {
                    int clen = fieldColumnMap.length();
                    for (int col = 0; col < clen; col++) {
                        JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
                        int colId = fieldMap.getInt("col");
                        colIdOrder.add(colId);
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

                ZCRTableImporter tableImporter = new ZCRTableImporter(appLinkName, formLinkName, parameters, delugeNames);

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

                if (ErrorReport.isErrorReportAlreadyExists(tableId, workspace.getUserZuid())) {
                    ErrorReport.deleteErrorReport(tableId, workspace.getUserZuid());
                }
                ErrorReport er = ErrorReport.createErrorReport(tableId, workspace.getUserZuid());
                er.setApiStatus(ErrorReport.ApiStatus.PENDING);
                er.commit();
                sheetInfo.setErrorReport(er);
                workspace.commit();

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

    /* LFU Section - END*/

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
        StringBuffer recordsCSV = new StringBuffer();
        char csvDelimiter = ',';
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
                // The header is built while writing the first record. With no records, only a line
                // separator is returned as the header.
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
                    // A column id of -1 adds no value and no delimiter for that field.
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
                        // colPosition is the column's index among stored columns, and +1 skips the
                        // row id in column 0.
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
                                if (value != null && value.trim().length() != 0) {
                                    // The linked cell holds comma-separated Redis row ids of the
                                    // linked table. Each is swapped for its Creator id, and ids
                                    // without one are dropped. Example: "4,7" with 4→"A1" and 7
                                    // missing gives "A1".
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
                                    value = "";
                                    // An empty lookup is sent as the missing-lookup marker unless
                                    // setOnEmpty is set. An empty subform cell stays empty.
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
                            // Values not found in the replacement map are still sent upper-cased
                            // and unquoted.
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
                // Delimiters go between fields only, so a line never ends with one when every
                // field is written.
                if (++columnCount != noOfFields) {
                    recordsCSV.append(csvDelimiter);
                }
            }
            columnCount = 0;
            recordsCSV.append(lineDelimiter);
        }
        header.append(lineDelimiter);
        recordsCSV = header.append(recordsCSV);
        return recordsCSV.toString();
    }

    /**
     * Returns an array containing a header row and the records retrieved from redis
     * 
     * @param client               Jedis connection instance
     * @param storeId              unique redis key representing a redis data store
     * @param tableId              redis table id
     * @param tableRecords         array containing records retrieved from redis
     * @param fieldColumnMappings  mapping of parent columns in the redis table
     * @return converted data in array format
     * @throws Exception if exception occurs while processing 
     */
    private static String[][] getRecordsArrayForCreatorImport(Jedis client, String storeId, String tableId, String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings) throws Exception {
        int noOfColumns = fieldColumnMappings.size();
        // Row 0 holds the header, so the array has one more row than the records. With no records,
        // the header row stays unfilled.
        String records[][] = new String[tableRecords.length + 1][noOfColumns];
        final int rlen = tableRecords.length;
        int colPositionIndex;
        int columnIndex;
        JSONObject fieldMap;
        Map.Entry<String, JSONObject> pair;
        for (int row = 0; row < rlen; row++) {
            columnIndex = 0;
            Iterator<Map.Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator();
            while (it.hasNext()) {
                pair = it.next();
                if (row == 0) {/*Build header - deluge name*/
                    String hvalue = pair.getKey();/*name*/
                    records[0][columnIndex] = hvalue;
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
                    // Subform and linked lookup columns are translated to the Creator ids here.
                    if ("SUBFORM".equals(typeName) || fieldMap.has("linkingTableId")) {
                        long t1 = System.currentTimeMillis();
                        value = tableRecords[row][colPositionIndex + 1];
                        Object creatorMap = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, ZCR_ID_LINK_MAP_KEY_PREFIX + ":" + fieldMap.getString("linkingTableId"));
                        if (creatorMap != null) {
                            @SuppressWarnings("unchecked")
                            HashMap<Integer, String> creatorRecordIdMap = (HashMap<Integer, String>) creatorMap;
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
                            } else {
                                value = "";
                            }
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
                    }
                }
                records[row+1][columnIndex++] = value;
            }
        }
        return records;
    }

    /**
     * Get order in which the records must be pushed to Creator to avoid import errors and to link records between forms
     * by performing topological sorting on the relation graph
     * 
     * @param childParentsMap   map containing parents of all the forms present in a workbook
     * @param forms             JSON containing form details of all the links to be migrated
     * @return a list of forms in the order to be pushed
     */
    public static ArrayList<String> scheduleRecordPush(HashMap<String, JSONArray> childParentsMap, HashMap<String, JSONObject> forms) throws JSONException {
        // Returning null tells the caller to keep the forms map order.
        if (childParentsMap == null || childParentsMap.size() == 0) {
            return null;
        }
        ArrayList<String> pushorderlist = new ArrayList<String>();
        ArrayList<String> visitedlist = new ArrayList<String>();
        Set<String> tablekeys = forms.keySet();
        Iterator<String> it = tablekeys.iterator();
        String tablekey;
        while (it.hasNext()) {
            tablekey = it.next();
            recursiveCheck(childParentsMap, pushorderlist, visitedlist, tablekey);
        }
        return pushorderlist;
    }

    /**
     * Finds the order of push list using topological sorting
     * @param childParentsMap
     * @param pushorderlist
     * @param visitedlist
     * @param key 
     * @throws JSONException 
     */
    private static void recursiveCheck(HashMap<String, JSONArray> childParentsMap, ArrayList<String> pushorderlist, ArrayList<String> visitedlist, String key) throws JSONException {

        // This is a depth-first post-order. Each form is added after all its parents, and only
        // once. Example: C with parents [P], where P has no entry, gives [P, C].
        if (pushorderlist.contains(key)) {
            return;
        }
        if (childParentsMap.containsKey(key)) {
            // The visited list stops cycles: a parent already on the path is not entered again, so
            // a cycle is cut where it is first re-entered.
            visitedlist.add(key);
            JSONArray parents = childParentsMap.get(key);
            int len = parents.length();
            for (int i = 0; i < len; i++) {
                if (!visitedlist.contains(parents.getString(i))) {
                    recursiveCheck(childParentsMap, pushorderlist, visitedlist, parents.getString(i));
                }
            }
            pushorderlist.add(key);
        } else {
            pushorderlist.add(key);
        }
    }

    /**
     * Helper function to escape characters
     * @param inp
     * @return escaped string
     */
    public static String escapeString(String inp) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: a"b\c becomes a\"b\\c.
        inp = (inp.contains("\\")) ? inp.replaceAll("\\\\", Matcher.quoteReplacement("\\\\")) : inp;
        // Matcher.quoteReplacement is needed because backslash and $ are special in replaceAll
        // replacement strings.
        inp = (inp.contains("\"")) ? inp.replaceAll("\"", Matcher.quoteReplacement("\\\"")) : inp;
        return inp;
    }

    /**
     * Formats the cell value according to the specified data type of the column before pushing to Creator
     * 
     * @param value
     * @param typeName
     * @return formatted string
     */
    public static String formatCellValueForCreator(String value, String typeName) {
        // A null cell is returned as null, unquoted and unescaped.
        if (value == null) {
            return value;
        }
        if ("MULTI_SELECT_LIST".equals(typeName) || "MULTI_SELECT_CHECKBOX".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) {
            // Example: "a , b ,c" becomes "a,b,c", so Creator sees exact choice names.
            value = value.replaceAll("\\s*,\\s*", ",");/*Remove white-spaces if any before and after comma seperated values*/
        }
        if ("MULTI_LINE".equals(typeName) || "RICH_TEXT".equals(typeName)) {
            // Multi-line and rich text keep their line breaks but are cut to 65535 characters.
            // Other types lose \n and \r\n breaks, while a lone \r is kept.
            if (value.length() > 65535) {
                value = value.substring(0, 65535);
            }
        } else {
            value = value.replaceAll("(\r\n|\n)", "");/*Remove line breaks*/
        }
        value = escapeString(value);
        // Every non-null value leaves here escaped and wrapped in double quotes as one CSV field.
        value = "\"" + value + "\"";
        return value;
    }

    /**
     * Sends the status of push to client using notifications
     * 
     * @param jkey                the client key
     * @param count              the number of rows pushed to Creator so far
     * @param totalrows             total number of rows present in the workbook
     * @param rowId         
     * @throws IOException 
     * @throws JSONException 
     */
    public static void sendStatusToClient(String jkey, long count, long totalrows, long rowId) throws IOException, JSONException {
        String result = new JSONObject().put("records_completed", count).put("total", totalrows).put("rowId", rowId).toString();
        ClientHook.sendNotification(jkey, result);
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
        String result = new JSONObject().put("records_completed", count).put("total", totalrows).toString();
        
        // A client with an open async context is notified directly; otherwise the notification
        // goes through ClientHook.
        AsyncContext ac = ProgressHandler.keysVsClients.get(jkey);
        if (ac != null) {
            ProgressHandler.sendNotification(ac,result);
        }else{
            ClientHook.sendNotification(jkey, result);
        }
    }
    
    /**
     * Sends report to the client
     * 
     * @param jkey        the client key
     * @param message   the message to be sent in JSONObject format
     * @throws IOException
     * @throws JSONException 
     */
    public static void sendStatusToClient(String jkey, JSONObject message) throws IOException, JSONException{
        // A report is delivered only to a client with an open async context; otherwise it is not
        // sent.
        AsyncContext ac = ProgressHandler.keysVsClients.get(jkey);
        if (ac != null) {
            ProgressHandler.sendNotification(ac, new JSONObject().put("report", message).toString());
        }
    }

    /**
     * Returns the domain of the Creator application
     * 
     * @param datastorekey unique redisKey representing a redis data store
     * @return domain of the Creator application
     * @throws Exception if exception occurs while processing 
     */
    public static  String getCurrentDomain(String datastorekey) throws Exception {
        String url = ZCRActions.getCreatorURL(datastorekey);
        if (url != null) {
            // "localzoho.com" is tested first because it also ends with "zoho.com". Any other
            // non-null URL maps to "CSEZ", and a null URL gives "".
            return url.endsWith("localzoho.com") ? "LOCALZOHO" : url.endsWith("zoho.com") ? "ZOHO" : "CSEZ";
        }
        return "";
    }

    /*  Lazy lookup methods - START */
    
    /**
     * Constructs key for Redis dataStore to store resolved lookup values partially in workspace map
     * 
     * @param tableId   redis table id
     * @param col       the column id
     * @param fieldIndex    the field count of the lookup field in the form
     * @param mapIndex  the map count
     * @return map name
     */
    public static String constructLookupMapKey(String tableId, int col, int fieldIndex, int mapIndex) {
        // Example: table "t", column 5, field 2, page 0 gives "lkcmap_t_5_2_0". Pages are numbered
        // from 0.
        return "lkcmap_" + tableId + "_" + col + "_" + fieldIndex + "_" + mapIndex;
    }
    
    /**
     * Constructs key for Redis dataStore to store the count of resolved lookup maps saved corresponding to 
     * a lookup field
     * 
     * @param tableId   redis table id
     * @param col       the column id
     * @param fieldIndex    the field count of the lookup field in the form
     * @return map count key
     */
    public static String constructLookupMapCountKey(String tableId, int col, int fieldIndex) {
        // This key holds the number of pages stored, so pages 0 to count - 1 are read back.
        return "lkcmap_" + tableId + "_" + col + "_" + fieldIndex + "_count";
    }

    /**
     * Adds the resolved lookup value information to the provided maps by querying values from Creator
     * 
     * @param client       Jedis connection instance
     * @param storeId              unique redis key representing a redis data store
     * @param tableId              redis table id
     * @param col                  column id
     * @param appLinkName          link name of Creator application
     * @param formLinkName         link name of the form
     * @param fieldInfo            information about the field in JSON format
     * @param parameters           Creator API parameter class
     * @param importedValuesMap    map of <value -> Creator row ids and display values> present in the lookup field
     * @throws Exception if exception occurs while processing 
     */
    private static void addFromCreatorLookupRequest(Jedis client, String storeId, String tableId, int col, String appLinkName, String formLinkName, JSONObject fieldInfo, CreatorAPIParameters parameters, Map<String, List<String>> importedValuesMap) throws Exception {
        String fieldLinkName = fieldInfo.getString("fieldLinkName");
        int fieldIndex = fieldInfo.getInt("fieldIndex");
        long from = 1;
        boolean sendAgain = false;
        List<String> separators = new ArrayList<>();
        final Map<String, List<String>> creatorValuesMap = new HashMap<>();
        // A first request of SAMPLE_SIZE records decides which column carries the lookup value and
        // fills the separators used for display values.
        String resp = CreatorAPIManager.api.getLookupParentRecIds(appLinkName, formLinkName, fieldLinkName, from, SAMPLE_SIZE, parameters);
        int valindex = doLookupSampling(resp, separators, importedValuesMap);
        int map_index = 0;
        do {
            resp = CreatorAPIManager.api.getLookupParentRecIds(appLinkName, formLinkName, fieldLinkName, from, -1, parameters);
            int[] receivedCount = new int[1];
            try (CsvFileParser parser = new CsvFileParser(new ByteArrayInputStream(resp.getBytes()))) {
                parser.parse((row, v) -> {
                    // Rows with v of 1 or below are not treated as records, but they still count
                    // toward receivedCount.
                    if (v > 1) {
                        String rowid = row.get(0);
                        String value = (valindex >= 0) ? row.get(valindex) : getDisplayVal(row, separators);
                        if (value != null) {
                            value = value.trim();
                        }
                        // Matches are appended as (record id, display value) pairs, so list sizes
                        // are always even. Values present more than once produce more than one
                        // pair.
                        if (importedValuesMap.containsKey(value)) {
                            importedValuesMap.get(value).add(rowid);
                            importedValuesMap.get(value).add(getDisplayVal(row, separators));
                        }

                        if (value != null && !(value.equals(""))) {
                            if (!creatorValuesMap.containsKey(value)) {
                                creatorValuesMap.put(value, new ArrayList<>());
                            }
                            creatorValuesMap.get(value).add(rowid);
                            creatorValuesMap.get(value).add(getDisplayVal(row, separators));
                        }
                    }
                    receivedCount[0]++;
                });
            } catch (Exception e) {
                // A parse failure is logged and the partly filled page is still stored, and the
                // loop continues with the count reached so far.
                LOGGER.log(Level.SEVERE, "Exception while parsing Lookup csv response: {0}", e);
            }
            String mapNameKey = constructLookupMapKey(tableId, col, fieldIndex, map_index);
            // Each page is stored under its own index, and the map is then cleared so the next
            // page starts empty.
            RedisDataStoreKeysManager.addKeyToStore(client, storeId, mapNameKey, creatorValuesMap);
            creatorValuesMap.clear();
            map_index++;
            from = from + 10000;
            // Pages of 10000 are requested until a page returns fewer rows. Example: 25000 records
            // are fetched from 1, 10001 and 20001, which stores 3 pages.
            sendAgain = (receivedCount[0] == 0) ? false : receivedCount[0] >= 10000;
        } while (sendAgain);
        String mapCountKey = constructLookupMapCountKey(tableId, col, fieldIndex);
        // The page count is written last, so the count key exists only after all pages are stored.
        RedisDataStoreKeysManager.addKeyToStore(client, storeId, mapCountKey, String.valueOf(map_index));
    }

    /**
     * Validate whether a lookup column has value conflicts
     * 
     * @param client       Jedis connection instance
     * @param storeId              unique redis key representing a redis data store
     * @param tableId              redis table id
     * @param col                  column id
     * @param appLinkName          link name of Creator application
     * @param formLinkName         link name of the form
     * @param fieldInfo            information about the field in JSON format
     * @param parameters           Creator API parameter class
     * @return  information about conflicts in JSONObject format, or null if an exception occurs
     */
    public static JSONObject validateLookupColumn(Jedis client, String storeId, String tableId, int col, String appLinkName, String formLinkName, JSONObject fieldInfo, CreatorAPIParameters parameters) {
        try {
            JSONObject currentMapping = null;
            boolean isMultiSelect = fieldInfo.getBoolean("isMulti");
            if (fieldInfo.has("currentMapping")) {
                currentMapping = fieldInfo.getJSONObject("currentMapping");
            }
            JSONObject response = new JSONObject();

            RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, col);
            Map<String, List<String>> importedValuesMap = getResidueMap(list, currentMapping, isMultiSelect);

            // When every value is already resolved by the current mapping, no Creator request is
            // made.
            if (importedValuesMap.size() == 0) {
                response.put("status", "OK");
                return response;
            }
            int fieldIndex = fieldInfo.getInt("fieldIndex");
            String mapCountKey = constructLookupMapCountKey(tableId, col, fieldIndex);
            String mapCount = RedisDataStoreKeysManager.getValueFromStore(client, storeId, mapCountKey);
            // An earlier request's stored pages are reused when a page count exists.
            if (mapCount != null) {
                addFromRedisLookupMaps(client, storeId, tableId, col, fieldIndex, importedValuesMap, Integer.parseInt(mapCount));
            } else {
                addFromCreatorLookupRequest(client, storeId, tableId, col, appLinkName, formLinkName, fieldInfo, parameters, importedValuesMap);
            }

            JSONObject result = new JSONObject();
            int[] not_present_count = new int[1];
            importedValuesMap.forEach((value, rowidlist) -> {
                int size = rowidlist.size();
                // More than one pair is a conflict returned for the user to resolve. An empty list
                // means the value is not present in Creator, and that count is reported only
                // alongside conflicts.
                if (size > 2) {
                    result.put(value, new JSONArray(rowidlist));
                } else if (size == 0) {
                    not_present_count[0]++;
                }
            });

            if (result.length() == 0) {
                response.put("status", "OK");
            } else {
                response.put("conflicts", result);
                // This flag is read later during the update push.
                RedisDataStoreKeysManager.addKeyToStore(client, storeId, "conflicts_found", true);
                if (not_present_count[0] > 0) {
                    response.put("np_count", not_present_count[0]);
                }
            }
            return response;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while validating lookup column", e);
            // Any failure yields null instead of a response, and the exception is only logged.
            return null;
        }
    }

    /**
     * Returns the list of unique values present in the redis column
     * 
     * @param list             the redis column list
     * @param currentMapping   current mapping of (rowid -> selected index) in the case of already resolved conflicts
     * @param isMultiSelect    true if the lookup field is multi select
     * @return the list of unique values
     */
    public static Map<String, List<String>> getResidueMap(RedisReadonlyColumnList list, JSONObject currentMapping, boolean isMultiSelect) {
        Iterator<Map.Entry<Integer, String>> itr = list.iterator();
        Map<String, List<String>> residueValuesMap = new HashMap<>();
        // With a current mapping, rows already resolved are left out, so only unresolved values
        // come back. Each value maps to an empty list that is filled with pairs later.
        if (currentMapping != null && (currentMapping.length() != 0)) {
            if (isMultiSelect) {
                CSVParser parser = new CSVParser();
                while (itr.hasNext()) {
                    Map.Entry<Integer, String> entry = itr.next();
                    String line = entry.getValue();
                    String rowid = entry.getKey().toString();
                    if (line != null) {
                        line = line.trim();
                    }
                    if (line != null && !(line.isEmpty())) {
                        try {
                            String[] values = parser.parseLine(line);
                            // For a row with no choices, values are added untrimmed; in all other
                            // branches values are trimmed.
                            if (!currentMapping.has(rowid)) {
                                for (String value : values) {
                                    residueValuesMap.put(value, new ArrayList<>());
                                }
                            } else {
                                JSONObject cur = currentMapping.getJSONObject(rowid);
                                for (int i = 0; i < values.length; i++) {
                                    String ind = String.valueOf(i);
                                    // For a mapped row, only cell positions with no choice, or a
                                    // null choice, still count as residue.
                                    if (!cur.has(String.valueOf(ind)) || cur.isNull(ind)) {
                                        String value = values[i];
                                        if (value != null) {
                                            value = value.trim();
                                        }
                                        if (value != null && (!value.isEmpty())) {
                                            residueValuesMap.put(value, new ArrayList<>());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                while (itr.hasNext()) {
                    Map.Entry<Integer, String> entry = itr.next();
                    String value = entry.getValue();
                    String rowid = entry.getKey().toString();
                    if (value != null) {
                        value = value.trim();
                    }
                    if (value != null && (!value.isEmpty())) {
                        if (!currentMapping.has(rowid)) {
                            residueValuesMap.put(value, new ArrayList<>());
                        }
                    }
                }
            }
        } else {
            if (isMultiSelect) {
                CSVParser parser = new CSVParser();
                while (itr.hasNext()) {
                    String line = itr.next().getValue();
                    if (line != null) {
                        line = line.trim();
                    }
                    if (line != null && !(line.isEmpty())) {
                        try {
                            String[] values = parser.parseLine(line);
                            for (String value : values) {
                                if (value != null) {
                                    value = value.trim();
                                }
                                if (value != null && (!value.isEmpty())) {
                                    residueValuesMap.put(value, new ArrayList<>());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                while (itr.hasNext()) {
                    String value = itr.next().getValue();
                    if (value != null) {
                        value = value.trim();
                    }
                    if (value != null && (!value.isEmpty())) {
                        residueValuesMap.put(value, new ArrayList<>());
                    }
                }
            }
        }
        return residueValuesMap;
    }

    /**
     * Adds the resolved lookup value information from the partial maps in redis to the provided maps
     * 
     * @param client                   Jedis connection instance
     * @param storeId                  unique redis key representing a redis data store
     * @param tableId                  redis table id
     * @param col                      column id
     * @param fieldIndex               field count
     * @param importedValuesMap        map of <value -> Creator row ids and display values> present in the lookup field
     * @param mapCount                 total number of maps stored in redis for this lookup field
     * @throws Exception if exception occurs while processing 
     */
    public static void addFromRedisLookupMaps(Jedis client, String storeId, String tableId, int col, int fieldIndex, Map<String, List<String>> importedValuesMap, int mapCount) throws Exception {
        for (int i = 0; i < mapCount; i++) {
            String nthmapname = constructLookupMapKey(tableId, col, fieldIndex, i);
            Map<String, List<String>> creatorValuesMap = getLookupMap(client, storeId, nthmapname);
            if (creatorValuesMap != null) {
                creatorValuesMap.forEach((key, rowids) -> {
                    // Only values already present in importedValuesMap receive pairs; other keys
                    // of the stored page are ignored.
                    if (importedValuesMap.containsKey(key)) {
                        importedValuesMap.get(key).addAll(rowids);
                    }
                });
            }
        }
    }
    /**
     * Get partial resolved value map by deserialising the value stored in redis
     * 
     * @param client   Jedis connection instance
     * @param storeId  unique redis key representing a redis data store
     * @param key      key to get the partially resolved lookup map 
     * @return partially resolved lookup map
     * @throws Exception if exception occurs while processing 
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> getLookupMap(Jedis client, String storeId, String key) throws Exception {
        byte[] bytes = RedisDataStoreKeysManager.getValueAsBytes(client, storeId, key);
        return (Map<String, List<String>>) RedisDataUtils.deserialiseCustomClass(bytes);
    }

    /**
     * Get concatenated display value of the lookup field
     * 
     * @param row
     * @param separators
     * @return concatenated display value
     */
    private static String getDisplayVal(List<String> row, List<String> separators) {
        String val = "";
        int size = separators.size();
        // separators[i] is placed before row[i + 1], skipping the record id at 0. Example:
        // separators ["", " - "] and row [id, "A", "B"] give "A - B". No separators give "".
        for (int i = 0; i < size; i++) {
            val += separators.get(i);
            val += row.get(i + 1);
        }
        return val;
    }

    /**
     * Get the index of value column based on the maximum number of conflict occurrence from sampled records
     * 
     * @param resp              sampled response from Creator
     * @param separators        list of separators in the display value
     * @param valuesMap         list of all values in the current column
     * @return index of the value column
     */
    private static int doLookupSampling(String resp, 
        List<String> separators, Map<String, List<String>> valuesMap) throws Exception {

        final List<List<String>> rows = new ArrayList<>();
        try (CsvFileParser parser = new CsvFileParser(new ByteArrayInputStream(resp.getBytes()))) {
            parser.parse((row, v) -> {
                if (v > 0) {
                    String rowid = row.get(0);
                    // The row whose first cell is "seperator" carries the display-value separators
                    // instead of a record.
                    if (rowid.equals("seperator")) {
                        separators.addAll(row.subList(1, row.size()));
                    } else {
                        List<String> currow = new ArrayList<>(row.subList(1, row.size())); /*Skip rowid*/
                        // Rows with more than one value column get their composite display value
                        // appended as an extra candidate column.
                        if (currow.size() > 1) {
                            currow.add(getDisplayVal(row, separators));
                        }
                        rows.add(currow);
                    }
                }
            });
            int size = rows.get(0).size();
            if (size == 1) {
                // A single value column is always column 1 of the full row.
                return 1;
            }
            int[] app_count = new int[size];
            for (List<String> row : rows) {
                for (int colIndex = 0; colIndex < size; colIndex++) {
                    String val = row.get(colIndex);
                    if (val != null && !(val.trim().equals("")) && valuesMap.containsKey(val.trim())) {
                        app_count[colIndex]++;
                    }
                }
            }
            int maxindex = 0;
            for (int colIndex = 0; colIndex < size; colIndex++) {
                // A column wins only on a strictly higher count, so ties keep the earliest column.
                if (app_count[colIndex] > app_count[maxindex]) {
                    maxindex = colIndex;
                }
            }
            // The returned index points into the full Creator row, where column 0 is the record
            // id, so maxindex + 1 converts from the id-less currow. When the appended composite
            // display column wins, -1 is returned and the caller builds the value with
            // getDisplayVal. Example: row [id, "A", "B"] becomes currow ["A", "B", "A - B"] with
            // size 3. A win at index 0 returns 1, and a win at index 2 returns -1.
            return ((maxindex + 1) == size) ? -1 : maxindex + 1;
        } catch (Exception e) {
            // Any failure, including a sample with no records, falls back to column 1.
            return 1;
        }
    }
    /*  Lazy lookup methods - END */
}
