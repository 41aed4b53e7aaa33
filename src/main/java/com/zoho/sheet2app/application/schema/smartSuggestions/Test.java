/*
 * Loads a spreadsheet file, converts it into a DatabaseImpl, copies every table's records into a
 * new Redis store in chunks, and then runs SmartSuggestions.getTableProperties on each table
 * through a Redis-backed TableInterface. The static block wires the data store interface, the
 * connection factory and the chunk size, and it runs before main. Both importers follow the same
 * steps: create a store under a timestamped key, write each table chunk by chunk into its column
 * store, and set the expiry in finally. The spreadsheet importer reads by row offset, while the
 * Access importer pulls successive chunks from a stateful importer.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.RedisTableInterface;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.TableInterface;
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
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
		// Runs once when the class loads, so every Redis call in main and the importers sees this
		// interface, connection and chunk size.
		DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(dataStoreInterface);
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		// Both importers read this back through getChunkSize, so with 3000 a 7000-row sheet is
		// written in three createColumnStore calls.
		RedisDataStore.setChunkSize(3000);
	}
	
	public static final Logger LOGGER = Logger.getLogger(Test.class.getName());
	public static void main(String[] args) throws IOException
	{		
		String path = "";
		File file = null;
		InputStream inputStream = null;
		file = new File(path);
		try {
			inputStream = new FileInputStream(file);
			String fileName  = path.substring(path.lastIndexOf('/')+1);
			// The format is the text after the last '.', e.g. "data/sales.xlsx" gives "xlsx".
			String fileFormat = fileName.substring(fileName.lastIndexOf('.') + 1);

			DatabaseImpl databaseObject;
			String dataStoreKey ;
			// The whole workbook is converted first; the key returned by the import below is the
			// store that every RedisTableInterface in the loop reads from.
			databaseObject = SpreadsheetToAppConverter.convertToApp(inputStream, fileFormat, null, null, null);
			dataStoreKey = importSpreadSheetRecords(databaseObject); 
			// A single Jedis client is shared by every table in the loop.
			Jedis client = RedisDataStore.getJedisConnection();

			Iterator<TableImpl> tableIter = databaseObject.iterator();
			JSONArray suggestionsResponse = new JSONArray();
			while(tableIter.hasNext()){
				TableImpl DBtable = tableIter.next();
				// Builds the table id from group and table index in the same way as the importer,
				// so the interface reads the column store written for this table.
				String tableName = RedisDataStore.getRedisTableId(DBtable.getGroupIndex(), DBtable.getTableIndex());
				TableInterface table = new RedisTableInterface(dataStoreKey, tableName, client);	

				// Each table gets fresh params with column dedup and the name/address check turned
				// off.
				SuggestionsParams obj = new SuggestionsParams();
				obj.setDedupColumn(false);
				obj.setCheckNameAndAddress(false);
				SmartSuggestions zia = new SmartSuggestions(table, obj);
				
				// Results are appended in the database iterator's table order.
				suggestionsResponse.put(zia.getTableProperties());		        
			}
		}
		catch(Exception e){
		}
		finally{
			// inputStream stays null if the FileInputStream constructor threw, so it is closed
			// only when it was opened.
			if(inputStream != null){
				inputStream.close();
			}
		}
	}
	
	/**
	 * Casts db to AccessDatabaseImpl inside the loop, so any other DatabaseImpl subtype fails with
	 * a ClassCastException, which is logged and rethrown.
	 */
	public static String importRecordsAccessDB(DatabaseImpl db) throws Exception
	{
		long t1 = System.currentTimeMillis();
		Jedis client = null;
		String dataStoreKey = "test";
		// 60*60*4 = 14400, the expiry passed to createStore and again in finally.
		int expiry =  60*60*4;
		try
		{
			client = RedisDataStore.getJedisConnection();
			// The key is "test" followed by the current milliseconds, so each run writes to its
			// own store.
			dataStoreKey = dataStoreKey.concat(String.valueOf(System.currentTimeMillis()));
			RedisDataStore.createStore(client, dataStoreKey, expiry);
			Iterator<TableImpl> iterator = db.iterator();
			int chunkSize = RedisDataStore.getChunkSize();
			TableImpl table;
			JSONArray records;
			while(iterator.hasNext())
			{
				table = iterator.next();
				if(table != null)
				{
					AccessDatabaseImpl accessDb = (AccessDatabaseImpl) db;
					// Resets the importer so each table's reads start from its first row. The
					// do-while always reads at least one chunk, even for an empty table.
					accessDb.resetTableRowsImporter();
					int rowCount = 0;
					do{
						// Each call continues from the importer's current position, and
						// accessDb.hasNext decides whether another chunk follows.
						records = db.getNextRecords(table.getName(), chunkSize);
						rowCount += records.length();
						// Every chunk of a table goes to the same table id under dataStoreKey, so
						// the chunks add up to one column store.
						RedisDataStoreBuilder.createColumnStore(client, dataStoreKey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
					}while(accessDb.hasNext());
					table.setRowCount(rowCount-1);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while importing Access records", e);
			throw e;
		}
		finally
		{
			// Runs on success and on failure, so the key gets its expiry before the connection is
			// returned.
			RedisDataStore.setDataStoreExpiry(client, dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
		}
		LOGGER.log(Level.INFO, "Time taken for importing records >> {0} for {1}", new Object[]{(System.currentTimeMillis()-t1), dataStoreKey });
		return dataStoreKey;
	}
	
	/**
	 * Reads each table by absolute row offset through getRecords, so it needs no importer reset
	 * between tables.
	 */
	public static String importSpreadSheetRecords(DatabaseImpl db) throws Exception
	{
		String dataStoreKey = "test";
		Jedis client = null;
		int expiry = 60*60*4;
		try
		{
			client = RedisDataStore.getJedisConnection();
			dataStoreKey = dataStoreKey.concat(String.valueOf(System.currentTimeMillis()));
			RedisDataStore.createStore(client, dataStoreKey, expiry);
			Iterator<TableImpl> iterator = db.iterator();
			TableImpl table;
			JSONArray records;
			int chunkSize = RedisDataStore.getChunkSize();

			while(iterator.hasNext()){
				table = iterator.next();
				if(table != null){
					// With zero rows the loop body never runs and the table's row count is set to
					// 0.
					int noOfRows = table.getRowCount();
					int rowCount = 0;
					// Steps by chunkSize. Example: 7000 rows with chunk 3000 reads 3000, 3000,
					// then 1000.
					for (int row = 0; row < noOfRows; row += chunkSize )
					{
						records = db.getRecords(table.getName(), row, chunkSize);
						rowCount += records.length();
						RedisDataStoreBuilder.createColumnStore(client, dataStoreKey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
					}
					// The count comes from records actually returned, not from the earlier
					// getRowCount.
					table.setRowCount(rowCount);
				}
			}
			
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while importing spreadsheet  records", e);
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while storing records in Redis from Workbook.>>", e);
			LOGGER.log(Level.SEVERE, ":SHEET2APP::Key deleted {0}", dataStoreKey);
			// A failed import deletes the partial store before rethrowing. The finally block still
			// runs after that.
			RedisDataStore.deleteStore(client,dataStoreKey);

			throw e;
		}
		finally
		{
			LOGGER.log(Level.INFO, "Expiry is set for {0} ", dataStoreKey);
			// Runs after the catch block's deleteStore as well as on success.
			RedisDataStore.setDataStoreExpiry(client,dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
			client.close();
		}
		return dataStoreKey;
	}
	
}
