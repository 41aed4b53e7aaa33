/*
 * Drives a Redis-backed column store from a main entry point. A static block registers the
 * hash-map data-store interface, a default connection and a chunk size of 3000 before any method
 * runs. createStore flushes the Redis database, converts a spreadsheet file into a database
 * schema, creates the store, imports records and then runs two column-list checks against table 0
 * of sheet 0. Most other static helpers build a parameter object for one operation and pass it to
 * OperationsManager.execute, or call an analysis, find, link or validation class with the caller's
 * Jedis connection, store id and table id.
 */
package com.zoho.sheet2app.cstore.test;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.column.properties.NumberProperties;
import com.zoho.sheet2app.cstore.column.properties.TextProperties;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;
import com.zoho.sheet2app.cstore.operation.Analysis;
import com.zoho.sheet2app.cstore.operation.CopyColumn;
import com.zoho.sheet2app.cstore.operation.Find;
import com.zoho.sheet2app.cstore.operation.LinkTableRecords;
import com.zoho.sheet2app.cstore.operation.TextCaseType;
import com.zoho.sheet2app.cstore.operation.Validation;
import com.zoho.sheet2app.cstore.operation.parameters.FillMissingParameters;
import com.zoho.sheet2app.cstore.operation.parameters.InsertColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.MergeColumnsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.RemoveRowsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.ReplaceParameters;
import com.zoho.sheet2app.cstore.operation.parameters.SortParameters;
import com.zoho.sheet2app.cstore.operation.parameters.SplitColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.TextTransformationParameters;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.importer.util.SpreadsheetImportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import redis.clients.jedis.Jedis;

public class TestCstore {

	static {
		// Enabling redis hashmap implementation
		DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
		// Registered in the static initializer, so the interface is set before main or any helper
		// reaches DataStoreManager.
		DataStoreManager.setAPIInterface(dataStoreInterface);


		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		// The same 3000 that createStore later passes when it creates the store.
		RedisDataStore.setChunkSize(3000);
	}

	/**
	 * Builds a fresh store under the given key and exercises it; the connection is returned and
	 * the input stream closed in finally, whether or not an exception is rethrown.
	 */
	public static void createStore(String key)throws Exception {
		Jedis redis=RedisDataStore.getJedisConnection();
		// flushAll clears every key in the connected Redis database, not only this store's, so
		// each run starts from an empty instance.
		redis.flushAll();
		
		
		
		String path="";
		int sid=0;
		int tid=0;
		// Sheet 0 and table 0 give the table id that both list tests below read and write.
		String tableId=RedisDataStore.getRedisTableId(sid, tid);
		
		String storeId=key;
		int colId=0;
		
		File file=null;
		InputStream is=null;

		try {
			
	    	file=new File(path);
	    	is=new FileInputStream(file);
	    	// Takes the name after the last '/' and the extension after the last '.', e.g.
	    	// "dir/data.xlsx" gives "data.xlsx" and "xlsx"; with no '.' lastIndexOf returns -1, so
	    	// the whole name becomes the extension.
	    	String fileName=path.substring(path.lastIndexOf('/')+1);
	    	String fileExt=fileName.substring(fileName.lastIndexOf('.')+1);
	    
	    	FileWrapper wrapper=new FileWrapper(file);
	    	wrapper.setFileExtension(fileExt);
	    	wrapper.setFileName(fileName);
			// The stream is consumed here to build the schema; the file wrapper, not the stream,
			// is what the import below receives.
			DatabaseImpl database= SpreadsheetToAppConverter.convertToApp(is, fileExt, null, null, null);

			
			// The store is created before importRecords runs, so the import has a store to write
			// into.
			RedisDataStore.createStore(redis, storeId, 3000);

			// 4*4*900 = 14400 is the capacity handed to the ResourceManager that backs the import.
			ResourceManager resourceManager = new ResourceManager(4*4*900);
			ImportManager importManager = new ImportManager(resourceManager);
			
			SpreadsheetImportUtil.importRecords(importManager, wrapper, database);
			
			// redisListTest runs first, so its writes are already in place when the read-only pass
			// opens the same column.
			redisListTest(redis, storeId, tableId, colId);
			readOnlyListTest(redis, storeId, tableId, colId);

		}
		catch(Exception e) {
			// Rethrown unchanged so main sees the failure; the finally block still runs.
			throw e;
		} finally {
			// The connection is returned before the stream is closed; is stays null if
			// FileInputStream threw, hence the null check.
			RedisDataStore.returnRedis(redis);;
			if(is!=null) {
				is.close();
			}
		    
		}
		
	}
	
	
	
	
	/**
	 * Shows the first rows of column 1, copies column 0 onto it, then shows column 1 again so the
	 * two walks can be compared.
	 */
	static void copyColumnTest(Jedis redis, String storeId, String tableId) throws Exception {
		displayColumn(redis, storeId, tableId, 1, 10);
		copyColumn(redis, storeId, tableId, 0, 1);
		displayColumn(redis, storeId, tableId, 1, 10);
	}
	
	
	/**
	 * Opens a read-only view of one column with hidden and removed rows both included, and obtains
	 * its iterator without advancing it.
	 */
	static void readOnlyListTest(Jedis redis, String storeId, String tableId, int col) throws Exception {
		RedisReadonlyColumnList list = new RedisReadonlyColumnList(redis, storeId, tableId, col);
		list.setSkipHiddenRows(false);
		list.setSkipRemovedRows(false);

		list.iterator();
		int limit = 100;
	}
	
	/**
	 * Hides every even row first, then walks the column with hidden rows skipped and calls
	 * setValue("Test") for up to 100 entries.
	 */
	static void redisListTest(Jedis redis, String storeId, String tableId, int col) throws Exception {
		
		oprHideRows(redis, storeId, tableId);
		// The same oprt is handed to the list, tying its writes to this operation result table.
		OperationResultTable oprt = new OperationResultTable(storeId, tableId);
		
		// try-with-resources closes the list even when next or setValue throws.
		try (RedisColumnList list = new RedisColumnList(oprt, redis, storeId, tableId, col)) {
			list.setSkipHiddenRows(true);
			list.setSkipRemovedRows(false);

			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			int limit = 100;
			while(itr.hasNext()) {
				// Post-decrement: limit 100 lets 100 entries through, and the check made before
				// the 101st next() breaks.
				if(limit-- <= 0) {
					break;
				}

				Map.Entry<Integer, String> entry = itr.next();
				list.setValue("Test");
			}
		} catch (Exception e) {
			throw e;
		}

	}
	
	
	/**
	 * Walks a column without output; pre-decrement means limit 10 yields at most 9 entries, since
	 * the tenth check drops limit to 0 and breaks before next().
	 */
	static void displayColumn(Jedis redis, String storeId, String tableId, int colId, int limit) throws Exception {
		
		RedisReadonlyColumnList colList = new RedisReadonlyColumnList(redis, storeId, tableId, colId);

		Iterator<Map.Entry<Integer, String>> itr = colList.iterator();
		
		while(itr.hasNext()) {
			if(--limit <= 0) {
				break;
			}
			Map.Entry<Integer, String> e = itr.next();
		}
	}
	
	/**
	 * Same walk over the whole column, with no limit.
	 */
	static void displayColumn(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		RedisReadonlyColumnList colList = new RedisReadonlyColumnList(redis, storeId, tableId, colId);

		Iterator<Map.Entry<Integer, String>> itr = colList.iterator();
		
		while(itr.hasNext()) {
			Map.Entry<Integer, String> e = itr.next();
		}
	}
	
	
	/**
	 * Links the caller's table to table 0 of sheet 1, with colId as the unique column on the
	 * caller's side and column 0 as the duplicates column on the other table.
	 */
	static void link(Jedis redis, String storeId, String tableId, int colId) {

		int uniqueColumnId = colId;
		int duplicatesColumnId = 0;
		String tableId2 = RedisDataStore.getRedisTableId(1,0);
		
		LinkTableRecords.link(redis, storeId, tableId, uniqueColumnId, tableId2, duplicatesColumnId);
		
	}

	
	
	/**
	 * Copies column colId1 into colId2 while even rows are hidden, then calls oprShowRows.
	 */
	static void copyColumn(Jedis redis, String storeId, String tableId, int colId1, int colId2) throws Exception {
		oprHideRows(redis, storeId, tableId);
		OperationResultTable oprt = new OperationResultTable(storeId, tableId);
		
		CopyColumn.copyColumn(oprt, redis, storeId, tableId, colId1, colId2, false);
		// commitOperation takes the same oprt that copyColumn received, so the copy has to run
		// before it.
		OperationsManager.commitOperation(redis, oprt, null);
		oprShowRows(redis, storeId, tableId);
	}
	
	
	
	static void isUniqueColumn(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		Map<Integer, String> colMap = RedisDataStore.getColumnValuesWithIdMap(redis, storeId, tableId, colId, 0, 10);
		
		Analysis.isUniqueColumn(redis, storeId, tableId, colId);
		
	}
	
	
	/**
	 * Argument order matters: column colId1 of tableId1 is checked against column colId2 of
	 * tableId2.
	 */
	static void isSubsetColumn(Jedis redis, String storeId, String tableId1, int colId1, String tableId2, int colId2) throws Exception {
		
		Analysis.isSubsetColumn(redis, storeId, tableId1, colId1, tableId2, colId2);
	}
	
	
	
	/**
	 * Inserts a column at position pos with an empty value list.
	 */
	static void oprInsCol(Jedis redis, String storeId, String tableId, int pos) throws Exception {
		
		ArrayList<String> vals = new ArrayList<String>();
		
		InsertColumnParameters parameters = new InsertColumnParameters(storeId, tableId, pos, vals);
		
		OperationsManager.execute(redis, OperationConstants.INSERT_COLUMN, parameters, null);
	}
	
	/**
	 * Sorts the table on colId through OperationsManager; the null and 1 are passed to
	 * SortParameters as given.
	 */
	static void oprSort(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		
		
		SortParameters parameters = new SortParameters(storeId, tableId, colId, null, 1);
		
		OperationsManager.execute(redis, OperationConstants.SORT, parameters, null);
	}
	
	static void oprSplit(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		
		long t = System.currentTimeMillis();

		
		List<String> delimiters = new ArrayList<String>();
		// A single space delimiter, so a cell such as "John Smith" is split at the space.
		delimiters.add(" ");
		
		SplitColumnParameters parameters = new SplitColumnParameters(storeId, tableId, colId, delimiters);
		
		OperationsManager.execute(redis, OperationConstants.SPLIT_COLUMN, parameters, null);
	}
	
	static void oprText(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		
		// UPPER picks the upper-case transformation for the column.
		TextCaseType textCaseType = TextCaseType.UPPER;
		
		TextTransformationParameters parameters = new TextTransformationParameters(storeId, tableId, colId, textCaseType);
		
		OperationsManager.execute(redis, OperationConstants.TEXT_TRANSFORMATION, parameters, null);
	}
	
	/**
	 * Replaces "a" with "XXX" in one column using default ReplaceOptions; the table and cell
	 * variants below differ only in the ReplaceParameters constructor and the operation constant.
	 */
	static void oprReplaceCol(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		
		ReplaceOptions options = new ReplaceOptions();
		String searchValue = "a";
		String replaceValue = "XXX";
		
		ReplaceParameters parameters = new ReplaceParameters(storeId, tableId, colId, searchValue, replaceValue, options);
		
		OperationsManager.execute(redis, OperationConstants.REPLACE_IN_COL, parameters, null);
	}
	
	
	static void oprReplaceTable(Jedis redis, String storeId, String tableId) throws Exception {
		
		
		ReplaceOptions options = new ReplaceOptions();
		String searchValue = "a";
		String replaceValue = "XXX";
		
		ReplaceParameters parameters = new ReplaceParameters(storeId, tableId, searchValue, replaceValue, options);
		
		OperationsManager.execute(redis, OperationConstants.REPLACE_IN_TABLE, parameters, null);
	}
	
	static void oprReplaceCell(Jedis redis, String storeId, String tableId, int colId, int row) throws Exception {
		
		
		ReplaceOptions options = new ReplaceOptions();
		String searchValue = "a";
		String replaceValue = "XXX";
		
		ReplaceParameters parameters = new ReplaceParameters(storeId, tableId, colId, row, searchValue, replaceValue, options);
		
		OperationsManager.execute(redis, OperationConstants.REPLACE_CELL, parameters, null);
	}
	
	/**
	 * Maps whole values; "MARKS" is both the target for "Mark" and a key of its own, and the
	 * connection passed to execute is null.
	 */
	static void oprReplaceMap(String storeId, String tableId, int colId) throws Exception {
		
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("Mark", "MARKS");
		valuesMap.put("MARKS", "test");
		valuesMap.put("Jim", "JIMMY");

		ReplaceParameters parameters = new ReplaceParameters(storeId, tableId, colId, valuesMap);
		
		OperationsManager.execute(null, OperationConstants.REPLACE_BY_VALUES_MAP, parameters, null);
	}
	
	static void oprReplaceIdMap(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		// TreeMap keeps the row ids ordered 1, 2, 4 regardless of insertion order.
		TreeMap<Integer, String> valuesMap = new TreeMap<Integer, String>();
		valuesMap.put(1, "One");
		valuesMap.put(4, "Four");
		valuesMap.put(2, "Two");
		
		ReplaceParameters parameters = new ReplaceParameters(storeId, tableId, colId, valuesMap);
		
		OperationsManager.execute(redis, OperationConstants.REPLACE_BY_ID_MAP, parameters, null);
	}
	
	
	static void oprFill(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		String fillValue = "ZOHO";
		
		FillMissingParameters parameters = new FillMissingParameters(storeId, tableId, colId, fillValue);
		
		OperationsManager.execute(redis, OperationConstants.FILL_MISSING_WITH_VALUE, parameters, null);
	}
	
	
	/**
	 * Fill-down uses the constructor without a fill value and, like oprReplaceMap, passes a null
	 * connection.
	 */
	static void oprFilldown(String storeId, String tableId, int colId) throws Exception {
		
		FillMissingParameters parameters = new FillMissingParameters(storeId, tableId, colId);
		
		OperationsManager.execute(null, OperationConstants.FILL_DOWN_MISSING, parameters, null);
	}
	
	
	static void oprMerge(Jedis redis, String storeId, String tableId) throws Exception {
		
		ArrayList<Integer> colIds =  new ArrayList<Integer>();
		// Columns 2, 3 and 4 are merged with a comma between their values.
		colIds.add(2);
		colIds.add(3);
		colIds.add(4);
		
		String delimiter = ",";
		
		MergeColumnsParameters parameters = new MergeColumnsParameters(storeId, tableId, colIds, delimiter);
		
		OperationsManager.execute(redis, OperationConstants.MERGE_COLUMNS, parameters, null);
	}
	
	
	static void oprRemoveRows(Jedis redis, String storeId, String tableId) throws Exception {
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		int noOfRows = RedisDataStoreTable.getNumberofRows(redis, storeId, tableId);
		
		// Collects every tenth row id, e.g. 25 rows gives 0, 10 and 20.
		for(int i=0;i<noOfRows;i++) {
			if(i%10 == 0) {
				ids.add(i);
			}
		}
		
		RemoveRowsParameters parameters = new RemoveRowsParameters(storeId, tableId, ids);
		
		OperationsManager.execute(redis, OperationConstants.REMOVE_ROWS, parameters, null);
	}
	
	
	static void oprHideRows(Jedis redis, String storeId, String tableId) throws Exception {
		
		HashSet<Integer> ids = new HashSet<Integer>();
		
		int noOfRows = RedisDataStoreTable.getNumberofRows(redis, storeId, tableId);
		
		// Even ids only, e.g. 5 rows gives 0, 2 and 4; the whole set goes to hideRows in one call.
		for(int i=0;i<noOfRows;i++) {
			if(i%2 == 0) {
				ids.add(i);
			}
		}
	
		RedisDataStoreTable.hideRows(redis, storeId, tableId, ids);
	
	
	}
	
	
	/**
	 * Calls hideRows with an empty id set, the same call oprHideRows makes with even ids.
	 */
	static void oprShowRows(Jedis redis, String storeId, String tableId) throws Exception {
		
		HashSet<Integer> ids = new HashSet<Integer>();
		
		RedisDataStoreTable.hideRows(redis, storeId, tableId, ids);
   	}
	
	
	/**
	 * Runs two operations back to back on the same column position: an insert at colId with a null
	 * value list, then a by-id replace of rows 1, 2 and 4.
	 */
	static void oprMultiple(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		
		
		ArrayList<String> vals =  new ArrayList<String>();

		int pos = 0;
		ArrayList<String> values = null;
		InsertColumnParameters parameters = new InsertColumnParameters(storeId, tableId, colId, values);
		
		OperationsManager.execute(redis, OperationConstants.INSERT_COLUMN, parameters, null);
		
		TreeMap<Integer, String> valuesMap = new TreeMap<Integer, String>();
		valuesMap.put(1, "One");
		valuesMap.put(4, "Four");
		valuesMap.put(2, "Two");
		
		ReplaceParameters parameters1 = new ReplaceParameters(storeId, tableId, colId, valuesMap);
		
		OperationsManager.execute(redis, OperationConstants.REPLACE_BY_ID_MAP, parameters1, null);
		
	}
	
	
	static void find(Jedis redis, String storeId, String tableId) throws Exception {
		
		String searchValue = "a";
		
		ReplaceOptions options = new ReplaceOptions();

		// Searches the whole table for "a" with default options; the last argument is passed as
		// false.
		Find.findValueInTable(redis, storeId, tableId, searchValue, options, false);
	}
	
	
	/**
	 * Dumps a store's raw keys through RedisDataStoreKeysQuery; any exception ends the method
	 * without rethrowing, and finally still returns the connection.
	 */
	public static void testStore(String storeId) {
		Jedis redis = null;
		
		try {
			redis = RedisDataStore.getJedisConnection();

			Map<byte[], byte[]> map = RedisDataStoreKeysQuery.getDataStore(storeId);
			RedisDataStoreKeysQuery.inspectStore(storeId, map);

		} catch(Exception e) {
			return;
		} finally {
			RedisDataStore.returnRedis(redis);
		}
	}
	
	
	public static void oprFreqMap(Jedis redis, String storeId, String tableId, int colId) throws Exception {
		long t = System.currentTimeMillis();
		// Builds a value frequency map with row ids for one column, passing null as the last
		// argument.
		Analysis.getFrequencyMapWithRows(redis, storeId, tableId, colId, null);
	}
	
	
	
	/**
	 * Checks one column against default NumberProperties.
	 */
	public static void validate(Jedis redis, String storeId, String tableId, int colId) {
		NumberProperties properties = new NumberProperties();
		Validation.findInvalidCells(redis, storeId, tableId, colId, properties);
		
	}
	
	
	public static void validateTable(Jedis redis, String storeId, String tableId) throws Exception {
		long t = System.currentTimeMillis();
		int noOfCols = RedisDataStoreTable.getNumberofColumns(redis, storeId, tableId);
		for(int i =0; i < noOfCols; i++) {
			TextProperties properties = new TextProperties();
			// A max length of 2 is applied to every column in turn, so a three-character value
			// such as "abc" exceeds it.
			properties.setMaxLength(2);
			Validation.findInvalidCells(redis, storeId, tableId, i, properties);
		}
	}
	
	 
	
	
	
	/**
	 * Sets the default connection again; the static block already did this when the class loaded.
	 */
	public static void initCstore() {
		
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
	}
	
	public static void main(String[] args) throws Exception {

		initCstore();
		
		// Passed to createStore as the store id.
		String key="test";// Cstore key
		
		createStore(key);
		
		
		// Reached only when createStore completed without throwing.
		System.exit(0);
	}

}
