/*
 * Edits existing values in one column chunk for an OperationResultTable. It loads the chunk as its
 * parent does, falls back to a blank map sized to the chunk's row count, and overwrites cells
 * freely. On commit it hands the map to TemporaryStorageManager and the changed row ids to the
 * OperationResultTable.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import redis.clients.jedis.Jedis;

public class RedisDataChunkModifier extends RedisDataChunkBuilder {
    private OperationResultTable oprt;
    private HashMap<String, Set<Integer>> changesOnlyMap = new HashMap<String, Set<Integer>>();

    public RedisDataChunkModifier(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId, int chunkNumber)
        throws Exception {
        super(client, storeId, tableId, colId, chunkNumber);
        this.oprt = oprt;
        // Only this constructor fills an empty or missing chunk; the other constructor keeps the
        // map as the parent loaded it.
        if (columnValuesMap == null || columnValuesMap.size() == 0) {
            int noOfRows = RedisDataStoreTable.getNumberofRowsInChunk(client, storeId, tableId, chunkNumber);
            createColumnValuesMap(noOfRows);
        }
    }

    public RedisDataChunkModifier(OperationResultTable oprt, boolean createIfNull, Jedis client, String storeId, String tableId, int colId,
        int chunkNumber) {
        super(client, storeId, tableId, colId, chunkNumber, createIfNull);
        this.oprt = oprt;
    }

    private void createColumnValuesMap(int noOfRows) {
        columnValuesMap = RedisDataStore.createEmptyColumnValuesMap(chunkNumber, noOfRows);
    }

    @Override
    public boolean setValue(int rowId, String value) throws Exception {
        if (value != null) {
            if (value.length() > 65535) {
                throw new Exception("Max cell value length is 65535");
            }
        }
        if ((rowId / RedisDataStore.getChunkSize()) == chunkNumber) {
            columnValuesMap.put(rowId, value);
            if (oprt.isChangesOnly()) {
                String key = "data:" + columnKey;
                Set<Integer> changeSet = null;
                if (changesOnlyMap.containsKey(key)) {
                    changeSet = changesOnlyMap.get(key);
                } else {
                    changeSet = new HashSet<Integer>();
                }
                changeSet.add(rowId);
                changesOnlyMap.put(key, changeSet);
            }
            noOfChanges++;
            return true;
        } else {
            throw new Exception("Wrong data chunk");
        }
    }

    @Override
    public boolean commit() throws Exception {
        if (noOfChanges > 0) {
            TemporaryStorageManager.updateColumnValues(oprt, client, storeId, columnKey, columnValuesMap);
            noOfChanges = 0;
            oprt.setDataChanges(changesOnlyMap);
            return true;
        }
        return false;
    }
}
