/*
 * Handles a file upload. It takes the first uploaded item, works out its name and extension, and
 * routes it to an importer chosen by that extension. When an importDetails parameter is present,
 * it first fetches the field types of the target Creator form and attaches them as the table
 * schema, or writes the service's error and stops. Struts fills the request and response through
 * the two with* setters before calling execute, which reads both fields.
 */
package com.zoho.sheet2app.action;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorAPIUtils;
import com.zoho.sheet2app.external.creator.CreatorFormFields;
import com.zoho.sheet2app.external.creator.CreatorRestfulAPI;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.ImportType;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.TableSchema;
import com.zoho.sheet2app.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetectTablesAction implements ServletRequestAware, ServletResponseAware {

    public static final Logger LOGGER = Logger.getLogger(DetectTablesAction.class.getName());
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

    public static void handleAddDataRequest(HttpServletRequest request, FileWrapper fileWrapper, String importDetails, HttpServletResponse response) throws Exception {
        // getString throws if formLinkName, appLinkName, username or callback is missing.
        // appDateFormat is optional: it is trimmed when present and null when absent.
        JSONObject details = new JSONObject(importDetails);
        String formLinkName = details.getString("formLinkName");
        String appLinkName = details.getString("appLinkName");
        String sharedBy = details.getString("username");
        String callbackDomain = details.getString("callback");
        String appdateformat = details.has("appDateFormat") ? details.getString("appDateFormat").trim() : null;
        fileWrapper.setAppdateformat(appdateformat);
        // These wrapper settings are made before the field lookup, so they hold even when no
        // schema is found.
        fileWrapper.setDontTrimMiddleSpaces();
        fileWrapper.setBlankRowSeparator(false);

        // The Creator call acts as the user named in "username", from the client's IP, against the
        // callback domain, with lookup fetching turned off.
        CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy, CreatorAPIUtils.getClientIpAddress(request));
        parameters.setCreatorDomain(callbackDomain);
        parameters.setLookupFetch(false);
        String environment = request.getParameter("environment");
        parameters.setEnvironment(environment);
        JSONObject fieldsResponse = CreatorRestfulAPI.getInstance().getFormFieldTypesForAD(appLinkName, formLinkName, parameters);

        // A null response, or one with neither "fields" nor "code", leaves the wrapper without a
        // schema, and the import goes on.
        if (fieldsResponse != null) {
            if (fieldsResponse.has("fields")) {
                JSONArray fieldsJSON = fieldsResponse.getJSONArray("fields");
                TableSchema schema = new CreatorFormFields(fieldsJSON, appLinkName, formLinkName);
                schema.setService(Service.creator);
                fileWrapper.setTableSchema(schema);
            } else if (fieldsResponse.has("code")) {
                // try-with-resources closes the writer, which commits the response. execute relies
                // on that to stop the import after this error.
                try (PrintWriter writer = response.getWriter()) {
                    String message = fieldsResponse.getString("message");
                    writer.print(new JSONObject().put("error", message));
                    writer.flush();
                }
            }
        }
    }

    public String execute() throws Exception {

        // The multipart attribute holds the uploaded items. Only the first one is used.
        FileWrapper fileWrapper = getUploadedFile((ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST"));

        String extension = fileWrapper.getFileExtension();

        String importDetails = request.getParameter("importDetails");
        if (importDetails != null) {
            handleAddDataRequest(request, fileWrapper, importDetails, response);
            // This is true only when handleAddDataRequest wrote an error, so a second body is
            // never written after it.
            if (response.isCommitted()) {
                return null;
            }
        }
        String csvOptions = request.getParameter("csvOptions");
        if (csvOptions != null && !csvOptions.isEmpty()) {
            fileWrapper.setCsvOptions(new JSONObject(csvOptions));
        }
        String isEnvironmentEnabled = request.getParameter("isEnvironmentEnabled");
        if (isEnvironmentEnabled != null) {
            fileWrapper.setEnviromentEnabled(Boolean.valueOf(isEnvironmentEnabled));
        }

        // The locale comes from the "locale" request parameter here, not from the request's own
        // locale.
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getParameter("locale"));

        // Matching ignores case, so "MDB" routes as an Access database. Any extension not listed,
        // such as csv or xlsx, goes to the spreadsheet importer.
        if ("accdb".equalsIgnoreCase(extension) || "mdb".equalsIgnoreCase(extension) || "mde".equalsIgnoreCase(extension)) {
            ImportRouter.route(response, ImportType.ACCESS_DATABASE, fileWrapper, locale);
        } else if ("json".equalsIgnoreCase(extension)) {
            ImportRouter.route(response, ImportType.JSON, fileWrapper, locale);
        } else if ("ics".equalsIgnoreCase(extension)) {
            ImportRouter.route(response, ImportType.ICALENDAR, fileWrapper, locale);
        } else if ("vcf".equalsIgnoreCase(extension)) {
            ImportRouter.route(response, ImportType.VCARD, fileWrapper, locale);
        } else {
            ImportRouter.route(response, ImportType.SPREADSHEET, fileWrapper, locale);
        }
        return null;
    }

    public static FileWrapper getUploadedFile(ArrayList<UploadedFileItem> uploadedFilesList) {
        // A null or empty list returns null.
        if (uploadedFilesList != null && uploadedFilesList.size() > 0) {
            UploadedFileItem uploadedFileItem = uploadedFilesList.get(0);
            String fileName = uploadedFileItem.getFileName();
            String fileExtension = "";
            // The name and extension from the part's header fields replace the item's own name
            // when present. A missing header extension leaves "" for the fallback below.
            if (uploadedFileItem.getHeaderFields() != null) {
                HashMap hm = FileUtil.getFileDetails(new HashMap(uploadedFileItem.getHeaderFields()));
                String resFileName = (String) hm.get("FILE_NAME");
                String resFileExt = (String) hm.get("FILE_EXTENSION");
                fileName = resFileName != null ? resFileName : fileName;
                fileExtension = resFileExt != null ? resFileExt : "";
                // Only one leading dot is stripped, so ".csv" becomes "csv".
                if (fileExtension.indexOf(".") == 0) {
                    fileExtension = fileExtension.substring(1);
                }
            }
            try {
                // Only the part after the last slash is kept and URL-decoded, so
                // "docs/my%20data.xlsx" becomes "my data.xlsx". If decoding throws, the undecoded
                // segment stays.
                if (fileName != null && fileName.contains("/")) {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                }
            } catch (Exception ex) {
            }
            // This takes the text after the last dot, so "report.xlsx" gives "xlsx". With no dot,
            // lastIndexOf returns -1, and the whole name becomes the extension.
            if (fileExtension == null || fileExtension.trim().length() == 0) {
                fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
            }
            File file = uploadedFileItem.getUploadedFile();
            FileWrapper fileWrapper = new FileWrapper(file);
            fileWrapper.setFileName(fileName);
            fileWrapper.setFileExtension(fileExtension);
            fileWrapper.setSize(uploadedFileItem.getFileSize());
            fileWrapper.setSource(FileWrapper.FILE_SOURCE.LOCAL_FILE);
            return fileWrapper;
        }
        return null;
    }
}
