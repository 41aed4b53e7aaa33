/*
 * Imports a spreadsheet held in a cloud storage service. The request names the service, document,
 * path and account, and CloudImportUtils fetches the file into a FileWrapper. ImportRouter then
 * writes the import result to the servlet response. Struts injects the request and response
 * through the two setters before it calls execute.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.ImportType;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.CloudImportUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class CloudImportAction implements ServletRequestAware, ServletResponseAware{
  public static final Logger LOGGER = Logger.getLogger(CloudImportAction.class.getName());
  HttpServletRequest request;
  HttpServletResponse response;
  
  @Override
  public void withServletResponse(HttpServletResponse response) {
    this.response = response;
  }
  
  @Override
  public void withServletRequest(HttpServletRequest request) {
    this.request = request;
  }
  
  public String execute() throws Exception {
    String service = request.getParameter("service");
    String docId = request.getParameter("docId");
    String filePath = request.getParameter("filePath");
    String docType = request.getParameter("docType");
    String docName = request.getParameter("docName");
    String accId = request.getParameter("accountId");
    // The locale comes from an explicit "locale" parameter, not from the request's own locale, and
    // both the fetch and the import use it.
    LocaleConstants locale = ZCRActions.getLocaleConstant(request.getParameter("locale"));
      
    FileWrapper fileWrapper = CloudImportUtils.getCloudStream(service, docId, filePath, docType, docName, accId, locale);
    String importDetails = request.getParameter("importDetails");
    // When importDetails is present, the add-data handling sets the form's schema for the import
    // below; when it has written an error reply instead, the import is skipped.
    if(importDetails!=null){
        DetectTablesAction.handleAddDataRequest(request, fileWrapper, importDetails, response);
        if (response.isCommitted()) {
            return null;
        }
    } 
    LOGGER.log(Level.INFO, "SHEET2APP>>Importing spreadsheet from cloud.");
    // The import always runs with the SPREADSHEET type, whatever docType was sent; docType only
    // reaches the cloud fetch.
    ImportRouter.route(this.response, ImportType.SPREADSHEET, fileWrapper, locale);
    
    // Returning null tells Struts to render no result page, because ImportRouter has already
    // written the reply.
    return null;
  }
}
