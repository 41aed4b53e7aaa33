/*
 * Translates between column positions and stored column ids using the table's column order map,
 * and reads per-column metadata from the store. When no order map exists, positions and ids are
 * the same. Names come from the header row cell, and otherwise fall back to a generated label.
 */
package com.zoho.sheet2app.cstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisDataStoreColumn {

    private static final Logger LOGGER = Logger.getLogger(RedisDataStoreColumn.class.getName());

    /**
     * Returns the key found at position col in the order map's key iteration order. A col outside
     * the map's size throws IndexOutOfBoundsException.
     */
    public static int getNthColId(Jedis jedis, String wsId, String table, int col) throws Exception {
        HashMap<Integer, Integer> colOrderMap = RedisDataStoreTable.getColOrderList(jedis, wsId, table);
        ArrayList<Integer> colOrder = null;
        Integer uniqueColId = col;
        if (colOrderMap != null) {
            colOrder = new ArrayList<>(colOrderMap.keySet());
            uniqueColId = colOrder.get(col);
        }
        return uniqueColId;
    }

    /**
     * Returns the value mapped to colId. An id absent from the map yields null, and unboxing it to
     * int throws NullPointerException.
     */
    public static int getColumnPositionIndex(Jedis jedis, String wsId, String table, int colId) {
        try {
            HashMap<Integer, Integer> colOrderMap = RedisDataStoreTable.getColOrderList(jedis, wsId, table);
            if (colOrderMap == null) {
                return colId;
            } else {
                return colOrderMap.get(colId);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * A header position of -1 means the table has no header row. That case, or any exception,
     * gives a generated name such as "Column1" for col 0.
     */
    public static String getColumnName(Jedis jedis, String wsId, String table, int col) {
        try {
            int pos = RedisDataStoreTable.getTableHeaderRowPosition(jedis, wsId, table);
            if (pos != -1) {
                return RedisDataStore.getCellValue(jedis, wsId, table, col, pos);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting column name::", e);
        }
        return "Column" + (col + 1);
    }
    
    /**
     * Nested headers are stored per column under nested_hdr:table:col; any read or deserialisation
     * failure returns null.
     */
    public static Object getNestedHeaderName(Jedis jedis, String wsId, String table, int col) {
        String key = RedisDataStoreKeys.NESTED_HEADER_PREFIX + ":" + table + ":" + col;
        try {
            return RedisDataStoreKeysQuery.getValueByDeserialising(jedis, wsId, key);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * A column counts as hidden or removed if it is in either set; a null set is treated as empty.
     */
    public static boolean isHiddenOrRemoved(Jedis jedis,String wsId,String table,int col) {
        HashSet<Integer> hiddenCols = RedisDataStoreTable.getHiddenCols(jedis, wsId,table);
        HashSet<Integer> removedCols = RedisDataStoreTable.getRemovedCols(jedis, wsId, table);
        return (hiddenCols != null && hiddenCols.contains(col)) || (removedCols != null && removedCols.contains(col));
    }
    
}
