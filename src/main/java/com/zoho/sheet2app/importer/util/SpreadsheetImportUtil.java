/*
 * Converts an uploaded spreadsheet, vCard, calendar, AI-described app or JSON file into a
 * DatabaseImpl and fills a Redis data store named by the import manager's data store key. The
 * vCard, calendar, AI and JSON methods each open a Jedis connection, create the store, parse the
 * input and rethrow any failure after deleting the store. Their finally blocks then set the
 * store's expiry and hand the connection back. The spreadsheet path parses without Redis, runs NER
 * and lookup-relationship analysis, then passes the database to importRecords, which creates the
 * store itself and copies the rows in chunks. File name and size are written to the store by every
 * path except the AI one.
 */
package com.zoho.sheet2app.importer.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.calendar.CalendarParser;
import com.zoho.sheet2app.application.source.json.impl.JsonDatabaseImpl;
import com.zoho.sheet2app.application.source.json.impl.JsonTableFactory;
import com.zoho.sheet2app.application.source.json.parser.FlatJsonParser;
import com.zoho.sheet2app.application.source.openAI.OpenAIParserSettings;
import com.zoho.sheet2app.application.source.openAI.OpenAIParsers;
import com.zoho.sheet2app.application.source.spreadsheet.DatabaseLookupAnalyser;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetAnalyserSettings;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookParserError;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookParserException;
import com.zoho.sheet2app.application.source.vCard.VCardParser;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

import redis.clients.jedis.Jedis;

public class SpreadsheetImportUtil {
	
	private static final Logger LOGGER=Logger.getLogger(SpreadsheetImportUtil.class.getName());
	
	static {
	// Runs once when the class loads, so every convertToApp call made here uses these default date
	// and date-time patterns and a 400-column maximum.
	SpreadsheetToAppConverter.setDefaultDateFormat("dd-MMM-yyyy");
	SpreadsheetToAppConverter.setDefaultDateTimeFormat("dd-MMM-yyyy HH:mm:ss");
	SpreadsheetToAppConverter.setMaxNumberOfColumns(400);
	}

	/*
	 * Steps followed while importing a spreadsheet 
	 * 1. Check the type of the input. The input can be a file, stream, byte[]. 
	 * 2. Get database object from the workbook
	 * 3. Apply NER algorithm
	 * 4. If no table schema is given, analyse relationships for the database object.
	 * 5. Import Records
	 * 6. Revoke refresh token.
	 */
	public static DatabaseImpl importSpreadsheet(ImportManager importManager, FileWrapper fileWrapper)
			throws Exception {
		// is is the stream that the finally block closes; bytes survives only when the input is a
		// byte array with no file extension, and then the byte-array overload of convertToApp is
		// used, which takes no extension.
		InputStream is =null;
		byte[] bytes = null;
		try {
			// Inputs are tried in the order file, stream, bytes, and the first non-null one wins
			// even if others are also set.
			if(fileWrapper.getFile() != null) { 
				is = new FileInputStream(fileWrapper.getFile());
			} 
			else if(fileWrapper.getStream() != null) {
				is = fileWrapper.getStream();
			}
			else if(fileWrapper.getBytes() != null) {
				bytes = fileWrapper.getBytes();
				// With an extension the bytes are wrapped and cleared, so after this block exactly
				// one of is or bytes is set, or neither. For example, bytes plus "xlsx" take the
				// stream path, while bytes plus a null extension take the byte path.
				if(fileWrapper.getFileExtension() != null) {
					is = new ByteArrayInputStream(bytes);
					bytes = null;
				}
			}
			
			// With no input at all this returns null, but the finally block still runs its token
			// revocation.
			if(is == null && bytes == null) {
				return null;
			}
			LOGGER.log(Level.INFO,"SHEET2APP>>Importing spreadsheet.");
			long t1=System.currentTimeMillis();
			DatabaseImpl database = null; 
			SpreadsheetAnalyserSettings analyserSettings = new SpreadsheetAnalyserSettings();
			// A caller-supplied table schema narrows analysis to data and types: formula analysis
			// and blank-row table splitting are switched off, and the lookup analysis below is
			// skipped as well.
			if(fileWrapper.getTableSchema() != null) {
				analyserSettings.setAnalyseFormula(false);
				analyserSettings.setAnalyseOnlyDataAndType(true);
				analyserSettings.setBlankRowSeparator(false);
			}
			analyserSettings.setDetectEncoding(importManager.isDetectEncoding());
			if(is != null) {
				database = SpreadsheetToAppConverter.convertToApp(is, fileWrapper.getFileExtension(),fileWrapper.getAppdateformat(),fileWrapper.getCsvOptions(),analyserSettings);
			}
			else {
				database = SpreadsheetToAppConverter.convertToApp(bytes, fileWrapper.getAppdateformat(),	fileWrapper.getCsvOptions(),analyserSettings);
			}
			// A null result from the converter also returns null, so NER and record import run
			// only on a parsed database.
			if(database == null) {
				return null;
			}
			// t1 is reset here so the logged NER time excludes parsing.
			t1 = System.currentTimeMillis();
			CommonImportUtil.applyNER(importManager,database);
			LOGGER.log(Level.INFO,"Time taken for NER>> {0}",System.currentTimeMillis()-t1);
			if(fileWrapper.getTableSchema() == null) {
				DatabaseLookupAnalyser relationshipAnalyser = new DatabaseLookupAnalyser(database);
				relationshipAnalyser.analyseRelationships();
			}
			
			// importRecords opens its own Redis connection and creates the store; if it fails, it
			// deletes the store and its exception passes through the generic catch below.
			importRecords(importManager,fileWrapper,database);
			return database;
		}
		catch(WorkbookParserException we) {
			WorkbookParserError error = we.getError();
			if(error == WorkbookParserError.MAXIMUM_COLUMNS_EXCEEDED) {
				throw new ImportException(null, ImportErrorType.COLUMNS_LIMIT_EXCEEDED);
			} 
			else if(error == WorkbookParserError.PASSWORD_PROTECTED_DOCUMENT) {
				throw new ImportException(null, ImportErrorType.PROTECTED_DOCUMENT_ERROR);
			}
			throw we;
		}
		catch(Exception e)	{
			LOGGER.log(Level.SEVERE,"SHEET2APP(Ext)::Exception while detecting tables",e);
			throw e;
		}
		finally {
			// The stream is closed even when it was supplied through the FileWrapper, so a
			// caller's stream cannot be reused after this call.
			if(is != null){
				is.close();
			}
			//Revoking refresh token if present.
			OAuthUtil.revokeRefreshTokenForUser(null, null, null);
		}
	}

	/**
	 * Reads the vCard from the file, else the stream, else the bytes. The store is created before
	 * parsing because the parser is given the store key.
	 */
	public static DatabaseImpl importVCard(ImportManager importManager,FileWrapper fileWrapper)throws Exception{
		
		Jedis client = null;
		long t1=System.currentTimeMillis();
		String dataStoreKey = importManager.getDataStoreKey();
		int expiry = importManager.isReadOnly()?14400:14400;
		try
		{
			LOGGER.log(Level.INFO,"SHEET2APP>>Importing vcf.");
			client = RedisDataStore.getJedisConnection();
			RedisDataStore.createStore(client, importManager.getDataStoreKey(), expiry);
			File file = fileWrapper.getFile();
			DatabaseImpl db=null;
			VCardParser parser = new VCardParser();
		
			if(file != null) {
					db = parser.parse(file,importManager.getDataStoreKey());
			}
			else {
				InputStream inputStream = null;
				if(fileWrapper.getStream() != null) {
					inputStream = fileWrapper.getStream();
				}
				else if(fileWrapper.getBytes() != null) {
					inputStream = new ByteArrayInputStream(fileWrapper.getBytes());
				}
				
				if(inputStream != null) {
					db = parser.parse(inputStream, importManager.getDataStoreKey());
				}
			}

			// NER runs here only when the global ENABLE_NER switch is on, unlike the spreadsheet
			// and JSON paths, which always call it.
			if(SheetAppConstants.ENABLE_NER) {
				CommonImportUtil.applyNER(importManager,db);
			}
			RedisDataStore.setFileName(client, dataStoreKey, fileWrapper.getFileName());
			RedisDataStore.setFileSize(client, dataStoreKey, fileWrapper.getSize());
			return db;
		}
		catch(Exception e)	{
			LOGGER.log(Level.SEVERE,":SHEET2APP::Key deleted {0}",dataStoreKey);
			RedisDataStore.deleteStore(client, dataStoreKey);
			LOGGER.log(Level.SEVERE,"SHEET2APP(Ext)::Exception while detecting tables from vcard",e);
			throw e;
		}
		finally {
			// The finally block runs on success and failure alike, so the connection is always
			// handed back through returnRedis.
			LOGGER.log(Level.INFO,"Expiry is set for {0} ",dataStoreKey);
			RedisDataStore.setDataStoreExpiry(client, dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
			LOGGER.log(Level.INFO,"Time taken for importing records >> {0} for {1}",new Object[]{(System.currentTimeMillis()-t1),dataStoreKey});
		}
	}


	/**
	 * Builds the app that an AI-generated file describes (the AI file id and scope of fileWrapper),
	 * with its sample records when it has them, in the data store of importManager.
	 */
	public static DatabaseImpl importOpenAIApp(ImportManager importManager, FileWrapper fileWrapper, CreatorAPIParameters parameters, OpenAIParserSettings settings) throws Exception{
		
		Jedis client = null;
		long t1=System.currentTimeMillis();
		String dataStoreKey = importManager.getDataStoreKey();
		int expiry = 14400;
		try
		{
			LOGGER.log(Level.INFO,"SHEET2APP>>Importing OpenAI app.");
			client = RedisDataStore.getJedisConnection();
			RedisDataStore.createStore(client, dataStoreKey, expiry);
			// The parser is handed this method's open client, so it works on the same connection,
			// which the finally block returns only after parse finishes. File name and size are
			// not written to the store on this path.
			OpenAIParsers parser = new OpenAIParsers(dataStoreKey, fileWrapper, parameters, settings);
			return parser.parse(importManager, fileWrapper, client);
		}
		catch(Exception e)	{
			LOGGER.log(Level.SEVERE,":SHEET2APP::Key deleted {0}",dataStoreKey);
			RedisDataStore.deleteStore(client, dataStoreKey);
			LOGGER.log(Level.SEVERE,"SHEET2APP(Ext)::Exception while importing OpenAI app",e);
			throw e;
		}
		finally {
			RedisDataStore.setDataStoreExpiry(client, dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
			LOGGER.log(Level.INFO,"Time taken for importing records >> {0} for {1}",new Object[]{(System.currentTimeMillis()-t1),dataStoreKey});
		}
	}

	/**
	 * Follows the same steps as importVCard, with the input order file, stream, bytes, except that
	 * CalendarParser also receives false and the file name.
	 */
	public static DatabaseImpl importCalendar(ImportManager importManager,FileWrapper fileWrapper)throws Exception{
		
		Jedis client = null;
		long t1=System.currentTimeMillis();
		String dataStoreKey = importManager.getDataStoreKey();
		int expiry = importManager.isReadOnly()?14400:14400;
		try
		{
			LOGGER.log(Level.INFO,"SHEET2APP>>Importing ical.");
			client = RedisDataStore.getJedisConnection();
			RedisDataStore.createStore(client, importManager.getDataStoreKey(), expiry);
			CalendarParser parser = new CalendarParser();
		
			DatabaseImpl db = null;
			File file = fileWrapper.getFile();
			if(file != null) {
				db=parser.parse(file, importManager.getDataStoreKey(), false, fileWrapper.getFileName());
			}
			else {
				InputStream inputStream = null;
				if(fileWrapper.getStream() != null) {
					inputStream = fileWrapper.getStream();
				}
				else if(fileWrapper.getBytes() != null) {
					inputStream = new ByteArrayInputStream(fileWrapper.getBytes());
				}
				
				if(inputStream != null) {
					db = parser.parse(inputStream, importManager.getDataStoreKey(), false, fileWrapper.getFileName());
				}
			}
			
			if(SheetAppConstants.ENABLE_NER) {
				CommonImportUtil.applyNER(importManager,db);
			}
			RedisDataStore.setFileName(client, dataStoreKey, fileWrapper.getFileName());
			RedisDataStore.setFileSize(client, dataStoreKey, fileWrapper.getSize());
			return db;
		}
		catch(Exception e)	{
			LOGGER.log(Level.SEVERE,":SHEET2APP::Key deleted {0}",dataStoreKey);
			RedisDataStore.deleteStore(client, dataStoreKey);
			LOGGER.log(Level.SEVERE,"SHEET2APP(Ext)::Exception while detecting tables from calendar",e);
			throw e;
		}
		finally {
			LOGGER.log(Level.INFO,"Expiry is set for {0} ",dataStoreKey);
			RedisDataStore.setDataStoreExpiry(client, dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
			LOGGER.log(Level.INFO,"Time taken for importing records >> {0} for {1}",new Object[]{(System.currentTimeMillis()-t1),dataStoreKey});
		}
	}
	
	public static DatabaseImpl importJSON(ImportManager importManager, FileWrapper fileWrapper) throws Exception {
		InputStream is = null;
		DatabaseImpl database = null;
		Jedis client = null;
		String dataStoreKey = importManager.getDataStoreKey();
		int expiry = importManager.isReadOnly()?14400:14400;
		try {
			File file = fileWrapper.getFile();
			// Only a File input is read; a stream or byte input returns null before any Redis
			// connection is opened.
			if(file == null) return null;
			LOGGER.log(Level.INFO,"SHEET2APP>>Importing json.");
			client = RedisDataStore.getJedisConnection();
			RedisDataStore.createStore(client, importManager.getDataStoreKey(), expiry);
			// The trimming flag and date format are stored before parsing, so they are in place
			// when the parser builds tables through the keyed table factory.
			if(fileWrapper.dontTrimMiddleSpaces()) {
				RedisDataStore.setDontTrimMiddleSpaces(client,dataStoreKey);
			}
			if(fileWrapper.getAppdateformat() != null) {
				RedisDataStore.setDateTimeFormat(client, importManager.getDataStoreKey(),fileWrapper.getAppdateformat());
			}
			FlatJsonParser parser = new FlatJsonParser();
			// The factory is bound to the store key, tying the tables the parser creates to this
			// import's store.
			JsonTableFactory tableFactory = new JsonTableFactory(importManager.getDataStoreKey());
			parser.parse(file, tableFactory);			
			// The database is built from the parser's tables under the fixed name "newApp".
			database = new JsonDatabaseImpl(parser.getTables(),"newApp");
			CommonImportUtil.applyNER(importManager,database);
			if(fileWrapper.getTableSchema() == null) {
				DatabaseLookupAnalyser relationshipAnalyser = new DatabaseLookupAnalyser(database);
				relationshipAnalyser.analyseRelationships();
			}
			ApplicationJSON appJson = new ApplicationJSON(database);
			appJson.getJSON();
			RedisDataStore.setFileName(client, dataStoreKey, fileWrapper.getFileName());
			RedisDataStore.setFileSize(client, dataStoreKey, fileWrapper.getSize());
			// Marking the database as plain text matters to importRecords, which sets the
			// compressed-format marker only when this flag is false.
			database.setPlainTextFile(true);
			return database;

		}
		
		catch(JsonParseException jpe) {
			LOGGER.log(Level.SEVERE,":SHEET2APP::Key deleted {0}",dataStoreKey);
			RedisDataStore.deleteStore(client, dataStoreKey);
			throw new ImportException(jpe,ImportErrorType.MALFORMED_JSON);
		}
		
		catch(Exception e)	{
			LOGGER.log(Level.SEVERE,"SHEET2APP(Ext)::Exception while detecting tables",e);
			LOGGER.log(Level.SEVERE,":SHEET2APP::Key deleted {0}",dataStoreKey);
			RedisDataStore.deleteStore(client, dataStoreKey);			
			throw e;
		}
		finally {
			LOGGER.log(Level.INFO,"Expiry is set for {0} ",dataStoreKey);
			RedisDataStore.setDataStoreExpiry(client, dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
			if(is != null){
				is.close();
			}
			//Revoking refresh token if present.
			OAuthUtil.revokeRefreshTokenForUser(null, null, null);
		}

	}
	
	
	/**
	 * Copies every table's rows into Redis column stores, chunkSize rows at a time, after
	 * recording the store-level flags. Called from importSpreadsheet after parsing and analysis.
	 */
	public static void importRecords(ImportManager importManager, FileWrapper fileWrapper,DatabaseImpl db)throws Exception{

		long t1=System.currentTimeMillis();
		String dataStoreKey = importManager.getDataStoreKey();
		Jedis client = null;
		int expiry = importManager.isReadOnly()?14400:14400;
	
		try
		{
			client = RedisDataStore.getJedisConnection();
			RedisDataStore.createStore(client, dataStoreKey, expiry);
			// The read-only, trimming, compression and date-format settings are written before any
			// rows, so they describe the store from its first record.
			if(importManager.isReadOnly()) {
				LOGGER.log(Level.INFO,"ReadOnly is set for {0}",dataStoreKey);
				RedisDataStore.setReadOnly(client, dataStoreKey);
			}
			if(fileWrapper.dontTrimMiddleSpaces()) {
				RedisDataStore.setDontTrimMiddleSpaces(client,dataStoreKey);
			}
			if(!db.isPlainTextFile()){
				RedisDataStore.setCompressedFileFormat(client,dataStoreKey);
			}
			if(fileWrapper.getAppdateformat() != null) {
				RedisDataStore.setDateTimeFormat(client, importManager.getDataStoreKey(),fileWrapper.getAppdateformat());
			}
			int chunkSize = RedisDataStore.getChunkSize();
			Iterator<TableImpl> iterator = db.iterator();
			
			while(iterator.hasNext()) {
				TableImpl table = iterator.next();
				// Null entries from the iterator are skipped rather than failing the whole import.
				if(table==null){
					continue;
				}
				int noOfRows = table.getRowCount();
				int rowCount = 0;
				// The offsets advance by chunkSize: with 250 rows and a chunk size of 100, i takes
				// 0, 100 and 200. rowCount sums the lengths actually returned, and it replaces the
				// table's row count after the loop.
				for(int i = 0 ;i<noOfRows;i+=chunkSize){
					JSONArray records = db.getRecords(table.getName(),i,chunkSize);
					rowCount += records.length();
					// Each chunk goes to the column store whose id comes from the table's group
					// index and table index.
					RedisDataStoreBuilder.createColumnStore(client,dataStoreKey,RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()),records,-1,-1);
				}
				table.setRowCount(rowCount);
			}
			RedisDataStore.setFileName(client, dataStoreKey, fileWrapper.getFileName());
			RedisDataStore.setFileSize(client, dataStoreKey, fileWrapper.getSize());
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while importing spreadsheet  records",e);
			LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while storing records in Redis from Workbook.>>",e);
			LOGGER.log(Level.SEVERE,":SHEET2APP::Key deleted {0}",dataStoreKey);
			RedisDataStore.deleteStore(client, dataStoreKey);
			throw e;
		} 
		finally {
			LOGGER.log(Level.INFO,"Expiry is set for {0} ",dataStoreKey);
			RedisDataStore.setDataStoreExpiry(client,dataStoreKey, expiry);
			RedisDataStore.returnRedis(client);
		}
		// This timing line is reached only on success, because a failure is rethrown from the
		// catch block above.
		LOGGER.log(Level.INFO,"Time taken for importing records >> {0} for {1}",new Object[]{(System.currentTimeMillis()-t1),dataStoreKey});
	}
	
}
