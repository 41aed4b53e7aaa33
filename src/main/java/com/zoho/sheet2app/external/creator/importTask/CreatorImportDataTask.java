/*
 * Imports a sheet table in batches of rows: each batch is read through DataConnector, turned into
 * a payload and pushed with CreatorAPIManager.api.importRecords, and the response and raw rows go
 * to afterBatchUpdate. The parseResponse override builds an inner ImportErrorSummaryWriter for
 * each response; it maps row ids to returned record ids, writes failed rows and error summaries
 * into importSummary, and can stop the loop after a fully failed first batch. processTask calls
 * onStart first and onComplete in finally, so import status is closed even after an exception. The
 * loop and the inner writer share start, isFirstChunk, continueProcessing and
 * shouldWriteErrorRecords.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.external.common.ImportDataTaskWithSummary;
import com.zoho.sheet2app.external.common.SheetAppHTTPClientException;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.importStatus.ChunkIdentifier;
import com.zoho.sheet2app.importStatus.ImportMeta;
import com.zoho.sheet2app.importStatus.RecordUpdater;
import com.zoho.sheet2app.importStatus.userDetails.CreatorUserImportDetails;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class CreatorImportDataTask extends ImportDataTaskWithSummary {
    
    private static final Logger LOGGER = Logger.getLogger(CreatorImportDataTask.class.getName());
    private String dataStoreKey;
    private Jedis client;
    protected CreatorAPIParameters parameters;
    private String tableId;
    private LinkedHashMap<String, JSONObject> fieldColumnMappings;
    protected String formDelugeName;
    protected String appLinkName;
    /**
     * True only while the first batch is processed; completeParsing reads it to decide whether to
     * stop the import.
     */
    protected boolean isFirstChunk;
    /**
     * Kept on the outer task so the failed-records header is written once across every batch, not
     * once per response.
     */
    private boolean isHeaderWritten = false;
    private boolean isSingleImport = true;
    private String componentId;
    private int batchSize;
    private DataConnector dataConnector = null;
    /**
     * Created only when parameters.isSuccessData() is true; it maps the row id in column 0 of each
     * pushed row to the record_id returned for it.
     */
    HashMap<Integer, String> recordIdMap = null;

    public CreatorImportDataTask(Jedis client, ResourceIdentifier manager, String tableId, CreatorAPIParameters parameters, CreatorImportTaskParameters creatorTaskParameters, DataConnector dataConnector) throws Exception {
        // The row count given to super drops one row when the header is at position 0, for example
        // 51 visible rows become 50.
        super(manager.getJkey(), dataConnector.getFileName(manager.getDataStoreKey()), creatorTaskParameters.getFormName(), tableId, dataConnector.getNumberofVisibleRows(tableId) - (dataConnector.getTableHeaderRowPosition(tableId) == 0 ? 1 : 0), false);
        this.dataStoreKey = manager.getDataStoreKey();
        this.client = client;
        this.parameters = parameters;
        this.tableId = tableId;
        this.fieldColumnMappings = creatorTaskParameters.getFieldColumnMappings();
        this.appLinkName = creatorTaskParameters.getAppLinkName();
        this.formDelugeName = creatorTaskParameters.getFormLinkName();
        this.componentId = creatorTaskParameters.getFormComponentId();
        this.dataConnector = dataConnector;
        if (parameters.isSuccessData()) {
            recordIdMap = new HashMap<>();
        }
        this.isSingleImport = creatorTaskParameters.getNoOfSheets() == 1;
        batchSize = dataConnector.getBatchSize();
        // Import status writing is turned off for the API mode checked here; this flag gates
        // onStart, onComplete and the inner update.
        writeImportStatus = parameters.isOpenAIAPI() ? false : true;
    }

    @Override
    public void onStart() {
        // userDetails is stored before super.onStart so the base class sees it, and meta and
        // progress are written only when writeImportStatus is set.
        CreatorUserImportDetails userDetails = new CreatorUserImportDetails(parameters.getScopeId(), componentId, jkey);
        ImportMeta meta = new ImportMeta();
        meta.setSheetId(tableId);
        meta.setZuid(IAMApiWrapper.getZuid());
        meta.setJkey(jkey);
        meta.setInProgress(true);
        meta.setImporterName(IAMApiWrapper.getUserName());
        meta.setAppCreationSource(parameters.getAppCreationSource());
        if (parameters.isAIGenerated()) {
            meta.setShowImportStatus(false);
        }
        if (writeImportStatus) {
            userDetails.writeImportMeta(meta);
            userDetails.writeImportProgress(true);
        }
        this.userDetails = userDetails;
        super.onStart();
    }

    @Override
    public void beforeBatchUpdate() {
        chunkProcessStartTime = System.currentTimeMillis();
    }

    @Override
    public void onComplete() {
        // After the base completion, the stored meta is read back, marked as no longer in progress
        // and rewritten, then the progress entry is deleted and its time to live refreshed.
        super.onComplete();
        if (writeImportStatus) {
            CreatorUserImportDetails userDetails = (CreatorUserImportDetails) this.userDetails;
            ImportMeta meta = userDetails.getImportMeta(userDetails.getOrgObjectName());
            meta.setInProgress(false);
            userDetails.writeImportMeta(meta);
            userDetails.deleteImportProgress();
            userDetails.updateTimeToLive();
        }
    }

    @Override
    public void processTask() {
        
        try {
            onStart();
            LOGGER.log(Level.INFO, "Import started");
            int headerRowIndex = dataConnector.getTableHeaderRowPosition(tableId);

            start = headerRowIndex == 0 ? 1 : 0; // skip the header row when it is the first row

            isFirstChunk = true;
            int noOfRows = dataConnector.getNumberofRows(tableId); // no of rows

            int noOfVisibleRows = dataConnector.getNumberofVisibleRows(tableId); // no of visible rows
            int noOfRecordsPushed = 0; // counter
            int end, isIdColumnAdded = 1; // id column flag for the CSV payload

            int addFailed = 0, updateFailed = 0;
            while (start < noOfRows && continueProcessing) {
                beforeBatchUpdate();

                // end is inclusive, for example start 1 and batchSize 500 give rows 1 to 500, and
                // the next batch starts at 501.
                end = start + batchSize - 1;

                // The last batch clamps end to the row count.
                if (end >= noOfRows) {
                    end = noOfRows; // the last chunk
                }

                long t1 = System.currentTimeMillis();

                String[][] records = dataConnector.getTableRows(tableId, start, end);

                if (records != null) {
                    
                    parameters.setCurrentNumberOfRecords(records.length);
                    noOfRecordsPushed += records.length;

                    // The last chunk flag is set once pushed rows reach the visible count minus
                    // one for the header, for example after 100 of 101.
                    if (noOfRecordsPushed >= noOfVisibleRows - 1) {
                        parameters.setLastChunk(true);
                        LOGGER.log(Level.INFO, "Setting last chunk");
                    }
                    JSONObject recordPushResponse = null;
                    
                    t1 = System.currentTimeMillis();
                    // On-premise installs send a row array with a header row, and the others send
                    // CSV with the id column flag set to 1.
                    if (SheetAppConstants.ON_PREMISE_INSTALLATION) {
                        String[][] recordsWithHeader = ZCRImportUtils.getRecordsArrayForCreatorImport(client, this.dataStoreKey, tableId, records, fieldColumnMappings);
                        recordPushResponse = pushRecords(recordsWithHeader);
                    } else {
                        String csvRecords = ZCRImportUtils.getCSVRecordsForCreatorImport(client, this.dataStoreKey, tableId, parameters, records, fieldColumnMappings, isIdColumnAdded);
                        recordPushResponse = pushRecords(csvRecords);    
                    }

                    // The add and update failure counts are summed only for the log after the
                    // loop.
                    if(recordPushResponse.has("count")) {
                        JSONObject countJSON = recordPushResponse.getJSONObject("count");
                        addFailed += countJSON.optInt("add_failed",addFailed);
                        updateFailed += countJSON.optInt("update_failed",updateFailed);
                    }
                    LOGGER.log(Level.INFO, "Time taken by creator API:: {0}", System.currentTimeMillis() - t1);
                    afterBatchUpdate(dataStoreKey, recordPushResponse, records);
                } else {
                    LOGGER.log(Level.SEVERE, "Null records from Redis>> {0}", tableId);
                }

                // The next batch starts after the inclusive end, and isFirstChunk turns false
                // after the first pass.
                start = end + 1; //new start with last end +1
                isFirstChunk = false;
            }

            if(addFailed > 0 || updateFailed > 0) {
                LOGGER.log(Level.INFO, "Add Failed :: {0}, Update Failed :: {1}",new Object[]{addFailed,updateFailed});
            }
        } catch (SheetAppHTTPClientException e) {
            exceptionEncountered = true;
            shouldWriteErrorRecords = false;
            LOGGER.log(Level.SEVERE, "Exception while pushing records : ", e);
            String response = (String) e.getResponse().get("response");
            JSONObject responseJSON = new JSONObject(response);
            errorKey = getErrorKey(responseJSON.getInt("code"));
            return;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while pushing records : ", e);
            shouldWriteErrorRecords = false;
            exceptionEncountered = true;
            return;
        } finally {
            onComplete();
        }
    }
    
    /**
     * Maps two service codes to error keys, and every other code gives null.
     */
    private String getErrorKey(int statusCode) {

        switch (statusCode) {
            case 10110:
                return "WORKFLOW_ERR";
            case 10120:
                return "INVALID_CRITERIA_FIELD";
        }
        return null;
    }

    protected JSONObject pushRecords(String csvRecords) throws Exception {
          return CreatorAPIManager.api.importRecords(csvRecords, appLinkName, formDelugeName, parameters);
    }

    protected JSONObject pushRecords(String[][] recordsWithHeader) throws Exception {
        return CreatorAPIManager.api.importRecords(recordsWithHeader, appLinkName, formDelugeName, parameters);
    }

    /**
     * Each error string is split at its first '*' into at most two parts, for example
     * "Email*Invalid value" becomes field "Email" and message "Invalid value"; a string without
     * '*' stays as one message part.
     */
    private ArrayList<String[]> getErrorRecordList(JSONObject object) {

        ArrayList<String[]> errorRecords = new ArrayList();

        JSONArray errorRecordsList = object .getJSONArray("error_list");
        String[] split;

        for (int i = 0; i < errorRecordsList.length(); i++) {
            String errorReason = errorRecordsList.getString(i);
            split = errorReason.split("\\*", 2);
            errorRecords.add(split);
        }

        return errorRecords;
    }

    @Override
    protected JSONObject parseResponse(JSONObject recordPushResponse, Object records) throws IOException {
        // A new writer for each response keeps streams and counters per batch, while recordIdMap
        // and isHeaderWritten stay on the outer task.
        ImportErrorSummaryWriter writer = new ImportErrorSummaryWriter();
        return writer.parseResponse(recordPushResponse, records);
    }

    public HashMap<Integer,String> getRecordIdMap() {
        return recordIdMap;
    }

    public class ImportErrorSummaryWriter extends CreatorErrorSummmaryWriter {

        private int noOfErrorList;
        private String[][] records;

        public ImportErrorSummaryWriter() {
            super();
        }

        @Override
        public ArrayList<String[]> getErrorRecord(JSONObject object) {
            return getErrorRecordList(object);
        }

        @Override
        public void parseSuccessResponse(JSONObject recordPushResponse, Object data) {
            if(recordPushResponse.has("success_data") && recordIdMap != null) {
                records = (String[][])data;
                JSONArray successDataList = recordPushResponse.getJSONArray("success_data");
                for(int row = 0;row<successDataList.length();row++) {
                    JSONObject successData = successDataList.getJSONObject(row);
                    String record_id = successData.getString("record_id");
                    String row_number = String.valueOf(successData.getInt("row_number"));
                    String redisRowId = records[Integer.parseInt(row_number)-1][0];
                    recordIdMap.put(Integer.parseInt(redisRowId), record_id);
                }
            }
            super.parseSuccessResponse(recordPushResponse, records);
        }

        @Override
        public void parseFailureResponse(JSONObject recordPushResponse, Object records) throws IOException  {
            this.records = (String[][])records;
            try {
              noOfErrorList = recordPushResponse.getJSONArray("failure_data").length();
            } catch (JSONException e) {
            }
            ChunkIdentifier errorsummary;
            startIndex = start;
            
            errorsummary = importSummary.getErrorSummary();
            if (errorsummary != null) {
                existingSummaryCount = errorsummary.getNoOfRecordsInCurrentChunk();
            }
            super.parseFailureResponse(recordPushResponse, records);
        }

        @Override
        public JSONObject completeParsing() throws IOException {
            // Processed records are the batch total minus failures, for example 500 - 20 = 480.
            RecordUpdater updater = getUpdater();
            updater.setNoOfProcessedRecords(totalRecordCount - totalFailedRecordCount);

            // A first batch that fails completely, in a single-sheet import where the batch is not
            // the whole table, stops later batches and error record writing.
            if (isFirstChunk && totalRecordCount == totalFailedRecordCount && totalRecordCount != noOfRows
                    && isSingleImport) {

                continueProcessing = false;
                shouldWriteErrorRecords = false;
               
            }
            // Adds this batch's elapsed time and recomputes the average time per chunk stored in
            // the app meta.
            timeTaken = timeTaken + System.currentTimeMillis() - chunkProcessStartTime;
            noOfChunks = noOfChunks + 1;
            importSummary.getAppMeta().setAverageTime(timeTaken / noOfChunks);
            update(updater);
            return new JSONObject().put("recordsProcessed", totalRecordCount).put("recordsFailed", totalFailedRecordCount);
        }

        @Override
        public boolean shouldWriteErrorRecords() {
            // Once bytesInErrorRecords reaches FAILED_RECORDS_FILE_SIZE the flag turns false and
            // stays false, since it is rechecked only while true.
            if (shouldWriteErrorRecords && noOfRows > 0) {
                shouldWriteErrorRecords = bytesInErrorRecords < SheetAppConstants.FAILED_RECORDS_FILE_SIZE;
            }

            return shouldWriteErrorRecords;
        }

        @Override
        public List<String> writeErrorRecords(int row) throws IOException {

            String[] rowData = this.records[row];
            Iterator<Map.Entry<String,JSONObject>> fieldMapIter = fieldColumnMappings.entrySet().iterator();
            List<String> record = new ArrayList();
            record.add(rowData[0]);
            while(fieldMapIter.hasNext()){
                Map.Entry<String,JSONObject> nextEntry = fieldMapIter.next();
                JSONObject fieldMap = nextEntry.getValue();
                int colPositionIndex = fieldMap.getInt("colPosition");
                record.add(rowData[colPositionIndex+1]);
            }
            failedRecordsWrittenCount++;
            return record;
        }

        @Override
        public void update(RecordUpdater updater) throws IOException {
            if (writeImportStatus) {
                importSummary.onUpdate(updater);
                existingSummaryCount = importSummary.getNoOfRecordsInCurrentChunk();
                bytesInErrorRecords = bytesInErrorRecords + failedRecordsStream.size();
            }
        }

        @Override
        public List<String> getHeader() throws IOException {
            if (isHeaderWritten) {
                return null;
            }
            isHeaderWritten = true;

            List<String> record = new ArrayList();
            record.add("row_number");
            Iterator<Map.Entry<String,JSONObject>> fieldMapIter = fieldColumnMappings.entrySet().iterator();
            while(fieldMapIter.hasNext()){
                Map.Entry<String,JSONObject> nextEntry = fieldMapIter.next();
                record.add(nextEntry.getKey());

            }
            return record;
        }
    }
}
