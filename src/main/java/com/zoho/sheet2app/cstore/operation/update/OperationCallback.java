/*
 * Callback contract that receives a Jedis connection together with an OperationResultTable.
 */
package com.zoho.sheet2app.cstore.operation.update;

import redis.clients.jedis.Jedis;

public interface OperationCallback {

    public abstract void executeAfterCommit(Jedis jedis, OperationResultTable ort);

}
