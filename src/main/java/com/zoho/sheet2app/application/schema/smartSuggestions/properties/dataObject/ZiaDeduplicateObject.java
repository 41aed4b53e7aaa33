/*
 * Builds the clusters for one dedup check: add takes groups, each a set of row-id sets, and turns
 * every group into one ZiaDataObject. The constructor flags choose its subtype, values first, then
 * row ids, then a bare count. When values are wanted, getMap first keys the first row id of each
 * row-id set and then reads the column entries to fill in those rows' text. The result set, the
 * number of row-id sets seen across all add calls and the time-out flag are what
 * SmartSuggestionsJSON reads back.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ZiaDeduplicateObject {
    Set<ZiaDataObject> map=new HashSet<>();
    private boolean fetchRowId,fetchValue;
    private boolean distTimeOutFlag=false;
    int count =0;
    public ZiaDeduplicateObject(boolean fetchRows, boolean fetchValue){
        fetchRowId=fetchRows;
        this.fetchValue=fetchValue;
    }

    public Set<ZiaDataObject> get(){
        return map;
    }

    public void add(Set<TreeSet<TreeSet<Integer>>> values, Iterator<Map.Entry<Integer,String>> column){
        HashMap<Integer,String> valueMap = null;
        if(fetchValue){
            valueMap=getMap(values,column);
        }
        Iterator<TreeSet<TreeSet<Integer>>> setIter = values.iterator();
        while(setIter.hasNext()){
            map.add(add(setIter.next(),valueMap));
        }
    }

    /**
     * Every row in one inner set is added under the value of its first, lowest row; e.g. {4,7,9}
     * with row 4 holding "abc" adds ("abc",4), ("abc",7) and ("abc",9), and count rises by one for
     * the set.
     */
    private ZiaDataObject add(TreeSet<TreeSet<Integer>> values,HashMap<Integer,String> map){
        ZiaDataObject obj = createObject();
        Iterator<TreeSet<Integer>> iter = values.iterator();
        while (iter.hasNext()){
            TreeSet<Integer> rowIdSet = iter.next();
            int first = rowIdSet.first();
            String value = "";
            if(map!=null&&map.containsKey(first)){
                value=map.get(first);
            }
            Iterator<Integer> innerIter = rowIdSet.iterator();
            while(innerIter.hasNext()){
                addValue(innerIter.next(),value,obj);
            }
            count++;
        }
        return obj;
    }

    private HashMap<Integer,String>  getMap(Set<TreeSet<TreeSet<Integer>>> values,Iterator<Map.Entry<Integer, String>> column){
        int count=0;
        HashMap<Integer,String> map = new HashMap<>();
        // With no column iterator the map is null, so add later files every row under the ""
        // fallback.
        if(column==null) return null;
        Iterator<TreeSet<TreeSet<Integer>>> valuesIter =values.iterator();
        while(valuesIter.hasNext()){
            TreeSet<TreeSet<Integer>> next = valuesIter.next();
            Iterator<TreeSet<Integer>> rowIdSetIter = next.iterator();
            while(rowIdSetIter.hasNext()){
                Iterator<Integer> rowIdIter=  rowIdSetIter.next().iterator();
                // Only the first, lowest id of each row-id set becomes a key, as that row alone
                // supplies the set's value; an empty inner set throws NoSuchElementException here.
                map.put(rowIdIter.next(),"");
            }
        }
        count=0;
        // The column iterator is drained; entries for unkeyed rows are skipped, and keyed rows
        // absent from it keep "".
        while (column.hasNext()){
            Map.Entry<Integer, String> next= column.next();
            if(map.containsKey(next.getKey())){
                map.put(next.getKey(),next.getValue());
            }
            count++;
        }
        return map;
    }

    /**
     * Branches in the same order as createObject, so each call reaches the overload the created
     * subtype implements; on the base class the value and row-id overloads do nothing.
     */
    private void addValue(int rowId, String value,ZiaDataObject obj){
        if(fetchValue){
            obj.add(value,rowId);
        }
        else if(fetchRowId){
            obj.add(rowId);
        }
        else{
            obj.add();
        }
    }

    private ZiaDataObject createObject(){
        ZiaDataObject obj=null;
        if(fetchValue){
            obj = new ZiaDataObjectWithValue();
        }
        else if(fetchRowId){
            obj = new ZiaDataObjectWithIndex();
        }
        else{
            obj=new ZiaDataObject();
        }
        return  obj;
    }

    public boolean isDistTimeOutFlag() {
        return distTimeOutFlag;
    }

    public void setDistTimeOutFlag(boolean distTimeOutFlag) {
        this.distTimeOutFlag = distTimeOutFlag;
    }

    public int getCount() {
        return count;
    }

    /**
     * Subtracts size from the running count that getCount and the JSON builder report.
     */
    public void standardizeCount(int size) {
        count = count - size;

    }

}
