/*
 * Struts action that answers search-service requests with JSON written straight to the servlet
 * response; execute always returns null, so no result view follows. The container injects the
 * request and response through the two with methods before execute runs. execute checks that the
 * job's data store still exists in Redis, dispatches on the numeric action parameter, and writes
 * the result or a localized error.
 */
package com.zoho.sheet2app.external.search.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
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

public class ZSEActionManager implements ServletRequestAware, ServletResponseAware {

	private static final Logger LOGGER = Logger.getLogger(ZSEActionManager.class.getName());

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

		// Boolean.valueOf is true only for the text true, in any case, so a value such as yes or 1
		// leaves the action enabled; read-only mode returns with an empty body.
		Boolean READ_ONLY_MODE = System.getProperty("app.readonly.mode") != null ? Boolean.valueOf(System.getProperty("app.readonly.mode")) : false;
		if (READ_ONLY_MODE) {

			return null;
		}

		PrintWriter writer=null;
		int action = -1;
		Jedis client = null;

		try {

			writer = response.getWriter();
			String jkey = request.getParameter("jkey");

			ResourceIdentifier resource = null;

			if (jkey != null) {
					resource = new ResourceIdentifier(Service.zsearch.toString(), jkey);
			}

			LocaleConstants locale = ZCRActions.getLocaleConstant( request.getLocale().getLanguage() );

			// Taken from the pool here and handed back in the finally block on every path,
			// including the early returns.
			client = RedisDataStore.getJedisConnection();

			// The key is tried first under the zsearch service and then without one; the client
			// gets the cleared-data error only when neither store exists.
			if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, resource.getDataStoreKey())) {

				resource = new ResourceIdentifier(null, jkey);// Fall back to the key without a service
				if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, resource.getDataStoreKey())) {
				
					String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale);
					writer.write(new JSONObject().put("error", errMsg).toString());

					return null;
				}
			}
			// A missing or non-numeric action throws into the catch below, which writes the generic
			// error.
			action = Integer.parseInt(request.getParameter("action"));
			Object responseJSON = null;
			String actionName   = null;

			// Any other number leaves responseJSON null and falls through to the generic error
			// below; action 1 leaves actionName null for the tracking call.
			switch (action) {

				case 1 :
					responseJSON = ZSEActions.addFields(request, action);
					break;

				case 2 :
					actionName   = "ZSE Import Data";
					responseJSON = ZSEActions.importRecords(request, action, resource);
					break;
			}

			if(responseJSON!= null) {

				FeatureTrackingFilter.appActionFilter(actionName, responseJSON, -1);
				writer.write(responseJSON.toString());
			} else {

				String errMsg = MessageResourcesUtil.getErrorMessage( "OOPS_SOME_ERR_REPORT", locale );
				writer.write(new JSONObject().put("error", errMsg).toString());
			}

		} catch (Exception e) {

			// action is still -1 here when the failure came before the parse.
			LOGGER.log(Level.SEVERE, "Exception in ZSEAction " + action, e);
			if (writer != null) {
				String errMsg = MessageResourcesUtil.getErrorMessage( "OOPS_SOME_ERR_REPORT", ZCRActions.getLocaleConstant( request.getLocale().getLanguage() ) );
				writer.write(new JSONObject().put("error", errMsg).toString());
			}
			return null;

		} finally {

			if (writer != null) {

				writer.close();
			}

			RedisDataStore.returnRedis(client);
		}

		return null;
	}
}
