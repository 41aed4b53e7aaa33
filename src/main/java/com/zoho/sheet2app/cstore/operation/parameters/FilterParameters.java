/*
 * Holds row-index lists for a filter action. One constructor sets the rows to show and the rows to
 * hide; the other sets only the hide-only rows. Lists that the chosen constructor does not set
 * stay null, and the lists are kept as given, not copied.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import java.util.ArrayList;

public class FilterParameters extends OperationParameters{

    private ArrayList<Integer> showRowsIndexes;
    private ArrayList<Integer> hideRowsIndexes;
    private ArrayList<Integer> hideOnlyRowsIndexes;

    public FilterParameters(String storeId, String tableId,ArrayList<Integer> showRowsIndexes,ArrayList<Integer> hideRowsIndexes)
    {
        super(storeId, tableId);
        this.showRowsIndexes=showRowsIndexes;
        this.hideRowsIndexes=hideRowsIndexes;
    }
    public FilterParameters(String storeId, String tableId,ArrayList<Integer> hideOnlyRowsIndexes)
    {
        super(storeId, tableId);
        this.hideOnlyRowsIndexes=hideOnlyRowsIndexes;
    }

    public ArrayList<Integer> getShowRowsIndexes() {
        return showRowsIndexes;
    }

    public ArrayList<Integer> getHideRowsIndexes() {
        return hideRowsIndexes;
    }

    public ArrayList<Integer> getHideOnlyRowsIndexes() {
        return hideOnlyRowsIndexes;
    }
    
}
