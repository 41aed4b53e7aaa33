/*
 * Imports a spreadsheet from Google Drive as a Struts action. Struts injects the request and
 * response through the two setters, and then execute reads the document id, file name and
 * extension from the request. It builds a read-mode query for the integration endpoint, fetches
 * the file into a FileWrapper and passes it to ImportRouter. The action writes nothing itself; the
 * routed import owns the response.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.CloudImportUtils;
import com.zoho.sheet2app.importer.util.CommonImportUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class GdriveAction implements  ServletRequestAware, ServletResponseAware
{
        public static final Logger LOGGER = Logger.getLogger(GdriveAction.class.getName());
        /**
         * Set by withServletRequest before execute runs; execute reads its parameters and locale
         * from it.
         */
        HttpServletRequest request;  
        HttpServletResponse response;
        
        
        public void withServletResponse(HttpServletResponse response) {
            this.response = response;
        }
       
        public void withServletRequest( HttpServletRequest request) {
            this.request = request;
        }


	public String execute() throws Exception
	{	
            String GADGET_URL = SheetAppConstants.GADGET_URL;
	    String GADGET_INTEG_URL;
	    GADGET_INTEG_URL = SheetAppConstants.GDRIVE_INTEGRATION_URL;
	
	
	    // Keys of the outgoing query; gdocId keeps the same key name as the incoming request
	    // parameter.
	    String GDRIVE_CONSTANT_MODE = "mode";
	    String GDRIVE_CONSTANT_MODE_READ = "readDoc";
	
	
	    String GDRIVE_CONSTANT_GDOCID = "gdocId";
	    String GDRIVE_CONSTANT_EXTN = "extn";
	    String GDRIVE_CONSTANT_FNAME = "fname";

	    String GDRIVE_CONSTANT_ZSERVICE = "zservice";
	    String GDRIVE_CONSTANT_ZSERVICE_NAME = SheetAppConstants.GDRIVE_INTEG_SERVICE_NAME;
		
	    // getParameter gives null for an absent parameter, and a null gdocId is still put into
	    // params because HashMap accepts null values.
	    String gdocId = request.getParameter(GDRIVE_CONSTANT_GDOCID);
	    String fileName = request.getParameter(GDRIVE_CONSTANT_FNAME);
	    String extn = request.getParameter(GDRIVE_CONSTANT_EXTN);
	    String ticket = IAMApiWrapper.getTicket();
	    	
	    LOGGER.log(Level.INFO, "SHEET2APP:: Url constructed to process file from Gdrive..");
	
	    HashMap<String, String> params = new HashMap<String, String>();
	    String url = GADGET_URL + GADGET_INTEG_URL;
	    //Adding the params
	    params.put(GDRIVE_CONSTANT_MODE, GDRIVE_CONSTANT_MODE_READ);
	    params.put(GDRIVE_CONSTANT_GDOCID,gdocId);
	    params.put(GDRIVE_CONSTANT_ZSERVICE,GDRIVE_CONSTANT_ZSERVICE_NAME);
            params.put("ticket",ticket);
            
           LocaleConstants locale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());	
	   // One params map is both encoded into the URL by constructURL and passed on separately,
	   // along with the locale constants for the request language and the cloud file size cap.
	   FileWrapper fileWrapper = CloudImportUtils._getFileWrapper(CloudImportUtils.constructURL(url,  params), params, locale, SheetAppConstants.MAX_CLOUD_FILE_SIZE_BYTES, null);
           // Name and extension come from the request rather than from the fetched file, and
           // overwrite whatever the wrapper held.
           fileWrapper.setFileName(fileName);
           fileWrapper.setFileExtension(extn);
	  
           ImportRouter.route(request, response, fileWrapper);
		
	   // Returning null makes Struts render no result, so output is left to ImportRouter.route.
	   return null;
	}
	
	
}
