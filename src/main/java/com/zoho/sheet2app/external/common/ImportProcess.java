package com.zoho.sheet2app.external.common;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Import process for an external service
 */
public interface ImportProcess
{
    /**
     * Logic for an import
     * @param request current request object
     * @return JSON response
     * @throws Exception Error from API calls
     */
    public JSONObject processRequest(HttpServletRequest request) throws Exception;
}
