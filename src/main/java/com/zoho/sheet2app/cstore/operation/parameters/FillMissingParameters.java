/*
 * Holds the inputs for filling missing values in one column of a table: the column id and a fill
 * value, both replaceable through setters.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

public class FillMissingParameters extends OperationParameters
{
    String fillValue;
    int colId;

    /**
     * Without a fill value argument, fillValue stays null until setFillValue is called.
     */
    public FillMissingParameters(String storeId, String tableId, int colId)
    {
        super(storeId, tableId);
        this.colId = colId;
    }
    public FillMissingParameters(String storeId, String tableId, int colId,String fillValue)
    {
        super(storeId, tableId);
        this.colId = colId;
        this.fillValue=fillValue;
    }
    
    public String getFillValue()
    {
        return fillValue;
    }

    public void setFillValue(String fillValue)
    {
        this.fillValue = fillValue;
    }
    
    public int getColId() {
        return colId;
    }

    public void setColId(int colId) {
        this.colId = colId;
    }
}
