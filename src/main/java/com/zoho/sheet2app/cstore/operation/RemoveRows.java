/*
 * Removes table rows by staging their indexes in the removed-rows list through
 * TemporaryStorageManager and records the outcome in the OperationResultTable. removeRows acts
 * only when the match value is null or empty; it then delegates to removeRowsWithBlanks, which
 * scans one column for rows whose value is whitespace-only. removeRowsById stages the given ids
 * directly. Both methods set the result count and a description.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/*
 * Remove rows when a particular column is blank
 * 
 */
public class RemoveRows {

	private static final Logger LOGGER = Logger.getLogger(RemoveRows.class.getName() );

	public static void removeRows(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId, String value) throws Exception {

		// A non-empty value falls through with no effect and leaves oprt untouched.
		if(value == null || value.length() == 0) {
			removeRowsWithBlanks(oprt, client, storeId, tableId, colId);
		}
	}

	public static OperationResultTable removeRowsWithBlanks(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId) throws Exception {

		int count = 0;

		try {			
			Set<Integer> removeRowIndexes = new HashSet<Integer>();

			RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();

			while(itr.hasNext()) {

				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();

				// Null values are not treated as blank; only non-null strings that trim to
				// nothing, such as "  ", mark their row.
				if(value != null && value.trim().length() == 0) {
					removeRowIndexes.add(entry.getKey());
					count++;
				}
			}
		
			// The set is copied to a list, so each row index is staged once.
			TemporaryStorageManager.addToRemovedRows(client, oprt, storeId, tableId, new ArrayList<Integer>(removeRowIndexes));
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while removing blank rows::", e);
			throw e;
		}

		// Result fields are set only after staging succeeds; if an exception is thrown, it is
		// rethrown and oprt keeps its earlier values.
		oprt.setColId(colId);
		oprt.setResult(count);

		String description = count + " rows removed with blanks in column '" + RedisDataStoreColumn.getColumnName(client, storeId, tableId, colId) + "'";
		oprt.setDescription(description);

		return oprt;
	}

	/*
	 * Removes the rows by id.
	 * @param oprt
	 * @param client
	 * @param storeId
	 * @param tableId
	 * @param rowIds
	 * @throws Exception
	 */	
	public static void removeRowsById(OperationResultTable oprt, Jedis client, String storeId, String tableId, ArrayList<Integer> rowIds) throws Exception {

		try {
			TemporaryStorageManager.addToRemovedRows(client, oprt, storeId, tableId, rowIds);
			// The result counts every entry of rowIds as given, including duplicates.
			oprt.setResult(rowIds.size());

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while removing rows by ID::", e);
			throw e;
		}

		String description = rowIds.size() + " rows removed";

		oprt.setDescription(description);
	}
}
