/*
 * Handles a quick-import request by loading processing parameters and data sources into inherited
 * state, then turning the imported sheet data into nested form JSON and logging it with the job
 * key. Any exception in those steps is logged and answered with an error object.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.external.common.FormBuilder;
import com.zoho.sheet2app.external.common.QuickImport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZTQuickImport extends ZTImport implements QuickImport {
	
	private static final Logger LOGGER = Logger.getLogger(ZTQuickImport.class.getName());

	@Override
	public JSONObject processRequest(HttpServletRequest request) throws Exception {
		return processRequest(request, null);
	}
	
	/**
	 * Reads the inherited data object, so both processing steps must run first; a missing "jkey"
	 * or "data" entry throws, and the caller then returns the error object.
	 */
	private JSONObject recordPush() {
		JSONArray tablesJSON = buildApplicationJSON(data);
		String jkey = data.getString("jkey");
		LOGGER.log(Level.INFO," JKEY = {0} tablesJSON={1} data={2}", new Object[]{jkey, tablesJSON.toString(), data});
		
		return null;
	}

	@Override
	public JSONObject processRequest(HttpServletRequest request, String cb) throws Exception {
		try{
			getProcessingParameters(request);
			processDataSources(request);
			
			return recordPush();
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, " Exception while quick Import process request" , e);
		}
		
		return new JSONObject().put("error", "unable to process the file.");
	}

	@Override
	public JSONArray buildApplicationJSON(JSONObject importMeta) {
		return buildZTApplicationJSON(importMeta);
	}
	
	/**
	 * Keeps the sheet nesting: two sheets holding three and one entries yield [[f,f,f],[f]], each
	 * f built by FormBuilder.
	 */
	public static JSONArray buildZTApplicationJSON(JSONObject importMeta) {
		JSONArray data = importMeta.getJSONArray("data");
		JSONArray formJson = new JSONArray();
		for(int i = 0; i< data.length() ; i++){
			JSONArray row = new JSONArray();
			JSONArray sheet = data.getJSONArray(i);
			for(int j = 0; j< sheet.length() ; j++) {
				row.put(FormBuilder.BuildForm(sheet.getJSONObject(j)).getAsJSON());
			}
			formJson.put(row);
		}
		return formJson;
	}
}
