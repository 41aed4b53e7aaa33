/*
 * Calls Creator REST endpoints and a Drive integration endpoint by building each HTTP request and
 * sending it through SheetAppHTTPClientUtils.send. Each method starts from a base URL in
 * SheetAppConstants, fills placeholders such as {sharedBy} or <appLinkName>, and in many methods
 * rewrites the subdomain when getCreatorDomain is set. Most requests then authenticate with either
 * an OAuth Authorization header or an IAM ticket form parameter, chosen by the global OAUTH_ONLY
 * flag. The class holds no instance state, so calls are independent and can be made in any order.
 * Failure handling differs by method: some propagate exceptions, while others log them and return
 * null or an empty result, so callers must check per method.
 */
package com.zoho.sheet2app.external.creator;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.OAuthTokenManager;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils;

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

public class CreatorRestfulAPI implements CreatorAPIInterface {

    private static final Logger LOGGER = Logger.getLogger(CreatorRestfulAPI.class.getName());

    /**
     * Default page size for getLookupParentRecIds when the caller passes a limit of zero or less.
     * It is a default, not a cap: a positive limit of 50000 is sent unchanged.
     */
    public static final int LKP_LIMIT = 10000;

    /**
     * Deletes an app by POSTing its link name, sharedBy and an IAM ticket as form parameters.
     * Unlike most methods here it always sends the ticket, ignores OAUTH_ONLY and the creator
     * domain, and returns the raw response body without inspecting it.
     */
    @Override
    public String deleteApp(String appLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.CREATOR_DELETE_API_URL;
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("sharedBy", creatorAPIParameters.getSharedBy());
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        params.put("appLinkName", appLinkName);
        
        // Passing null as the extra headers leaves only the headers that addMandatoryHeaders
        // itself adds for the caller's IP address.
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(), null));
        String response = SheetAppHTTPClientUtils.send(httpClient);
        
        return response;
        
    }

    /**
     * Creates an app from a Deluge script sent as the request body. The subdomain is rewritten on
     * the template URL before {ownername} is filled. When getSharedBy is null, the {ownername}
     * placeholder is left in the URL unchanged.
     */
    @Override
    public String createApp(String delugeScript, CreatorAPIParameters creatorAPIParameters) throws Exception {
        // POST
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.CREATE_APP_API_URL;
        if(creatorAPIParameters.getCreatorDomain() != null ){
            url = CreatorAPIUtils.changeSubDomain(url,creatorAPIParameters.getCreatorDomain());
        }
        Map<String, String> params = new HashMap<String, String>();
        String ticket;
        // A ticket is fetched even when OAUTH_ONLY is set, but it is only sent in the ticket
        // branch below.
        ticket = IAMApiWrapper.getTicket();
        
        if(creatorAPIParameters.getSharedBy() != null)
        {
            url = url.replace("{ownername}", creatorAPIParameters.getSharedBy());
        }
        Map<String,String> header = new HashMap<String,String>();
        String keyName = "ticket";
        // Authentication is either an OAuth header or a ticket form parameter, never both. The
        // same branch repeats in most methods of this class.
        if (SheetAppConstants.OAUTH_ONLY) {
            String oauthToken = OAuthTokenManager.getToken();
            header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
        } else {
            params.put(keyName,ticket);
        }
        
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(),header), delugeScript);
        // The script is posted as text/plain with an explicit Content-Type header. Request-body
        // encoding is turned off for this body, unlike the default used elsewhere.
        httpClient.setContentType("text/plain");
        httpClient.setRequestBodyEncoding(false);
        httpClient.setContentTypeHeader(true);
        String response = SheetAppHTTPClientUtils.send(httpClient);
        
        return response;
    }

    /**
     * Returns true only when the configured Creator base URL contains "localzoho" and dc equals
     * "ZOHO" exactly. The comparison is case-sensitive, so "zoho" gives false. Calling equals on
     * the literal means a null dc also gives false instead of throwing.
     */
    private static boolean isProxyRequired(String dc)
    {
        if(SheetAppConstants.CREATOR_URL.contains("localzoho") && "ZOHO".equals(dc))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the set of app link names: the shared-apps path with {sharedBy} filled when sharedBy
     * is set, otherwise the user's own apps path. Duplicates collapse in the HashSet and order is
     * lost. Any failure, whether network, authentication or parsing, is swallowed and returns null
     * rather than an empty set, so callers must null-check.
     */
    @Override
    public Set<String> getApplicationNames(CreatorAPIParameters creatorAPIParameters) throws Exception {

        try {
            // GET
            String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.GET_APPS_API_URL;

            if (creatorAPIParameters.getSharedBy() != null) {
                url = SheetAppConstants.CREATOR_URL + SheetAppConstants.GET_SHARED_BY_APPS_API_URL;
                url = url.replace("{sharedBy}", creatorAPIParameters.getSharedBy());
            }

            String ticket = IAMApiWrapper.getTicket();

            Map<String, String> params = new HashMap<String, String>();

            // An ISC signature is added as a parameter in both authentication modes.
            String iscSignature = SecurityUtil.sign();
            params.put("iscsignature", iscSignature);
            
            Map<String,String> header = new HashMap<String,String>();
            String keyName = "ticket";
            if (SheetAppConstants.OAUTH_ONLY) {
                String oauthToken = OAuthTokenManager.getToken();
                header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
            } else {
                params.put(keyName,ticket);
            }
            
            SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(),header));
            
            String response = SheetAppHTTPClientUtils.send(httpClient);

            // The reply must be a JSON array of strings. An object-shaped reply makes this
            // constructor throw, and the catch below turns that into null.
            JSONArray list = new JSONArray(response);

            Set<String> names = new HashSet<String>();

            for (int i = 0; i < list.length(); i++) {
                names.add(list.getString(i));
            }
            return names;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts CSV rows as the body to one form's import endpoint and passes the raw reply to
     * importRecordsResponseHandler. Unlike getFormFields, the subdomain is rewritten before the
     * placeholders are filled.
     */
    @Override
    public JSONObject importRecords(String csvRecords, String appLinkName, String formLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        // POST
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.CREATOR_CSVIMPORTDATA_URL;
        if(creatorAPIParameters.getCreatorDomain() != null ){
            url = CreatorAPIUtils.changeSubDomain(url,creatorAPIParameters.getCreatorDomain());
        }
        // String.replace throws NullPointerException for a null replacement, so sharedBy,
        // appLinkName and formLinkName are all required here.
        url = url.replace("<scopeName>", creatorAPIParameters.getSharedBy()).replace("<appLinkName>", appLinkName).replace("<formLinkName>", formLinkName);

        Map<String, String> params = new HashMap<String, String>();
        Map<String,String> header = new HashMap<String,String>();
        String ticket = IAMApiWrapper.getTicket();
        String keyName = "ticket";
        if (SheetAppConstants.OAUTH_ONLY) {
            String oauthToken = OAuthTokenManager.getToken();
            header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
        } else {
            params.put(keyName, ticket);
        }
        // These flags are fixed: pasted-data handling, an error log, duplicate checking and
        // returning failed rows. Only success_data follows the caller's setting.
        params.put("isPasteData", "true");
        params.put("errorLog", "true");
        params.put("validateDuplicateValues","true");
        params.put("success_data", String.valueOf(creatorAPIParameters.isSuccessData()));
        params.put("failure_data", "true");
        
        // Both SKIP_ONSUBMIT and SKIP_ONCOMMIT take the same isSkipOnCommitScript value, so the
        // two are always sent as the same value.
        params.put("SKIP_ONSUBMIT", String.valueOf(creatorAPIParameters.isSkipOnCommitScript()));
        params.put("SKIP_ONCOMMIT", String.valueOf(creatorAPIParameters.isSkipOnCommitScript()));
        
        // onImportError=setEmpty is sent only when isSetOnEmpty is true; otherwise the parameter
        // is left out.
        if(creatorAPIParameters.isSetOnEmpty()){
            params.put("onImportError", "setEmpty");
        }

        // The date order falls back to DMY. For example, a null getDateOrder sends
        // FILE_DATEFORMAT=DMY.
        if (creatorAPIParameters.getDateOrder() != null) {
            params.put("FILE_DATEFORMAT", creatorAPIParameters.getDateOrder());
        } else {
            params.put("FILE_DATEFORMAT", "DMY");
        }
        
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(),header), csvRecords);
        String responseString = SheetAppHTTPClientUtils.send(httpClient);
        
        return CreatorAPIUtils.importRecordsResponseHandler(responseString, formLinkName, creatorAPIParameters);
    }

    /**
     * Fetches complete field metadata for one form and returns the raw JSON string. Here the
     * placeholders are filled before the subdomain is rewritten. islookupfetch is sent as "true"
     * or "false" from isLookupFetch. Send failures propagate to the two callers, which catch and
     * log them.
     */
    private static String getFormFields(String applinkname, String formname, CreatorAPIParameters creatorAPIParameters) throws Exception {

        String response;

        String ticket = IAMApiWrapper.getTicket();

        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.FORM_FIELDS_URL;

        url = url.replace("{sharedBy}", creatorAPIParameters.getSharedBy()).replace("{appLinkName}", applinkname).replace("{formLinkName}", formname);
        if(creatorAPIParameters.getCreatorDomain() != null ){
            url = CreatorAPIUtils.changeSubDomain(url,creatorAPIParameters.getCreatorDomain());
        }

        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> header = new HashMap<String, String>();

        if (SheetAppConstants.OAUTH_ONLY) {
            String oauthToken = OAuthTokenManager.getToken();
            header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
        } else {
            params.put("ticket", ticket);
        }
        // The environment goes in a header rather than a parameter, and only when it is set.
        if(creatorAPIParameters.getEnvironment() != null){
            header.put(CreatorParameters.ENVIRONMENT, creatorAPIParameters.getEnvironment());
        }
        
        params.put("islookupfetch", String.valueOf(creatorAPIParameters.isLookupFetch()));
        params.put("metaData", "complete");
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(), header));
        LOGGER.log(Level.INFO, "Debug>>Fields url: {0}", url);
        
        response = SheetAppHTTPClientUtils.send(httpClient);
        
        return response;

    }

    /**
     * Returns the fields array from a reply that either wraps it in a response object or has it at
     * the top level. A reply with neither key, a parse error or a failed request all yield null.
     * Exceptions are logged here, not rethrown.
     */
    @Override
    public JSONArray getFormFieldTypes(String appLinkName, String formLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        try {
            String fieldsJSON = getFormFields(appLinkName, formLinkName, creatorAPIParameters);
            LOGGER.log(Level.INFO, "Debug::Fields>> {0}", fieldsJSON);
            if (fieldsJSON == null) {
                return null;
            }
            JSONObject respJSON = new JSONObject(fieldsJSON);
            // When both keys are present, the response wrapper wins and the top-level fields array
            // is ignored.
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
     * Works like getFormFieldTypes but returns a whole object: the inner response object when
     * present, else the top-level reply if it has a code key, else null. Errors are logged with
     * the exception and turned into null.
     */
    public static JSONObject getFormFieldTypesForAD(String appLinkName, String formLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        try {

            String fieldsJSON = getFormFields(appLinkName, formLinkName, creatorAPIParameters);
            LOGGER.log(Level.INFO, "Debug::Fields>> {0}", fieldsJSON);
            if (fieldsJSON == null) {
                return null;
            }
            JSONObject respJSON = new JSONObject(fieldsJSON);
            if (respJSON.has("response")) {
                return respJSON.getJSONObject("response");
                
            } else if (respJSON.has("code")) {
                return respJSON;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching fields:: {0}", e);
        }
        return null;
    }

    /**
     * Fetches the app's component list as raw JSON for getApplicationComponents and getFormsList.
     * The URL is built before the try, so a null sharedBy or appLinkName makes replace throw out
     * of this method. Failures inside the try are logged and return null.
     */
    private static String getAllApplicationComponents(String appLinkName, CreatorAPIParameters creatorAPIParameters) { 
        String ticket = IAMApiWrapper.getTicket();
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.GET_COMPONENTS_API_URL;
        url = url.replace("{sharedBy}", creatorAPIParameters.getSharedBy());
        url = url.replace("{appLinkName}", appLinkName);
        if(creatorAPIParameters.getCreatorDomain() != null ){
            url = CreatorAPIUtils.changeSubDomain(url,creatorAPIParameters.getCreatorDomain());
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
             Map<String,String> header = new HashMap<String,String>();
            if (SheetAppConstants.OAUTH_ONLY) {
                String oauthToken = OAuthTokenManager.getToken();
                header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
            } else {
                params.put("ticket", ticket);
            }
            String iscSignature = SecurityUtil.sign();
            params.put("iscsignature", iscSignature);
            
            SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(),header));
            
            String responseStr = SheetAppHTTPClientUtils.send(httpClient);
            return responseStr;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching application components.");
        }
        return null;
    }

    /**
     * Fills the caller's lists in place and only when result is "success". For example, components
     * of type 1 "A", type 2 "B" and type 3 "C" give formNames [A] and viewNames [B], and C is
     * skipped. The lists are not cleared first, so repeated calls append duplicates. A malformed
     * entry stops the loop and leaves earlier entries added.
     */
    @Override
    public void getApplicationComponents(String appLinkName, CreatorAPIParameters creatorAPIParameters, ArrayList<String> formNames, ArrayList<String> viewNames) throws Exception {
        try {
            String responseStr = getAllApplicationComponents(appLinkName, creatorAPIParameters);
            if (responseStr != null) {
                
                JSONObject respJSON = new JSONObject(responseStr);
                if(respJSON.has("result") && respJSON.getString("result").equals("success")){
                    JSONArray components = respJSON.getJSONArray("response");
                    for(int i =0; i< components.length(); i++){
                        JSONObject component = components.getJSONObject(i);
                        int type = component.getInt("componenttype");
                        String linkName = component.getString("componentlinkname");
                        if(type == 1){
                            formNames.add(linkName);
                        }else if(type == 2){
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
     * Returns a JSON array of {formDisplayName, formLinkName} objects for type-1 components only.
     * It is never null: it is empty on failure or a non-success result. If parsing fails partway
     * through, it holds the forms collected before the failure.
     */
    @Override
    public JSONArray getFormsList(String appLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        JSONArray forms = new JSONArray();
        try {
            String responseStr = getAllApplicationComponents(appLinkName, creatorAPIParameters);
            if (responseStr != null) {
                LOGGER.log(Level.INFO, "Forms and Views Resp {0}", responseStr);
                JSONObject respJSON = new JSONObject(responseStr);
                if(respJSON.has("result") && respJSON.getString("result").equals("success")){
                    JSONArray components = respJSON.getJSONArray("response");
                    for(int i =0; i< components.length(); i++){
                        JSONObject component = components.getJSONObject(i);
                        int type = component.getInt("componenttype");
                        if(type == 1){
                            JSONObject form = new JSONObject();
                            String linkName = component.getString("componentlinkname");
                            String displayName = component.getString("componentdisplayname");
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
     * Posts the component definitions as the JSON body {"createform": true,
     * "componentsdefinition": [...]} to an import-script path built inline from sharedBy and
     * appLinkName. A null sharedBy becomes the text "null" in the path here instead of throwing.
     * Here the ticket is fetched only in ticket mode, and scope=creatorapi is sent in both modes.
     * Returns the raw response.
     */
    @Override
    public String addFormAndView(JSONArray components, String appLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        String url = SheetAppConstants.CREATOR_URL + "/api/v2/temp/" + creatorAPIParameters.getSharedBy() + "/" + appLinkName + "/importscript";
        if(creatorAPIParameters.getCreatorDomain() != null ){
            url = CreatorAPIUtils.changeSubDomain(url,creatorAPIParameters.getCreatorDomain());
        }

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> header = new HashMap<String, String>();

        if (SheetAppConstants.OAUTH_ONLY) {
            String oauthToken = OAuthTokenManager.getToken();
            header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
        } else {
            String ticket = IAMApiWrapper.getTicket();
            params.put("ticket", ticket);
        }
        
        params.put("scope", "creatorapi");

        JSONObject requestBody = new JSONObject();
        requestBody.put("createform", true).put("componentsdefinition", components);
        
        LOGGER.log(Level.INFO, "Adding forms and views>> {0}", url);
        
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params,CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(), header), requestBody.toString());
        String resp = SheetAppHTTPClientUtils.send(httpClient);

        return resp;
    }

    /**
     * Creates a file through the gadget integration URL rather than the Creator base URL, naming
     * it fileName + "." + the configured extension. Returns the gdocId from the reply. Returns
     * null for a null fileName, or when the reply is not JSON or lacks gdocId; network failures
     * propagate.
     */
    @Override
    public String createRedirectFileInGdrive(String fileName, String parentId) throws Exception {

        if (fileName == null) {
            return null;
        }

        String url = SheetAppConstants.GADGET_URL + SheetAppConstants.GDRIVE_INTEGRATION_URL;

        String xtnsn = SheetAppConstants.GDRIVE_INTEGRATION_XTNSN;

        String gfilename = fileName + "." + xtnsn;

        String ticket = IAMApiWrapper.getTicket();

        String serviceName = SheetAppConstants.GDRIVE_FILECREATION_SERVICE_NAME;

        Map<String, String> params = new HashMap<String, String>();
        params.put(CreatorParameters.MODE, "writeDoc");
        params.put(CreatorParameters.FNAME, gfilename);
        params.put("ticket", ticket);
        params.put("zservice", serviceName);
        params.put(CreatorParameters.PARENT_ID, parentId);

        // This request uses the constructor without a headers map, so no addMandatoryHeaders call
        // is made and only the ticket authenticates it.
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params);
        String resp = SheetAppHTTPClientUtils.send(httpClient);
        String gdocId = null;
        try {
            JSONObject gdobj = new JSONObject(resp);
            gdocId = gdobj.getString(CreatorParameters.GDOC_ID);
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while parsing response from googledrive filewrite", e);
        }
        return gdocId;
    }

    /**
     * Links a Drive document id to an app with a ticket-authenticated POST; the outcome is only
     * logged. A status other than "success" or an unparseable reply is logged at SEVERE and not
     * thrown. A reply without a status key is treated as success.
     */
    @Override
    public void mapDocIdToCreatorApp(String sharedBy, String applinkname, String gdocid) throws Exception {

        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.UPDATE_INFO_API_URL;

        Map<String, String> params = new HashMap<String, String>();
        String ticket = IAMApiWrapper.getTicket();
        params.put("scope", "creatorapi");
        params.put("ticket", ticket);
        params.put("fromService", SheetAppConstants.SERVICE_NAME);
        params.put("userName", sharedBy);
        params.put("applinkname", applinkname);
        params.put("gdocId", gdocid);

        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.POST, params);
        String resp = SheetAppHTTPClientUtils.send(httpClient);
        try {
            JSONObject response = new JSONObject(resp);
            if (response.has("status") && !"success".equals(response.getString("status"))) {
                LOGGER.log(Level.SEVERE, "SHEET2APP: Failed to map docId to applinknname..");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while mapping docid to creator app" + e.getMessage(), e);
        }
    }

    /**
     * Always throws UnsupportedOperationException; only the CSV-string overload of importRecords
     * sends data.
     */
    @Override
    public JSONObject importRecords(String[][] data, String appLinkName, String formLinkName, CreatorAPIParameters creatorAPIParameters) throws Exception {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Fetches the reserved-words list with only an ISC signature: no ticket, no OAuth header and
     * null extra headers. A connection timeout of 1000 is set on this request alone. Timeouts and
     * other failures propagate to the caller.
     */
    @Override
    public String getReservedWords() throws Exception{
        
         String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.RESERVED_WORDS_API_URL;
        Map<String, String> params = new HashMap<String, String>();
        String iscSignature = SecurityUtil.sign();
        params.put("iscsignature", iscSignature);
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params,null);
        httpClient.setConnectionTimeout(1000);
        return SheetAppHTTPClientUtils.send(httpClient);
    }

    /**
     * Reads one page of parent records for a lookup field. from is passed through unchanged, and
     * limit falls back to LKP_LIMIT when it is not positive. For example, from=20000 with limit=-1
     * sends from=20000 and limit=10000. formAccessType is always 1, and the raw response string is
     * returned for the caller to parse.
     */
    @Override
    public String getLookupParentRecIds(String appLinkName, String formLinkName, String fieldLinkName, long from, long limit, CreatorAPIParameters creatorAPIParameters) throws Exception {
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.LOOKUP_INFO_URL;
        url = url.replace("{sharedBy}", creatorAPIParameters.getSharedBy()).replace("{appLinkName}", appLinkName).replace("{formLinkName}", formLinkName)
                .replace("{fieldLinkName}", fieldLinkName);
        
        if (creatorAPIParameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, creatorAPIParameters.getCreatorDomain());
        }
        
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> header = new HashMap<String, String>();
        
        if (SheetAppConstants.OAUTH_ONLY) {
            String oauthToken = OAuthTokenManager.getToken();
            header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
        } else {
            String ticket = IAMApiWrapper.getTicket();
            params.put("ticket", ticket);
        }
        if (creatorAPIParameters.getEnvironment() != null) {
            header.put(CreatorParameters.ENVIRONMENT, creatorAPIParameters.getEnvironment());
        }
        
        params.put("formAccessType", "1");
        params.put("from", String.valueOf(from));
        params.put("limit", String.valueOf(limit > 0 ? limit : LKP_LIMIT));
        
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.GET, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(), header));
        String response = SheetAppHTTPClientUtils.send(httpClient);
        
        return response;
    }

    /**
     * Sends CSV rows with PUT to a report's update endpoint and parses the reply with the same
     * handler as importRecords, keyed by formLinkName. A non-null importConfig must contain both
     * referenceCol and appendNoMatch, or getString and getBoolean throw JSONException before any
     * request is sent.
     */
    @Override
    public JSONObject updateRecords(String csvRecords, String appLinkName, String formLinkName, String reportName, JSONObject importConfig, CreatorAPIParameters creatorAPIParameters) throws Exception {
        String url = SheetAppConstants.CREATOR_URL + SheetAppConstants.CREATOR_UPDATE_URL;
        
        url = url.replace("{sharedBy}", creatorAPIParameters.getSharedBy()).replace("{appLinkName}", appLinkName).replace("{reportName}", reportName);
        
        if (creatorAPIParameters.getCreatorDomain() != null) {
            url = CreatorAPIUtils.changeSubDomain(url, creatorAPIParameters.getCreatorDomain());
        }
        
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> header = new HashMap<String, String>();
        
        String ticket = IAMApiWrapper.getTicket();
        if (SheetAppConstants.OAUTH_ONLY) {
            String oauthToken = OAuthTokenManager.getToken();
            header.put("Authorization", "Zoho-oauthtoken " + oauthToken);
        } else {
            params.put("ticket", ticket);
        }
        
        if (creatorAPIParameters.getEnvironment() != null) {
            header.put(CreatorParameters.ENVIRONMENT, creatorAPIParameters.getEnvironment());
        }
        
        if(importConfig != null){
            params.put("criteria_column", importConfig.getString("referenceCol"));
            // appendNoMatch is inverted into is_update: appendNoMatch true sends is_update=false,
            // and false sends true. Without importConfig, neither criteria_column nor is_update is
            // sent.
            params.put("is_update", importConfig.getBoolean("appendNoMatch") ? "false" : "true");
        }
        params.put("paste_data", "true");
        params.put("need_data", "true");
        // on_import_error is forwarded as given, and only when set. execute_workflow is sent only
        // when true, so false is expressed by leaving it out.
        String importErrorMode = creatorAPIParameters.getImportErrorMode();
        if(importErrorMode != null){
            params.put("on_import_error", importErrorMode);
        }
        if(creatorAPIParameters.isExecuteWorkflow()){
            params.put("execute_workflow", "true");
        }
        SheetAppHTTPClient httpClient = new SheetAppHTTPClient(url, SheetAppHTTPClient.Method.PUT, params, CreatorAPIUtils.addMandatoryHeaders(creatorAPIParameters.getIpAddress(), header), csvRecords);
        String response = SheetAppHTTPClientUtils.send(httpClient);
        return CreatorAPIUtils.importRecordsResponseHandler(response, formLinkName, creatorAPIParameters);
    }
    
}
