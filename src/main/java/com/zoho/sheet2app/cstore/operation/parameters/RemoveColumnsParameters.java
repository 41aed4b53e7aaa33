/*
 * Holds the inputs for removing columns: either a single column id, wrapped in a new one-element
 * list, or a list passed in by the caller, plus a flag for deleting the column data.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import java.util.ArrayList;

public class RemoveColumnsParameters extends OperationParameters {
    
    private ArrayList<Integer> colIdList;
    private boolean deleteColumnData;

    /**
     * deleteColumnData is false unless the second constructor sets it.
     */
    public RemoveColumnsParameters(String storeId, String tableId, int colId)
    {
        super(storeId, tableId);
        colIdList=new ArrayList<>();
        colIdList.add(colId);
    }
    
    public RemoveColumnsParameters(String storeId, String tableId, int colId,boolean deleteColumnData)
    {
        super(storeId, tableId);
        colIdList=new ArrayList<>();
        colIdList.add(colId);
        this.deleteColumnData=deleteColumnData;
    }
    
    /**
     * The caller's list is stored by reference, so later changes to it are visible through
     * getColIdList, and deleteColumnData stays false.
     */
    public RemoveColumnsParameters(String storeId, String tableId,ArrayList<Integer> colIdList)
    {
        super(storeId, tableId);
        this.colIdList=colIdList;
    }

    public ArrayList<Integer> getColIdList() {
        return colIdList;
    }
    
    public boolean isDeleteColumnData() {
        return deleteColumnData;
    }
    
}
