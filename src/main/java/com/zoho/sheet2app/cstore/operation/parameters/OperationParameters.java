/*
 * Base for every operation's inputs, holding the store and table ids. Its package-private
 * constructor means only classes in this package can extend it.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

public abstract class OperationParameters {

    String storeId;
    String tableId;

    OperationParameters(String storeId,String tableId)
    {
        this.storeId=storeId;
        this.tableId=tableId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTableId() {
        return tableId;
    }
}
