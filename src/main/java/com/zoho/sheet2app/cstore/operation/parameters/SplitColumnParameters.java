/*
 * Carries the store, table, column and delimiters for a split-column operation.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import java.util.List;

/**
 * Column to split and the delimiters to split it on. The delimiters may be null for a name split.
 */
public class SplitColumnParameters extends OperationParameters {

    private int colId;
    private List<String> delimiters;

    public SplitColumnParameters(String storeId, String tableId, int colId, List<String> delimiters)
    {
        super(storeId, tableId);
        this.colId=colId;
        // The list is kept as given, and a null list is passed through unchanged.
        this.delimiters=delimiters;
    }

    public int getColId() {
        return colId;
    }

    public List<String> getDelimiters() {
        return delimiters;
    }
}
