/*
 * Accepts uploaded spreadsheet files for the app and form named by appLinkName and formLinkName.
 * ZCRImportProcessUtils detects the tables in them, and the action writes that detection result to
 * the response as JSON. The uploaded items are read from a request attribute that must already be
 * on the request when this action runs.
 */
package com.zoho.sheet2app.action;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.external.creator.ZCRImportProcessUtils;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONObject;

public class CreatorUploadAction implements ServletRequestAware, ServletResponseAware{
  public static final Logger LOGGER = Logger.getLogger(CreatorUploadAction.class.getName());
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
    PrintWriter respWriter = null;
    response.setContentType("application/json;charset=UTF-8");
    
    // Unchecked cast of the attribute. If the attribute is missing, the list is null and the guard
    // below skips all work.
    ArrayList<UploadedFileItem> uploadedFilesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
    String formLinkName = request.getParameter("formLinkName");
    String appLinkName = request.getParameter("appLinkName");
    String  username = request.getParameter("username");
    // The locale is the language of the request's own locale, and it is used both for detection
    // and for the error text.
    LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
      
    // All four conditions must hold. Otherwise nothing is written, and the client gets an empty
    // body with the JSON content type already set.
    if(uploadedFilesList!=null && uploadedFilesList.size()>0 && formLinkName!=null && appLinkName!=null){
        try{
            respWriter = response.getWriter();
            respWriter.write(ZCRImportProcessUtils.getTablesResponse(uploadedFilesList, true, null, null, appLinkName, formLinkName, username, true, locale).toString());
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while detecting tables"+e.getMessage(), e);
            // On failure the body becomes {"error": message} with the localized ERR_500 text in
            // place of the table response. The exception detail goes only to the log.
            String errorMessage = MessageResourcesUtil.getErrorMessage("ERR_500", locale);
            respWriter.write(new JSONObject().put("error", errorMessage).toString());
        } finally{
            // The writer is closed whether detection succeeded or failed, which commits whatever
            // was written.
            if(respWriter!=null){
                respWriter.close();
            }
        }
    }
    
    return null;
  }
}
