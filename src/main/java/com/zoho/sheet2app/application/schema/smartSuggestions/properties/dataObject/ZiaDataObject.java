/*
 * Counts occurrences for one suggestion property: add() bumps count, and merging or removing
 * another object adds or subtracts its count. The row-id and value overloads do nothing here, so
 * subclasses supply them.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject;

public class ZiaDataObject {
    int count=0;


    public int getCount() {
        return count;
    }

    public void add() {
        count=count+1;
    }

    public void add(int rowId){
    }

    public void add(ZiaDataObject obj){
        count+=obj.getCount();
    }

    public void remove(ZiaDataObject obj){
        count-=obj.getCount();
    }

    public void add(String value,Integer rowId){

    }


    public String toString(){
        String value="Count: ";

        value = value.concat(Integer.toString(count));
        return value;
    }




}
