/*
 * Holds the inputs for replace operations on a table, in several forms. One form is a search
 * value, a replace value and ReplaceOptions, optionally limited to a column and a row. The others
 * are a column with a map from string to string, or a column with a TreeMap keyed by integer. Each
 * constructor fills only its own fields, and the rest keep their defaults: colId 0, row -1 and
 * null references.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import com.zoho.sheet2app.cstore.ReplaceOptions;

import java.util.HashMap;
import java.util.TreeMap;

public class ReplaceParameters extends OperationParameters
{

    int colId;
    /**
     * Every constructor except the first leaves row at -1.
     */
    Integer row = -1;
    String replaceValue;
    String searchValue;
    ReplaceOptions options;
    HashMap<String, String> replaceValuesMap;
    TreeMap<Integer, String> replaceIdMap;

    /**
     * colId is an Integer here, and a null value leaves the field at 0, the same value that column
     * 0 gives.
     */
    public ReplaceParameters(String storeId, String tableId, Integer colId,int row, String searchValue, String replaceValue, ReplaceOptions options)
    {
        super(storeId, tableId);
        this.replaceValue = replaceValue;
        this.searchValue = searchValue;
        this.options = options;
        this.row=row;
        if(colId!=null)
        this.colId = colId;
    }
    
        /**
         * row stays -1 and both maps stay null.
         */
        public ReplaceParameters(String storeId, String tableId, int colId, String searchValue, String replaceValue, ReplaceOptions options)
    {
        super(storeId, tableId);
        this.colId = colId;
        this.replaceValue = replaceValue;
        this.searchValue = searchValue;
        this.options = options;
    }
    
    /**
     * No column is given, so colId is 0 and row is -1.
     */
    public ReplaceParameters(String storeId, String tableId,String searchValue, String replaceValue, ReplaceOptions options)
    {
        super(storeId, tableId);
        this.replaceValue = replaceValue;
        this.searchValue = searchValue;
        this.options = options;
    }

    /**
     * searchValue, replaceValue, options and replaceIdMap stay null in this form.
     */
    public ReplaceParameters(String storeId, String tableId, int colId,HashMap<String, String> replaceValuesMap)
    {
        super(storeId, tableId);
        this.colId = colId;
        this.replaceValuesMap=replaceValuesMap;
    }
    
    /**
     * replaceIdMap is a TreeMap, so it is iterated in ascending integer key order. The search and
     * replace strings and replaceValuesMap stay null.
     */
    public ReplaceParameters(String storeId, String tableId, int colId,TreeMap<Integer, String> replaceIdMap)
    {
        super(storeId, tableId);
        this.colId = colId;
        this.replaceIdMap=replaceIdMap;
    }
    
    public int getColId()
    {
        return colId;
    }

    public void setColId(int colId)
    {
        this.colId = colId;
    }

    public Integer getRow()
    {
        return row;
    }

    /**
     * Because row is an Integer, setRow accepts null, and getRow then returns null instead of -1.
     */
    public void setRow(Integer row)
    {
        this.row = row;
    }

    public String getReplaceValue()
    {
        return replaceValue;
    }

    public void setReplaceValue(String replaceValue)
    {
        this.replaceValue = replaceValue;
    }

    public String getSearchValue()
    {
        return searchValue;
    }

    public void setSearchValue(String searchValue)
    {
        this.searchValue = searchValue;
    }

    public ReplaceOptions getOptions()
    {
        return options;
    }

    public void setOptions(ReplaceOptions options)
    {
        this.options = options;
    }

    public HashMap<String, String> getReplaceValuesMap() {
        return replaceValuesMap;
    }

    public TreeMap<Integer, String> getReplaceIdMap()
    {
        return replaceIdMap;
    }

    public void setReplaceIdMap(TreeMap<Integer, String> replaceIdMap)
    {
        this.replaceIdMap = replaceIdMap;
    }

    public void setReplaceValuesMap(HashMap<String, String> replaceValuesMap) {
        this.replaceValuesMap = replaceValuesMap;
    }
}
