/*
 * Wraps an iterator of integer-keyed string map entries so callers get Value objects instead,
 * converting each entry lazily on next() and taking hasNext() straight from the underlying
 * iterator, which is consumed as the wrapper advances.
 */
package com.zoho.sheet2app.action.util;

import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.Map;

class DatabaseColumnValueIterator {
    private Iterator<Map.Entry<Integer,String>> columnIter;

    DatabaseColumnValueIterator (Iterator<Map.Entry<Integer,String>> itr){
        columnIter = itr;
    }

    public Iterator<Value> iterator(){
        try{
            Iterator<Value> itr = new Iterator<Value>() {
                @Override
                public boolean hasNext() {
                    return columnIter.hasNext();
                }
                @Override
                public Value next() {
                    Map.Entry<Integer, String> val = columnIter.next();
                    // Value receives the entry's string first and its integer key second.
                    Value nextval = new Value(val.getValue(),val.getKey());
                    return nextval;
                }
            };
            return itr;
        }catch (Exception e){
            e.getStackTrace();
        }
        return null;
    }
}
