/*
 * Fills the blank cells of one column in one of two ways. The first writes a fixed value while
 * iterating the column. The second collects the nearest non-blank value above each blank as a
 * row-id map and then applies the map through Replace.replaceByIdMap. Both record the count of
 * changed cells and a description naming the column on the OperationResultTable they receive and
 * return.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class FillMissing {
	private static final Logger LOGGER = Logger.getLogger(FillMissing.class.getName());
	
	public static OperationResultTable fillMissingValues(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int columnId, String fillVal) throws Exception {
		int editedCount = 0;
		// RedisColumnList is opened with try-with-resources, so it is closed when the block ends
		// and before oprt is returned.
		try (RedisColumnList list = new RedisColumnList(oprt, jedis, storeId, tableId, columnId)){
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> cellEntry = itr.next();
				String value = cellEntry.getValue();
				// Null and whitespace-only cells count as blank; each one is written with fillVal
				// and counted.
				if (value == null || value.trim().length() == 0) {
					list.setValue(fillVal);
					editedCount++;
				}
			}
			// setColId must come before the description, which reads the column name through
			// oprt.getColumnId().
			oprt.setColId(columnId);
			oprt.setResult(editedCount);
			String description = editedCount + " blank cells filled with value '" + fillVal + "' in column '" + 
					RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, oprt.getColumnId()) + "'";
			oprt.setDescription(description);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while filling missing value::", e);
			throw e;
		}
		return oprt;
	}
	/**
	 * Fill down the previous cell value to missing values 
	 * @param oprt
	 * @param jedis
	 * @param storeId
	 * @param tableId
	 * @param colId
	 */
	public static OperationResultTable fillDownColumnValues(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int colId) throws Exception {
		try {
			boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(jedis, storeId);
			// A missing data store gives null rather than the oprt that was passed in.
			if(!isDataStorePresent) {
				return null;
			}
			LinkedHashMap<Integer, String> colValuesWithIdMap = RedisDataStore.getColumnValuesWithIdMap(jedis, storeId, tableId, colId, 1, -1);
			TreeMap<Integer, String> cellValuesReplaceMap = new TreeMap<Integer, String>();
			// Blanks before the first non-empty value stay blank. For example, rows holding "",
			// "a", "", " ", "b", "" map the third and fourth rows to "a" and the sixth to "b".
			String prevNonEmptyVal = null;
			for(Map.Entry<Integer, String> entry : colValuesWithIdMap.entrySet()) {
				String val = entry.getValue();
				if(val != null && val.trim().length() != 0) {	//when we have value in cell
					prevNonEmptyVal = val;
					continue;
				}
				else {	//when blank cell is encountered
					if(prevNonEmptyVal != null) {
						cellValuesReplaceMap.put(entry.getKey(), prevNonEmptyVal);
					}
				}
			}

			Replace.replaceByIdMap(oprt, jedis, storeId, tableId, colId, cellValuesReplaceMap);
			// The description is set only if replaceByIdMap stored a result, which is cast to
			// Integer as the count of filled cells.
			if(oprt.getResult() != null) {
				int noOfCellsFilled = (Integer) oprt.getResult();
				String columnName = RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, oprt.getColumnId());
				oprt.setDescription(noOfCellsFilled + " blank cells filled down with previous value in column '" + columnName + "'.");
			}
			return oprt;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while filling down column values::", e);
			throw e;
		}
	}
}
