package com.zoho.sheet2app.external.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form description of one table: sheet and table ids, optional format and validation arrays, and
 * one FormFieldBuilder per type entry.
 */
public class FormBuilder {
    public int headerIndex = 1;
    public long recordLength;

    public int sheetId;
    public int tableId;
    public String formName;
    JSONArray conditionalFormat = null;
    JSONArray columnFormat = null;
    JSONArray datavalidation = null;
    List<FormFieldBuilder> fieldList = null;

    /**
     * Create FormBuilder
     * @param fname formName
     */
    public FormBuilder(String fname)
    {
        formName = fname;
        fieldList = new ArrayList<FormFieldBuilder>();
    }

    /**
     * Create FormBuilder
     * @param sid sheetId
     * @param tid tableId
     * @param fname formName
     */
    public FormBuilder(int sid, int tid, String fname) {
       this(fname);
       sheetId = sid;
       tableId = tid;
    }

    /**
     * Reads display names from the "v" values of the first record row. Returns null when there are
     * no records.
     */
    private static List<String> getColumnNames(JSONArray records)
    {
        if(records.length() > 0)
        {
            JSONArray cols = records.getJSONArray(0);
            List<String> c = new ArrayList<String>();
            
            for(int i = 0, len = cols.length(); i < len; i++)
            {
                c.add(cols.getJSONObject(i).getString("v"));
            }

            return c;
        }

        return null;
    }

    /**
     * Create Form using table json
     * @param form form JSONObject
     * @return FormBuilder
     */
    public static FormBuilder BuildForm(JSONObject form)
    {
        String formName = form.getString("sn");
        FormBuilder fb = new FormBuilder(formName);
        fb.recordLength = form.getInt("recordlength");

        // The record count includes the header row: 11 becomes 10, and 0 stays 0.
        fb.recordLength = fb.recordLength > 0 ? fb.recordLength - 1 : 0;//Remove header

        //Create form data from Table JSON
        fb.sheetId = form.getInt("sid");
        fb.tableId = form.getInt("tid");
        // Optional arrays stay null when absent. JSONObject.put with a null value removes the key,
        // so getAsJSON then leaves them out.
        if(form.has("dv")) {
            fb.datavalidation = form.getJSONArray("dv");
        }
        if(form.has("colFormats")) {
            fb.columnFormat = form.getJSONArray("colFormats");
        }
        if(form.has("conditionalFormats")) {
            fb.conditionalFormat = form.getJSONArray("conditionalFormats");
        }
        JSONArray type = form.getJSONArray("type");

        List<String> columnNamesList = getColumnNames(form.getJSONArray("records"));

        for(int i = 0, len = type.length(); i < len; i++)
        {
            // Names are paired with type entries by position i, so the first record row needs at
            // least as many cells as type has entries. With no records the fields have no name.
            // The column index itself comes from each entry's col.
            fb.fieldList.add(FormFieldBuilder.getFormFieldFromApplicationJSON(type.getJSONObject(i), type.getJSONObject(i).getInt("col"), columnNamesList == null ? null : columnNamesList.get(i)));
        }

        return fb;
    }

    /**
     * Create JSON of this object
     * @return JSONObject
     */
    public JSONObject getAsJSON(){
    	JSONObject result = new JSONObject();
    	result.put("formName", formName);
    	result.put("sid", sheetId);
    	result.put("tid", tableId);
    	result.put("headerIndex", headerIndex);
    	result.put("recordlength", recordLength);
        result.put("columnFormats", columnFormat);
        result.put("conditionalFormats", conditionalFormat);
    	result.put("validations", datavalidation);
    	JSONArray colMeta = new JSONArray();
    	for(int i=0; i<fieldList.size();i++){
    		FormFieldBuilder ffb = fieldList.get(i);
    		colMeta.put(ffb.getAsJSON());
    	}
    	result.put("type", colMeta);
    	return result;
    }
}
