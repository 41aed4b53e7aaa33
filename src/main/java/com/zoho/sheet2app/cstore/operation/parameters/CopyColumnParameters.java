/*
 * Holds the inputs for copying one column into another: source and destination column ids and a
 * flag for skipping hidden rows. These values are set only in the constructor and exposed through
 * getters, next to the store and table ids.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

public class CopyColumnParameters extends OperationParameters {

    int sourceColumn;
    int destColumn;
    boolean skipHiddenRows;

    public CopyColumnParameters(String storeId, String tableId, int sourceColumn, int destColumn, boolean skipHiddenRows) {
        super(storeId, tableId);
        this.sourceColumn = sourceColumn;
        this.destColumn = destColumn;
        this.skipHiddenRows = skipHiddenRows;
    }

    public int getSourceColumn() {
        return sourceColumn;
    }

    public int getDestColumn() {
        return destColumn;
    }

    public boolean isSkipHiddenRows() {
        return skipHiddenRows;
    }
}
