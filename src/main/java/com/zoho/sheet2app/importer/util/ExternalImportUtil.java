/*
 * Entry points for importing uploaded or cloud files and for tearing down a user's imported data.
 * getTablesResponse and importCloudData each obtain a FileWrapper, from the upload items or from
 * CloudImportUtils, and pass it to ImportRouter for the import response. The clearAllUserData
 * methods build or take the data store key and start a background thread. That thread deletes the
 * data from DFS when enabled, deletes the Redis store, and revokes the refresh token when both a
 * ticket and a zuid are present.
 */
package com.zoho.sheet2app.importer.util;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.action.DetectTablesAction;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ExternalImportUtil {

	private static final Logger LOGGER = Logger.getLogger(ExternalImportUtil.class.getName());

	/**
	 * Returns null when there are no uploaded items, and returns the router's response unchanged
	 * when it is null or holds "error". Any exception gives a JSON object whose "error" is the
	 * localized ERR_500 message.
	 */
	public static JSONObject getTablesResponse(ArrayList<UploadedFileItem> fitems, boolean onlyDataAndType, String callbackDomain,String password, LocaleConstants locale, Service service) throws JSONException {

		if(fitems != null && fitems.size() > 0)
		{
			try
			{
				FileWrapper fileWrapper = DetectTablesAction.getUploadedFile(fitems);
				fileWrapper.setService(service);
				JSONObject response = ImportRouter.getImportResponse(null, fileWrapper, locale);
				if (response == null || response.has("error")) {
					return response;
				}
				String storeId = response.getString("jkey");
				storeId = IAMApiWrapper.getZuid()+":"+storeId;
				return response;
			}
			catch(Exception e)
			{
				return new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			}
		}
		else
		{
			LOGGER.log(Level.INFO, "SHEET2APP::No file was uploaded");
		}

		return null;
	}


	/**
	 * Prefixes the zuid, so zuid 123 and jkey abc give the key "123:abc".
	 */
	public static void clearAllUserDataWithJkey(String ticket, String zuid, String jkey) {
		String jkeyWithZuid = zuid+":"+jkey;
		clearAllUserData(ticket, zuid, jkeyWithZuid);
	}

	/**
	 * Takes the whole data store key, "zuid:jkey" or "service:zuid:jkey"; the zuid is read from it
	 * and the ticket is the current user's. A null key does nothing, as in clearAllUserData.
	 */
	public static void clearAllUserDataUsingStorageKey(String dataStoreKey) {
		String zuid = dataStoreKey == null ? null : new ResourceIdentifier(dataStoreKey).getZuid();
		clearAllUserData(IAMApiWrapper.getTicket(), zuid, dataStoreKey);
	}

  /**
   * Returns at once and does the work on a new thread, so callers can't learn whether the deletion
   * succeeded.
   */
  public static void clearAllUserData(final String ticket, final String zuid, final String jkeyWithZuid) {
		if (jkeyWithZuid != null) {
			final String zuidCopy = zuid;
			final String jkeyWithZuidCopy = jkeyWithZuid;
			final String ticketCopy = ticket;
			
			new Thread(){
				public void run(){
					LOGGER.log(Level.INFO, "Close app in new thread");
					try {
						//clear data from DFS
						if(SheetAppConstants.ENABLE_DFS) {
							// Runs only when DFS is enabled. If the delete reports false, the
							// thread just reads the store's "version" entry, logs whether blocks
							// remain, and carries on.
							boolean isDFSCleared = FileSystemManager.api.deleteUser(jkeyWithZuidCopy, SheetAppConstants.DFS_SERVICE_NAME);
							if(!isDFSCleared) {
								LOGGER.log(Level.INFO, "SHEET2APP:Checking BlockIDs");
								Jedis client = null;
								try {
									client = RedisDataStore.getJedisConnection();
									Object blockIDs = RedisDataStoreKeysQuery.getValue(client, jkeyWithZuidCopy, "version");

									if(blockIDs!=null){
										LOGGER.log(Level.INFO, "SHEET2APP:Blocks available in DFS");
									}else{
										LOGGER.log(Level.INFO, "SHEET2APP:No Blocks available in DFS");
									}
								} catch (Exception e) {
									LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while jedis instance creation {0} " + jkeyWithZuidCopy);
								}finally{
									RedisDataStore.returnRedis(client);
								}
							}
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while clearing data from DFS::"+ jkeyWithZuidCopy);
					}
					
					// clear records from redis on close app 
					try {
						// Each step has its own try, so a DFS or Redis failure still lets the
						// later steps run.
						RedisDataStore.deleteStore(jkeyWithZuidCopy);
						LOGGER.log(Level.INFO, "SHEET2APP::Records deleted from redis on close app::" + jkeyWithZuidCopy);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deleting records from redis::" + jkeyWithZuidCopy);
					}
					
					try {

						// clear refresh token 
						if (ticketCopy != null && zuidCopy != null ) {
							// Needs both ticket and zuid; without either, the refresh token is
							// left alone.
							OAuthUtil.revokeRefreshTokenForUser(null, ticketCopy, zuidCopy);
						}
					} catch (Exception e) {
						LOGGER.log(Level.INFO, "SHEET2APP::Exception revoking RT::" + jkeyWithZuidCopy);
					}
				}
			}.start();			
			
        }
}
	
	


  /**
   * Fetches through CloudImportUtils, then routes the file like an upload. ImportExceptions from
   * the fetch, such as the size, virus or security errors, propagate to the caller.
   */
  public static JSONObject importCloudData(String cloudService, String docId,String filePath, String docType, String docName, String accId, LocaleConstants locale) throws Exception{
    FileWrapper fileWrapper = CloudImportUtils.getCloudStream(cloudService, docId, filePath, docType, docName, accId, locale);
		return ImportRouter.getImportResponse(null, fileWrapper, locale);
  }

  
}
