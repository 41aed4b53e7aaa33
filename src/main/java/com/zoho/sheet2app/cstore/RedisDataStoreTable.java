package com.zoho.sheet2app.cstore;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/**
 * Static helpers for per-table metadata. Each value sits under a store key made of a prefix and
 * the table id, such as "rows:" + tableId, inside the store named by storeId.
 */
public class RedisDataStoreTable {

	private static final Logger LOGGER = Logger.getLogger(RedisDataStoreTable.class.getName());

	/**
	 * Get number of visible rows in table
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 * @throws Exception
	 */
	public static int getNumberofVisibleRows(Jedis client, String storeId, String tableId) throws Exception {
		try {

			int noOfRows = getNumberofRows(client, storeId, tableId);
			// Hidden and removed rows are merged into one set, so a row that is both hidden and
			// removed is subtracted once. For example, 10 rows with hidden {2,3} and removed {3,7}
			// give 10 - 3 = 7. Null means neither set has entries.
			HashSet<Integer> hiddenRows = getHiddenAndRemovedRows(client, storeId, tableId);
			if (hiddenRows != null) {
				noOfRows -= hiddenRows.size();
			}

			return noOfRows;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while getting number of visible rows::", e);
			// The failure is logged and then rethrown, so callers still see it.
			throw e;
		}
	}

	/**
	 * get number of rows in table
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 * @throws Exception
	 */
	public static int getNumberofRows(Jedis client, String storeId, String tableId) throws Exception {
		String key = "rows:" + tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);
		// A missing key counts as zero rows. A stored value that is not numeric throws
		// NumberFormatException.
		return (value != null) ? Integer.parseInt(value) : 0;
	}

	/**
	 * get number of rows in chunk(last chunk may have less than standard chunk
	 * size)
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param chunkNumber
	 * @return
	 * @throws Exception
	 */
	public static int getNumberofRowsInChunk(Jedis client, String storeId, String tableId, int chunkNumber) throws Exception {
		int noOfRows = getNumberofRows(client, storeId, tableId);
		// Only chunks below noOfChunksFull are full. With chunk size 100 and 250 rows, chunks 0
		// and 1 hold 100 rows and chunk 2 holds 50.
		int noOfChunksFull = noOfRows / RedisDataStore.getChunkSize();

		// Any chunk number at or past the full ones gets the remainder. With 200 rows and chunk
		// size 100, chunk 2 gives 0, and so does chunk 5.
		return (chunkNumber < noOfChunksFull) ? RedisDataStore.getChunkSize() : (noOfRows % RedisDataStore.getChunkSize());
	}

	/**
	 * get number of columns in table
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 * @throws Exception
	 */
	public static int getNumberofColumns(Jedis client, String storeId, String tableId) throws Exception {
		String key = "cols:" + tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);
		return (value != null) ? Integer.parseInt(value) : 0;
	}

	/**
	 * get next chunk number(total no of chunks)
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 * @throws Exception
	 */
	public static int getNextChunkNumber(Jedis client, String storeId, String tableId) throws Exception {
		String key = "chunks:" + tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);
		return (value != null) ? Integer.parseInt(value) : 0;
	}

	/**
	 * get row order
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static LinkedHashMap<Integer, Integer> getRowOrderList(Jedis client, String storeId, String tableId) {
		try {
			// This returns null both when no order is stored and when reading fails. The failure
			// is only logged. If the stored object is not a LinkedHashMap, the cast throws and
			// that also ends in null.
			LinkedHashMap<Integer, Integer> rowOrder = null;
			String key = "rorder:" + tableId;

			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
			if (deserialisedObj != null) {
				rowOrder = (LinkedHashMap<Integer, Integer>) deserialisedObj;
			}
			return rowOrder;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting row order::", e);
			return null;
		}
	}

	/**
	 * get column order list
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static LinkedHashMap<Integer, Integer> getColOrderList(Jedis client, String storeId, String tableId) {
		try {
			LinkedHashMap<Integer, Integer> colOrder = null;
			String key = "corder:" + tableId;

			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
			if (deserialisedObj != null) {
				colOrder = (LinkedHashMap<Integer, Integer>) deserialisedObj;
			}
			return colOrder;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting col order::", e);
			return null;
		}
	}

	/**
	 * clear sorting
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @throws Exception
	 */
	public static void clearSorting(Jedis client, String storeId, String tableId) throws Exception {
		// Only the row order is deleted, so getRowOrderList returns null afterwards. The column
		// order is left as it is.
		RedisDataStoreKeysManager.removeKeyFromStore(client, storeId, "rorder:" + tableId);
	}

	/**
	 * get table header row position
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 * @throws Exception
	 */
	public static int getTableHeaderRowPosition(Jedis client, String storeId, String tableId) throws Exception {

		String key = "hdr:" + tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);

		return (value != null) ? Integer.parseInt(value) : 0;
	}

	/**
	 * get hidden rows
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static HashSet<Integer> getHiddenRows(Jedis client, String storeId, String tableId) {
		try {
			HashSet<Integer> hiddenRowIndexes = null;
			String key = "hide:" + tableId;

			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
			if (deserialisedObj != null) {
				hiddenRowIndexes = (HashSet<Integer>) deserialisedObj;
			}
			return hiddenRowIndexes;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting hidden rows::", e);
			return null;
		}
	}

	/**
	 * get number of rows hidden before
	 * 
	 * @param hiddenRowsSet
	 * @param position
	 * @return
	 */
	public static int getNumberOfRowsHiddenBefore(TreeSet<Integer> hiddenRowsSet, int position) {
		// headSet is exclusive of position. With hidden {1,4,9} and position 4, the result is 1. A
		// TreeSet is required because the count relies on its ordered view.
		return (hiddenRowsSet != null) ? hiddenRowsSet.headSet(position).size() : 0;
	}

	/**
	 * get removed rows
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static HashSet<Integer> getRemovedRows(Jedis client, String storeId, String tableId) {
		try {
			HashSet<Integer> hiddenRowIndexes = null;
			String key = "remove_rows:" + tableId;
			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
			if (deserialisedObj != null) {
				hiddenRowIndexes = (HashSet<Integer>) deserialisedObj;
			}
			return hiddenRowIndexes;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting removed rows::", e);
			return null;
		}
	}

	/**
	 * get hidden and removed rows
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static HashSet<Integer> getHiddenAndRemovedRows(Jedis client, String storeId, String tableId) {
		HashSet<Integer> hiddenRowIndexes = new HashSet<>();
		HashSet<Integer> filteredRowIndexes = getHiddenRows(client, storeId, tableId);

		if (filteredRowIndexes != null) {
			hiddenRowIndexes.addAll(filteredRowIndexes);
		}

		HashSet<Integer> removedRowIndexes = getRemovedRows(client, storeId, tableId);
		if (removedRowIndexes != null) {
			hiddenRowIndexes.addAll(removedRowIndexes);
		}

		// An empty merge is turned into null, so callers test for null, not for emptiness.
		return (hiddenRowIndexes.size() != 0) ? hiddenRowIndexes : null;
	}

	/**
	 * get removed columns
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static HashSet<Integer> getRemovedCols(Jedis client, String storeId, String tableId) {
		try {
			HashSet<Integer> hiddenColIndexes = null;
			String key = "remove_cols:" + tableId;
			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
			if (deserialisedObj != null) {
				hiddenColIndexes = (HashSet<Integer>) deserialisedObj;
			}
			return hiddenColIndexes;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting removed cols::", e);
			return null;
		}
	}

	/**
	 * get hidden cols
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return
	 */
	public static HashSet<Integer> getHiddenCols(Jedis client, String storeId, String tableId) {
		try {
			HashSet<Integer> hiddenColIndexes = null;
			String key = "hide_cols:" + tableId;
			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
			if (deserialisedObj != null) {
				hiddenColIndexes = (HashSet<Integer>) deserialisedObj;
			}
			return hiddenColIndexes;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting hidden cols::", e);
			return null;
		}
	}

	/**
	 * set hide rows
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param rowIds
	 * @throws Exception
	 */
	public static boolean hideRows(Jedis client, String storeId, String tableId, HashSet<Integer> rowIds) throws Exception {

		String key = "hide:" + tableId;
		// The stored set is replaced as a whole, not merged. This always returns true.
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, rowIds);
		return true;
	}

	/**
	 * set removed rows
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param rowIds
	 * @throws Exception
	 */
	public static void removeRows(Jedis client, String storeId, String tableId, HashSet<Integer> rowIds) throws Exception {
		String key = "remove_rows:" + tableId;
		// This overwrites the whole removed set. addToRemovedRows merges into it instead.
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, rowIds);
	}

	/**
	 * set hide cols
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param colIds
	 * @throws Exception
	 */
	public static void hideCols(Jedis client, String storeId, String tableId, HashSet<Integer> colIds) throws Exception {
		String key = "hide_cols:" + tableId;
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, colIds);
	}

	/**
	 * set removed cols
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param removedCols
	 * @throws Exception
	 */
	public static void setRemovedCols(Jedis client, String storeId, String tableId, HashSet<Integer> removedCols) throws Exception {
		String key = "remove_cols:" + tableId;
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, removedCols);
	}

	/**
	 * add to removed rows
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param rowIds
	 * @throws Exception
	 */
	public static void addToRemovedRows(Jedis client, String storeId, String tableId, HashSet<Integer> rowIds) throws Exception {
		// This reads the stored set, adds to it and writes it back. Existing removed rows are
		// kept.
		HashSet<Integer> removedRows = (HashSet<Integer>) RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, "remove_rows:" + tableId);
		if (removedRows == null) {
			removedRows = new HashSet<>();
		}
		int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
		for (Integer id : rowIds) {
			// Ids outside 0 to noOfRows-1 are dropped without notice. With 10 rows, ids -1 and 10
			// are skipped.
			if ((id >= 0) && (id < noOfRows)) {
				removedRows.add(id);
			}
		}
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "remove_rows:" + tableId, removedRows);
	}

	/**
	 * set cell values
	 * 
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param colId
	 * @param row
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static boolean setCellValue(Jedis client, String storeId, String tableId, int colId, int row, String value) throws Exception {
		try {
			// row is a table-wide index that is mapped to its chunk. With chunk size 100, row 250
			// falls in chunk 2.
			int chunkNumber = row / RedisDataStore.getChunkSize();
			RedisDataChunkBuilder dataChunkModifier = new RedisDataChunkBuilder(client, storeId, tableId, colId, chunkNumber);
			boolean set = dataChunkModifier.changeValue(row, value);
			// commit is called whatever changeValue returns.
			dataChunkModifier.commit();
			return set;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while setting cell value::", e);

			throw e;
		}
	}

}
