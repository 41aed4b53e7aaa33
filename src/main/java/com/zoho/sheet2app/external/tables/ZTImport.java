/*
 * Handles a tables import request. processRequest reads the tid and callback parameters, chooses
 * one data source, stores that source's JSON result in the shared data field, and wraps it in a
 * reply. The protected flags isCloud and isPastedData choose the source. Both start false, so
 * unless they are set before processRequest runs, the uploaded multipart files are imported. Cloud
 * and file imports hand the work to ExternalImportUtil. The order of calls matters because
 * getResponse reads whatever the earlier steps stored.
 */
package com.zoho.sheet2app.external.tables;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.external.common.ImportProcess;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTImport implements ImportProcess
{
    protected String transactionId;
    protected String callback;
    protected JSONObject data;
    protected boolean isCloud;
    protected boolean isPastedData;

    @Override
    public JSONObject processRequest(HttpServletRequest request) throws Exception
    {
        getProcessingParameters(request);
        processDataSources(request);
        return getResponse();
    }

    private JSONObject getResponse() throws JSONException
    {
        JSONObject response = new JSONObject();
        // The reply always names the tables service. data may be null when the chosen source
        // stored nothing, for example a cloud request that has neither cloudPickVal nor docName.
        response.put("service", Service.tables.toString());
        response.put("transactionId", transactionId);
        response.put("data", data);
        response.put("callback", callback);
        return response;
    }
    
    protected void getProcessingParameters(HttpServletRequest request) throws Exception
    {
        transactionId = request.getParameter("tid");
        callback = request.getParameter("callback");
    }

    protected void processDataSources(HttpServletRequest request) throws Exception
    {
        // Cloud takes priority, so if both flags are true the pasted-data branch is never reached.
        if(isCloud)
        {
            processCloudImport(request);
        }
        else if(isPastedData)
        {
            processPastedDataImport(request);
        }
        else
        {
            processFileImport(request);
        }
    }
    
    private void processFileImport(HttpServletRequest request) throws Exception
    {
        // The multipart attribute is cast unchecked to a list of uploaded items. The pwd parameter
        // is forwarded unchanged and is null when absent.
        Object formRequest = request.getAttribute("MULTIPART_FORM_REQUEST");
        data = ExternalImportUtil.getTablesResponse((ArrayList<UploadedFileItem>) formRequest, false, null, request.getParameter("pwd"), null, Service.tables);
    }
    
    private void processPastedDataImport(HttpServletRequest request) throws Exception
    {
        if ( isPastedData) {
            // The flag is narrowed to whether a pastedData parameter actually arrived; once it is
            // false it stays false for this instance.
            isPastedData = (request.getParameter("pastedData") != null);
            if(isPastedData)
            {
                String pastedData =  request.getParameter("pastedData");
                //look for separator 
                String separator = request.getParameter("separator");
                // Comma is the default. Only the exact upper-case names TAB, PIPE, SEMICOLON and
                // SPACE change it, so "tab" or an unknown value keeps the comma.
                char chosenSeperator = ',';
                if (separator != null) 
                {
                    if (separator.equals("TAB")) {
                        chosenSeperator = '\t';
                    }
                    else if (separator.equals("PIPE")) {
                        chosenSeperator = '|';
                    }
                    else if (separator.equals("SEMICOLON")) {
                        chosenSeperator = ';';
                    }
                    else if (separator.equals("SPACE")) {
                        chosenSeperator = ' ';
                    }
                }
            }
        }
    }

    private void processCloudImport(HttpServletRequest request) throws Exception 
    {
        String service = request.getParameter("service");
        String docName = request.getParameter("cloudPickVal");
        // cloudPickVal wins; docName is read only when cloudPickVal is absent.
        if(docName == null)
        {
            docName = request.getParameter("docName");
        }
        String docId = request.getParameter("docId"), filePath = request.getParameter("filePath"), docType = request.getParameter("docType");
        String accountId = request.getParameter("accountId");
        
        // Only for the dropbox service are filePath and docId URL-encoded as UTF-8, so "/My
        // Files/a.csv" becomes "%2FMy+Files%2Fa.csv". Other services receive the raw values.
        if("dropbox".equals(service))
        {
            filePath = filePath != null ?  URLEncoder.encode(filePath,"UTF-8") : filePath;
            docId = docId != null ? URLEncoder.encode(docId,"UTF-8"):docId;
        }
        // The import runs only with a service, a name and at least one locator (docId or
        // filePath). Otherwise data is left as it was, which is null on a fresh instance.
        if ((service != null) && (docName != null) && (docId != null || filePath != null))
        {

            data = ExternalImportUtil.importCloudData(service, docId, filePath, docType, docName, accountId, null);
        }
    }
}
