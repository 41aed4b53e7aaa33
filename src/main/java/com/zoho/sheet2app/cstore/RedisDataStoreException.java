/*
 * Checked exception that tags a store failure with a RedisDataStoreError, read back through
 * getError. The first constructor also keeps the underlying cause.
 */
package com.zoho.sheet2app.cstore;

public class RedisDataStoreException extends Exception{
    private RedisDataStoreError error;
    
    public RedisDataStoreException(Throwable ex,String msg,RedisDataStoreError error) {
        super(msg,ex);
        this.error = error;
    }
    
    public RedisDataStoreException(String msg,RedisDataStoreError error){
        super(msg);
        this.error = error;
    }

    public RedisDataStoreError getError() {
        return error;
    }
   
    
}
