/*
 * Command-line driver that converts one workbook file into a database schema and analyses its
 * lookup relationships. It then builds the application JSON and copies every table's rows into a
 * temporary Redis column store, logging elapsed times. The static block has to run first, because
 * it installs the data store implementation, connection factory and chunk size that importRecords
 * reads back.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

import redis.clients.jedis.Jedis;

public class Test {
	public static final Logger LOGGER;

	static {
		DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(dataStoreInterface);
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		// This is the page size importRecords later passes to each getRecords call.
		RedisDataStore.setChunkSize(3000);
		LOGGER = Logger.getLogger(Test.class.getName());
	}
	
	public static void main(String[] args) throws IOException {

		String path = "";

		File file = null;
		InputStream inputStream = null;
			file = new File(path);
			try {
				inputStream = new FileInputStream(file);

				String fileName = path.substring(path.lastIndexOf('/') + 1);
				// The extension is the text after the last '.' of the final path segment, so
				// "data/report.xlsx" gives "xlsx". It is passed as both format arguments below.
				String fileFormat = fileName.substring(fileName.lastIndexOf('.') + 1);

				long startTime = System.currentTimeMillis() ;
				
				//Convert the workbook to app
				DatabaseImpl database = SpreadsheetToAppConverter.convertToApp(inputStream, fileFormat, fileFormat, null, null);
				DatabaseLookupAnalyser analyser = new DatabaseLookupAnalyser(database);
				analyser.analyseRelationships();
				// The result is discarded; building it is only timed.
				new ApplicationJSON(database).getJSON();
				LOGGER.log(Level.INFO, "Time taken for getting JSON:: {0}", (System.currentTimeMillis() - startTime));

				//Import records
				importRecords(database);
				// Both timings are measured from the same startTime, so this one includes
				// conversion and JSON building.
				LOGGER.log(Level.INFO, "Time taken for complete import:: {0}", (System.currentTimeMillis() - startTime));
				

			} catch (Exception e) {
				
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			
			
	}
	
	public static void importRecords(DatabaseImpl db) {
		Jedis client = null;
		try {
	    	client = RedisDataStore.getJedisConnection();
	    	// The timestamp suffix gives each run its own store key.
	    	String dataStoreKey = "test" + System.currentTimeMillis();
	    	RedisDataStore.createStore(client, dataStoreKey, 5*60);
	    	int chunkSize = RedisDataStore.getChunkSize();
	    	Iterator<TableImpl> iterator = db.iterator();
	    	while(iterator.hasNext()) {
	    		TableImpl table = iterator.next();
	    		if (table != null) {
					int noOfRows = table.getRowCount();
					// Rows are copied in pages: 7000 rows with chunk 3000 read offsets 0, 3000 and
					// 6000, the last page holding at most 1000 rows.
					for (int row = 0; row < noOfRows; row += chunkSize) {
						JSONArray records = db.getRecords(table.getName(), row, chunkSize);
						RedisDataStoreBuilder.createColumnStore(client, dataStoreKey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
					}
				}
	    	}
		} catch (Exception e) {
		} finally {
			// This runs even when getJedisConnection failed, so returnRedis may receive null.
			RedisDataStore.returnRedis(client);
		}
	}
}
