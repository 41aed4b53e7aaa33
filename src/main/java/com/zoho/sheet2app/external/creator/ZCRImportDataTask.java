/*
 * Runs one record import on a worker thread: run pushes the records held in Redis under the
 * data-store key into the Creator app's forms, then deletes that store whether or not the push
 * succeeded.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.common.DataSource;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRImportDataTask implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(ZCRImportDataTask.class.getName());
	
	private String dataStoreKey;
	private CreatorAPIParameters parameters;
	private String appLinkName;
	private String sharedBy;
	private HashMap<String, JSONObject> forms;
	private HashMap<String, JSONArray> childParentMap;
	private String ticket;
	
	public ZCRImportDataTask(String ticket, String dataStoreKey, String appLinkName, CreatorAPIParameters parameters, HashMap<String, JSONObject> forms, HashMap<String, JSONArray> childParentMap)
	{
		this.dataStoreKey = dataStoreKey;
		this.parameters = parameters;
		this.forms = forms;
		if(childParentMap != null)
		{
			this.childParentMap = childParentMap;
		}
		this.ticket = ticket;
		this.appLinkName = appLinkName;
		// Reads sharedBy from parameters at construction, so parameters must not be null.
		this.sharedBy = parameters.getSharedBy();
	}

	@Override
	public void run()
	{
		try 
		{
			// Exceptions from the push are logged and swallowed, so the thread ends normally and
			// the finally block still runs.
			ZCRImportUtils.pushRecords(dataStoreKey, DataSource.REDIS, appLinkName, parameters, forms, childParentMap, null);
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while importing records", e);
		}
		finally
		{
			// A null key skips the delete; a failure while deleting is logged and not rethrown.
			if(dataStoreKey != null)
			{
				try
				{
					LOGGER.log(Level.INFO, "SHEET2APP::Instant app record push thread completed.");
					RedisDataStore.deleteStore(dataStoreKey);
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deleting datastore in record push thread", ex);
				}
			}
		}
	}
	
}
