/*
 * Callable that runs Find.findValueInChunk on one chunk of a column, so chunks can be searched in
 * parallel. Each call takes its own Jedis connection from RedisDataStore and returns it in
 * finally, so parallel tasks never share one client.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.ReplaceOptions;

import java.util.concurrent.Callable;

import redis.clients.jedis.Jedis;

class MultiThreadedColumnSearch implements Callable<Object> {
    private String storeId;
    private String tableId;
    private int colId;
    private int chunkNo;
    private String searchValue;
    private boolean rowIdOnly;
    private ReplaceOptions options;
    
    public MultiThreadedColumnSearch(String storeId, String tableId, int colId, int chunkNo, String searchValue, String replaceValue, ReplaceOptions options, boolean rowIdOnly) {
        this.storeId = storeId;
        this.tableId = tableId;
        this.colId = colId;
        this.searchValue = searchValue;
        // A null options falls back to a default ReplaceOptions.
        this.options = options!=null ? options:new ReplaceOptions();
        this.chunkNo = chunkNo;
        this.rowIdOnly = rowIdOnly;
    }
   
    @Override
    public Object call() throws Exception {
        Jedis client = null;
        try {
            client = RedisDataStore.getJedisConnection();
            return Find.findValueInChunk(client, storeId, tableId, colId, chunkNo, searchValue, options, rowIdOnly);
        }
        catch (Exception e) {
           // Failures are swallowed, so a chunk that failed yields null instead of an exception.
           return null;
        }
        finally{
            if(client!=null )
            RedisDataStore.returnRedis(client);
        }
    }
   
}
