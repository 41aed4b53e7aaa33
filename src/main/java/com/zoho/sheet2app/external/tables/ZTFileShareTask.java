/*
 * Walks the sections in order, writes each table through ZTImportUtils.writeAsFile with a running
 * position, and collects the returned values. The collected array is then sent as "sharedfile" to
 * the file-notification URL. Whether this succeeds or fails, the finally deletes the Redis store
 * and closes the progress connection. Exceptions are logged, and whatever was collected is
 * returned.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.util.ProgressHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Task class for
 * 1. writing the records of each table as a file
 * 2. notifying Zoho Tables about the shared files
 *
 */
public class ZTFileShareTask {
	
	private final static Logger LOGGER = Logger.getLogger(ZTFileShareTask.class.getName());
	private JSONArray tables = null;
	private String dataStoreKey = null;
	private Jedis client = null;
	private String callback = null;
	private String transactionId = null;
	
	/**
	 * The position starts at zero and counts across all sections. Nothing resets it, so a second
	 * run call would continue from the last value.
	 */
	private int tableIndex;
	
	public ZTFileShareTask(Jedis client,String dsKey,String transId,String callback, JSONArray tables){
		this.client = client;
		this.dataStoreKey = dsKey;
		this.transactionId = transId;
		this.callback = callback;
		this.tables = tables;
	}
	public JSONArray run(){
		
		JSONArray ar = new JSONArray();
		long startTime=System.currentTimeMillis();
		try{
			
			LOGGER.log(Level.INFO,"ZTABLES>>Importing records");
			
			int noOfSections = tables.length();
			// The outer index is the section's position in the array.
			for(int sid = 0; sid < noOfSections; sid++){
				
				JSONArray tablesInSection = tables.getJSONArray(sid);
				
				int noOfTables = tablesInSection.length();
				for(int index = 0; index < noOfTables; index++){
					JSONObject table = tablesInSection.getJSONObject(index);
					ar.put(ZTImportUtils.writeAsFile(client,dataStoreKey,table,tableIndex));
					tableIndex ++;
					LOGGER.log(Level.INFO,"Trans Id>>{0}  |Tables pushed>>{1}",new Object[]{transactionId,tableIndex});
				}
			}
			
			LOGGER.log(Level.INFO, "TIME TAKEN TO WRITE records to file {0}", (System.currentTimeMillis() - startTime));
			
			Map<String,String> notificationParamList = new HashMap<>();
			notificationParamList.put("sharedfile", ar.toString());
				
			// A null ticket makes sendRequestToZohoTables fetch a new one.
			String response = ZTAPIUtils.sendRequestToZohoTables(ZTAPIUtils.getTablesUrl(callback, ZTServiceConstants.ZT_FILE_NOTIFICATION_URL),notificationParamList,null);
			LOGGER.log(Level.INFO,"TABLES RESPONSE FOR FILE NOTIFICATION {0}",response);
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while pushing records",e);
		}
		finally{
			// The Jedis client passed in is not returned here. ZTAction.execute returns it after
			// run finishes.
			if(dataStoreKey != null){
				try{
					LOGGER.log(Level.INFO,"SHEET2APP::ztables record push thread completed.");
					RedisDataStore.deleteStore(dataStoreKey);
				}catch(Exception e){
					LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while deleting datastore in record push thread",e);
				}
				try {
					ProgressHandler.closeProgressConnection(dataStoreKey);
				}catch(IOException e) {
					LOGGER.log(Level.SEVERE,"Exception while closeProgressConnections",e);
				}
			}
		}
		
		// After a failure, the partly filled array is returned, and the caller writes it out as
		// the result.
		return ar;
	}
	
}
