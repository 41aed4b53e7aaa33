/*
 * Serves the import-status endpoint. Struts passes in the servlet request and response through the
 * two with-setters, then execute reads the numeric action parameter and hands the work to the
 * matching static method of ImportStatusActions. It writes the result to the response itself and
 * returns null, so no view is rendered. JSON results are wrapped in one object, the CSV action
 * streams a file instead, and any failure inside the dispatch is logged and answered with a
 * localized error JSON.
 */
package com.zoho.sheet2app.importStatus.action;

import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImportStatusActionManager implements ServletRequestAware, ServletResponseAware {
    
    HttpServletRequest request;
    HttpServletResponse response;
    private static final Logger LOGGER = Logger.getLogger(ImportStatusActionManager.class.getName());
 
    public void withServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void withServletRequest(HttpServletRequest request) {
        this.request = request;
    }
    
	public String execute() throws Exception {
		response.setContentType("application/json;charset=UTF-8");
		JSONObject responseObject = new JSONObject();
		Object result = null;
		// This is parsed before the try, so a missing or non-numeric action throws out of execute
		// and no error JSON is written.
		int action = Integer.parseInt(request.getParameter("action"));
		PrintWriter writer = response.getWriter();
		// The locale is resolved up front so that the catch block can localize the ERR_500
		// message.
		LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
		try {
			switch (action) {
				case 701 : // import status list
					result = ImportStatusActions.getAppList(request);
					break;
				case 702: // error summary chunk
					JSONArray responseArray = ImportStatusActions.getErrorSummary(request);
					responseObject.put("data", responseArray);
					break;
				case 703: // error report as CSV download
					response.setContentType("application/csv");
					response.setHeader("Content-Disposition", "attachment;filename=data.csv");
					ByteArrayOutputStream content = ImportStatusActions.constructErrorReport(request);
					writer.print(content);
					writer.flush();
					writer.close();
					return null;
				case 704: // import progress
				    result = ImportStatusActions.getImportStatus(request);
				    break;
			}
			// Only 701 and 704 set result. For 702 or an unknown action it stays null, and
			// org.json's put drops a key whose value is null, so the client gets only data, or an
			// empty object.
			responseObject.put("actionResponse", result);
			writer.write(responseObject.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DC Operation failed>>"+action, e);
			writer.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale)).toString());
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
		return null;
	}

}
