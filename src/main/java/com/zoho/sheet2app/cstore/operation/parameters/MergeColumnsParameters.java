/*
 * Holds the inputs for merging several columns: the list of column ids, kept in the caller's
 * order, and the delimiter string. Both are replaceable through setters.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import java.util.ArrayList;

public class MergeColumnsParameters extends OperationParameters{
    ArrayList<Integer> columnIdList;
    String delimiter;

    /**
     * Neither argument is checked, so a null or empty list and a null delimiter are stored as
     * given.
     */
    public MergeColumnsParameters(String storeId, String tableId, ArrayList<Integer> columnIdList, String delimiter) {
        super(storeId, tableId);
        this.columnIdList = columnIdList;
        this.delimiter = delimiter;
    }

    public ArrayList<Integer> getColumnIdList() {
        return columnIdList;
    }

    public void setColumnIdList(ArrayList<Integer> columnIdList) {
        this.columnIdList = columnIdList;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    
}
