/*
 * Turns the "failure_data" array of a response into CSV lines, one for each error message that
 * contains a "*". Each line holds the row number, the part before the "*", the part after it, and
 * that row's value for the field named before the "*". The text fields are passed through
 * ZCRImportUtils.escapeString. The result is an empty list when there is no failure_data.
 */
package com.zoho.sheet2app.external.creator.errorreport;

import com.zoho.sheet2app.external.creator.ZCRImportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorResponseParser {

    private final static Logger LOGGER = Logger.getLogger(CreatorResponseParser.class.getName());

    public static List<StringBuilder> parser(JSONObject jsonFromCreator){

        List<StringBuilder> listToWriteCSV = new ArrayList<>();
        if(jsonFromCreator.has("failure_data")){
            JSONArray failureArray = jsonFromCreator.getJSONArray("failure_data");
            int length = failureArray.length();
            for(int i =0 ;i<length; i++){
                JSONObject failureData = failureArray.getJSONObject(i);
                JSONObject rowData = failureData.getJSONObject("values");
                JSONArray errorList = null;
                // error_list comes in two shapes. As an object, its pre_persist_errors are used
                // when present, otherwise post_persist_errors. As a plain array, it is used
                // directly.
                if(failureData.get("error_list") instanceof JSONObject){
                    JSONObject errorListObject = failureData.getJSONObject("error_list");
                    if(errorListObject.has("pre_persist_errors")){
                        errorList =  errorListObject.getJSONArray("pre_persist_errors");
                    }
                    else{
                        errorList =  errorListObject.getJSONArray("post_persist_errors");
                    }
                }else {
                    errorList = failureData.getJSONArray("error_list");
                }

                // The row number is taken once per failure entry and shared by every error line
                // built from that entry.
                long rowNumber = failureData.getLong("row_number");
                errorList.forEach(err->{
                    StringBuilder sb = new StringBuilder();
                    String error = (String)err;
                    // Messages without "*" produce no line. For example, row 5 with
                    // "Email*Invalid" gives "5,Email,Invalid," followed by the row's Email value
                    // and a newline.
                    if(error.indexOf("*")!=-1){
                        String []splitError = error.split("[*]");
                        sb.append(rowNumber+",");
                        sb.append(ZCRImportUtils.escapeString(splitError[0])+",");
                        sb.append(ZCRImportUtils.escapeString(splitError[1])+",");
                        // optString yields an empty string when the row has no value under that
                        // field name, so the last CSV column is then empty.
                        sb.append(ZCRImportUtils.escapeString(rowData.optString(splitError[0]))+"\n");
                        listToWriteCSV.add(sb);
                    }
                });

            }
        }
        return listToWriteCSV;
    }
}
