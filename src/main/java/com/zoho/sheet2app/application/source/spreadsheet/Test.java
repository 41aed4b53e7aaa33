/*
 * Converts a spreadsheet file into a database schema, analyses lookup relationships between its
 * tables, builds the application JSON, then copies every table's rows into a Redis-backed store
 * while logging elapsed times. The static block must run before either method, because it
 * registers the hash-map data store, the default connection and the chunk size that importRecords
 * reads back. main and importRecords each borrow their own Jedis connection and hand it back
 * through returnRedis in finally.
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

public class Test
{
	static {
		DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(dataStoreInterface);
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		// importRecords reads this value back as the number of rows fetched and written per batch.
		RedisDataStore.setChunkSize(3000);
		SpreadsheetToAppConverter.setDefaultDateFormat("dd-MMM-yyyy");
		SpreadsheetToAppConverter.setDefaultDateTimeFormat("dd-MMM-yyyy HH:mm:ss");
		SpreadsheetToAppConverter.setMaxNumberOfColumns(500);
	}
	public static final Logger LOGGER = Logger.getLogger(Test.class.getName());

	public static void main(String[] args) throws IOException
	{
		String path = "";
		File file = null;
		InputStream inputStream = null;
		file = new File(path);
		Jedis client=null;
		try
		{
			client = RedisDataStore.getJedisConnection();
			inputStream =new FileInputStream(file);
			// The format is the text after the last dot of the last path segment, so
			// "data/sales.xlsx" gives "sales.xlsx" and then "xlsx"; a name without a dot is used
			// whole, since lastIndexOf returns -1.
			String fileName = path.substring(path.lastIndexOf('/') + 1);
			String fileFormat = fileName.substring(fileName.lastIndexOf('.') + 1);
			long t1 = System.currentTimeMillis();
			SpreadsheetAnalyserSettings analyserSettings = new SpreadsheetAnalyserSettings();
			analyserSettings.setDetectEncoding(true);
			DatabaseImpl database = SpreadsheetToAppConverter.convertToApp(inputStream, fileFormat, null, null, analyserSettings);
			DatabaseLookupAnalyser lookupAnalyser =new  DatabaseLookupAnalyser(database);
			lookupAnalyser.analyseRelationships();
			new ApplicationJSON(database).getJSON();
			// t1 is taken before conversion, so this figure covers conversion, lookup analysis and
			// JSON building together.
			LOGGER.log(Level.INFO,"Time taken for getting JSON:: {0}" , System.currentTimeMillis() - t1);
			// Appending the current millisecond time gives each run its own store key.
			String dataStoreKey = "test" + System.currentTimeMillis();
			importRecords(dataStoreKey, database);
			LOGGER.log(Level.INFO,"Time taken for complete import:: {0}" , System.currentTimeMillis() - t1);
		}
		catch (Exception e) {
			
		}
		finally
		{
			RedisDataStore.returnRedis(client);
			if(inputStream != null)
			{
				inputStream.close();
			}
		}
	}

	public static void importRecords(String dataStoreKey, DatabaseImpl db)
	{
		Jedis client=null;
		try {
			client = RedisDataStore.getJedisConnection();
			RedisDataStore.createStore(client, dataStoreKey, 300);
			int chunkSize = RedisDataStore.getChunkSize();
			Iterator<TableImpl> iterator =db.iterator();
			while (iterator.hasNext())
			{
				TableImpl table = iterator.next();
				// Null entries from the iterator are skipped instead of failing the import.
				if (table != null)
				{
					int noOfRows = table.getRowCount();
					// Rows are read in windows of chunkSize starting at each multiple of it; with
					// 7000 rows and 3000 per chunk, the starts are 0, 3000 and 6000.
					for (int row = 0; row < noOfRows; row += chunkSize)
					{
						JSONArray records = db.getRecords(table.getName(), row, chunkSize);
						// Each batch is written under a table id built from the table's group and
						// table index.
						RedisDataStoreBuilder.createColumnStore(client, dataStoreKey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
					}
				}
			}
		}
		catch (Exception e) {
			
		}
		finally
		{
			RedisDataStore.returnRedis(client);
		}
	}
}
