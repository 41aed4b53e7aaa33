package com.zoho.sheet2app.external.common;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Quick import for one service. processRequest has an overload that also takes a service account
 * descriptor.
 */
public interface QuickImport
{
    public static final String IMPORT_META_KEY_DATA = "data";
    
    public JSONObject processRequest(HttpServletRequest request) throws Exception;

    /**
     * Process a quick import request for a service account
     * @param request HTTP servlet request
     * @param serviceAccountId descriptor of the service account
     * @return JSON response
     * @throws Exception 
     */
    JSONObject processRequest(HttpServletRequest request, String serviceAccountId) throws Exception;
    
    public JSONArray buildApplicationJSON(JSONObject qImportMeta);
}
