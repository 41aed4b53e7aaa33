/*
 * Dispatches a quick-import request to the service named by its from parameter; only the tables
 * service is handled, through ZTQuickImport. The one-argument form delegates with a null
 * descriptor. Any exception from the import is logged and turned into a null result, so callers
 * see the same null for a failure as for an unknown or missing service.
 */
package com.zoho.sheet2app.external.common;

import com.zoho.sheet2app.external.tables.ZTQuickImport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class QuickImportFactory
{
    private final static Logger LOGGER = Logger.getLogger(QuickImportFactory.class.getName());
    
    /**
     * Calls the quick import of the service named in the request.
     * @param request
     * @return import response, or null if no service matched or the import failed
     */
    public JSONObject processRequest(HttpServletRequest request)
    {
        return processRequest(request,null);
    }
    public JSONObject processRequest(HttpServletRequest request, String serviceDescriptor)
    {
        JSONObject resp;
        String from = request.getParameter("from");
      
        if (from != null)
        {
            if (Service.tables.toString().equals(from))
            {
                ZTQuickImport tablesImport = new ZTQuickImport();
                try
                {
                    // A non-null descriptor selects the service-account overload; otherwise the
                    // plain request overload runs.
                    resp = serviceDescriptor != null ? tablesImport.processRequest(request, serviceDescriptor) : tablesImport.processRequest(request);
                    return resp;
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE,"Exception while quick Import",ex);
                }
            }
        }
        
        return null;
    }
}
