/*
 * Computes a table's set of hidden row indexes, keeps only indexes within the table's current row
 * count, and stores the set through TemporaryStorageManager under "hide:" plus the table id. The
 * six-argument form merges into the previously stored set and then unhides rows, while the
 * five-argument form replaces the set outright. When the store succeeds, both write the set size
 * to oprt as description and result, and any exception is logged and rethrown.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisFilterUtils;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class Filter {

    private static final Logger LOGGER = Logger.getLogger(Filter.class.getName());

    /**
     * Rebuilds the table's hidden-row set from the stored one. Indexes in hideRowIndexes that fall
     * in 0..rowCount-1 are added, then every index in showRowIndexes is removed. The result is
     * written back under "hide:<tableId>", and out-of-range indexes are dropped.
     */
    public static void filter(OperationResultTable oprt, Jedis client, String storeId, String tableId, ArrayList<Integer> hideRowIndexes, ArrayList<Integer> showRowIndexes) throws Exception {
        try {
            HashSet<Integer> hiddenRows = RedisFilterUtils.getHiddenRows(client, storeId, tableId);
            // With no stored set yet, start empty so the first filter call still works.
            if (hiddenRows == null) {
                hiddenRows = new HashSet<Integer>();
            }

            // The row count bounds valid indexes; with 10 rows, -1 and 10 are skipped silently.
            int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
            if (hideRowIndexes != null){
                for (Integer id : hideRowIndexes) {
                    if (id >= 0 && id < noOfRows) {
                        hiddenRows.add(id);
                    }
                }
            }

            if (hiddenRows != null) {
                // Removal runs after the additions, so an index present in both lists ends up
                // visible.
                hiddenRows.removeAll(showRowIndexes);
            }

            String key = "hide:" + tableId; //NO I18N
            boolean added = TemporaryStorageManager.addKeyToStore(oprt, client, storeId, key, hiddenRows);

            if (added) {
                String description = hiddenRows.size() + " rows filtered in table."; //NO I18N
                oprt.setDescription(description);
                oprt.setResult(hiddenRows.size());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while filter::" + e.getMessage());
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * Replaces the stored hidden set, so rows hidden earlier but absent from this list become
     * visible again.
     */
    public static void filter(OperationResultTable oprt, Jedis client, String storeId, String tableId, ArrayList<Integer> hideOnlyRowIndexes) throws Exception {
        try {

            int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
            HashSet<Integer> hiddenRows = new HashSet<Integer>();
            // Duplicates collapse in the set, so the reported result counts distinct in-range
            // rows.
            for (Integer id : hideOnlyRowIndexes) {
                if (id >= 0 && id < noOfRows) {
                    hiddenRows.add(id);
                }
            }

            String key = "hide:" + tableId; //NO I18N
            boolean added = TemporaryStorageManager.addKeyToStore(oprt, client, storeId, key, hiddenRows);

            // Description and result stay unset if the store reports the key was not added.
            if (added) {
                String description = hiddenRows.size() + " rows filtered in table."; //NO I18N
                oprt.setDescription(description);
                oprt.setResult(hiddenRows.size());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while filter::" + e.getMessage());
            throw e;
        }
    }

}
