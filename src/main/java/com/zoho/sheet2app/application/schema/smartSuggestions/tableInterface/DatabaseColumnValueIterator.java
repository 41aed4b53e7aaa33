/*
 * Turns an iterator of integer-keyed string entries into an iterator of Value objects, keeping
 * only each entry's string. It stops after a fixed count, not when the source runs out.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface;

import com.zoho.sheet2app.application.schema.Value;

import java.util.Iterator;
import java.util.Map;

class DatabaseColumnValueIterator {

	private Iterator<Map.Entry<Integer,String>> columnIter;
	/**
	 * Every iterator this instance returns shares this counter, so a second call to iterator()
	 * resumes the same count.
	 */
	private int currentRow=0;
	private int totalSize;

	DatabaseColumnValueIterator(Iterator<Map.Entry<Integer,String>> itr, int size)
	{
		columnIter = itr;
		totalSize = size;
	}
	public Iterator<Value> iterator()
	{
		try{
			Iterator<Value> itr = new Iterator<Value>() {

				@Override
				public boolean hasNext() {
					return (currentRow<totalSize);
				}

				@Override
				public Value next() {
					Map.Entry<Integer, String> val = columnIter.next();
					Value nextval = new Value(val.getValue());
					currentRow++;
					return nextval;
				}
			};
			return itr;
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
		return null;
	}

}
