/*
 * Holds the inputs for sorting a table by one column: the column id, the column's DataType and an
 * int order. All three are set once, in the constructor.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import com.zoho.sheet2app.cstore.DataType;

public class SortParameters extends OperationParameters{
    
    int colId;
    int order;//asc and desc
    DataType columnDataType;

    public SortParameters(String storeId, String tableId, int colId, DataType columnDataType,int order) {
        super(storeId, tableId);
        this.colId=colId;
        this.columnDataType=columnDataType;
        this.order=order;
    }

    public int getColId() {
        return colId;
    }

    public int getOrder() {
        return order;
    }

    public DataType getColumnDataType() {
        return columnDataType;
    }

}
