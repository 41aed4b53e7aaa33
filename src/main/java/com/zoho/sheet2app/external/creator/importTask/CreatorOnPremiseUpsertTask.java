/*
 * Upsert form of the on-premise import task. It keeps the parent's chunk loop, counters and
 * summaries, but sends each chunk through updateRecords with the report name and import config. It
 * also accepts error_list either as a plain array or as an object holding pre- and post-persist
 * arrays, and it stores the batch import id from the responses in the shared parameters.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.importer.ResourceIdentifier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class CreatorOnPremiseUpsertTask extends CreatorOnPremiseImporterDataTask {
    
    /**
     * Passed unchanged to each updateRecords call, together with reportName.
     */
    private JSONObject importConfig;
    private String reportName;
    
    public CreatorOnPremiseUpsertTask(Jedis client, ResourceIdentifier manager, String tableId, CreatorAPIParameters parameters, CreatorImportTaskParameters creatorTaskParameters) throws Exception {
        super(client, manager, tableId, parameters, creatorTaskParameters);
        this.importConfig = creatorTaskParameters.getImportConfig();
        this.reportName = creatorTaskParameters.getReportLinkName();
    }
    
    @Override
    public JSONObject pushRecords(String csvRecords[][]) throws Exception {
        return CreatorAPIManager.api.updateRecords(csvRecords, appLinkName, formDelugeName, reportName, importConfig, parameters);
    }
    
    @Override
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
    protected JSONObject parseResponse(JSONObject recordPushResponse, int start, String[][] data) {
        if(parameters.getBatchImportId()==null){
            parameters.setBatchImportId(recordPushResponse.optString("batch_import_id", null));
        }
        return super.parseResponse(recordPushResponse, start, data);
    }
}
