/*
 * Imports a Google Drive document as a spreadsheet. It builds a readDoc URL on the gadget
 * integration service that carries the request's document id, the service name and the current IAM
 * ticket. CloudImportUtils loads that URL into a FileWrapper, which gets the request's file name
 * and extension and then goes to ImportRouter, which writes the response. Struts must inject the
 * request and response fields before execute runs.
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

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class GdriveAction implements ServletRequestAware, ServletResponseAware
{
   
    public static final Logger LOGGER = Logger.getLogger(GdriveAction.class.getName());
    HttpServletRequest request;
    HttpServletResponse response;
    
    @Override
    public void setServletRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    @Override
    public void setServletResponse(HttpServletResponse response)
    {
        this.response = response;
    }
    
    public String execute() throws Exception
    {
        String GADGET_URL = SheetAppConstants.GADGET_URL;
        String GADGET_INTEG_URL = SheetAppConstants.GDRIVE_INTEGRATION_URL;

        // Parameter names: gdocId, fname and extn are read from the incoming request, while mode,
        // gdocId and zservice are written into the gadget URL.
        String GDRIVE_CONSTANT_MODE = "mode";
        String GDRIVE_CONSTANT_MODE_READ = "readDoc";
        String GDRIVE_CONSTANT_GDOCID = "gdocId";
        String GDRIVE_CONSTANT_EXTN = "extn";
        String GDRIVE_CONSTANT_FNAME = "fname";
        String GDRIVE_CONSTANT_ZSERVICE = "zservice";

        String GDRIVE_CONSTANT_ZSERVICE_NAME = SheetAppConstants.GDRIVE_INTEG_SERVICE_NAME;

        String gdocId = request.getParameter(GDRIVE_CONSTANT_GDOCID);
        String fileName = request.getParameter(GDRIVE_CONSTANT_FNAME);
        String extn = request.getParameter(GDRIVE_CONSTANT_EXTN);
        String ticket = IAMApiWrapper.getTicket();

        LOGGER.log(Level.INFO, "SHEET2APP:: Url constructed to process file from Gdrive..");

        // the document id comes from the request, so it is encoded before going into the query string
        String encodedGdocId = gdocId != null ? URLEncoder.encode(gdocId, "UTF-8") : null;
        // With gdocId abc the query becomes ?mode=readDoc&gdocId=abc&zservice= followed by the
        // configured service name; a missing gdocId is concatenated as the text null.
        String gdocUrl = GADGET_URL + GADGET_INTEG_URL + "?" + GDRIVE_CONSTANT_MODE + "=" + GDRIVE_CONSTANT_MODE_READ + "&" + GDRIVE_CONSTANT_GDOCID + "=" + encodedGdocId + "&" + GDRIVE_CONSTANT_ZSERVICE + "=" + GDRIVE_CONSTANT_ZSERVICE_NAME;        
        gdocUrl = gdocUrl + "&ticket" + "=" + ticket;

        // The locale comes from the request's language code and is passed to both the file fetch
        // and the router.
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
        FileWrapper fileWrapper = CloudImportUtils._getFileWrapper(gdocUrl,locale);
        // Name and extension come from the request parameters, not from the fetched file, and are
        // null when those parameters are absent.
        fileWrapper.setFileName(fileName);
        fileWrapper.setFileExtension(extn);
        ImportRouter.route(response, ImportType.SPREADSHEET, fileWrapper, locale);
        // Returning null tells Struts to render no result, because ImportRouter has already
        // written the response.
        return null;
    }
}
