/*
 * Merges several columns of a table into the first column in colList by appending, row by row,
 * each other column's text joined by a delimiter through a RedisColumnModifier. It then marks the
 * merged-away columns as removed and sets a description on the operation result. The order of
 * colList sets the order of the appended parts.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisColumnModifier;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class MergeColumns {

    private static final Logger LOGGER = Logger.getLogger(MergeColumns.class.getName());

    /**
     * colList must be non-empty, since get(0) opens the modifier before the size check. With one
     * column it returns at once and try-with-resources still closes the modifier, and nothing
     * changes when isDataStoreAvailable is false.
     */
    public static void merge(OperationResultTable oprt, Jedis client, String storeId, String tableId, ArrayList<Integer> colList, String delimiter) throws Exception {
        try {
            try (RedisColumnModifier columnModifier = new RedisColumnModifier(oprt, client, storeId, tableId, colList.get(0))) {
                if (colList.size() <= 1) {
                    return;
                }
                boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId);
                if (isDataStorePresent) {

                    if (delimiter == null) {
                        delimiter = "";
                    }
                    int columnsCount = colList.size();
                    for (int col = 1; col < columnsCount; col++) {
                        int colId = colList.get(col);
                        RedisReadonlyColumnList readOnlyList = new RedisReadonlyColumnList(client, storeId, tableId, colId);
                        Iterator<Map.Entry<Integer, String>> itr = readOnlyList.iterator();
                        while (itr.hasNext()) {
                            Map.Entry<Integer, String> entry = itr.next();
                            String value = entry.getValue();
                            if (value == null || value.trim().length() == 0) {
                                value = "";
                            }

                            String currVal = columnModifier.getValue(entry.getKey());
                            // The current value is read back from the modifier, so each column
                            // appends to what earlier ones produced: with delimiter "-", values
                            // "a", "b" and a blank third give "a-b-".
                            columnModifier.setValue(entry.getKey(), currVal + delimiter + value);
                        }

                    }

                    RemoveColumns.addToRemovedCols(client, oprt, storeId, tableId, colList.subList(1, columnsCount));
                    oprt.setDescription(getDescription(RedisDataStoreColumn.getColumnName(client, storeId, tableId, colList.get(0)), columnsCount - 1));

                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while merging::", e);
            // Logged and rethrown so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * E.g. 2 and "Name" give "2 columns merged into column 'Name'", while 1 gives the singular
     * form.
     */
    private static String getDescription(String columnName, int noOfColsMerged) {
        String column = noOfColsMerged > 1 ? " columns" : " column";
        String description = noOfColsMerged + column + " merged into column '" + columnName + "'";
        return description;
    }
}
