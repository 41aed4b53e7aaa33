/*
 * Removes columns from a table in a Redis-backed store by staging every change through
 * TemporaryStorageManager against the given OperationResultTable. removeColumn first marks the ids
 * as removed, which lowers the stored column count, merges the ids into the table's removed-column
 * set and rebuilds the column order. It then optionally stages empty data for each chunk of each
 * column, and for REMOVE_COLUMN_LIMITED operations lowers the cols_inserted counter. Removed
 * columns keep their ids, and only the positions of the remaining columns are renumbered.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/*
 * Remove Columns
 * C1 C2 C3 C4 C5
 *  0  1  2  3  4
 *  
 * Remove Columns: 2 3
 * Cols Removed: 1, 2
 * 
 */
public class RemoveColumns {

	private static final Logger LOGGER = Logger.getLogger(RemoveColumns.class.getName() );

	public static void removeColumn(OperationResultTable oprt, Jedis client, String storeId, String tableId, ArrayList<Integer> colIdList, boolean deleteColumnData) throws Exception {

		try {			
			ArrayList<Integer> columnsToHide = new ArrayList<Integer>();
			columnsToHide.addAll(colIdList);

			// Hiding runs before any data is cleared, so the column count and order are staged
			// even when deleteColumnData is false.
			addToRemovedCols(client, oprt, storeId, tableId, columnsToHide);
			
			if(deleteColumnData) {
				for(Integer id : colIdList) {
					deleteColumnData(oprt, client, storeId, tableId, id);
				}
			}

			// Only the limited variant touches the inserted-columns counter, and it is lowered by
			// one per call, not once per removed column.
			if(oprt.getOperation() ==  OperationConstants.REMOVE_COLUMN_LIMITED) {
				decrementNumberOfColumnsInsertedCount(oprt, client, storeId, tableId);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while removing columns::" + e.getMessage());
			throw e;
		}
	} 

	/**
	 * Number of columns inserted are decremented for LIMITED columns
	 * @param oprt
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @return true if the count was decremented
	 * @throws Exception
	 */
	private static boolean decrementNumberOfColumnsInsertedCount(OperationResultTable oprt, Jedis client, String storeId, String tableId) 
			throws Exception {

		String key = "cols_inserted:" + tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);

		// A missing key reads as 0, and a count of 0 or less is left as it is, so the counter
		// never goes negative; for example a stored "3" is staged as "2".
		int valueInt = value == null ? 0 : Integer.parseInt(value);

		if(valueInt <= 0) {
			return false;
		}

		valueInt--;

		TemporaryStorageManager.addKeyToStore(oprt, client, storeId, key, String.valueOf(valueInt));

		return true;
	}	

	private static void deleteColumnData(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId) throws Exception {

		String columnKey = tableId + ":" + colId;

		// The next chunk number minus one gives the last existing chunk; for example a next number
		// of 3 clears chunks 0, 1 and 2, and 0 or less clears only chunk 0.
		int numberOfChunks = RedisDataStoreTable.getNextChunkNumber(client, storeId, tableId);
		numberOfChunks = numberOfChunks <= 0 ? 0 : numberOfChunks - 1;

		for(int chunk = 0; chunk <= numberOfChunks; chunk++) {

			String columnId = columnKey;
			// Chunk 0 has no suffix, so column 5 of table t1 maps to data:t1:5, then data:t1:5:1,
			// data:t1:5:2 and so on.
			if(chunk > 0) {
				columnId = columnKey + ":" + chunk;
			}

			// An empty map is staged in place of the chunk's contents, which clears that column's
			// cell values.
			HashMap<Integer, String> tempMap = new HashMap<Integer, String>();

			String dataKey = "data:" + columnId;
			TemporaryStorageManager.addKeyToStore(oprt, client, storeId, dataKey, tempMap);
		}
	}

	public static void addToRemovedCols(Jedis client, OperationResultTable oprt, String storeId, String tableId, List<Integer> colIds) throws Exception {

		HashSet<Integer> removedCols = new HashSet<Integer>();
		
		//fetch number of columns in the table
		int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
		
		// Negative ids are skipped, and the set drops duplicates, so each distinct id lowers the
		// count once; for example 10 columns with ids [2, 2, -1, 3] leaves 8.
		for(Integer id : colIds) {
			if(id < 0) {
				continue;
			}
			removedCols.add(id);
		}
		int noOfColumns = noOfCols - removedCols.size();
		TemporaryStorageManager.updateColumnCount(client, oprt, storeId, tableId, noOfColumns);
		
		// The new ids are merged with earlier removals, so the rebuilt order excludes every
		// removed column, not just this batch.
		HashSet<Integer> currRemovedCols = RedisDataStoreTable.getRemovedCols(client, storeId, tableId);
		if(currRemovedCols != null) {
			currRemovedCols.addAll(removedCols);
		} else {
			currRemovedCols = removedCols;
		}
		TemporaryStorageManager.setRemovedCols(client, oprt, storeId, tableId, currRemovedCols);
		updateColumnOrder(client, oprt, storeId, tableId, currRemovedCols);
	}	
	
	private static void updateColumnOrder(Jedis client, OperationResultTable oprt, String storeId, String tableId, HashSet<Integer> removedIds) throws Exception {
		
		int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
		
		LinkedHashMap<Integer, Integer> colOrderMap = RedisDataStoreTable.getColOrderList(client, storeId, tableId);
		
		LinkedHashMap<Integer, Integer> newColOrderMap = new LinkedHashMap<Integer, Integer>();
		
		// An existing order keeps its sequence, drops removed ids and packs positions from zero;
		// for example {0:0, 1:1, 2:2, 3:3} with 1 removed becomes {0:0, 2:1, 3:2}.
		if(colOrderMap != null) {
			
			int index = 0;
			Iterator<Map.Entry<Integer, Integer>> itr = colOrderMap.entrySet().iterator();
			while(itr.hasNext()) {
				
				Map.Entry<Integer, Integer> entry = itr.next();
				int key = entry.getKey();
				if(removedIds.contains(key)) {
					continue;
				}
				
				newColOrderMap.put(entry.getKey(), index++);
			}
		} else {
			// With no stored order, ids 0 to noOfCols-1 are taken in natural order, and the
			// removed ids are skipped.
			int index = 0, colIndex = 0;
			for(colIndex = 0; colIndex < noOfCols; colIndex++) {
				if(!removedIds.contains(colIndex)) {
					newColOrderMap.put(colIndex, index++);
				}
			}
		}
		
		TemporaryStorageManager.updateColumnOrder(oprt, client, storeId, tableId, newColOrderMap);
	}
	
}
