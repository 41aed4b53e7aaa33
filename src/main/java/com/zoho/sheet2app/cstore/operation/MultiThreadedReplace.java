/*
 * Callable that runs Replace.findAndReplaceInColumn on one column with its own Jedis connection
 * from RedisDataStore, returned in finally whether or not the replace throws. Each task records
 * its changes in a fresh OperationResultTable in changes-only mode and returns it, so parallel
 * tasks never write to a shared result; exceptions reach the caller.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.concurrent.Callable;

import redis.clients.jedis.Jedis;

class MultiThreadedReplace implements Callable<OperationResultTable> {
    private String storeId;
    private String tableId;
    private int colId;
    private String searchValue;
    private String replaceValue;
    private ReplaceOptions options;
    
    public MultiThreadedReplace(String storeId, String tableId, int colId, String searchValue, String replaceValue, ReplaceOptions options) {
        this.storeId = storeId;
        this.tableId = tableId;
        this.colId = colId;
        this.searchValue = searchValue;
        this.replaceValue = replaceValue;
        this.options = options!=null ? options:new ReplaceOptions();
    }
   
    @Override
    public OperationResultTable call() throws Exception {
        Jedis client = null;
        try {
            client = RedisDataStore.getJedisConnection();
            OperationResultTable oprt=new OperationResultTable(storeId,tableId);
            oprt.setChangesOnly(true);
            Replace.findAndReplaceInColumn(oprt,client,storeId, tableId, colId, searchValue, replaceValue, options);
            return oprt;
        }
        catch (Exception e) {
            throw e;
        }
        finally{
            if(client!=null)
            RedisDataStore.returnRedis(client);
        }
    }
   
}
