/*
 * Standalone driver that parses one calendar file into a fresh Redis data store and applies NER to
 * the resulting database. The static block configures the Redis store, connection and chunk size
 * before main runs.
 */
package com.zoho.sheet2app.application.source.calendar;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.importer.util.CommonImportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import redis.clients.jedis.Jedis;

public class Test {

	private static void initializeRedis(){
		DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(dataStoreInterface);
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		// Same chunk size as CalendarTable.REDIS_PUSH_CHUNK_SIZE.
		RedisDataStore.setChunkSize(3000);
	}

	static {
	initializeRedis();
	}
	public static void main(String[] args) throws Exception {
		String path = "";
		File file = null;
		InputStream inputStream=null;
		Jedis client=null;
		file = new File(path);
		// 4 * 60 * 60 = 14400, which is four hours if read as seconds; the value is used when the
		// store is created and set again in finally.
		int expiry = 4 * 60 * 60;
		String dataStoreKey = "test";
		try{
			inputStream =  new FileInputStream(file);
		   
		   // Takes the text after the last slash; e.g. /a/b/cal.ics gives cal.ics, and a path with
		   // no slash is kept whole because lastIndexOf returns -1.
		   String fileName=path.substring(path.lastIndexOf('/')+1);
		   String extension = fileName.substring(fileName.lastIndexOf('.')+1);
		   // Appending the current time in milliseconds gives each run its own store key.
		   dataStoreKey = dataStoreKey.concat(String.valueOf(System.currentTimeMillis()));
	       client = RedisDataStore.getJedisConnection();
		   RedisDataStore.createStore(client, dataStoreKey, expiry);
		   CalendarParser parser = new CalendarParser();
		   parser.parse(file,dataStoreKey, false,fileName);
		   DatabaseImpl db = parser.getDataBase();
		   ImportManager manager = new ImportManager();
		   CommonImportUtil.applyNER(manager, db);
		}catch(Exception e){
			// Any failure ends main quietly, and the finally block still runs.
			return;
		}finally{
			if(client != null){
			RedisDataStore.setDataStoreExpiry(client,dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
			client.close();
			}
		}

	}
}
