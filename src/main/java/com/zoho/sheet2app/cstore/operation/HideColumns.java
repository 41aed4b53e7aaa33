package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class HideColumns {
	private static final Logger LOGGER = Logger.getLogger(HideColumns.class.getName());

	/**
	 * This method contains logic to hide the given columns in given table
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param colIdList
	 *            list of column ids to hide
	 * @throws Exception
	 */
	public static void hideColumn(OperationResultTable oprt, Jedis client, String storeId, String tableId,
			ArrayList<Integer> colIdList) throws Exception {
		try {
			// The helper gets a copy, so it never works on the caller's list.
			ArrayList<Integer> columnsToHide = new ArrayList<Integer>();
			columnsToHide.addAll(colIdList);
			addToHiddenCols(client, oprt, storeId, tableId, columnsToHide);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while hiding columns::", e);
			throw e;
		}
	}

	/**
	 * This method contains logic to show the given columns in given table
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param colIdList
	 *            list of column ids to show
	 * @throws Exception
	 */
	public static void showColumn(OperationResultTable oprt, Jedis client, String storeId, String tableId,
			ArrayList<Integer> colIdList) throws Exception {
		try {
			ArrayList<Integer> columnsToHide = new ArrayList<Integer>();
			columnsToHide.addAll(colIdList);
			removeFromHiddenCols(client, oprt, storeId, tableId, columnsToHide);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while showing columns::", e);
			throw e;
		}
	}

	/**
	 * Adds the given non-negative column ids to the hidden columns of the table.
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param colIds
	 *            list of columns to be added
	 * @throws Exception
	 */
	private static void addToHiddenCols(Jedis client, OperationResultTable oprt, String storeId, String tableId,
			ArrayList<Integer> colIds) throws Exception {
		// A set drops duplicate ids; negative ids are ignored.
		HashSet<Integer> hideCols = new HashSet<Integer>();
		for (Integer id : colIds) {
			if (id >= 0) {
				hideCols.add(id);
			}
		}
		// A null result means nothing is hidden yet, and the new ids become the whole set. Either
		// way, the full merged set is written, not just the additions.
		HashSet<Integer> currHiddenCols = RedisDataStoreTable.getHiddenCols(client, storeId, tableId);
		if (currHiddenCols != null) {
			currHiddenCols.addAll(hideCols);
		} else {
			currHiddenCols = hideCols;
		}
		TemporaryStorageManager.hideCols(client, oprt, storeId, tableId, currHiddenCols);
	}

	/**
	 * Removes the given column ids from the hidden columns of the table.
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param colIds
	 *            list of column to be removed
	 * @throws Exception
	 */
	public static void removeFromHiddenCols(Jedis client, OperationResultTable oprt, String storeId, String tableId,
			ArrayList<Integer> colIds) throws Exception {
		// With no hidden set stored, nothing is written. Ids that are not currently hidden are
		// ignored by removeAll.
		HashSet<Integer> currHiddenCols = RedisDataStoreTable.getHiddenCols(client, storeId, tableId);
		if (currHiddenCols != null) {
			currHiddenCols.removeAll(colIds);
			TemporaryStorageManager.hideCols(client, oprt, storeId, tableId, currHiddenCols);
		}
	}
}
