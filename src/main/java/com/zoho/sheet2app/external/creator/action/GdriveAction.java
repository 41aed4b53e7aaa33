/*
 * Imports a spreadsheet held in Google Drive when Struts calls execute, after it has injected the
 * servlet request and response through the two with-methods. execute reads the document id, file
 * name and extension from the request. It builds a read-mode integration URL that carries the
 * URL-encoded id, the Drive service name and the current IAM ticket. It wraps that URL as a file
 * for the user's locale and passes it to ImportRouter as a SPREADSHEET import, and ImportRouter
 * writes the HTTP response.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.ImportType;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.CloudImportUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class GdriveAction implements ServletRequestAware, ServletResponseAware {
	
	public static final Logger LOGGER = Logger.getLogger(GdriveAction.class.getName());

    /**
     * Struts sets both fields before execute runs. execute reads parameters and the locale from
     * the request and hands the response to ImportRouter.
     */
    HttpServletRequest request;
    HttpServletResponse response;

    public void withServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void withServletRequest(HttpServletRequest request) {
        this.request = request;
    }
    
	public String execute() throws Exception {
		final String GADGET_URL = SheetAppConstants.GADGET_URL;
        final String GADGET_INTEG_URL = SheetAppConstants.GDRIVE_INTEGRATION_URL;
        final String GDRIVE_CONSTANT_MODE = "mode";
        final String GDRIVE_CONSTANT_MODE_READ = "readDoc";
        final String GDRIVE_CONSTANT_GDOCID = "gdocId";
        final String GDRIVE_CONSTANT_EXTN = "extn";
        final String GDRIVE_CONSTANT_FNAME = "fname";
        final String GDRIVE_CONSTANT_ZSERVICE = "zservice";
        final String GDRIVE_CONSTANT_ZSERVICE_NAME = SheetAppConstants.GDRIVE_INTEG_SERVICE_NAME;
	
        // The document id is URL-encoded as UTF-8 when it is built into the URL below. fname and
        // extn are used exactly as sent.
        String gdocId = request.getParameter(GDRIVE_CONSTANT_GDOCID);
        String fileName = request.getParameter(GDRIVE_CONSTANT_FNAME);
        String extn = request.getParameter(GDRIVE_CONSTANT_EXTN);
        String ticket = IAMApiWrapper.getTicket();
        LOGGER.log(Level.INFO, "SHEET2APP:: Url constructed to process file from Gdrive..");
        // Builds a read-mode request for the given document id. The current IAM ticket is appended
        // on the next line.
        String gdocUrl = GADGET_URL + GADGET_INTEG_URL + "?" + GDRIVE_CONSTANT_MODE + "=" + GDRIVE_CONSTANT_MODE_READ + "&" + GDRIVE_CONSTANT_GDOCID + "=" + (gdocId == null ? null : URLEncoder.encode(gdocId, "UTF-8")) + "&" + GDRIVE_CONSTANT_ZSERVICE + "=" + GDRIVE_CONSTANT_ZSERVICE_NAME;
        gdocUrl += "&ticket=" + ticket;
        // Only a zh language code selects CN, and any other language gets EN. The same locale
        // drives both the file wrapper and the import.
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
        FileWrapper fileWrapper = CloudImportUtils._getFileWrapper(gdocUrl, locale);
        
        // Name and extension from the request replace whatever the wrapper holds, even when they
        // are null.
        fileWrapper.setFileName(fileName);
        fileWrapper.setFileExtension(extn);

        ImportRouter.route(response, ImportType.SPREADSHEET, fileWrapper,locale);
		
		// The response is already written by ImportRouter, so no Struts result is rendered.
		return null;
	}

}
