/*
 * Turns an uploaded Access database file into the app schema and loads its rows into a
 * Redis-backed data store. importAccess converts the file with AccessDBToAppConverter and hands
 * the result to importRecords. importRecords opens one Jedis connection, creates the store under
 * the import manager's key, flags it read-only or no-trim as asked, and streams each table's rows
 * into column stores in chunks. Reader failures become ImportException with a matching error type.
 * A failure while loading deletes the store before the exception is rethrown.
 */
package com.zoho.sheet2app.importer.util;

import com.healthmarketscience.jackcess.impl.UnsupportedCodecException;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.accessDB.AccessDBToAppConverter;
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.service.OAuthUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class AccessImportUtil {
	
	private static final Logger LOGGER = Logger.getLogger(AccessImportUtil.class.getName());	
	
	static {
		// Runs once at class load, so every conversion through this class uses these patterns:
		// day, three-letter month and four-digit year, plus a 24-hour time for date-times.
		AccessDBToAppConverter.setDefaultDateFormat("dd-MMM-yyyy");
		AccessDBToAppConverter.setDefaultDateTimeFormat("dd-MMM-yyyy HH:mm:ss");
	}
	
	/**
	 * Returns null without touching anything when the wrapper has no file. Otherwise it returns
	 * the converted database, which may itself be null, and in that case no records are imported.
	 */
	public static DatabaseImpl importAccess(ImportManager importManager, FileWrapper fileWrapper) throws Exception
	{
		File file = fileWrapper.getFile();
		if(file != null)
		{
			JSONObject root = new JSONObject();
			DatabaseImpl database = null;
			try
			{
				LOGGER.log(Level.INFO,"SHEET2APP>>Importing Access database.");
				// The wrapper's password is passed through for protected files; a codec the reader
				// can't handle surfaces as UnsupportedCodecException.
				database = AccessDBToAppConverter.convertToApp(file, fileWrapper.getPassword());
				if(database != null)
				{
					importRecords(importManager,fileWrapper,database);
				}
			}
			catch(UnsupportedCodecException e){
				throw new ImportException(e, ImportErrorType.PROTECTED_DOCUMENT_ERROR);
			}
			catch(FileNotFoundException e){
				throw new ImportException(e, ImportErrorType.INVALID_FILE_PATH);
			}
			catch(IOException e)
			{
				// IOExceptions other than FileNotFoundException become FILE_IO_ERROR; exceptions
				// of any other type pass up unchanged.
				LOGGER.log(Level.SEVERE,"SHEET2APP::IOException while reading access file", e);
				throw new ImportException(e, ImportErrorType.FILE_IO_ERROR);
			}
			finally
			{
				//revoking refresh token
				OAuthUtil.revokeRefreshTokenForUser(null, null, null);
			}
			return database;
		}
		return null;
	}
	
	/**
	 * Requires db to be an AccessDatabaseImpl, because it is cast to reach the row cursor. Any
	 * failure, including that cast, deletes the whole store under jkey and rethrows.
	 */
	public static void importRecords(ImportManager importManager,FileWrapper fileWrapper,DatabaseImpl db) throws Exception
	{
		long t1 = System.currentTimeMillis();
		String jkey = importManager.getDataStoreKey();
		Jedis client = null;
		// 14400 seconds is four hours; the value is applied when the store is created and again in
		// finally.
		int expiry = (importManager.isReadOnly()) ? 14400 : 14400;
		
		try
		{
			client = RedisDataStore.getJedisConnection();
			
			RedisDataStore.createStore(client, jkey, expiry); //create store with expiry as 4 hours
			
			if(importManager.isReadOnly())
			{
				LOGGER.log(Level.INFO, "ReadOnly is set for {0}", jkey);
				
				RedisDataStore.setReadOnly(client, jkey);
			}
			if(fileWrapper.dontTrimMiddleSpaces())
			{
			  RedisDataStore.setDontTrimMiddleSpaces(client, jkey);
			}
			
			// Each getNextRecords call below asks for at most chunkSize records, so each write to
			// Redis is bounded by this size.
			int chunkSize = RedisDataStore.getChunkSize();
			
			for(Iterator<TableImpl> it = db.iterator();it.hasNext();)
			{
				TableImpl table = it.next();
				if(table != null)
				{
					int count = 0;
					AccessDatabaseImpl accessDB = (AccessDatabaseImpl)db;
					
					// The cursor lives on the database object, and hasNext is asked of it rather
					// than of the table, so it is reset at the start of each table.
					accessDB.resetTableRowsImporter();
					// The do-while makes at least one getNextRecords call per table, even for a
					// table with no rows; an empty chunk adds 0 to count.
					do
					{
						JSONArray records = db.getNextRecords(table.getName(), chunkSize);
											
						count += records.length();
						
						// Every chunk for a table goes to the same Redis id built from its group
						// and table indexes. For example, chunks of 500, 500 and 120 rows make
						// three calls and leave count at 1120.
						RedisDataStoreBuilder.createColumnStore(client, jkey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
					}
					while(accessDB.hasNext());
					
					// The count includes the header row, as the other importers count it.
					table.setRowCount(count);
				}
			}
			
			if(fileWrapper != null)
			{
				RedisDataStore.setFileName(client, jkey, fileWrapper.getFileName());
				RedisDataStore.setFileSize(client, jkey, fileWrapper.getSize());
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while importing access db records", e);

			// Deletes before rethrowing so callers don't find a half-loaded store under jkey.
			RedisDataStore.deleteStore(client, jkey);
			
			throw e;
		}
		finally
		{
			// Runs on success and failure alike, resetting the expiry and handing the connection
			// back through returnRedis; after a failure it runs against the store just deleted.
			LOGGER.log(Level.INFO, "Expiry is set for {0} ", jkey);
			RedisDataStore.setDataStoreExpiry(client, jkey, expiry);			
			RedisDataStore.returnRedis(client);
		}
		
		// Reached only on success, since a failure rethrows before this line.
		LOGGER.log(Level.INFO, "Time taken for importing records >> {0} for {1}", new Object[]{System.currentTimeMillis() - t1, jkey});
	}
}
