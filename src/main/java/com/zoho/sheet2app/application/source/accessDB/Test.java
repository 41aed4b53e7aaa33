/*
 * Converts a file into a database schema, then loads each table's records into a Redis-backed
 * column store. The static block sets the Redis connection, chunk size and data store API before
 * main runs. main converts the file, builds its application JSON and, when conversion returns a
 * database, calls importRecords. importRecords opens one Jedis connection, creates a store under a
 * time-based key, and streams each table's records into it in chunks.
 */
package com.zoho.sheet2app.application.source.accessDB;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;

import redis.clients.jedis.Jedis;

public class Test {
	static {
		RedisConnectionManager
		.setConnectionInterface(new RedisDefaultConnection());
		// Each later fetch in importRecords asks for up to 3000 records per chunk.
		RedisDataStore.setChunkSize(3000);
		DataStoreInterface apiInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(apiInterface);
	}
	
	public static void main(String args[]){
		
		try {
			String path="";
			System.currentTimeMillis();
			File file = new File(path);
			DatabaseImpl db = AccessDBToAppConverter.convertToApp(file);
			if (db != null) {
				ApplicationJSON appjson = new ApplicationJSON(db);
				appjson.getJSON();
				
					importRecords(db);
				
			}
		} catch (Exception e) {
			
		}
	}

	public static void importRecords(DatabaseImpl db) {

		Jedis client = null;
		try {

			// The connection is returned in the finally block, even when an import step throws.
			client = RedisDataStore.getJedisConnection();

			// The key is the current millisecond time, so each run writes to a new store.
			String dataStoreKey = "test"+System.currentTimeMillis();

			RedisDataStore.createStore(client, dataStoreKey,
					3600);

			int chunkSize = RedisDataStore.getChunkSize();

			Iterator<TableImpl> iterator = db.iterator();
			while (iterator.hasNext()) {

				TableImpl table = iterator.next();

				if (table != null) {
					// Any failure in the cast is caught by the outer catch, which ends the import.
					AccessDatabaseImpl accessDb = (AccessDatabaseImpl) db;
					// accessDb.hasNext() ends the loop below, so it is reset for each table.
					accessDb.resetTableRowsImporter();
					int rowCount = 0;

					// import records to table
					do {
						// The do-while fetches at least once, even for a table with no rows.
						JSONArray records = db.getNextRecords(table.getName(),
								chunkSize);
	
						rowCount += records.length();
						RedisDataStoreBuilder.createColumnStore(
								client, dataStoreKey,
								RedisDataStore.getRedisTableId(
										table.getGroupIndex(), table.getTableIndex()),
								records,-1,-1);
						
						
					} while (accessDb.hasNext());

					table.setRowCount(rowCount-1);
				}
			}
		

		} catch (Exception e) {
			
		} finally {
			RedisDataStore.returnRedis(client);
		}
	}
	
	
}
