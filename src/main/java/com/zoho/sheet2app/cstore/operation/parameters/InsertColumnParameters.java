/*
 * Holds the inputs for inserting a column at insertPosition. The cells come either as a list of
 * values or as a TreeMap from integer key to value, which iterates in ascending key order. Each
 * constructor sets only one of values or valuesMap, leaving the other null. header is set only by
 * the second constructor or setHeader, and fillValue only by setFillValue.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import java.util.ArrayList;
import java.util.TreeMap;

public class InsertColumnParameters extends OperationParameters {

    int insertPosition;
    ArrayList<String> values;
    TreeMap<Integer,String> valuesMap;
    String header;
    String fillValue;
    /**
     * With this constructor, header, valuesMap and fillValue all start as null.
     */
    public InsertColumnParameters(String storeId, String tableId, int insertPosition, ArrayList<String> values) {
        super(storeId, tableId);
        this.insertPosition = insertPosition;
        this.values = values;
    }
    public InsertColumnParameters(String storeId, String tableId, int insertPosition, String header, ArrayList<String> values) {
        super(storeId, tableId);
        this.insertPosition = insertPosition;
        this.values = values;
        this.header=header;
    }
    /**
     * With this map form, values and header stay null.
     */
    public InsertColumnParameters(String storeId, String tableId, int insertPosition, TreeMap<Integer,String> valuesMap) {
        super(storeId, tableId);
        this.insertPosition = insertPosition;
        this.valuesMap = valuesMap;
    }

    public int getInsertPosition() {
        return insertPosition;
    }

    public void setInsertPosition(int insertPosition) {
        this.insertPosition = insertPosition;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public TreeMap<Integer,String> getValuesMap() {
        return valuesMap;
    }

    public void setValuesMap(TreeMap<Integer,String> valuesMap) {
        this.valuesMap = valuesMap;
    }

    public String getHeader() {
        return header;
    }

    public String getFillValue() {
        return fillValue;
    }

    public void setFillValue(String fillValue) {
        this.fillValue = fillValue;
    }

    public void setHeader(String header) {
        this.header = header;
    }
    
}
