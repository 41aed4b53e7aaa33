/*
 * Runs one normalization step on a Redis-backed data store for a servlet request and writes the
 * JSON outcome to the response. The framework injects the request and response through the two
 * setters before execute runs. execute builds a store key scoped to the value from
 * IAMApiWrapper.getZuid(), resolves a table id, and checks that the store still exists. It then
 * dispatches on the numeric action code to NormalizationActions and, in finally, closes the writer
 * and returns the Jedis connection.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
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

public class NormalizationActionManager implements ServletRequestAware, ServletResponseAware {
    HttpServletRequest request;
    HttpServletResponse response;
	private static final Logger LOGGER = Logger.getLogger(NormalizationActionManager.class.getName());
	
	@Override
	public void withServletResponse(HttpServletResponse response) {
		this.response =  response;
	}

	@Override
	public void withServletRequest(HttpServletRequest request) {
		this.request = request;
	}
	
    public String execute() throws Exception {
		response.setContentType("application/json;charset=UTF-8");
		JSONObject responseObject=new JSONObject();
		Object result = null;
        // A missing or non-numeric action throws NumberFormatException here, before the writer or
        // connection is obtained, so no error JSON is written.
        int action = Integer.parseInt(request.getParameter("action"));
        String storeId = request.getParameter("jkey");
        Jedis client = null;
        if(storeId != null) {
            // Prefixes the key, so jkey "abc" becomes "<zuid>:abc"; a missing jkey stays null and
            // is passed on as null.
            storeId = IAMApiWrapper.getZuid()+":"+storeId;

        }
        String tid = request.getParameter("tid");
        String sid = request.getParameter("sid");
        String tableId = null;
        
        if(sid != null && tid != null) {
            // tableId stays null unless both sid and tid are present; both must parse as ints.
            tableId = RedisDataStore.getRedisTableId(Integer.parseInt(sid), Integer.parseInt(tid));
        }
        
        PrintWriter writer = response.getWriter();
        LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
        try{
            client = RedisDataStore.getJedisConnection();
            // If the store is gone, the response is a localized DATA_STORED_CLEARED_ERROR message
            // and execute returns null; finally still closes the writer and returns the
            // connection.
            if(! RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId)){
                writer.write(new JSONObject().put("error",MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR",locale)).toString());
                return null;
            }
            // Code 76 splits tables, 77 validates normalization, and 80 fetches the normalized
            // table; any other code leaves result null.
            switch (action){
            case 76:
					result = NormalizationActions.splitTable(client, request,
							storeId, tableId);
				break;
			case 77:
				result = NormalizationActions.validateNormalization(client,
						request, storeId, tableId);
				break;
			case 80:
				result = NormalizationActions.getNormalizedTable(client,
						request, storeId, tableId);
				break;
            }
            responseObject.put("actionResponse", result);
            writer.write(responseObject.toString());
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"DC Operation failed>>"+action,e);
            // Any failure after the connection is requested is logged with the action code and
            // answered with a localized ERR_500 message in place of actionResponse.
            writer.write(new JSONObject().put("error",MessageResourcesUtil.getErrorMessage("ERR_500",locale)).toString());
        }
        finally{
            if(writer != null){
                writer.close();
            }
            RedisDataStore.returnRedis(client);
        }
        
        // Returned as the action result string; it is null when sid or tid was absent.
        return tableId;
    }
}
