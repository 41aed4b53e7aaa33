/*
 * Turns an iterator over map entries of row key to cell text into an iterator of Value; each Value
 * passes the text twice and the entry key to the Value constructor, and hasNext and next simply
 * follow the wrapped iterator.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.Map;

class ValueColumnIterator implements Iterator<Value>
{
    Iterator<Map.Entry<Integer, String>> iterator;
    public ValueColumnIterator(Iterator<Map.Entry<Integer, String>> iterator)
    {
        this.iterator=iterator;
    }
    
    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }
    
    @Override
    public Value next()
    {
        Map.Entry<Integer, String> value = iterator.next();
        String cellVal =  value.getValue();
        return new Value(cellVal,cellVal,value.getKey());
    }
}
