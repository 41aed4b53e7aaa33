package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/**
 * This class contains methods to support all find and replace operations.
 */
public class Find {
	private static final Logger LOGGER = Logger.getLogger(Find.class.getName());

	/**
	 * This method contains logic to find the value in given column of given table.
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param colId
	 *            id of intended column
	 * @param searchValue
	 *            value to find
	 * @param options
	 *            find and replace options
	 * @return list of cells where the value was found
	 * @throws Exception
	 */
	public static ArrayList<Cell> findValue(Jedis client, String storeId, String tableId, int colId, String searchValue,
			ReplaceOptions options) throws Exception {

		// An unknown store is not an error: the caller gets an empty list, both here and at the
		// final return.
		ArrayList<Cell> cells = new ArrayList<Cell>();
		try {
			boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId);
			if (isDataStorePresent) {
				RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, colId);
				Iterator<Map.Entry<Integer, String>> itr = list.iterator();
				while (itr.hasNext()) {
					Map.Entry<Integer, String> nextEntry = itr.next();
					int key = nextEntry.getKey();
					String cellValue = nextEntry.getValue();
					boolean matched = false;
					// "Whole word" means the entire cell must equal the search value, not a word
					// inside it. Otherwise any substring counts, so an empty search value matches
					// every cell.
					if (options.isMatchWholeWord()) {
						if (options.isMatchCase())// both true
						{
							if (cellValue.equals(searchValue)) {
								matched = true;
							}
						} else// only matchWholeWord is true
						{
							if (cellValue.equalsIgnoreCase(searchValue)) {
								matched = true;
							}
						}
					} else {
						if (options.isMatchCase()) {
							if (cellValue.contains(searchValue)) {
								matched = true;
							}
						} else {
							// Both sides are lowercased with the default locale, so
							// case-insensitive substring matching follows that locale's rules.
							if (cellValue.toLowerCase().contains(searchValue.toLowerCase())) {
								matched = true;
							}
						}
					}
					if (matched) {
						// The cell carries the column id that was passed in, not its display
						// position.
						cells.add(new Cell(key, colId, null));
						// Stops at the first match in this column only. findValueInTable calls
						// this once per column, so with findFirst it can still return up to one
						// cell per column.
						if (options.isFindFirst()) {
							return cells;
						}
					}
				}
				return cells;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while finding value in column::", e);
			// Logged and rethrown, so callers see the failure.
			throw e;
		}
		return cells;
	}

	/**
	 * This method contains logic for find and replace using searchValue in given
	 * table
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param searchValue
	 *            value to find and replace
	 * @param options
	 *            find and replace options
	 * @param multiThreaded
	 *            boolean to check whether to perform multi-threaded find and
	 *            replace or not
	 * @return list of cells where the value was found
	 * @throws Exception
	 */
	public static ArrayList<Cell> findValueInTable(Jedis client, String storeId, String tableId, String searchValue,
			ReplaceOptions options, boolean multiThreaded) throws Exception {
		if (multiThreaded) {
			return doMultithreadedFindInTable(client, storeId, tableId, searchValue, options);
		}

		ArrayList<Cell> cells = new ArrayList<Cell>();
		try {
			int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
			int noOfHiddenCols = 0;
			// noOfHiddenCols stays 0, so every position is visited and hidden columns are skipped
			// one by one below.
			for (int c = 0; c < (noOfCols - noOfHiddenCols); c++) // eliminating hidden columns
			{
				// c is a display position; hidden status and the search both work on the column id
				// it maps to.
				int columnId = RedisDataStoreColumn.getNthColId(client, storeId, tableId, c);
				// handling hidden columns
				if (RedisDataStoreColumn.isHiddenOrRemoved(client, storeId, tableId, columnId)) {
					continue;
				}
				ArrayList<Cell> cellsInCol = Find.findValue(client, storeId, tableId, columnId, searchValue, options);
				if (cellsInCol.size() != 0) {
					cells.addAll(cellsInCol);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while finding value in table::", e);
			throw e;
		}
		return cells;
	}

	/**
	 * This method contains logic to find the value in given column of given table.
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param colId
	 *            position of intended column
	 * @param searchValue
	 *            value to find
	 * @param options
	 *            find and replace options
	 * @return list of cells where the value was found or/and rowId of matched cells
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object findValueInChunk(Jedis client, String storeId, String tableId, int colId, int chunkNo,
			String searchValue, ReplaceOptions options, boolean rowIdOnly) throws IOException, ClassNotFoundException {
		// Unlike findValue, exceptions here are logged and swallowed. The caller gets whatever
		// matched before the failure.
		ArrayList<Cell> cells = new ArrayList<Cell>();
		// A LinkedHashSet keeps row ids in iteration order and drops repeats.
		Set<Integer> rowIds = new LinkedHashSet<>();
		try {
			boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId);
			if (isDataStorePresent) {
				// The colId argument is a position and is replaced by the column id here. Returned
				// cells carry that id.
				colId = RedisDataStoreColumn.getNthColId(client, storeId, tableId, colId);
				RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, colId);
				Iterator<Map.Entry<Integer, String>> itr = list.iterator();
				while (itr.hasNext()) {
					Map.Entry<Integer, String> nextEntry = itr.next();
					int key = nextEntry.getKey();
					// Only the rows of the given chunk are searched.
					if (key / RedisDataStore.getChunkSize() != chunkNo) {
						continue;
					}
					String cellValue = nextEntry.getValue();
					boolean matched = false;
					if (options.isMatchWholeWord()) {
						if (options.isMatchCase())// both true
						{
							if (cellValue.equals(searchValue)) {
								matched = true;
							}
						} else // only matchWholeWord is true
						{
							if (cellValue.equalsIgnoreCase(searchValue)) {
								matched = true;
							}
						}
					} else {
						if (options.isMatchCase()) {
							if (cellValue.contains(searchValue)) {
								matched = true;
							}
						} else {
							if (cellValue.toLowerCase().contains(searchValue.toLowerCase())) {
								matched = true;
							}
						}
					}
					if (matched) {
						if (rowIdOnly) {
							rowIds.add(key);
						} else {
							cells.add(new Cell(key, colId, null));
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while finding value in chunk::", e);
		}
		// The return type depends on rowIdOnly: a Set of row ids when true, otherwise an ArrayList
		// of Cell.
		if (rowIdOnly)
			return rowIds;
		else
			return cells;
	}

	/**
	 * This method fork-joins to multiple threads based on number of table columns
	 * to find given value in across columns.
	 * 
	 * @param tableId
	 *            id of intended table
	 * @param findValue
	 *            value to find
	 * @param options
	 *            find options
	 * @return list of cells where the value was found
	 */
	public static ArrayList<Cell> doMultithreadedFindInTable(Jedis client, String storeId, String tableId,
			String findValue, ReplaceOptions options) {
		ArrayList<Cell> cells = new ArrayList<Cell>();
		ExecutorService executor = null;
		try {
			// A new pool of four threads is created for every call and shut down in finally.
			int N_THREADS = 4;
			int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
			List<Future<ArrayList<Cell>>> list = new ArrayList<Future<ArrayList<Cell>>>();
			executor = Executors.newFixedThreadPool(N_THREADS);
			// eliminating hidden columns
			int noOfHiddenCols = 0;
			// Column ids and hidden status are resolved on the calling thread with the given
			// client. Only the search itself runs in the pool.
			for (int c = 0; c < (noOfCols - noOfHiddenCols); c++) {
				int columnId = RedisDataStoreColumn.getNthColId(client, storeId, tableId, c);
				// if hidden column, skip this column.
				if (RedisDataStoreColumn.isHiddenOrRemoved(client, storeId, tableId, columnId)) {
					continue;
				}

				Future<ArrayList<Cell>> future = executor
						.submit(new MultiThreadedSearch(storeId, tableId, columnId, findValue, null, options));
				list.add(future);
			}
			// Futures are read in submission order, so results stay ordered by column position
			// whatever order the tasks finish in.
			for (Future<ArrayList<Cell>> future : list) {
				ArrayList<Cell> result = future.get();
				if(result.size() != 0) {
					cells.addAll(future.get());
				}
			}
		} catch (Exception e) {
			// Any failure, including one from a task, is logged without rethrowing, and the cells
			// gathered so far are returned.
			LOGGER.log(Level.INFO, "Exception while doing multithreaded find");
		} finally {
			if (executor != null) {
				// shutdown() stops new submissions but does not interrupt tasks still running.
				executor.shutdown();
			}
		}
		return cells;
	}
}
