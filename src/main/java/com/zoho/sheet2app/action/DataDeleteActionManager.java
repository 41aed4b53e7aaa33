/*
 * Handles a request to discard stored application data. It resolves a data store key from the
 * service and jkey parameters, and retries with a key built without the service if the first is
 * absent. It then optionally sends a cancellation callback, clears the data and writes JSON to the
 * response. Both with-methods must have run before execute, since it reads the request and
 * response fields directly.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.application.source.ZTables.ZTablesExportUtils;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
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

public class DataDeleteActionManager implements ServletRequestAware, ServletResponseAware {

	private static final Logger LOGGER = Logger.getLogger(DataDeleteActionManager.class.getName());

	HttpServletRequest request;
	HttpServletResponse response;

	public void withServletResponse(HttpServletResponse response) {

		this.response = response;
	}

	public void withServletRequest(HttpServletRequest request) {

		this.request = request;
	}

	/**
	 * Always returns null, so the caller gets its result only from the JSON body, which is either
	 * the clear result or an object with an error message.
	 */
	public String execute() throws Exception {

		response.setContentType("application/json;charset=UTF-8");
		PrintWriter writer = null;
		Jedis client = null;
		try {
			String service = request.getParameter("service");
			String jkey = request.getParameter("jkey");
			String storeId = null;
			// Without jkey, storeId stays null and that null is passed to the first availability
			// check.
			if (jkey != null) {
				storeId = new ResourceIdentifier(service, jkey).getDataStoreKey();
			}
			writer = response.getWriter();
			Object responseJSON;
			// the action parameter must be a valid number
			Integer.parseInt(request.getParameter("action"));
			LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
			client = RedisDataStore.getJedisConnection();
			// If the service-specific store is missing, a key built without the service is tried;
			// only when both are missing is the cleared-data error written.
			if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId)) {
				storeId = new ResourceIdentifier(null, jkey).getDataStoreKey();
				if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId)) {
					String errMsg = MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale);
					writer.write(new JSONObject().put("error", errMsg).toString());
					return null;
				}
			}
			// Failures in the callback are only logged, so clearing still proceeds.
			try {
				boolean isZTablesGenerated = Boolean.parseBoolean(request.getParameter("isZTablesGenerated"));
				if (isZTablesGenerated) {
					if(SheetAppConstants.ENABLE_TABLES_NEW_CALLBACK)
					{
						// storeId is whichever key passed the availability check, so zuid and jkey
						// are read back from that key.
						ResourceIdentifier resource = new ResourceIdentifier(storeId);
						ZTablesExportUtils.appCreationCallback(resource.getZuid(), resource.getJkey(), null,null,null,null, null, "cancelled");
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while Cancel action API Call");
			}
			responseJSON = ZCRActions.clearApplicationData(storeId);
			if (responseJSON != null) {

				writer.write(responseJSON.toString());
			}
			else  {
				// A null result from clearApplicationData is reported as a generic error.
				String errMsg = MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale);
				writer.write(new JSONObject().put("error", errMsg).toString());
			}
		} catch (Exception e) {
			// A non-numeric action also ends here; it is logged and no JSON is written.
			LOGGER.log(Level.SEVERE, "Exception while clearing the data {0}", e);
			return null;
		} finally {
			if (writer != null) {
				writer.close();
			}
			// Runs on every path, including the early return after the cleared-data error.
			RedisDataStore.returnRedis(client);
		}
		return null;
	}
}
