/*
 * Counter that also keeps the row ids it was given, so getCount is the number of distinct rows
 * rather than the number of add calls; a repeated row id raises count but not the set size.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject;

import java.util.HashSet;
import java.util.Set;

public class ZiaDataObjectWithIndex extends ZiaDataObject {
    Set<Integer> value=new HashSet<>();


    public void add(int rowId){
        add();
        value.add(rowId);
    }

    public int getCount(){
        return value.size();
    }

    public Set<Integer> getValue() {
        return value;
    }

    public void add(ZiaDataObject obj){
        super.add(obj);
        ZiaDataObjectWithIndex objectToAdd = (ZiaDataObjectWithIndex) obj;
        value.addAll(objectToAdd.getValue());
        // Merging and removal both reset count from the set, so toString reports the distinct
        // total.
        count=getCount();
    }

    public void remove(ZiaDataObject obj){
        super.remove(obj);
        ZiaDataObjectWithIndex objectToDel = (ZiaDataObjectWithIndex) obj;
        value.removeAll(objectToDel.getValue());
        count = getCount();
    }


}
