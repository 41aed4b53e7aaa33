/*
 * Counter that groups row ids under the cell value they held; getCount sums the sizes of each
 * value's row set, so a repeated value and row pair counts once. Merging replays every pair from
 * the other object through add(String,Integer), while removal drops each whole value key the other
 * object has, whatever rows it carried. Both then reset the inherited count from getCount, which
 * toString prints along with the value keys.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ZiaDataObjectWithValue extends ZiaDataObject {
    HashMap<String,Set<Integer>> values=new HashMap<>();
    public void add(String value, Integer rowId){
        add();
        if(values.containsKey(value)){
            values.get(value).add(rowId);
        }
        else{
            Set<Integer> set = new HashSet<>();
            set.add(rowId);
            values.put(value,set);
        }
    }


    public int getCount(){
        int count = 0;
        for(String k : values.keySet()){
            count+=values.get(k).size();
        }
        return count;
    }

    public HashMap<String,Set<Integer>> getValue() {
        return values;
    }
    public void add(ZiaDataObject obj){
        super.add(obj);
        // The cast throws ClassCastException unless obj is also a ZiaDataObjectWithValue.
        ZiaDataObjectWithValue objectToAdd = (ZiaDataObjectWithValue) obj;
        HashMap<String, Set<Integer>> map = objectToAdd.getValue();
        for(String k : map.keySet()){
            Set<Integer> set = map.get(k);
            Iterator<Integer> setIter = set.iterator();
            while (setIter.hasNext()){
                add(k,setIter.next());
            }
        }
        // super.add and each replayed add() raised count; this overwrite replaces both with the
        // recomputed total.
        count=getCount();
    }

    public void remove(ZiaDataObject obj){
        super.remove(obj);
        ZiaDataObjectWithValue objectToDel = (ZiaDataObjectWithValue) obj;
        HashMap<String,Set<Integer>> map = objectToDel.getValue();
        for(String k : map.keySet()){
            if(values.containsKey(k)){
                values.remove(k);
            }
        }
        count = getCount();
    }

    public String toString(){
        String value="Count: ";

        value = value.concat(Integer.toString(count));
        value = value.concat(" Value: ");
        value = value.concat(values.keySet().toString());
        return value;
    }


}
