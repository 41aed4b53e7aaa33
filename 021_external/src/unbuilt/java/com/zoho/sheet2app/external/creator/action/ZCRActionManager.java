/*
 * Serves app-creation, form, and record-import requests and writes each answer as a JSON body.
 * execute first resolves the caller's data store key to a ResourceIdentifier through
 * getValidDataStoreIdentifier. It then turns the "mode" or numeric "action" parameter into an
 * action code and passes the request to the matching ZCRActions method. The result, or a localized
 * error message, is written as one JSON body, and the writer is closed on every path that opened
 * it. The request and response fields are filled by the Struts aware callbacks and must be set
 * before execute runs.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.action.util.CreatorRequestParameters;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.importer.util.CommonImportUtil;
import com.zoho.sheet2app.instrument.ma.FeatureTrackingFilter;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZCRActionManager implements ServletRequestAware, ServletResponseAware
{
    private static final Logger LOGGER = Logger.getLogger(ZCRActionManager.class.getName());
     
    /**
     * Set through withServletRequest; execute reads it for parameters and locale.
     */
    HttpServletRequest request;
    /**
     * Set through withServletResponse; execute sets its content type and writes the JSON body to
     * it.
     */
    HttpServletResponse response;


    public void withServletResponse(HttpServletResponse response)
    {
        this.response = response;
    }

    public void withServletRequest(HttpServletRequest request)
    {
        this.request = request;
    }
    /**
     * Tries the key with no service, then with creator, tables and zsearch, and returns the first
     * identifier whose data store exists in Redis. Returns null when none exists or when any
     * lookup throws; the connection is returned in finally on every path.
     */
    public static ResourceIdentifier getValidDataStoreIdentifier(String jkey) 
    {
        Jedis conn = null;
        try {
            conn = RedisDataStore.getJedisConnection();
            ResourceIdentifier resourceIdentifierObj = new ResourceIdentifier(null,jkey);
            if (RedisDataStoreKeysQuery.isDataStoreAvailable(conn, resourceIdentifierObj.getDataStoreKey())) {
                return resourceIdentifierObj;
            }
            resourceIdentifierObj = new ResourceIdentifier(Service.creator.toString(), jkey);
            if (resourceIdentifierObj != null && RedisDataStoreKeysQuery.isDataStoreAvailable(conn, resourceIdentifierObj.getDataStoreKey())) {
              return resourceIdentifierObj;
            }
            resourceIdentifierObj = new ResourceIdentifier(Service.tables.toString(), jkey);
            if (resourceIdentifierObj != null && RedisDataStoreKeysQuery.isDataStoreAvailable(conn, resourceIdentifierObj.getDataStoreKey())) {
              return resourceIdentifierObj;
            }
            resourceIdentifierObj = new ResourceIdentifier(Service.zsearch.toString(), jkey);
            if(resourceIdentifierObj != null && RedisDataStoreKeysQuery.isDataStoreAvailable(conn, resourceIdentifierObj.getDataStoreKey())){
                return resourceIdentifierObj;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking datastore :{0}", e);
        } finally {
            RedisDataStore.returnRedis(conn);
        }
        return null;
    }

    public String execute() throws Exception
    {
        this.response.setContentType("application/json;charset=UTF-8");
        // Read-only mode ends the request before a writer is opened, so the response carries a
        // content type but no body.
        Boolean READ_ONLY_MODE = System.getProperty("app.readonly.mode") != null ? Boolean.valueOf(System.getProperty("app.readonly.mode")) : false; //No I18N
        if(READ_ONLY_MODE)
        {
            return null;
        }
        
        PrintWriter writer = null;
        int action = -1;

        try
        {
            writer = this.response.getWriter();
            // This parameter holds the data store key that getValidDataStoreIdentifier resolves.
            String jkey = request.getParameter(CreatorRequestParameters.REDIS_KEY_STRING);
            Object responseJSON = null;
            
            ResourceIdentifier resourceIdentifier = null;
            // The request language chooses the locale for every error message written below.
            LocaleConstants locale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());	
            try {
                // A missing data store and a failed lookup both answer with the same
                // DATA_STORED_CLEARED_ERROR message and stop here.
                resourceIdentifier = getValidDataStoreIdentifier(jkey);
                if(resourceIdentifier == null){
                    String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR",locale);
                    writer.write(new JSONObject().put("error", errMsg).toString());
                    return null;
                }
            } catch (Exception e) {
                String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR",locale);
                writer.write(new JSONObject().put("error", errMsg).toString());
                return null;
            }
            
            // When present, mode decides the action and the action parameter is ignored: create
            // maps to 6, recordpush to 4, appendrecords to 9 and addform to 12. An unknown mode
            // leaves action at -1, which matches no case and ends in the generic error.
            String mode = request.getParameter("mode");//No I18N

            if (mode != null) {
                switch (mode) {
                    case "create":
                        action = 6;
                        break;
                    case "recordpush":
                        action = 4;
                        break;
                    case "appendrecords":
                        action = 9;
                        break;
                    case "addform":
                        action = 12;
                        break;
                }
            } else {
                // Without mode, a missing or non-numeric action parameter makes parseInt throw,
                // which lands in the outer catch.
                action = Integer.parseInt(request.getParameter("action"));
            }

            switch (action)
            {
                // Codes 0 and 6 both create an application; the code is passed on to
                // createApplication.
                case 0:
                case 6:
                    responseJSON = ZCRActions.createApplication(request, action, resourceIdentifier);
                    // creatorappSource defaults to 1 when absent; a non-numeric value throws into
                    // the outer catch after the application has already been created.
                    int appsource = request.getParameter("creatorappSource") != null ? Integer.parseInt(request.getParameter("creatorappSource")) : 1;//No I18N
                 FeatureTrackingFilter.appActionFilter("App Creation", responseJSON, appsource);
                     
                    break;
                // Code 64 does not use the resolved identifier, but it still requires the data
                // store check above to pass.
                case 64:
                    responseJSON = ZCRActions.getFormFields(request, action);
                    break;
                case 4:
                    // Record pushes and appends are skipped while an import is running for this
                    // data store key; the method then returns with no body written, and finally
                    // still closes the writer.
                    if(!ZCRActions.isImportInProgress(resourceIdentifier.getDataStoreKey())){
                        responseJSON = ZCRActions.pushRecords(request, action, resourceIdentifier);
                    }
                    else{
                        LOGGER.log(Level.INFO, "SHEET2APP::Creator import already in progress");
                        return null;
                    }
                    break;
                case 12:
                    responseJSON = ZCRActions.addForms(request, action, resourceIdentifier);
                    FeatureTrackingFilter.appActionFilter("Add Form", responseJSON, -1);
                    break;
                case 9:
                    if(!ZCRActions.isImportInProgress(resourceIdentifier.getDataStoreKey())){
                        responseJSON = ZCRActions.addRecords(request, action, resourceIdentifier);
                        FeatureTrackingFilter.appActionFilter("Add Records", responseJSON, -1);
                    }
                    else{
                        LOGGER.log(Level.INFO, "SHEET2APP::Creator import already in progress");
                        return null;
                    }
                    break;
                case 8:
                    responseJSON = ZCRActions.clearApplicationData(resourceIdentifier.getDataStoreKey());
                    break;
            }
            // A null result from any branch, including an unmatched action code, becomes the
            // generic OOPS_SOME_ERR_REPORT message.
            if(responseJSON != null)
                writer.write(responseJSON.toString());
            else
            {
                String errMsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT",locale);
                writer.write(new JSONObject().put("error", errMsg).toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in ZCRAction " + action, e);
            // writer is null only when getWriter itself threw, and then nothing can be written.
            if(writer != null)
            {
                LocaleConstants errLocale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());
                String errMsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT",errLocale);
                writer.write(new JSONObject().put("error", errMsg).toString());
            }
        }
        finally
        {
            if(writer != null)
            {
                writer.close();
            }
        }
        return null;
    }
}
