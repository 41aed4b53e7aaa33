/*
 * Reads a sheet table from Redis in row chunks, converts each chunk with the field-to-column
 * mappings and sends it to the Creator import API, building a table summary and an error summary
 * as it goes. processTask drives the loop, and for each chunk it calls beforeBatchUpdate,
 * pushRecords and then afterBatchUpdate, which runs parseResponse and posts the progress.
 * parseResponse updates the shared counters, statusCode, errorSummary and the optional
 * recordIdMap, and it can clear continueProcessing to end the loop early. onComplete runs from the
 * finally block after every run and writes the final counts into tableSummary, which
 * getTableSummary returns together with errorSummary.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.external.common.ImportDataTask;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.importer.ResourceIdentifier;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class CreatorOnPremiseImporterDataTask implements ImportDataTask {
    
    private static final Logger LOGGER = Logger.getLogger(CreatorOnPremiseImporterDataTask.class.getName());

    /**
     * Used only to format the createdTime value in the summary.
     */
    private static DateFormat simple = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    
    private String dataStoreKey;
    private Jedis client;
    /**
     * Total stored rows, header included: the summary reports noOfRows - 1 as its record count,
     * and processTask uses the value as the exclusive upper bound of the row indexes.
     */
    private int noOfRows;
    protected CreatorAPIParameters parameters;
    private String tableId;
    private LinkedHashMap<String, JSONObject> fieldColumnMappings;
    protected String appLinkName;
    protected String formDelugeName;
    private String fileName;
    /**
     * True only when exactly one sheet is imported; the early-stop rule in parseResponse applies
     * only in that case.
     */
    private boolean isSingleImport = true;
    
    /**
     * Set to true by processTask before the first chunk and to false after it, and read by
     * parseResponse.
     */
    protected boolean isFirstChunk;
    private boolean continueProcessing = true;

    /**
     * Created only when parameters.isSuccessData() is true. It maps each Redis row id (column 0 of
     * a row) to the record_id that Creator returned; otherwise it stays null and success_data is
     * ignored.
     */
    private HashMap<Integer, String> recordIdMap;

    JSONObject tableSummary = new JSONObject();
    JSONArray errorSummary = new JSONArray();


    private int totalFailedCount = 0;
    private int totalRecordsProcessedCount = 0;

    /**
     * First row index of the chunk being pushed. afterBatchUpdate reads it before processTask
     * moves it on, so failure row numbers are offset by the right amount.
     */
    private int start;
    
    /**
     * Holds the last "code" seen in a response, or 2930 once failure_details appears; onComplete
     * turns 2930 and 9180 into error messages.
     */
    int statusCode;
    
    /**
     * Reads the row count and the file name from Redis, and seeds tableSummary with zero counts
     * that onComplete overwrites later.
     */
    public CreatorOnPremiseImporterDataTask(Jedis client, ResourceIdentifier manager, String tableId, CreatorAPIParameters parameters, CreatorImportTaskParameters creatorTaskParameters) throws Exception{
        
        this.dataStoreKey = manager.getDataStoreKey();
        this.client = client; 
        this.noOfRows = RedisDataStoreTable.getNumberofRows(client, dataStoreKey, tableId);
        this.parameters = parameters;
        this.tableId = tableId;
        this.fieldColumnMappings = creatorTaskParameters.getFieldColumnMappings();
        this.appLinkName = creatorTaskParameters.getAppLinkName();
        this.formDelugeName = creatorTaskParameters.getFormLinkName();
        this.isSingleImport = creatorTaskParameters.getNoOfSheets() == 1;
        this.fileName = RedisDataStore.getFileName(client, dataStoreKey);
        
        if(parameters.isSuccessData())
        {
            this.recordIdMap = new HashMap<>();
        }
        
        
        tableSummary.put("jkey", manager.getJkey());
        tableSummary.put("fileName",fileName);
        tableSummary.put("sheetName", creatorTaskParameters.getFormName());
        tableSummary.put("records", noOfRows - 1);
        tableSummary.put("createdTime",simple.format(System.currentTimeMillis()));
        tableSummary.put("tableId", tableId);
        tableSummary.put("failureCount", 0);
        tableSummary.put("pushedCount", 0); 
    }
    
    /**
     * Sends one chunk, the header row plus data rows as built by getRecordsArrayForCreatorImport;
     * the upsert subclasses override this to call updateRecords.
     */
    public JSONObject pushRecords(String recordsWithHeader[][]) throws Exception {
        return CreatorAPIManager.api.importRecords(recordsWithHeader, appLinkName, formDelugeName, parameters);
    }
    
    @Override
    public void beforeBatchUpdate() {

    }
    
    /**
     * Splits each error_list string at the first '*' only, so "Email*Invalid value" gives
     * ["Email", "Invalid value"] and a string without '*' gives one element; parseResponse uses
     * that length to tell the two cases apart.
     */
    protected ArrayList<String[]> getErrorRecordList(JSONObject object) {
        ArrayList<String[]> errorRecords = new ArrayList<>();
        JSONArray errorRecordsList = object.getJSONArray("error_list");
        for(int i = 0; i < errorRecordsList.length(); i++) {
            String errorReason = errorRecordsList.getString(i);
            errorRecords.add(errorReason.split("\\*", 2));
        }
        return errorRecords;
    }

    @Override
    public void afterBatchUpdate(String dataStoreKey, JSONObject response, Object records) {
        // records must be the raw chunk rows without the header, because parseResponse reads the
        // Redis row id from column 0 using the 1-based row_number.
        JSONObject result = parseResponse(response, start, (String[][]) records);
        
        ZCRImportUtils.updateProgress(dataStoreKey, result.toString());
    }
    
    protected JSONObject parseResponse(JSONObject recordPushResponse, int start, String[][] data) {
       int failedRecordCountPerChunk=0;
        
        if (recordPushResponse.has("code")) {
            statusCode = recordPushResponse.getInt("code");
        }
        
        int currentChunkRecordCount = data.length;
        
        if (recordPushResponse.has("failure_data")) {
            JSONArray error = recordPushResponse.getJSONArray("failure_data");
            for(int i = 0; i < error.length(); i++) {
                JSONObject obj = error.getJSONObject(i);
                ArrayList<String[]> errorListRes = getErrorRecordList(obj);
                
                int row = obj.getInt("row_number");
                // Turns the chunk-relative row into a table row and writes it back into obj for
                // the lines below; for example, with start 101 and row_number 3 the result is 103.
                obj.put("row_number", row + start - 1);

                // Each failure_data entry counts as one failed record, however many error strings
                // it carries.
                totalFailedCount++;
                failedRecordCountPerChunk++;  

                // Each error string becomes one summary row: row number, field, reason, and the
                // submitted value or "-".
                for (int j = 0; j < errorListRes.size(); j++) {
                    String[] split = errorListRes.get(j);
                    List<String> record = new ArrayList<>();
                    if (split.length == 2) {
                        if (obj.has("values")) {
                            JSONObject values = obj.getJSONObject("values");
                            record.add(String.valueOf(obj.getInt("row_number")));
                            record.add(ZCRImportUtils.escapeString(split[0]));
                            record.add(ZCRImportUtils.escapeString(split[1]));
                            if (values.has(split[0])) {
                                record.add(values.getString(split[0]));
                            } else {
                                record.add("-");
                            }
                        }
                    } else {
                        record.add(String.valueOf(obj.getInt("row_number")));
                        record.add("-");
                        record.add(split[0]);
                        record.add("-");
                    }
                    errorSummary.put(record);
                }               
            }
        }

        // failure_details marks the whole chunk as failed and forces status 2930, so onComplete
        // reports the generic error message.
        if (recordPushResponse.has("failure_details")) {
            statusCode = 2930;  
            totalFailedCount += currentChunkRecordCount; 
            failedRecordCountPerChunk +=currentChunkRecordCount;
        }
        
        if (recordPushResponse.has("success_data") && recordIdMap != null) {
            JSONArray successDataList = recordPushResponse.getJSONArray("success_data");
            for(int row=0;row<successDataList.length();row++)
            {
                 JSONObject successData = successDataList.getJSONObject(row);
                 String record_id = successData.getString("record_id");
                 String row_number = String.valueOf(successData.getInt("row_number"));
                 // row_number is a 1-based index into data, and column 0 of each row holds the
                 // Redis row id, which is parsed into the integer map key.
                 String redisRowId = data[Integer.parseInt(row_number)-1][0];
                 if (recordIdMap != null) {
                     recordIdMap.put(Integer.parseInt(redisRowId), record_id);
                 }
            }
        }
        
        // Stops further chunks when, on the first chunk, the running failure total equals this
        // chunk's size, the chunk does not cover all noOfRows, and only one sheet is imported.
        if(isFirstChunk && ((currentChunkRecordCount == totalFailedCount ) && (currentChunkRecordCount != noOfRows)) && isSingleImport) {
            // For example, if the first chunk of a 2000-row table has 500 rows and all 500 fail,
            // no further chunks are sent.
            continueProcessing = false;
        }
        totalRecordsProcessedCount+=currentChunkRecordCount;
        // The counts cover this chunk only; afterBatchUpdate posts them as progress.
        return new JSONObject().put("recordsProcessed", currentChunkRecordCount).put("recordsFailed", failedRecordCountPerChunk);
    }

    @Override
    public void processTask() {
        try {
            int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, dataStoreKey, tableId);
            // Skips the header when it sits at row 0. With a chunk size of 500 and noOfRows 1201,
            // the chunks are 1–500, 501–1000 and 1001–1200, and the last one is flagged with
            // setLastChunk.
            start = headerRowIndex == 0 ? 1 : 0;
            long t;
            isFirstChunk = true;
            while (start < noOfRows && continueProcessing) {
                beforeBatchUpdate();
                int end = start + RedisDataStore.getChunkSize() - 1;
                if(end >= noOfRows) {
                    parameters.setLastChunk(true);
                    end = noOfRows - 1;
                }
                t = System.currentTimeMillis();
                String[][] records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
                // A null chunk is logged and skipped, but start still advances, so the loop
                // carries on with the next range.
                if(records != null) {
                    parameters.setCurrentNumberOfRecords(records.length);
                    JSONObject recordPushResponse = null;
                    t = System.currentTimeMillis();
                    String[][] recordsWithHeader = ZCRImportUtils.getRecordsArrayForCreatorImport(client, dataStoreKey, tableId, records, fieldColumnMappings);
                    LOGGER.log(Level.INFO, "Time taken for getting array recs(on premise):: {0}", System.currentTimeMillis() - t);
                    recordPushResponse = pushRecords(recordsWithHeader);
                    afterBatchUpdate(dataStoreKey, recordPushResponse, records);
                } else {
                    LOGGER.log(Level.SEVERE, "Null records from Redis>> {0}", tableId);
                }
                start = end + 1;
                isFirstChunk = false;
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while pushing records : {0}", e);
            tableSummary.put("errorMsg","OOPS_SOME_ERR_REPORT");
            tableSummary.put("aborted", true);
            return;
        } finally {
            onComplete();
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Returns null unless success data was requested in the parameters.
     */
    public HashMap<Integer, String> getRecordIdMap() {
        return recordIdMap;
    }

    /**
     * Only complete after processTask, since onComplete fills in the final counts.
     */
    public JSONObject getTableSummary()
    {
        return new JSONObject().put("tableSummary", tableSummary).put("errorSummary", errorSummary);
    }
    @Override
    public void onComplete() {
        if(statusCode == 2930) {
            tableSummary.put("errorMsg", "OOPS_SOME_ERR_REPORT");
        }

        if(statusCode == 9180) {
            tableSummary .put("errorMsg", "FIELDS_MISMATCH");
        }

        tableSummary.put("importStatus", true);
        tableSummary.put("percentage", 100);
        tableSummary.put("errorSummaryCount", errorSummary.length());

        tableSummary.put("failureCount", totalFailedCount);
        tableSummary.put("pushedCount", totalRecordsProcessedCount - totalFailedCount);
    }
}
