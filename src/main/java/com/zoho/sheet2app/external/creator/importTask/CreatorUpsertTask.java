/*
 * Upsert form of CreatorImportDataTask: it sends either CSV text or a row array through
 * updateRecords with the report name and import config. Each response is handled by a fresh inner
 * summary writer that reuses this task's error_list parsing and records the first batch import id
 * in the shared parameters. In abortImport mode, any failure in a response makes the writer count
 * every record of that response as failed before the base writer finishes.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.importer.ResourceIdentifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class CreatorUpsertTask extends CreatorImportDataTask {
    
    private static final Logger LOGGER = Logger.getLogger(CreatorUpsertTask.class.getName());

    private JSONObject importConfig;
    private String reportName;
    
    
    /**
     * Reads the upsert settings from the task parameters once; every push reuses them.
     */
    public CreatorUpsertTask(Jedis client, ResourceIdentifier manager, String tableId, CreatorAPIParameters parameters, CreatorImportTaskParameters creatorTaskParameters, DataConnector dataConnector) throws Exception
    {
        super(client, manager, tableId,parameters,creatorTaskParameters,dataConnector);
        this.importConfig = creatorTaskParameters.getImportConfig();
        this.reportName = creatorTaskParameters.getReportLinkName();
    }
    
    @Override
    public JSONObject pushRecords(String csvRecords) throws Exception {
        return CreatorAPIManager.api.updateRecords(csvRecords, appLinkName, formDelugeName, reportName, importConfig, parameters);
    }
    
    @Override
    public JSONObject pushRecords(String csvRecords[][]) throws Exception {
        return CreatorAPIManager.api.updateRecords(csvRecords, appLinkName, formDelugeName, reportName, importConfig, parameters);
    }
    
    /**
     * Same parsing as the on-premise upsert task: it accepts an array or an object of post- then
     * pre-persist errors, each split at the first '*'.
     */
    public ArrayList<String[]> getErrorRecordList(JSONObject object) {
        ArrayList<String[]> errorListReason = new ArrayList<>();
        Object obj = object.get("error_list");
        if(obj instanceof JSONObject){
            JSONObject errorListResObj = object.getJSONObject("error_list");
            if(errorListResObj.has("post_persist_errors")){
                JSONArray errorListTempArray = errorListResObj.getJSONArray("post_persist_errors");
                for(int j = 0; j < errorListTempArray.length(); j++){
                    errorListReason.add(errorListTempArray.getString(j).split("\\*", 2));
                }
            }
            if(errorListResObj.has("pre_persist_errors")){
                JSONArray errorListTempArray = errorListResObj.getJSONArray("pre_persist_errors");
                for(int j = 0; j < errorListTempArray.length(); j++){
                    errorListReason.add(errorListTempArray.getString(j).split("\\*", 2));
                }
            }
        }else{
            JSONArray errorRecordsList = object.getJSONArray("error_list");
            for(int i = 0; i < errorRecordsList.length(); i++) {
                String errorReason = errorRecordsList.getString(i);
                errorListReason.add(errorReason.split("\\*", 2));
            }
        }
        return errorListReason;
    }
    
    @Override
    protected JSONObject parseResponse(JSONObject recordPushResponse, Object records) throws IOException {
        CreatorUpsertSummaryWriter writer = new 
        CreatorUpsertSummaryWriter();
        if(parameters.getBatchImportId() == null)
        {
            parameters.setBatchImportId(recordPushResponse.optString("batch_import_id", null));
        }
        return writer.parseResponse(recordPushResponse, records);
    }
    
    /**
     * Non-static so that it can reach the enclosing task's parameters and its error_list parsing.
     */
    class CreatorUpsertSummaryWriter extends CreatorImportDataTask.ImportErrorSummaryWriter
    {
        CreatorUpsertSummaryWriter() 
        {
            super();
        }
        
        @Override
        public ArrayList<String[]> getErrorRecord(JSONObject object)
        {
            // Delegates to the task so that both error_list shapes are accepted.
            return CreatorUpsertTask.this.getErrorRecordList(object);   
        }
        
        @Override
        public JSONObject completeParsing() throws IOException {
           if(CreatorUpsertTask.this.parameters.getImportErrorMode() != null && "abortImport".equals(CreatorUpsertTask.this.parameters.getImportErrorMode())) {
               if(totalFailedRecordCount > 0) {
                   count += totalRecordCount-totalFailedRecordCount;
                   totalFailedRecordCount = totalRecordCount;
               }
            } 
            return super.completeParsing();
        }
    }
    
}
