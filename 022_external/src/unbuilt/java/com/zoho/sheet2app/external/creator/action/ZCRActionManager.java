/*
 * Dispatches application operations to ZCRActions and writes their JSON replies: create an
 * application, read form fields, push or append records, delete, clear data and add forms. In
 * read-only mode execute returns at once. Otherwise it confirms that the caller's Redis data
 * store, keyed by the user's zuid and the jkey parameter, still exists. Only then does it turn the
 * request into a numeric action code and call the matching ZCRActions method. The body is either
 * that method's result or an error object with a localised message, and the writer and pooled
 * Redis connection are released in finally.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Zoho Creator actions for creating applications
 *
 * for deleting applications
 *
 * for pushing and appending the records to tables
 *
 */
public class ZCRActionManager implements ServletRequestAware, ServletResponseAware
{
    private static final Logger LOGGER = Logger.getLogger(ZCRActionManager.class.getName());

    HttpServletRequest request;
    HttpServletResponse response;

    public String execute() throws Exception
    {
        response.setContentType("application/json;charset=UTF-8");
        
        // Boolean.valueOf yields true only for the text true in any letter case, so an unset or
        // different value keeps writes enabled; in read-only mode only the content type is set and
        // the body stays empty.
        Boolean READ_ONLY_MODE = (System.getProperty("app.readonly.mode") != null) ?Boolean.valueOf(System.getProperty("app.readonly.mode")) : false;
       
        if(READ_ONLY_MODE){
            return null;
        }
        
        PrintWriter writer = null;
        // Stays -1 until dispatch is decided, so a failure before that is logged with -1, and an
        // unrecognised mode matches no case below.
        int action = -1;
        Jedis client = null;
        try
        {
            writer = response.getWriter();
            String storeId = request.getParameter("jkey");
            if (storeId != null)
            {
                // Store keys are scoped per user as zuid:jkey, for example 1234:abc, the same form
                // ListViewAction and ZTAction build.
                storeId = IAMApiWrapper.getZuid() + ":" + storeId;
            }
            LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
            client = RedisDataStore.getJedisConnection();
            // Checked before any dispatch, so an operation against a missing store returns
            // DATA_STORED_CLEARED_ERROR instead of running.
            if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId))
            {
                String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale);
                writer.write(new JSONObject().put("error", errMsg).toString());
                return null;
            }
            String mode = request.getParameter("mode");
            // A mode name takes precedence over the numeric action parameter; for example
            // mode=recordpush becomes 4 and action is then ignored. An unknown mode leaves -1,
            // which yields the generic error.
            if(mode!=null)
            {
                switch (mode)
                {
                    case "create" : action = 6; break;
                    case "recordpush" : action = 4 ; break;
                    case "appendrecords" : action = 9; break;
                    case "addform": action = 12; break;
                }
            }
            else
            {
                // Without mode, action must be numeric; a missing or non-numeric value throws
                // NumberFormatException and is handled by the catch block.
                action = Integer.parseInt(request.getParameter("action"));
            }
            
            Object responseJSON = null;
            switch (action)
            {
                // Codes 0 and 6 both create an application, and the code is passed through to
                // ZCRActions unchanged.
                case 0:
                case 6:
                {
                    responseJSON = ZCRActions.createApplication(request, action);
                    break;
                }
                case 64:
                {
                    responseJSON = ZCRActions.getFormFields(request, action);
                    break;
                }
                case 4:
                {
                    responseJSON = ZCRActions.pushRecords(request, action);
                    break;
                }
                case 9:
                {
                    responseJSON = ZCRActions.addRecords(request, action);
                    break;
                }
                case 2:
                {
                    responseJSON = ZCRActions.deleteApplication(request, action);
                    break;
                }
                case 8:
                {
                    responseJSON = ZCRActions.clearApplicationData(request, action);
                    break;
                }
                case 12:
                {
                    responseJSON = ZCRActions.addForms(request, action);
                    break;
                }

            }
            // A null result, including the one left by an unmatched code, is reported as
            // OOPS_SOME_ERR_REPORT rather than as an empty body.
            if (responseJSON != null)
            {
                writer.write(responseJSON.toString());
            }
            else
            {
                String errMsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale);
                writer.write(new JSONObject().put("error", errMsg).toString());
            }
        }
        catch (Exception e)
        {
            // The action code is -1 if the failure came before dispatch.
            // The generic localised error is written to the body.
            LOGGER.log(Level.SEVERE, "Exception in ZCRAction " + action, e);
            if (writer != null)
            {
                // The locale is computed again here because the one from the try block is out of
                // scope.
                LocaleConstants errLocale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
                writer.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", errLocale)).toString());
            }
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
            // Reached even when no connection was obtained, so client may be null here.
            RedisDataStore.returnRedis(client);
        }
        return null;
    }

    @Override
    public void setServletRequest(HttpServletRequest hsr)
    {
        request = hsr;
    }

    @Override
    public void setServletResponse(HttpServletResponse hsr)
    {
        response = hsr;
    }
}
