/*
 * Callable that runs Find.findValue over a whole column on its own Jedis connection, borrowed from
 * RedisDataStore and returned in finally, and yields the matching cells. Exceptions are rethrown,
 * unlike the chunk search task, and null options fall back to a fresh ReplaceOptions.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import redis.clients.jedis.Jedis;

class MultiThreadedSearch implements Callable<ArrayList<Cell>> {

    private String storeId;
    private String tableId;
    private int colId;
    private String searchValue;
    private ReplaceOptions options;

    public MultiThreadedSearch(String storeId, String tableId, int colId, String searchValue, String replaceValue, ReplaceOptions options) {
        this.storeId = storeId;
        this.tableId = tableId;
        this.colId = colId;
        this.searchValue = searchValue;
        this.options = options != null ? options : new ReplaceOptions();
    }

    @Override
    public ArrayList<Cell> call() throws Exception {
        Jedis client = null;
        try {
            client = RedisDataStore.getJedisConnection();
            return Find.findValue(client, storeId, tableId, colId, searchValue, options);
        } catch (Exception e) {
            throw e;
        } finally {
            if (client != null) {
                RedisDataStore.returnRedis(client);
            }
        }
    }

}
