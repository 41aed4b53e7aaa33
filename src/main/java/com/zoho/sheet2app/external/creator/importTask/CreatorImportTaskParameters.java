/*
 * Mutable holder that carries the settings an import task needs: app, form and report link names,
 * the form component id, the field-to-column mappings, unresolved columns, the import config, the
 * sheet count and the batch size. Each getter returns the stored reference itself, so callers that
 * change a returned map or JSON object change this holder's state.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.cstore.RedisDataStore;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Define the parameters necessary for import tasks inside Creator
 *
 */
public class CreatorImportTaskParameters {

    private String appLinkName;
    private String formName;
    private String formLinkName;
    private String reportLinkName;
    /**
     * LinkedHashMap keeps entries in insertion order, so iteration follows the order in which the
     * mappings were added.
     */
    private LinkedHashMap<String, JSONObject> fieldColumnMappings;
    /**
     * Starts as an empty array, so the getter returns non-null until setUnresolvedJSON is given
     * null.
     */
    private JSONArray unresolvedJSON = new JSONArray();
    private JSONObject importConfig;
    /**
     * Defaults to 0 until it is set.
     */
    private int noOfSheets;
    private String formComponentId;
    /**
     * Read from RedisDataStore.getChunkSize() once, when each instance is created. Later changes
     * to that value do not reach existing instances unless setBatchSize is called.
     */
    private int batchSize = RedisDataStore.getChunkSize();
    
    public String getAppLinkName() {
        return appLinkName;
    }

    public LinkedHashMap<String, JSONObject> getFieldColumnMappings() {
        return fieldColumnMappings;
    }
    
    public String getFormLinkName() {
        return formLinkName;
    }
    
    public String getFormName() {
        return formName;
    }
    
    public JSONArray getUnresolvedJSON() {
        return unresolvedJSON;
    }
    
    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }
    
    public void setFieldColumnMappings(LinkedHashMap<String, JSONObject> fieldColumnMappings) {
        this.fieldColumnMappings = fieldColumnMappings;
    }
    
    public void setFormLinkName(String formLinkName) {
        this.formLinkName = formLinkName;
    }
    
    public void setFormName(String formName) {
        this.formName = formName;
    }
    
    public void setUnresolvedJSON(JSONArray unresolvedColumns) {
        this.unresolvedJSON = unresolvedColumns;
    }

    public String getReportLinkName() {
        return reportLinkName;
    }

    public void setReportLinkName(String reportLinkName) {
        this.reportLinkName = reportLinkName;
    }

    public JSONObject getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(JSONObject importConfig) {
        this.importConfig = importConfig;
    }

    public int getNoOfSheets() {
        return noOfSheets;    
    }

    public void setNoOfSheets(int noOfSheets) {
        this.noOfSheets = noOfSheets;
    }
    public String getFormComponentId() {
        return formComponentId;
    }

    public void setFormComponentId(String formComponentId) {
        this.formComponentId = formComponentId;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
}
