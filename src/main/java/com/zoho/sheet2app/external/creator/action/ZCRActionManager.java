/*
 * Handles a request for an app-building operation on a stored data set and writes a JSON reply.
 * The flow is: skip everything in read-only mode, scope the store key to the current user, confirm
 * the data store still exists in Redis, turn the "mode" or "action" parameter into a numeric code,
 * and dispatch to the matching ZCRActions handler. The handler's result, or a localized error
 * message under the "error" key, is written straight to the response. The method returns null
 * instead of a result name because it has already written the response itself.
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

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZCRActionManager implements ServletRequestAware, ServletResponseAware {

    private static final Logger LOGGER = Logger.getLogger(ZCRActionManager.class.getName());
    
    HttpServletRequest request;
    HttpServletResponse response;

    public void withServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void withServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String execute() throws Exception {
        response.setContentType("application/json;charset=UTF-8");
        // Boolean.valueOf is true only for the text "true" in any case, so an unset property or
        // any other value lets the request run.
        Boolean READ_ONLY_MODE = System.getProperty("app.readonly.mode") != null ? Boolean.valueOf(System.getProperty("app.readonly.mode")) : false;
    	if(READ_ONLY_MODE) {
    		// The content type is already set, but no body is written.
    		return null;
    	}
        PrintWriter writer = null;
        // Starts at -1 so the log in the catch block has a value even if parsing fails. No case
        // matches -1, so it leads to the generic error.
        int action = -1;
        Jedis client = null;
        try {
            writer = response.getWriter();
            String storeId = request.getParameter("jkey");

            // Prefixing with the caller's user id keeps each user's store keys apart. A missing
            // "jkey" leaves storeId null for the availability check.
            if (storeId != null) {
                storeId = IAMApiWrapper.getZuid() + ":" + storeId;
            }

            LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
            client = RedisDataStore.getJedisConnection();

            // On this early return the finally block still closes the writer and returns the Redis
            // connection.
            if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId)) {
                String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale);
                writer.write(new JSONObject().put(ZCRJSONConstants.ERROR, errMsg).toString());
                return null;
            }
            
            // a named mode takes precedence over a numeric action code
            String mode = request.getParameter("mode");
            if(mode!=null) {
            	// An unrecognized mode leaves action at -1, so no handler runs and the generic
            	// error is written. For example, mode=recordpush gives 4 and goes to pushRecords.
            	switch(mode) {
            	case "create": action = 6;
            		break;
            	case "recordpush": action = 4;
            		break;
            	case "appendrecords": action = 9;
            		break;
            	case "addform": action = 12;
            		break;
            	}
            }else {
            	// A missing or non-numeric "action" makes parseInt throw, which ends in the catch
            	// block's error reply.
            	action = Integer.parseInt(request.getParameter("action"));
            }
            Object responseJSON = null;
            switch (action) {
                // Codes 0 and 6 share one handler, and the code is passed along so the handler can
                // tell them apart.
                case 0:
                case 6:
                    responseJSON = ZCRActions.createApplication(this.request, action);
                    break;
                case 2:
                    responseJSON = ZCRActions.deleteApplication(this.request, action);
                    break;
                case 64:
                    responseJSON = ZCRActions.getFormFields(this.request, action);
                    break;
                case 4:
                    responseJSON = ZCRActions.pushRecords(this.request, action);
                    break;
                case 8:
                    responseJSON = ZCRActions.clearApplicationData(this.request, action);
                    break;
                case 9:
                    responseJSON = ZCRActions.addRecords(this.request, action);
                    break;
                case 12:
                    responseJSON = ZCRActions.addForms(this.request, action);
                    break;
            }
            // A null result comes from either a handler returning null or a code with no case.
            if (responseJSON != null) {
                writer.write(responseJSON.toString());
            } else {
                String errMsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale);
                writer.write(new JSONObject().put(ZCRJSONConstants.ERROR, errMsg).toString());
            }
        } catch (Exception e) {
        	LOGGER.log(Level.SEVERE,"Exception in ZCRAction " + action, e);
        	// The writer is null only if getWriter itself failed, and then nothing can be written.
        	if (writer != null) {
        		String errMsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", ZCRActions.getLocaleConstant(request.getLocale().getLanguage()));
        		writer.write(new JSONObject().put(ZCRJSONConstants.ERROR, errMsg).toString());
        	}
        } finally {
            if (writer != null) {
                writer.close();
            }
            RedisDataStore.returnRedis(client);
        }
        return null;
    }
}
