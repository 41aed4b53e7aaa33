/*
 * Sorts one column of a Redis-backed table and saves the new row order instead of moving cell
 * values. The public sortColumn reads the column's row-id-to-value map, sorts it through the
 * private overload with a RedisDataComparator, then rebuilds a row-to-sequence map that fixes
 * hidden and removed rows and rows up to the header in place and fills the remaining slots with
 * sorted row ids. TemporaryStorageManager stores that order, and only if it reports success are
 * the description, column id and sorted row ids set on the OperationResultTable.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.DataType;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.filter.FilterDataParsers;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.util.RedisDataComparator;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class Sort {

    /**
     * The order argument is compared only against ASCENDING when building the description; any
     * other value is described as descending, while the comparator receives the raw value.
     */
    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;
    private static final Logger LOGGER = Logger.getLogger(Sort.class.getName());
    
    /**
     * Sorts the column and stores the resulting row order; the sorted row ids are set as the result.
     *
     */
    public static void sortColumn(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int colId, DataType dataType, int order) throws Exception {
        try {

            boolean isDataStoreAvailable = RedisDataStoreKeysQuery.isDataStoreAvailable(jedis, storeId);

            if (isDataStoreAvailable) {
                LinkedHashMap<Integer, String> columnValuesWithId = RedisDataStore.getColumnValuesWithIdMap(jedis, storeId, tableId, colId, 1, -1);
                String dateFormat = RedisDataStore.getDateTimeFormat(jedis, storeId);
                FilterDataParsers dataParsers = null;
                // Date parsers are built only when the store has a date-time format; otherwise a
                // null parser set is passed to the comparator.
                if (dateFormat != null) {
                    dataParsers = new FilterDataParsers();
                    dataParsers.initialiseDateTimeParsers(dateFormat);
                }
                LinkedHashMap<Integer, String> orderedMap = sortColumn(columnValuesWithId, dataType, dataParsers, order);
                //  update sorted row Ids 
                LinkedHashMap<Integer, Integer> currRowsOrderMap = RedisDataStoreTable.getRowOrderList(jedis, storeId, tableId);
                LinkedHashMap<Integer, Integer> rowsOrderMap = new LinkedHashMap<>();

                Set<Integer> hiddenRows = RedisDataStoreTable.getHiddenAndRemovedRows(jedis, storeId, tableId);
                int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(jedis, storeId, tableId);
                Set<Integer> rowKeysSet = orderedMap.keySet();
                Iterator<Integer> rowKeysItr = rowKeysSet.iterator();
                int noOfRows = RedisDataStoreTable.getNumberofRows(jedis, storeId, tableId);
                int rowSeqNo = 0;
                // skipRows counts down from headerRow while it is still zero or above, so
                // headerRow+1 visible rows keep their place; with headerRow 0 only the first
                // visible row stays fixed.
                int skipRows = headerRow;

                if (currRowsOrderMap != null) {

                    // Worked example: order [5,3,8,2], hidden {8}, headerRow 0, sorted keys [2,3]
                    // gives 5 to 0, 2 to 1, 8 to 2, 3 to 3.
                    for (Map.Entry<Integer, Integer> entry : currRowsOrderMap.entrySet()) {
                        int rowId = entry.getKey();
                        if (hiddenRows != null && hiddenRows.contains(rowId)) {
                            //hidden and removed rows keep their position
                            rowsOrderMap.put(rowId, rowSeqNo++);
                        } else if (skipRows >= 0) {
                            skipRows--;
                            //rows up to the header row keep their position
                            rowsOrderMap.put(rowId, rowSeqNo++);
                        } else if (rowKeysItr.hasNext()) {
                            // Each free slot takes the next sorted row id; once the sorted keys
                            // run out, the remaining rows get no entry.
                            rowsOrderMap.put(rowKeysItr.next(), rowSeqNo++);
                        }
                    }
                } else {
                    for (int rowId = 0; rowId < noOfRows; rowId++) {
                        if (hiddenRows != null && hiddenRows.contains(rowId)) {
                            //hidden and removed rows keep their position
                            rowsOrderMap.put(rowId, rowSeqNo++);
                        } else if (skipRows >= 0) {
                            skipRows--;
                            //rows up to the header row keep their position
                            rowsOrderMap.put(rowId, rowSeqNo++);
                        } else if (rowKeysItr.hasNext()) {
                            rowsOrderMap.put(rowKeysItr.next(), rowSeqNo++);
                        }
                    }
                }

                // Nothing is reported on oprt unless the new order was stored, so a false return
                // leaves oprt untouched.
                boolean added = TemporaryStorageManager.updateRowOrder(oprt, jedis, storeId, tableId, rowsOrderMap);
                if (added) {
                    String description = getDescription(RedisDataStoreColumn.getColumnName(jedis, storeId, tableId, colId), order);
                    oprt.setDescription(description);
                    // The result is the key set of the sorted map, i.e. the row ids in sorted
                    // order.
                    oprt.setResult(rowKeysSet);
                    oprt.setColId(colId);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while sorting column::", e);
            throw e;
        }
    }

    /**
     * e.g. "Column 'Price' is sorted by ascending order" for order 1.
     */
    private static String getDescription(String columnName, int order) {
        String orderName = null;
        String description = "Column '" + columnName + "' is sorted by " + (orderName = (order == Sort.ASCENDING) ? "ascending" : "descending") + " order";
        return description;
    }

    /**
     * Returns a sorted LinkedHashMap for the column. The keys of the map are column row ids and the values their cell values. Sorting is performed according to
     * column DataType and not by the DataType the values belong to.
     *
     */
    private static LinkedHashMap<Integer, String> sortColumn(Map<Integer, String> columnValuesMap, DataType dataType, FilterDataParsers dataParsers, int order) throws Exception {

        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        // A null input map yields an empty result.
        if (columnValuesMap != null) {
            // Without a column data type, values are compared as text.
            if (dataType == null) {
                dataType = DataType.TEXT;
            }
            int sortOrder = order;

            //convert map entries into a list
            List<Map.Entry<Integer, String>> list = new LinkedList<Map.Entry<Integer, String>>(columnValuesMap.entrySet());
            RedisDataComparator comparator = new RedisDataComparator(dataType, sortOrder);
            comparator.setDataParsers(dataParsers);
            Collections.sort(list, comparator);

            // Copying into a LinkedHashMap keeps the sorted order for the caller's key iteration.
            for (Map.Entry<Integer, String> entry : list) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

}
