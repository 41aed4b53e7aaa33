/*
 * Sends HTTP requests to the remote app service: it creates and deletes apps, imports and updates
 * records, reads form, report and lookup metadata, resolves portal URLs and user details, fetches
 * AI sample data, and creates a redirect file on Google Drive. Most request methods follow one
 * path: getCreatorUrl picks the base URL, placeholders and the subdomain are filled in, the value
 * from IAMApiWrapper.getTicket is attached, then SheetAppHTTPClientUtils.send runs the request and
 * getAPIResponse pulls out its "response" string. For portal users, getCreatorUrl also stores the
 * resolved portal URL on the shared CreatorAPIParameters. Later getCustomerPortalUrl checks read
 * that value, so getCreatorUrl must run before them.
 */
package com.zoho.sheet2app.external.creator;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.sheet2app.external.common.SheetAppHTTPClientException;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClientUtils;
import com.zoho.sheet2app.importer.util.ServiceBasedImportUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.SafeObjectInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Callers reach the class through getInstance; the constructor is private. The class keeps no
 * per-request state, and every request method builds its own client from its arguments.
 */
public class CreatorRestfulAPI implements CreatorAPIInterface {

    private final static Logger LOGGER = Logger.getLogger(CreatorRestfulAPI.class.getName());
    /**
     * Equals the page size that getLookupParentRecIds falls back to when it is given a limit of
     * zero or less.
     */
    public static final int LKP_LIMIT = 10000;
    /**
     * Prefix for the Authorization header value; the ticket is appended to it when
     * parameters.isOauth() is true, and otherwise the ticket goes out as a query parameter.
     */
    private static final String AUTHORIZATION_HEADER="Zoho-oauthtoken ";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CreatorRestfulAPI instance = null;

    private CreatorRestfulAPI() {
    }

    public static CreatorRestfulAPI getInstance() {
        if (instance == null) {
            instance = new CreatorRestfulAPI();
        }
        return instance;
    }

    /**
     * Posts sharedBy, the ticket and appLinkName as form parameters to the base URL from
     * getCreatorUrl, with no subdomain change, and returns the raw response string.
     */
    @Override
    public String deleteApp(String appLinkName, CreatorAPIParameters parameters) throws Exception {
        //creator API call for deletion of app
        String url = getCreatorUrl(parameters) + SheetAppConstants.CREATOR_DELETE_API_URL;
        Map<String, String> params = new HashMap<>();
        params.put("sharedBy", parameters.getSharedBy());
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        params.put("appLinkName", appLinkName);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(null));
        JSONObject responseJSON = SheetAppHTTPClientUtils.send(client).getResponse();
        return getAPIResponse(responseJSON);
    }

    /**
     * to create a app in creator
     */
    @Override
    public String createApp(String delugeScript, CreatorAPIParameters parameters) throws Exception {
        //creator API call for Creation of app
        String url = getCreatorUrl(parameters) + SheetAppConstants.CREATE_APP_API_URL;
        // Sets the subdomain before the {ownername} placeholder is filled. When getSharedBy is
        // null the placeholder stays in the URL as it is.
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        Map<String, String> params = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        if (parameters.getSharedBy() != null) {
            url = url.replace("{ownername}", parameters.getSharedBy());
        }
        // The script passed in goes out as the request body, so the creation source travels as a
        // parameter.
        params.put("app_creation_source", Integer.toString(parameters.getAppCreationSource()));
        Map<String, String> headers = new HashMap<>();
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        // With OAuth the ticket travels only in the Authorization header; otherwise it is sent
        // only as the ticket parameter.
        if(parameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(headers), delugeScript);
        // The script is sent as text/plain with request-body encoding turned off and an explicit
        // Content-Type header.
        client.setContentType("text/plain");
        client.setRequestBodyEncoding(false);
        client.setContentTypeHeader(true);
        JSONObject responseJSON = SheetAppHTTPClientUtils.send(client).getResponse();
        return getAPIResponse(responseJSON);
    }

    /**
     * Returns true only when CREATOR_URL contains the first literal and dc equals the second
     * exactly; String.equals is case-sensitive, so any other casing of dc gives false.
     */
    private static boolean isProxyRequired(String dc) {
        return (SheetAppConstants.CREATOR_URL.contains("localzoho") && "ZOHO".equals(dc));
    }

    /**
     * importRecords - It uses SheetAppHTTPClient to send records and the ready response
     */
    @Override
    public JSONObject importRecords(String csvRecords, String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
        // getCreatorUrl runs first because it may store the portal URL that the next test reads.
        // When a portal URL is set, the portal domain is kept and the subdomain is left unchanged.
        String url = getCreatorUrl(parameters) + SheetAppConstants.CREATOR_CSVIMPORTDATA_URL;
        if (parameters.getCreatorDomain() != null && parameters.getCustomerPortalUrl() == null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        // getSharedBy, appLinkName and formLinkName must be non-null, since String.replace throws
        // NullPointerException on a null replacement.
        url = url.replace("<scopeName>", parameters.getSharedBy()).replace("<appLinkName>", appLinkName).replace("<formLinkName>", formLinkName);
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        if(parameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        if (parameters.isAIGenerated()) {
            params.put("isAIData", "true");
        }
        // Duplicate validation, error logging and failure rows are always requested. success_data
        // follows parameters.isSuccessData(), so callers can skip echoing the rows that were
        // saved.
        params.put("isPasteData", "true");
        params.put("errorLog", "true");
        params.put("validateDuplicateValues", "true");
        params.put("success_data", String.valueOf(parameters.isSuccessData()));
        params.put("failure_data", "true");
        boolean skipOnSubmitScript = parameters.isSkipOnSubmitScript();
        params.put("SKIP_ONSUBMIT", String.valueOf(skipOnSubmitScript));
        boolean skipOnCommitScript = parameters.isSkipOnCommitScript();
        params.put("SKIP_ONCOMMIT", String.valueOf(skipOnCommitScript));
        if (parameters.isSetOnEmpty()) {
            params.put("onImportError", "setEmpty");
        }
        // The date order defaults to DMY. For example, a null date order sends
        // FILE_DATEFORMAT=DMY, so a cell such as 03/04/2024 is read as day 3, month 4.
        if (parameters.getDateOrder() != null) {
            params.put("FILE_DATEFORMAT", parameters.getDateOrder());
        } else {
            params.put("FILE_DATEFORMAT", "DMY");
        }
        // The CSV text is the request body. The retry handler allows up to three executions, so a
        // call that fails for good has been tried three times.
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(headers), csvRecords);
        client.setRetryHandler(true);
        client.setExecutionCount(3);
        JSONObject response = SheetAppHTTPClientUtils.send(client).getResponse();
        String responseString = getAPIResponse(response);
        // The response string and form name go to CreatorAPIUtils.importRecordsResponseHandler,
        // which builds the JSONObject returned to the caller.
        return CreatorAPIUtils.importRecordsResponseHandler(responseString, formLinkName, parameters);
    }

    /**
     * Throws JSONException when the response JSON has no "response" key; most callers let it
     * propagate.
     */
    public static String getAPIResponse(JSONObject response) {
        return response.getString("response");
    }

    /**
     * Returns the raw field-metadata string for a form. A request with a portal id puts the ticket
     * in an Authorization header, and any other request sends it as a parameter. Each request also
     * carries a signature from SecurityUtil.sign().
     */
    private static String getFormFields(String applinkname, String formname, CreatorAPIParameters parameters) throws Exception {
        String ticket = IAMApiWrapper.getTicket();
        String url = getCreatorUrl(parameters) + SheetAppConstants.FORM_FIELDS_URL;
        //subdomain change is not required for custom portal url
        url = url.replace("{sharedBy}", parameters.getSharedBy()).replace("{appLinkName}", applinkname).replace("{formLinkName}", formname);
        if (parameters.getCreatorDomain() != null && parameters.getCustomerPortalUrl() == null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        if (parameters.getPortalId() != null) {
            headers.put("Authorization", "Zoho-ticket " + ticket);
        } else {
            params.put("ticket", ticket);
        }
        params.put("iscsignature", SecurityUtil.sign());
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        JSONObject response = SheetAppHTTPClientUtils.send(client).getResponse();

        return getAPIResponse(response);
    }

    /**
     * Works like getFormFields but on REPORT_FIELDS_URL; the report link name fills that URL's
     * {formLinkName} placeholder.
     */
    private static String getReportFields(String applinkname, String reportLinkName, CreatorAPIParameters parameters) throws Exception {
        String ticket = IAMApiWrapper.getTicket();
        String url = getCreatorUrl(parameters) + SheetAppConstants.REPORT_FIELDS_URL;
        //subdomain change is not required for custom portal url
        url = url.replace("{sharedBy}", parameters.getSharedBy()).replace("{appLinkName}", applinkname).replace("{formLinkName}", reportLinkName);
        if (parameters.getCreatorDomain() != null && parameters.getCustomerPortalUrl() == null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        if (parameters.getPortalId() != null) {
            headers.put("Authorization", "Zoho-ticket " + ticket);
        } else {
            params.put("ticket", ticket);
        }
        params.put("iscsignature", SecurityUtil.sign());
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        JSONObject response = SheetAppHTTPClientUtils.send(client).getResponse();

        return getAPIResponse(response);
    }

    /**
     * Accepts two response shapes: a "response" object holding "fields", or "fields" at the top
     * level. Any other shape, or any exception (which is logged), gives null, so callers cannot
     * tell an error from an empty result.
     */
    @Override
    public JSONArray getFormFieldTypes(String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
        JSONObject respJSON;
        try {
            String fieldsJSON = getFormFields(appLinkName, formLinkName, parameters);
            if (fieldsJSON == null) {
                return null;
            }
            respJSON = new JSONObject(fieldsJSON);
            if (respJSON.has("response")) {
                JSONObject response = respJSON.getJSONObject("response");
                return response.getJSONArray("fields");
            } else if (respJSON.has("fields")) {
                return respJSON.getJSONArray("fields");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching form field types.");
        }
        return null;
    }

    /**
     * Returns the "response" object, or the whole JSON when it carries a "code" key, and null for
     * any other shape. An HTTP client failure is not thrown; it is turned into an error JSON by
     * CreatorRestfulAPIResponseHandler.handleErrorResponse, using the caller's locale. Other
     * exceptions are logged and rethrown.
     */
    @Override
    public JSONObject getFormFieldTypesForAD(String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
        JSONObject respJSON;
        try {
            String fieldsJSON = getFormFields(appLinkName, formLinkName, parameters);
            if (fieldsJSON == null) {
                return null;
            }
            respJSON = new JSONObject(fieldsJSON);
            if (respJSON.has("response")) {
                return respJSON.getJSONObject("response");
            } else if (respJSON.has("code")) {
                return respJSON;
            }
        } catch (SheetAppHTTPClientException e) {
            JSONObject response = CreatorRestfulAPIResponseHandler.handleErrorResponse(e.getResponse(), parameters.getLocale());
            return response;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching fields:: {0}", e);
            throw e;
        }
        return null;
    }
    
	/**
	 * Same shape handling as getFormFieldTypesForAD, but for report fields. There is no special
	 * branch for SheetAppHTTPClientException, so those failures reach the caller as exceptions
	 * rather than error JSON. The formLinkName argument is not passed to the request.
	 */
	@Override
	public JSONObject getReportFieldTypesForAD(String appLinkName, String formLinkName, String reportLinkName, CreatorAPIParameters parameters) throws Exception {
        JSONObject respJSON;
        try {
            String fieldsJSON = getReportFields(appLinkName, reportLinkName, parameters);
            if (fieldsJSON == null) {
                return null;
            }
            respJSON = new JSONObject(fieldsJSON);
            if (respJSON.has("response")) {
                return respJSON.getJSONObject("response");
            } else if (respJSON.has("code")) {
                return respJSON;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching fields:: {0}", e);
            throw e;
        }
        return null;
	}

    /**
     * Always sends the ticket as a query parameter with a signature, whatever the OAuth or portal
     * settings, and sends no environment header. Any failure is logged and gives null, which the
     * callers below treat as an app with no components.
     */
    private static String getAllApplicationComponents(String appLinkName, CreatorAPIParameters parameters) {
        String ticket = IAMApiWrapper.getTicket();
        String url = getCreatorUrl(parameters) + SheetAppConstants.GET_COMPONENTS_API_URL;
        url = url.replace("{sharedBy}", parameters.getSharedBy());
        url = url.replace("{appLinkName}", appLinkName);
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            params.put("ticket", ticket);
            params.put("iscsignature", SecurityUtil.sign());
            SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
            JSONObject response = SheetAppHTTPClientUtils.send(client).getResponse();
            return getAPIResponse(response);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching application components.");
        }
        return null;
    }

    /**
     * formNames and viewNames are caller-owned output lists. Entries are appended and nothing is
     * cleared. If a component lacks one of the keys partway through, the exception is logged and
     * the entries already added remain.
     */
    @Override
    public void getApplicationComponents(String appLinkName, CreatorAPIParameters parameters, ArrayList<String> formNames, ArrayList<String> viewNames) throws Exception {
        JSONObject respJSON;
        try {
            String responseStr = getAllApplicationComponents(appLinkName, parameters);
            if (responseStr != null) {
                respJSON = new JSONObject(responseStr);
                // Components are read only when result equals success; any other result leaves
                // both lists unchanged.
                if (respJSON.has("result") && respJSON.getString("result").equals("success")) {
                    JSONArray components = respJSON.getJSONArray("response");
                    JSONObject component;
                    int type;
                    String linkName;
                    for (int i = 0; i < components.length(); i++) {
                        component = components.getJSONObject(i);
                        type = component.getInt("componenttype");
                        linkName = component.getString("componentlinkname");
                        // component type 1 is a form, 2 is a view
                        if (type == 1) {
                            formNames.add(linkName);
                        } else if (type == 2) {
                            viewNames.add(linkName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching form names and view names.");
        }
    }

    /**
     * Returns an array of objects with formDisplayName and formLinkName, one per component of type
     * 1. For example, a form "orders" displayed as "Orders" becomes
     * {"formDisplayName":"Orders","formLinkName":"orders"}. On failure the array is returned empty
     * or partly filled, never null.
     */
    @Override
    public JSONArray getFormsList(String appLinkName, CreatorAPIParameters parameters) throws Exception {
        JSONArray forms = new JSONArray();
        JSONObject respJSON;
        try {
            String responseStr = getAllApplicationComponents(appLinkName, parameters);
            if (responseStr != null) {
                respJSON = new JSONObject(responseStr);
                if (respJSON.has("result") && respJSON.getString("result").equals("success")) {
                    JSONArray components = respJSON.getJSONArray("response");
                    JSONObject component;
                    int type;
                    String displayName;
                    String linkName;
                    for (int i = 0; i < components.length(); i++) {
                        component = components.getJSONObject(i);
                        type = component.getInt("componenttype");
                        if (type == 1) {
                            JSONObject form = new JSONObject();
                            linkName = component.getString("componentlinkname");
                            displayName = component.getString("componentdisplayname");
                            form.put("formDisplayName", displayName);
                            form.put("formLinkName", linkName);
                            forms.put(form);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching form names list.");
        }
        return forms;
    }

    /**
     * The URL is built by plain concatenation with sharedBy and appLinkName rather than from a
     * constants template. The body is {"createform":true,"componentsdefinition":components}, and
     * the ticket and the creatorapi scope go as query parameters.
     */
    @Override
    public String addFormAndView(JSONArray components, String appLinkName, CreatorAPIParameters parameters) throws Exception {
        //creator API call for Creation of form and views
        String url = getCreatorUrl(parameters) + "/api/v2/temp/" + parameters.getSharedBy() + "/" + appLinkName + "/importscript";
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        params.put("scope", "creatorapi");
        JSONObject requestBody = new JSONObject();
        requestBody.put("createform", true).put("componentsdefinition", components);
        LOGGER.log(Level.INFO, "Adding forms and views>> {0}", url);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(headers), requestBody.toString());
        JSONObject responseJSON = SheetAppHTTPClientUtils.send(client).getResponse();
        return getAPIResponse(responseJSON);
    }


    /**
     * Posts to the gadget endpoint rather than to getCreatorUrl. A null fileName returns null
     * without a request.
     */
    @Override
    public String createRedirectFileInGdrive(String  fileName, String parentId) throws Exception
    {
        if(fileName == null) {
            return null;
        }
        String url = SheetAppConstants.GADGET_URL + SheetAppConstants.GDRIVE_INTEGRATION_URL;
        String xtnsn = SheetAppConstants.GDRIVE_INTEGRATION_XTNSN;
        // The name gets the configured extension, so fileName "Sales" becomes "Sales." followed by
        // GDRIVE_INTEGRATION_XTNSN.
        String gfilename = fileName + "." + xtnsn;
        String ticket = IAMApiWrapper.getTicket();
        String serviceName = SheetAppConstants.GDRIVE_FILECREATION_SERVICE_NAME;
        Map<String, String> headers =  new HashMap<>();
        Map<String, String> params = new HashMap<>(); 
        params.put("mode", "writeDoc");
        params.put("fname", gfilename);
        params.put("ticket", ticket);
        params.put("zservice", serviceName);
        params.put("parentId", parentId);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        JSONObject response = SheetAppHTTPClientUtils.send(client).getResponse();
        String resp = getAPIResponse(response);
        String gdocId = null;
        // A response that is not JSON, or that has no gdocId string, is logged and null is
        // returned. Errors from the request itself or from getAPIResponse still propagate.
        try {
            JSONObject gdobj = new JSONObject(resp);
            gdocId = gdobj.getString("gdocId");
        }catch(JSONException e){
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while parsing response from googledrive filewrite", e);
        }
        return gdocId;
    }

    /**
     * Always uses CREATOR_URL and never calls getCreatorUrl or changes the subdomain, so portal,
     * dev and one-URL routing do not apply here.
     */
    @Override
    public void mapDocIdToCreatorApp(String sharedBy, String applinkname, String gdocid) throws Exception
    {
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.UPDATE_INFO_API_URL;
        url = url.replace("{sharedBy}", sharedBy).replace("{appLinkName}", applinkname);
        Map<String, String> params = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket",ticket);
        JSONObject data = new JSONObject();
        // PATCH body: {"data":{"gdoc_id":gdocid}}, sent with a Content-Type header and
        // content-type encoding.
        data.put("data", new JSONObject().put("gdoc_id", gdocid));
        Map<String, String> headers =  new HashMap<>();
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.PATCH, params, CreatorAPIUtils.addMandatoryHeaders(headers),data.toString());
        client.setContentTypeHeader(true);
        client.setUseContentTypeEncoding(true);
        JSONObject responseJSON = SheetAppHTTPClientUtils.send(client).getResponse();
        String resp = getAPIResponse(responseJSON);
        // Failures are only logged and nothing is thrown. A response with no status key counts as
        // success.
        try {
            JSONObject response = new JSONObject(resp);
            if(response.has("status")) {
                if(!"success".equals(response.getString("status"))) {
                    LOGGER.log(Level.SEVERE, "SHEET2APP: Failed to map docId to applinknname..");
                }
            }
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while mapping docid to creator app" + e.getMessage(), e);
        }
    }

    /**
     * Posts databaseJSON as an application/json body and returns the "result" array of generated
     * link names.
     */
    @Override
    public JSONArray getGeneratedLinkName(JSONObject databaseJSON, CreatorAPIParameters extraParameters) throws Exception {
        String url = getCreatorUrl(extraParameters) + SheetAppConstants.GENERATE_LINK_NAMES_URL;
        String ticket = IAMApiWrapper.getTicket();
        if (extraParameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, extraParameters.getCreatorDomain());
        }
        LOGGER.log(Level.INFO, "GenerateLinkNames API URL : {0}", url);
        Map<String, String> params = new HashMap<>();
        params.put("ticket", IAMApiWrapper.getTicket());
        Map<String, String> headers = new HashMap<>();
        if(extraParameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(headers), databaseJSON.toString());
        client.setContentType("application/json");
        client.setContentTypeHeader(true);

        JSONObject response = new JSONObject(SheetAppHTTPClientUtils.send(client).getResponse().getString("response"));
        // Any code other than 3000 is thrown as an Exception carrying the response's description.
        // A result that is not a JSON array fails the cast with ClassCastException.
        if (response.getInt("code") != 3000) {
            throw new Exception(response.getString("description"));
        }
        JSONArray result = (JSONArray) response.get("result");
        return result;
    }

    /**
     * Only the CSV-string overload of importRecords sends requests; this array form throws for
     * every call.
     */
    @Override
    public JSONObject importRecords(String[][] data, String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Needs no ticket: it sends a signature, no extra headers and a connection timeout of 1000 to
     * CREATOR_URL, and returns the raw response string.
     */
    @Override
    public String getReservedWords() throws Exception {
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.RESERVED_WORDS_API_URL;
        Map<String, String> params = new HashMap<>();
        params.put("iscsignature", SecurityUtil.sign());
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, null);
        client.setConnectionTimeout(1000);
        JSONObject responseJSON = SheetAppHTTPClientUtils.send(client).getResponse();
        return getAPIResponse(responseJSON);
    }

    /**
     * Offset paging. For example, from=20000 and limit=0 sends from=20000 and limit=10000. Unlike
     * most methods here, it returns the full response JSONObject rather than the extracted
     * "response" string.
     */
    @Override
    public JSONObject getLookupParentRecIds(String appLinkName, String formLinkName, String fieldLinkName, long from, long limit, CreatorAPIParameters parameters) throws Exception {
        String url = getCreatorUrl(parameters) + SheetAppConstants.LOOKUP_INFO_URL;
        url = url.replace("{sharedBy}", parameters.getSharedBy())
                .replace("{appLinkName}", appLinkName)
                .replace("{formLinkName}", formLinkName)
                .replace("{fieldLinkName}", fieldLinkName);
        if (parameters.getCreatorDomain() != null && parameters.getCustomerPortalUrl() == null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        // Each branch calls IAMApiWrapper.getTicket separately, so only one call happens per
        // request.
        if (parameters.getPortalId() != null) {
            headers.put("Authorization", "Zoho-ticket " + IAMApiWrapper.getTicket());
        } else {
            params.put("ticket", IAMApiWrapper.getTicket());
        }
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        params.put("formAccessType", "1");
        params.put("from", String.valueOf(from));
        params.put("limit", String.valueOf(limit > 0 ? limit : 10000));
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        return SheetAppHTTPClientUtils.send(client).getResponse();
    }

    /**
     * Cursor paging in place of from and limit. The record_cursor response header is requested
     * through setFetchHeaders so it can be read from the result. This variant always sends the
     * ticket as a query parameter and changes the subdomain even when a portal URL is set.
     */
    @Override
    public JSONObject getLookupParentRecIdsV2(String appLinkName, String formLinkName, String fieldLinkName, String recordCursor, CreatorAPIParameters parameters) throws Exception {
        String url = getCreatorUrl(parameters) + SheetAppConstants.LOOKUP_INFO_URL;
        url = url.replace("{sharedBy}", parameters.getSharedBy())
                .replace("{appLinkName}", appLinkName)
                .replace("{formLinkName}", formLinkName)
                .replace("{fieldLinkName}", fieldLinkName);
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        Set<String> requiredHeaders = new HashSet<>();
        requiredHeaders.add("record_cursor");
        params.put("ticket", IAMApiWrapper.getTicket());
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        params.put("formAccessType", "1");
        params.put("is_cursor_fetch", "true");
        params.put("record_cursor", recordCursor);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        client.setFetchHeaders(requiredHeaders);
        return SheetAppHTTPClientUtils.send(client).getResponse();
    }


    /**
     * Sends the CSV records with PUT to the report's update endpoint, retrying up to three
     * executions like importRecords, and passes the reply through the same response handler.
     */
    @Override
    public JSONObject updateRecords(String csvRecords, String appLinkName, String formLinkName, String reportName, JSONObject importConfig, CreatorAPIParameters parameters) throws Exception {
        String url = getCreatorUrl(parameters) + SheetAppConstants.CREATOR_UPDATE_URL;
        url = url.replace("{sharedBy}", parameters.getSharedBy()).replace("{appLinkName}", appLinkName).replace("{reportName}", reportName);
        if (parameters.getCreatorDomain() != null && parameters.getCustomerPortalUrl() == null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        if (parameters.getPortalId() != null) {
            headers.put("Authorization", "Zoho-ticket " + ticket);
        } else {
            params.put("ticket", ticket);
        }
        if (parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
            // demo_user_name is sent only together with an environment; a demo user with no
            // environment sends no header.
            if (parameters.getDemoUserName() != null) {
                headers.put("demo_user_name", parameters.getDemoUserName());
            }
        }
        if(parameters.getBatchImportId() != null) {
            params.put("batch_import_id",parameters.getBatchImportId());
        }
        // importConfig must hold referenceCol and appendNoMatch, or JSONObject throws. is_update
        // is the inverse of appendNoMatch: appendNoMatch=true sends is_update=false, and false
        // sends true.
        if(importConfig != null) {
            params.put("criteria_column", importConfig.getString("referenceCol"));
            params.put("is_update", importConfig.getBoolean("appendNoMatch") ? "false" : "true");
        }
        // is_last_batch is added only for the final chunk; earlier chunks omit it entirely rather
        // than sending false.
        if(parameters.isLastChunk()) {
            params.put("is_last_batch", "true");
        }
        params.put("paste_data", "true");
        params.put("need_data", "true");
        String importErrorMode = parameters.getImportErrorMode();
        if (importErrorMode != null) {
            params.put("on_import_error", importErrorMode);
        }
        if (parameters.isExecuteWorkflow()) {
            params.put("execute_workflow", "true");
        }
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.PUT, params, CreatorAPIUtils.addMandatoryHeaders(headers), csvRecords);
        client.setRetryHandler(true);
        client.setExecutionCount(3);
        JSONObject responseJSON = SheetAppHTTPClientUtils.send(client).getResponse();
        String response = getAPIResponse(responseJSON);
        return CreatorAPIUtils.importRecordsResponseHandler(response, formLinkName, parameters);
    }

    /**
     * Checked in this order: dev URL when setup is 0 and DEV_MODE is on, then the customer portal
     * URL when a portal id is present, then CREATOR_ONE_URL, then CREATOR_URL. The dev branch
     * returns before the portal branch, so in that case no portal URL is stored.
     */
    public static String getCreatorUrl(CreatorAPIParameters parameters) {
        if (parameters.getSetup() == 0) {
            if (SheetAppConstants.DEV_MODE) {
                return SheetAppConstants.CREATOR_ZCODE_URL;
            }
        }
        if (parameters.getPortalId() != null) {
            // The resolved portal domain is written back to parameters, so this call has a side
            // effect. Callers read it afterwards through getCustomerPortalUrl to skip the
            // subdomain change.
            String portalDomain = ServiceBasedImportUtil.getCustomerPortalUrl(parameters.getPortalId(), parameters.getCreatorDomain(), parameters.isForceReadPortalUrl());
            parameters.setCustomerPortalUrl(portalDomain);
            return portalDomain;
        } else if(parameters.isCreatorOne()){
            return SheetAppConstants.CREATOR_ONE_URL;
        }
        return SheetAppConstants.CREATOR_URL;
    }

    /**
     * A null portalId returns null without a request. When callback is non-null it is used as the
     * subdomain of CREATOR_URL.
     */
    @Override
    public String getPortalUrl(String portalId, String callback) throws Exception {
        if (portalId != null) {
            String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.CREATOR_PORTAL_DOMAIN_API_URL;
            if (callback != null) {
                url = CreatorAPIUtils.changeSubDomain(url, callback);
            }
            Map<String, String> params = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            params.put("portal_id", portalId);
            headers.put("zuid", IAMApiWrapper.getZuid());
            SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
            client.setSkipEncoding(true);
            LOGGER.log(Level.INFO, "Getting Customer Portal URL");
            // Reads the nested path response → result → portal_url. A missing level throws
            // JSONException to the caller.
            return new JSONObject(SheetAppHTTPClientUtils.send(client).getResponse().getString("response")).getJSONObject("result").getString("portal_url");
        }
        return null;
    }

    /**
     * Looks up one user of the app by email and returns the whole response JSONObject.
     */
    @Override
    public JSONObject getUserDetails(String appLinkName, CreatorAPIParameters parameters, String email) throws Exception {
        String url = getCreatorUrl(parameters) + SheetAppConstants.GET_USER_API_URL;
        url = url.replace("{sharedBy}", parameters.getSharedBy()).replace("{appLinkName}", appLinkName);
        if (parameters.getCreatorDomain() != null && parameters.getCustomerPortalUrl() == null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        // getCreatorUrl has just passed the fetched portal URL to setCustomerPortalUrl for any
        // portal id. This header branch therefore depends on that value being null afterwards;
        // otherwise the ticket goes as a parameter.
        if (parameters.getPortalId() != null && parameters.getCustomerPortalUrl() == null) {
            headers.put("Authorization", "Zoho-ticket " + ticket);
        } else {
            params.put("ticket", ticket);
        }
        params.put("email", email);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        client.setSkipEncoding(true);
        return SheetAppHTTPClientUtils.send(client).getResponse();
    }

    /*
     * Method to get componentIds of the given reports
     * 
     * @param reportLinkNames - unique linknames of the reports/views
     * @return API response as string
     */
    @Override
    public String getComponentId(String appLinkName, CreatorAPIParameters parameters, ArrayList<String> reportLinkNames) throws Exception {
        // Unlike the other methods, the subdomain is changed before the placeholders are filled.
        String url = getCreatorUrl(parameters) + SheetAppConstants.GET_COMPONENT_API_URL;
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        url = url.replace("{sharedBy}", parameters.getSharedBy()).replace("{appLinkName}", appLinkName);
        LOGGER.log(Level.INFO, "Debug>>Component ID: {0}", url);
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        if(parameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        params.put("id_required", String.valueOf(true));
        // Link names are joined with commas: ["sales","leads"] becomes "sales,leads", and an empty
        // list sends an empty string.
        params.put("components", String.join(",", reportLinkNames));

        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        client.setSkipEncoding(true);
        return getAPIResponse(SheetAppHTTPClientUtils.send(client).getResponse());
    }

    /**
     * Returns the open response stream, and the caller must close it. The file key is the file id
     * plus a fixed suffix. The OpenAI API path sends it as a file_name parameter, and the other
     * path puts it in the URL's {file_key} placeholder.
     */
    private static InputStream getSampleDataOpenAI(CreatorAPIParameters parameters) throws Exception {
        String ticket = IAMApiWrapper.getTicket();
        String fileName = parameters.getFileId() + "-datazc_ai_dottxt";
        String url = getCreatorUrl(parameters);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        if (parameters.isOpenAIAPI()) {
            url = url + SheetAppConstants.OPENAI_APP_URL;
            url = url.replace("{scopeId}", parameters.getScopeId());
            params.put("file_name", fileName);
        } else {
            url = url + SheetAppConstants.OPENAI_ADMINAPI_APP_URL;
            url = url.replace("{scopeId}", parameters.getScopeId()).replace("{file_key}", fileName);
        }
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        if(parameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        params.put("iscsignature", SecurityUtil.sign());
        LOGGER.log(Level.INFO, "Creator dev setup URL {0}", url);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        client.setFetchInputstream(true);
        InputStream response = SheetAppHTTPClientUtils.send(client).getInputStream();
        return response;
    }

    /**
     * The parser is chosen by the same isOpenAIAPI flag that chose the endpoint: that endpoint
     * returns JSON, and the other returns a serialized Java map. Any exception is logged and gives
     * null, and the stream is closed in finally.
     */
    @Override
    public JSONObject getOpenAISampleData(CreatorAPIParameters parameters) throws Exception {
        InputStream is = null;
        JSONObject respJSON = null;
        try {
            is = getSampleDataOpenAI(parameters);
            if (parameters.isOpenAIAPI()) {
                respJSON = parseOpenAIAPISampleData(is);
            } else {
                respJSON = parseOpenAISampleData(is);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Sample Data", e);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return respJSON;
    }

    /**
     * Fetches the app metadata file through the same two endpoint variants as the sample data,
     * using a different suffix.
     */
    @Override
    public JSONObject getOpenAIAppMeta(CreatorAPIParameters parameters) throws Exception {
        String ticket = IAMApiWrapper.getTicket();
        String fileName = parameters.getFileId() + "-metazc_ai_dotjson";
        String url = getCreatorUrl(parameters);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        if (parameters.isOpenAIAPI()) {
            url = url + SheetAppConstants.OPENAI_APP_URL;
            url = url.replace("{scopeId}", parameters.getScopeId());
            params.put("file_name", fileName);
        } else {
            url = url + SheetAppConstants.OPENAI_ADMINAPI_APP_URL;
            url = url.replace("{scopeId}", parameters.getScopeId()).replace("{file_key}", fileName);
        }
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        if(parameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        params.put("iscsignature", SecurityUtil.sign());
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        client.setFetchInputstream(true);
        InputStream fileInputStream = SheetAppHTTPClientUtils.send(client).getInputStream();

        // The stream is parsed as one JSON object. A parse failure is logged and returns null, and
        // the stream is closed in either case.
        try {
            JSONObject jsonObject = new JSONObject(new JSONTokener(fileInputStream));
            return jsonObject;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in InputStream", e);
        } finally {
            fileInputStream.close();
        }
        return null;
    }

    /**
     * Joins the lines with the platform line separator and trims the result. For example, the
     * input "a\nb\n" becomes "a", separator, "b". The reader uses the platform default charset,
     * and try-with-resources also closes the given stream.
     */
    public static String parseDataSource(InputStream fileInputStream) throws Exception {
        StringBuilder datasource = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                datasource.append(line).append(System.lineSeparator());  // Append the JSON line by line
            }
        }
        return datasource.toString().trim();
    }

    /**
     * Fetches the integration file and returns its whole text. Errors from the request or the read
     * propagate.
     */
    @Override
    public String getSampleDataSource(CreatorAPIParameters parameters) throws Exception {
        InputStream fileInputStream = getDataSource(parameters);
        return parseDataSource(fileInputStream);
    }


    /**
     * Here the suffix follows the file id directly, with no hyphen. Like getSampleDataOpenAI, it
     * returns an open stream that the caller must close.
     */
    public static InputStream getDataSource(CreatorAPIParameters parameters) throws Exception {
        String ticket = IAMApiWrapper.getTicket();
        String fileName = parameters.getFileId() + "zc_ai_dotinteg";
        String url = getCreatorUrl(parameters);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        if (parameters.isOpenAIAPI()) {
            url = url + SheetAppConstants.OPENAI_APP_URL;
            url = url.replace("{scopeId}", parameters.getScopeId());
            params.put("file_name", fileName);
        } else {
            url = url + SheetAppConstants.OPENAI_ADMINAPI_APP_URL;
            url = url.replace("{scopeId}", parameters.getScopeId()).replace("{file_key}", fileName);
        }
        if (parameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
        }
        LOGGER.log(Level.INFO, "Creator dev setup URL {0}", url);
        if(parameters.isOauth()){
            headers.put("Authorization",AUTHORIZATION_HEADER + ticket);
        }else{
            params.put("ticket", ticket);
        }
        if(parameters.getEnvironment() != null) {
            headers.put("environment", parameters.getEnvironment());
        }
        params.put("iscsignature", SecurityUtil.sign());
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        client.setFetchInputstream(true);
        InputStream fileInputStream = SheetAppHTTPClientUtils.send(client).getInputStream();
        return fileInputStream;
    }

    /**
     * Reads a single object and casts it to a map from table name to rows of string cells,
     * wrapping each cell as {"v": cell}. For example, {"T":[["a","b"]]} becomes
     * {"T":[[{"v":"a"},{"v":"b"}]]}.
     */
    public static JSONObject parseOpenAISampleData(InputStream is) throws IOException {
        JSONObject sampleDataObject = new JSONObject();
        ObjectInputStream in = null;
        try {
            in = new SafeObjectInputStream(is);
            Object obj = in.readObject();
            HashMap<String, ArrayList<ArrayList<String>>> map =
                    (HashMap) obj;
            for (String key : map.keySet()) {
                ArrayList<ArrayList<String>> tableDataArray = map.get(key);
                JSONArray tableData = new JSONArray();
                for (int i = 0; i < tableDataArray.size(); i++) {
                    JSONArray rowData = new JSONArray();
                    for (String data : tableDataArray.get(i)) {
                        rowData.put(new JSONObject().put("v", data));
                    }
                    tableData.put(rowData);
                }
                sampleDataObject.put(key, tableData);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while destructuring sample data", e);
        } finally {
            if (in != null) {
                // Closing the ObjectInputStream also closes the stream passed in.
                in.close();
            }
        }
        return sampleDataObject;
    }

    /**
     * Produces the same {"v": cell} table layout from a JSON object of table name to row arrays.
     * Cells keep their JSON types, since get(j) is used instead of getString.
     */
    public static JSONObject parseOpenAIAPISampleData(InputStream is) throws IOException {
        JSONObject sampleDataObject = new JSONObject();
        try {
            JSONObject data = new JSONObject(new JSONTokener(is));
            JSONArray sampleTableData;
            JSONArray tableData;
            JSONArray rowData;
            JSONArray sampleRowData;
            for (String key : data.keySet()) {
                tableData = new JSONArray();
                sampleTableData = data.getJSONArray(key);
                for (int i = 0; i < sampleTableData.length(); i++) {
                    rowData = new JSONArray();
                    sampleRowData = (JSONArray) sampleTableData.get(i);
                    for (int j = 0; j < sampleRowData.length(); j++) {
                        rowData.put(new JSONObject().put("v", sampleRowData.get(j)));
                    }
                    tableData.put(rowData);
                }
                sampleDataObject.put(key, tableData);
            }
            return sampleDataObject;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while destructuring OpenAIAPI sample data", e);
        } finally {
            // The stream is closed here whether parsing succeeds or fails; a failure returns null
            // after logging.
            is.close();
        }
        return null;
    }

    /**
     * The array overload performs no update and returns null for every input.
     */
    @Override
    public JSONObject updateRecords(String[][] csvArray, String appLinkName, String formLinkName, String reportName, JSONObject importConfig, CreatorAPIParameters parameters) throws Exception {
        return null;
    }

    /**
     * Always uses CREATOR_URL, asks only for the default workspace, and sends an AGENT_TYPE
     * header. The scope name is taken from the response string by
     * CreatorRestfulAPIResponseHandler.getScopeName.
     */
    @Override
    public String getDefaultWorkspaceName() throws Exception {
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.CREATOR_GET_SCOPE_NAME_API;
        Map<String, String> params = new HashMap<>();
        params.put("need_default_only", "true");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("AGENT_TYPE", "sheetapp");
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(headers));
        JSONObject response = SheetAppHTTPClientUtils.send(client).getResponse();
        return CreatorRestfulAPIResponseHandler.getScopeName(getAPIResponse(response));
    }

}
