package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisColumnModifier;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class InsertColumn {
	private static final Logger LOGGER = Logger.getLogger(InsertColumn.class.getName());

	/**
	 * This method contains the logic for adding a new column to the table
	 * 
	 * @param oprt
	 *            result table of this update operation
	 * @param client
	 *            connection object obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param headerValue
	 *            column header value
	 * @param fillValue
	 *            value to fill for each cell in the column
	 * @param values
	 *            values to insert in all rows
	 * @param insertPosition
	 *            position of column where the new column will be added
	 * @throws Exception
	 */
	public static void addNewColumn(OperationResultTable oprt, Jedis client, String storeId, String tableId,
			String headerValue, String fillValue, ArrayList<String> values, int insertPosition) throws Exception {

		int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
		// This overload takes its id from useNextColumnId before the modifier opens. The id-value
		// overload does the same.
		int nextColId = RedisDataStoreBuilder.useNextColumnId(client, storeId, tableId);
		try (RedisColumnModifier columnModifier = new RedisColumnModifier(oprt, client, storeId, tableId, nextColId)) {
			boolean dontTrimMiddle = RedisDataStore.dontTrimMiddleSpaces(client, storeId);
			// -1 appends: with 5 columns the new column goes to position 5, after the last one.
			if (insertPosition == -1) {
				insertPosition = noOfCols;
			}
			// get number of rows in the intended table
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
			int headerPos = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);
			// With no rows, the method returns before the column count, column order or result are
			// written.
			if (noOfRows <= 0) {
				return;
			}
			// Per row, the value comes from values in order, then fillValue, then "". Entries
			// beyond the row count are ignored.
			Iterator<String> itr = null;
			if (values != null && values.size() > 0) {
				itr = values.iterator();
			}
			String value;
			// iterate through number of rows and add the cell to the chunk
			for (int rowId = 0; rowId < noOfRows; rowId++) {
				value = null;
				if (itr != null && itr.hasNext()) {
					value = itr.next();
				} else if (fillValue != null) {
					value = fillValue;
				}
				if (value == null) {
					value = "";
				}
				// the header row takes the header value
				if (rowId == headerPos) {
					value = headerValue;
				}
				// The header value goes through the same preprocessing as other cells.
				value = RedisDataStore.preProcessCellValue(value, dontTrimMiddle);
				// put the new value in the data map
				columnModifier.setValue(rowId, value);
			}
			// update the column count of table
			TemporaryStorageManager.updateColumnCount(client, oprt, storeId, tableId, noOfCols + 1);
			// update the column order
			updateColumnOrder(client, oprt, storeId, tableId, nextColId, insertPosition);

			// Only INSERT_COLUMN_LIMITED operations increase the per-table insert counter.
			if (oprt.getOperation() == OperationConstants.INSERT_COLUMN_LIMITED) {
				incrementNumberOfColumnsInsertedCount(oprt, client, storeId, tableId);
			}
			oprt.setResult(nextColId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while inserting column", e);
			throw e;
		}
	}

	private static boolean incrementNumberOfColumnsInsertedCount(OperationResultTable oprt, Jedis client,
			String storeId, String tableId) throws Exception {
		// The counter lives under "cols_inserted:" plus the table id. A missing key counts as 0,
		// and the method always returns true.
		String key = "cols_inserted:" + tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);
		int valueInt = (value == null) ? 0 : Integer.parseInt(value);
		valueInt++;
		TemporaryStorageManager.addKeyToStore(oprt, client, storeId, key, String.valueOf(valueInt));
		return true;
	}

	/**
	 * This method contains the logic for adding a new column filled from a row
	 * id-value map
	 * 
	 * @param oprt
	 *            result table of this update operation
	 * @param client
	 *            connection object obtained from pool
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param fillValue
	 *            value to fill for each cell in the column
	 * @param values
	 *            id-value pair containing values to insert in all rows
	 * @param insertPosition
	 *            position of column where the new column will be added
	 * @throws Exception
	 */

	public static void addNewColumn(OperationResultTable oprt, Jedis client, String storeId, String tableId,
			String fillValue, TreeMap<Integer, String> values, int insertPosition) throws Exception {
		int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
		// The new column id comes from useNextColumnId, as in the other overload.
		int nextColId = RedisDataStoreBuilder.useNextColumnId(client, storeId, tableId);
		try (RedisColumnModifier columnModifier = new RedisColumnModifier(oprt, client, storeId, tableId, nextColId)) {
			boolean dontTrimMiddle = RedisDataStore.dontTrimMiddleSpaces(client, storeId);
			if (insertPosition == -1) {
				insertPosition = noOfCols;
			}
			// get number of rows in the intended table
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
			if (noOfRows <= 0) {
				return;
			}
			// iterate through number of rows and add the cell to the chunk
			for (int rowId = 0; rowId < noOfRows; rowId++) {
				String value = values.get(rowId);
				// Here a non-null fillValue overrides every map entry. Rows missing from the map
				// get "", and the header row gets no special handling.
				if (fillValue != null) {
					value = fillValue;
				}
				if (value == null) {
					value = "";
				}
				value = RedisDataStore.preProcessCellValue(value, dontTrimMiddle);
				// put the new value in the table
				columnModifier.setValue(rowId, value);
			}
			TemporaryStorageManager.updateColumnCount(client, oprt, storeId, tableId, noOfCols + 1);
			// update the column order
			updateColumnOrder(client, oprt, storeId, tableId, nextColId, insertPosition);
			// Named by the header cell the map gives: the new column is not committed yet, so the
			// store cannot name it.
			String description = values.get(RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId));
			oprt.setDescription(description);
			oprt.setResult(nextColId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding new column with id-value map", e);
			throw e;
		}
	}

	/**
	 * This method will be called inside <code>addNewColumn</code> while inserting
	 * columns.
	 * 
	 * @param client
	 *            connection obtained from pool
	 * @param oprt
	 *            result table of this update operation
	 * @param storeId
	 *            id of intended store
	 * @param tableId
	 *            id of intended table
	 * @param newColId
	 *            id of the new column
	 * @param insertPosition
	 *            position where the column has to be inserted
	 * @throws Exception
	 */
	private static void updateColumnOrder(Jedis client, OperationResultTable oprt, String storeId, String tableId,
			int newColId, int insertPosition) throws Exception {

		int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
		LinkedHashMap<Integer, Integer> colOrderMap = RedisDataStoreTable.getColOrderList(client, storeId, tableId);
		// The map goes from column id to display position.
		LinkedHashMap<Integer, Integer> newColOrderMap = new LinkedHashMap<Integer, Integer>();
		// if colOrderMap not null, rebuild the order from it, else create the
		// default order with the new column at insertPosition
		if (colOrderMap != null) {
			// The existing order is kept and the new id is placed at insertPosition, shifting
			// later columns by one. For example, {0:0,1:1,2:2} with new id 3 at position 1 becomes
			// {0:0,3:1,1:2,2:3}.
			int index = 0;
			for (Map.Entry<Integer, Integer> entry : colOrderMap.entrySet()) {
				if (insertPosition == index) {
					newColOrderMap.put(newColId, index++);
				}
				newColOrderMap.put(entry.getKey(), index++);
			}
			// A position equal to the number of existing entries appends the new id at the end.
			if (insertPosition == index) {
				newColOrderMap.put(newColId, index++);
			}

		} else {
			// With no stored order, ids 0,1,2… fill the positions in sequence and the new id takes
			// insertPosition.
			int colId = 0;
			for (int index = 0; index < (noOfCols + 1); index++) {
				if (insertPosition == index) {
					newColOrderMap.put(newColId, index);
				} else {
					newColOrderMap.put(colId++, index);
				}
			}
		}
		// update the column order
		TemporaryStorageManager.updateColumnOrder(oprt, client, storeId, tableId, newColOrderMap);
	}

}
