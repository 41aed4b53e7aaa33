/*
 * Handles a REST upload that imports a spreadsheet file into tables. The feature flag must be on
 * and a transId must be present before any work is done. The first uploaded file is routed through
 * ImportRouter as a tables API call, and the table metadata, data store key and relations it
 * produces are passed to ZTAction.importTables. That result is written as the body. Errors are
 * answered with a localized ERR_500 message, and the temporary import data for the user and jkey
 * is cleared in every case that reaches the try block.
 */
package com.zoho.sheet2app.action;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.tables.TablesAPIParameters;
import com.zoho.sheet2app.external.tables.ZTAction;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

public class TableUploadAction implements ServletRequestAware, ServletResponseAware {
    /**
     * The logger is named after CreatorUploadAction, so records from this class appear under that
     * name.
     */
    public static final Logger LOGGER = Logger.getLogger(CreatorUploadAction.class.getName());
    HttpServletRequest request;
    HttpServletResponse response;

    public void withServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void withServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String execute() throws Exception {
        if(!SheetAppConstants.ENABLE_REST_API) {
            // Thrown before the content type is set or any body is written.
            throw new ImportException(null, ImportErrorType.INTERNAL_SERVER_ERROR);
        }
        PrintWriter respWriter = null;
        response.setContentType("application/json;charset=UTF-8");
        // The upload is unwrapped before transId is checked, so this runs even when the request is
        // then answered with nothing.
        FileWrapper fileWrapper = DetectTablesAction.getUploadedFile((ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST"));

        String tid = request.getParameter("transId");
        String callback = request.getParameter("callback");

        String jkey = null, zuid = null;
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
        if (tid == null) {
            // Returns before the try block, so no body is written and the cleanup in finally does
            // not run.
            return null;
        }
        try {
            fileWrapper.setService(Service.tables);
            fileWrapper.setApiCall(true);
            JSONObject importMeta = ImportRouter.getImportResponse(null, fileWrapper, locale);
            // A null import result leaves the response body empty. The cleanup still runs.
            if (importMeta != null) {
                JSONArray tableMeta = importMeta.getJSONArray("data");
                jkey = importMeta.getString("jkey");
                zuid = IAMApiWrapper.getZuid();
                JSONArray relationArray = importMeta.getJSONArray("relations");
                // An empty relations array is passed on as null.
                relationArray = relationArray.length() == 0 ? null : relationArray;
                String jkeyZuid = ResourceManager.getDataStoreKey(zuid, jkey);
                TablesAPIParameters params = new TablesAPIParameters(callback, tid, null, true);
                params.setTablesUpload(true);
                Object result = ZTAction.importTables(tableMeta, jkeyZuid, relationArray, params, -1);
                respWriter = response.getWriter();
                respWriter.write(result.toString());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while importing tables from api", e);
            String errorMessage = MessageResourcesUtil.getErrorMessage("ERR_500", locale);
            // The writer is created only if the failure happened before it was obtained. Otherwise
            // the existing one is reused for the error body.
            if(respWriter == null) {
                respWriter = response.getWriter();
            }
            respWriter.write(new JSONObject()
                        .put("error", errorMessage).toString());
        } finally {
            if(respWriter != null) {
                respWriter.close();
            }
            // Runs after success and after failure. If the import failed before jkey and zuid were
            // assigned, they are passed as null.
            ExternalImportUtil.clearAllUserDataWithJkey(IAMApiWrapper.getTicket(), zuid, jkey);
        }
        return null;
    }
}
