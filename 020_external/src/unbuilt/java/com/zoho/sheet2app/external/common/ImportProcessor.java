package com.zoho.sheet2app.external.common;

import com.zoho.sheet2app.external.creator.CreatorImport;
import com.zoho.sheet2app.external.tables.ZTImport;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Routes import requests to the relevant service
 */
public class ImportProcessor {
    /**
     * Selects and calls relevant Import API based on parameters
     * @param request current request object
     * @return Response JSON
     * @throws Exception
     */
    public static JSONObject routeRequest(HttpServletRequest request) throws Exception {
        // from must equal a Service name exactly (creator or tables). A missing or different value
        // returns null instead of throwing. Each call uses a fresh import instance.
        JSONObject resp;
        String from = request.getParameter("from");

        if (from != null) {
            if (Service.creator.toString().equals(from)) {
                CreatorImport creatorImport = new CreatorImport();
                resp = creatorImport.processRequest(request);
                return resp;
            }
            if (Service.tables.toString().equals(from)) {
                ZTImport tablesImport = new ZTImport();
                resp = tablesImport.processRequest(request);
                return resp;
            }
        }

        return null;
    }
}
