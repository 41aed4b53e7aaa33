/*
 * Runs a single vCard import against Redis. The static block points the data store manager at the
 * Redis hash-map implementation and a default connection, and sets the chunk size. main then
 * builds an ImportManager and creates a Redis store under a time-suffixed key. It parses the file
 * into a database and hands that database to CommonImportUtil.applyNER. The finally block resets
 * the store expiry and returns the connection, whether or not the parse succeeded.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.importer.util.CommonImportUtil;

import java.io.File;

import redis.clients.jedis.Jedis;

public class Test {
	
	static {
		DataStoreInterface datastoreInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(datastoreInterface);
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		RedisDataStore.setChunkSize(3000);
	}
	
	
	public static void main(String[] args) throws Exception {
		
		String path = "";
		File file = null;
		Jedis client = null;
		
		file = new File(path);
		ResourceManager resourceManager = new ResourceManager(14400);
		ImportManager manager = new ImportManager(resourceManager);
		String dataStoreKey = manager.getDataStoreKey();
			
		try {
			
			// Appending the current milliseconds gives each run its own store; for example, base
			// key "abc" at millis 5000 becomes "abc5000".
			dataStoreKey = dataStoreKey.concat(String.valueOf(System.currentTimeMillis()));
			client = RedisDataStore.getJedisConnection();
			// The store must exist before parsing, because the parser writes its rows under this
			// same key.
			RedisDataStore.createStore(client, dataStoreKey, manager.getDataStoreExpiryTime());
			
			VCardParser parser = new VCardParser();
			DatabaseImpl db = parser.parse(file, dataStoreKey);
			CommonImportUtil.applyNER(manager, db);
		} catch(Exception e) {
			return;
		} finally {
			// Resetting expiry here gives the store the same lifetime after a failed parse as
			// after a successful one.
			RedisDataStore.setDataStoreExpiry(client , dataStoreKey, manager.getDataStoreExpiryTime());
			RedisDataStore.returnRedis(client);
			client.close();
		}
		
		
	}

}
