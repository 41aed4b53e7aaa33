/*
 * Carries the store, the table, and either a match condition or a list of row ids for a
 * row-removal operation.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import java.util.ArrayList;

/**
 * Rows to remove, either those whose value in colId matches value, or the given row ids.
 * rowIds stays null unless the list constructor is used.
 */
public class RemoveRowsParameters extends OperationParameters {

    private int colId;
    private String value;
    private ArrayList<Integer> rowIds;

    public RemoveRowsParameters(String storeId, String tableId, int colId, String value)
    {
        super(storeId, tableId);
        this.colId=colId;
        this.value=value;
    }

    public RemoveRowsParameters(String storeId, String tableId, ArrayList<Integer> rowIds)
    {
        super(storeId, tableId);
        // The caller's list is kept as it is, so later changes to it show through getRowIds.
        this.rowIds=rowIds;
    }

    public int getColId() {
        return colId;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<Integer> getRowIds() {
        return rowIds;
    }
}
