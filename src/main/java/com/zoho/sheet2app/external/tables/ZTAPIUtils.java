/*
 * HTTP helpers for the remote table service. Each method joins ZTServiceConstants.ZT_URL to an
 * endpoint path and may rewrite the subdomain for the target domain. It then collects form
 * parameters, usually an IAM ticket and an ISC signature, and sends the request through
 * SheetAppHTTPClient. Most methods return the "response" string of the reply. The older
 * createTable overload and the first importRecords use the util.httpClient client and return its
 * send result directly. The ticket travels either as an "Authorization" header for API calls or as
 * a "ticket" form field. addMandatoryHeaders adds the signed remote-IP and user-agent headers.
 */
package com.zoho.sheet2app.external.tables;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.sheet2app.external.creator.CreatorAPIUtils;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClient;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClient.Method;
import com.zoho.sheet2app.httpClient.SheetAppHTTPClientUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZTAPIUtils {
    
    private static final Logger LOGGER = Logger.getLogger(ZTAPIUtils.class.getName());
    private static final String ZOHO_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";
    private static final String ZOHO_USER_AGENT = "Z-USERAGENT";
    private static final String AUTHORIZATION_HEADER = "Zoho-oauthtoken ";

    /**
     * Optional fields are sent only when set. sourceType must be non-null, and a totalRowCount of
     * -1 means omitted. dateOrder is sent only when lookup tables are off, matching when ZTAction
     * fills it in.
     */
    public static String createTable(String tablesJSON, String fileName, long fileSize, TablesAPIParameters ztParams, int totalRowCount) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_CREATE_TABLE_URL;
        String sourceType = ztParams.getSourceType();

    	if (ztParams.getTablesDomain() != null) {
            url = changeSubDomain(url, ztParams.getTablesDomain());
        }
        
        LOGGER.log(Level.INFO, "Create table API call..." + url);
        Map<String, String> params=new HashMap<>();
        params.put("tid", ztParams.getTransactionId());
        params.put("tablesJSON", tablesJSON);
        params.put("fileName", fileName);
        params.put("fileSize", String.valueOf(fileSize));

        if(sourceType != null) {
            params.put("sourceType", sourceType);
        }

        if(totalRowCount != -1) {
            params.put("totalRowCount", String.valueOf(totalRowCount));
        }

        if(!SheetAppConstants.ENABLE_LOOKUP_TABLES) {
            params.put("dateOrder", ztParams.getDateOrder());
        }
        
        // The ISC signature is added after every other field is in the map.
        params.put("iscsignature", SecurityUtil.sign());

        Map<String, String> headers = ZTAPIUtils.addMandatoryHeaders(null);
        String ticket = IAMApiWrapper.getTicket();

        // API callers authenticate with an "Authorization: Zoho-oauthtoken <ticket>" header, and
        // other callers send the ticket as a form field.
        if(ztParams.isApiCall()) {
            headers.put("Authorization", AUTHORIZATION_HEADER + ticket);
        } else {
            params.put("ticket", ticket);
        }

        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.POST, params,headers);
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);
        return SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
    }

    /**
     * This overload rewrites the domain with CreatorAPIUtils.changeSubDomain, not this class's
     * version. It sends no signature and no mandatory headers, always puts the ticket in the form,
     * and includes dateOrder only when ICS/VCF support is on.
     */
    public static String createTable(String callback,String tid,String json,String fileName,long fileSize,String dateOrder) throws Exception {
        String url=ZTServiceConstants.ZT_URL+ZTServiceConstants.ZT_CREATE_TABLE_URL;
        
        if(callback!=null) {
            url=CreatorAPIUtils.changeSubDomain(url, callback);
        }
        
        LOGGER.log(Level.INFO,"Create table API call..."+url);
        
        Map<String,String> params=new HashMap<String,String>();
        
        params.put("tid", tid);
        params.put("tablesJSON",json );
        
        params.put("fileName",fileName);
        params.put("fileSize",String.valueOf(fileSize));
        if(SheetAppConstants.ENABLE_ICS_VCF){
            params.put("dateOrder",dateOrder);
        }
        
        String ticket=IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        
        com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient client=new com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient(url,com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient.Method.POST,params);
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);
        
        return com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils.send(client); 
        
    }
    
    /**
     * Sends one batch of records as a form field. last_push is added only for the final batch. A
     * null ticket is fetched from IAM, so callers can reuse one ticket across batches.
     */
    public static String importRecords(String callback,String ticket,String transactionId,int tableId,String data,boolean isLastData) throws Exception {
        String url=ZTServiceConstants.ZT_URL+ZTServiceConstants.ZT_IMPORT_URL;
        
        if(callback!=null) {
            url=CreatorAPIUtils.changeSubDomain(url, callback);
        }
        
        LOGGER.log(Level.INFO,"Import table records API call..."+url);
        
        Map<String,String> params=new HashMap<String,String>();
        
        params.put("transId",transactionId);
        params.put("table_id",String.valueOf(tableId));
        params.put("recordsJSON", data);
        
        if(isLastData==true) {
            params.put("last_push",String.valueOf(isLastData));
        }
        
        if(ticket==null) {
            ticket=IAMApiWrapper.getTicket();
        }
        
        params.put("ticket", ticket);
        
        com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient client=new com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient(url,com.zoho.sheet2app.util.httpClient.SheetAppHTTPClient.Method.POST,params);
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);
        
        return com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils.send(client); 
        
    }
    
    /**
     * table_id starts as the table's position, index. With lookup tables on, it is replaced by
     * tableId, and the records go as a multipart part instead of a form field. Parents also ask
     * for record ids back. Only the form-encoded branch sets the content type, because the
     * multipart request builds its own.
     */
    public static String importRecords(String tableId, String csvData, boolean lastChunk, boolean isParent, TablesAPIParameters ztParams, int index) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_IMPORT_URL;

    	if (ztParams.getTablesDomain() != null) {
            url = changeSubDomain(url, ztParams.getTablesDomain());
        }

        LOGGER.log(Level.INFO, "Import table records API call..." + url);
        Map<String, String> params=new HashMap<>();
        params.put("transId", ztParams.getTransactionId());
        params.put("table_id", String.valueOf(index));
        HashMap<String,String>multipartFormData=null;

        if(SheetAppConstants.ENABLE_LOOKUP_TABLES) {
            params.put("table_id", String.valueOf(tableId));
            multipartFormData=new HashMap<>();
            multipartFormData.put("recordsJSON", csvData);
            if(isParent){
                params.put("record_response_needed", String.valueOf(isParent));
            }
        } else {
            params.put("recordsJSON", csvData);
        }
        
        if(lastChunk) {
            params.put("last_push", String.valueOf(lastChunk));
        }

        params.put("iscsignature",SecurityUtil.sign());
        String ticket = IAMApiWrapper.getTicket();
        Map<String, String> headers = ZTAPIUtils.addMandatoryHeaders(null);

        if(ztParams.isApiCall()) {
            headers.put("Authorization", AUTHORIZATION_HEADER + ticket);
        } else {
            params.put("ticket", ticket);
        }

        if(SheetAppConstants.ENABLE_LOOKUP_TABLES) {
            SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.POST, params, headers,multipartFormData);

            return SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
        } else {
            SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.POST, params, headers);
            client.setContentType("application/x-www-form-urlencoded");
            client.setContentTypeHeader(true);
            return SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
        }
    }

    public static String getDevelopmentSetupUrl(String url, String domain) {
        // A result comes back only in dev mode, for a URL on the dev domain, when the domain is
        // not a substring of "tables" and fully matches letters, a hyphen, up to two letters and
        // digits, such as "ab-x12". Otherwise null is returned, and callers keep their URL.
        if(SheetAppConstants.DEV_MODE && url.contains(SheetAppConstants.DEV_DOMAIN) && !"tables".contains(domain)) {
            String regex = "[a-zA-Z]+-[a-zA-Z]{0,2}[0-9]+";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(domain);

            if(matcher.matches()){
                return url.replace(SheetAppConstants.DEV_DOMAIN, SheetAppConstants.DEV_DOMAIN);
            }
        }
        return null;
    }
    
    public static String changeSubDomain(String url, String toDomain) {
        if (url != null && toDomain != null) {

            String protocol = "https://";
            protocol = url.substring(0, url.indexOf(':')) + "://";

            if (url.contains(".")) {
                String subdomain = url.substring(0, url.indexOf('.'));
                url = url.replace(subdomain, protocol + toDomain);
            }
        }
        String devSetupUrl = getDevelopmentSetupUrl(url, toDomain);
        if(devSetupUrl !=null) {
            url = devSetupUrl;
        }
        return url;
    }
    
    /**
     * Writes the ticket and signature into the caller's map, so that map is changed after the
     * call. Unlike the other calls, it returns the whole reply's string form and not only its
     * "response" field.
     */
    public static String sendRequestToZohoTables(String url, Map<String, String> params, String ticket) throws Exception {
        LOGGER.log(Level.INFO, "Zoho Tables API call...{0}", new Object[]{url});

        if(ticket==null) {
            ticket = IAMApiWrapper.getTicket();
        }

        params.put("ticket", ticket);
        params.put("iscsignature", SecurityUtil.sign());
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.POST, params, addMandatoryHeaders(null));
        return SheetAppHTTPClientUtils.send(client).toString();
    }
    
    /**
     * Here the domain is rewritten only when a callback domain is given, and the dev override is
     * then checked against that callback.
     */
    public static String getTablesUrl(String callback,String ztFileNotificationUrl) {
        String url = ZTServiceConstants.ZT_URL + ztFileNotificationUrl;
        if (callback != null) {

            url = CreatorAPIUtils.changeSubDomain(url, callback);

            String devUrl = getDevelopmentSetupUrl(url, callback);
            if(devUrl !=null) {
                url = devUrl;
            }
        }
        return url;
    }
    
    /**
     * Fills a new map when none is given. If generating a header value throws, the error is only
     * logged and the map is returned without the headers that were not yet added.
     */
    public static Map<String, String> addMandatoryHeaders(Map<String, String> headers) {
        if(headers == null) {
            headers = new HashMap<>();
        }

        try {
            headers.put(ZOHO_REMOTE_USER_IP, IAMApiWrapper.generateRemoteUserIPSignature());
            headers.put(ZOHO_USER_AGENT, IAMApiWrapper.getUserAgent());
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while generating IP signature", e);
        }
        
        return headers;
    }
    
    /**
     * Fetches the base id for a transaction with a signed GET. The base id is what getBaseMeta,
     * getTableMeta and getTableData then take.
     */
    public static String getBaseId(String transactionId, String callback) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_BASE_ID_FETCH;

    	if (callback != null) {
            url = changeSubDomain(url, callback);
        }

        Map<String, String> params = new HashMap<>();
        params.put("transaction_id", transactionId);
        Map<String, String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        params.put("iscsignature", SecurityUtil.sign());
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.GET, params, addMandatoryHeaders(headers));
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);
        return SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
    }

    /**
     * Marks the request as a CreatorExport action. The transaction header is sent only when an id
     * is given, and unlike getBaseId no signature is added.
     */
    public static String getBaseMeta(String baseId, String transactionId, String callback) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_GET_BASE_META_URL;
        
        if (callback != null) {
            url = changeSubDomain(url, callback);
        }

        Map<String, String> params = new HashMap<>();
        params.put("base_id", baseId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Zoho-Tables-Action", "CreatorExport");
        if (transactionId != null) {
            headers.put("Zoho-Tables-TransactionId", transactionId);
        }
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);
        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.GET, params, addMandatoryHeaders(headers));
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);
        return SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
    }
    
    /**
     * A positive responseLength caps the reply size. Zero or below keeps the client's default
     * limit.
     */
    public static String getTableMeta(String baseId, String tableId, String transactionId, String callback, long responseLength) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_GET_TABLE_META_URL;

    	if (callback != null) {
            url = changeSubDomain(url, callback);
        }

        Map<String, String> params = new HashMap<>();
        params.put("base_id", baseId);
        params.put("table_id", tableId);
        Map<String, String> headers = new HashMap<>();
        if (transactionId != null) {
            headers.put("Zoho-Tables-TransactionId", transactionId);
        }
        headers.put("Zoho-Tables-Action", "CreatorExport");
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);

        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.GET, params, addMandatoryHeaders(headers));

         if (responseLength > 0) {
            client.setMaxReponseLength(responseLength);
        }

        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);

        return SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
    }
    
    /**
     * Asks for up to count records with display values. record_id is sent only when
     * previousRecordId is given, so the first call leaves it out. A positive responseLength caps
     * the reply size as in getTableMeta.
     */
    public static String getTableData(String baseId, String tableId, int count, String previousRecordId, String transactionId, String callback, long responseLength) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_LIST_DATA_URL;

    	if (callback != null) {
            url = changeSubDomain(url, callback);
        }

        Map<String, String> params = new HashMap<>();
        params.put("base_id", baseId);
        params.put("table_id", tableId);
        params.put("count", String.valueOf(count));
        params.put("list_display_data", "true");

        if(previousRecordId != null) {
            params.put("record_id", previousRecordId);
        }

        Map<String, String> headers = new HashMap<>();
        if (transactionId != null) {
            headers.put("Zoho-Tables-TransactionId", transactionId);
        }
        headers.put("Zoho-Tables-Action", "CreatorExport");
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);

        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.GET, params, addMandatoryHeaders(headers));
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);

        if (responseLength > 0) {
            client.setMaxReponseLength(responseLength);
        }

        String response = SheetAppHTTPClientUtils.send(client).getResponse().getString("response");
        return response;
    }
    
    /**
     * The action field is sent only when the new-callback flag is on. Table ids and the workspace
     * and application details are added only for "completed", so other actions carry just the
     * transaction id, signature and ticket.
     */
    public static String exportToCreatorCallback(String tableIds, String workspaceName, String applicationName, String applicationUrl, String transactionId, String callback,String action) throws Exception {
        String url = ZTServiceConstants.ZT_URL + ZTServiceConstants.ZT_CREATOR_CALLBACK;

    	if (callback != null) {
            url = changeSubDomain(url, callback);
        }

        Map<String, String> params = new HashMap<>();
        params.put("transaction_id", transactionId);
        params.put("iscsignature", SecurityUtil.sign());

        if(SheetAppConstants.ENABLE_TABLES_NEW_CALLBACK){
            params.put("action", action);
        }

        if("completed".equals(action)){
            params.put("table_ids", tableIds);
            params.put("creator_workspace_name", workspaceName);
            params.put("creator_application_name", applicationName);
            params.put("creator_application_url", applicationUrl);
        }

        Map<String,String> headers = new HashMap<>();
        String ticket = IAMApiWrapper.getTicket();
        params.put("ticket", ticket);

        SheetAppHTTPClient client = new SheetAppHTTPClient(url, Method.POST, params, addMandatoryHeaders(headers));
        client.setContentType("application/x-www-form-urlencoded");
        client.setContentTypeHeader(true);

        String response = SheetAppHTTPClientUtils.send(client).getResponse().getString("response");

        LOGGER.log(Level.INFO, "SHEET2APP:: "+action+" Response :{0}", response);

        return response;
    }
}
