/*
 * Turns an iterator of Value cells into row-number to display-value entries, numbering rows from 0
 * in arrival order and stopping after the given size.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore;

import com.zoho.sheet2app.application.schema.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DatabaseColumnIterator implements Iterable<Map.Entry<Integer,String>>{
	
	/**
	 * This counter lives on the iterable, so every iterator it returns shares one position.
	 */
	int currentRow = 0 ; 
	int totalSize;
	private Iterator<Value> columnIter;
	
	DatabaseColumnIterator(Iterator<Value> col, int size){
		columnIter = col;
		totalSize = size;
	}
	
	@Override
	public Iterator<Map.Entry<Integer,String>> iterator(){
		
		try {
			
			Iterator<Map.Entry<Integer,String>> itr = new Iterator<Map.Entry<Integer,String>>() {
						
						@Override
						public boolean hasNext() {
							return (currentRow < totalSize);				
						}
				
						@Override
						public Map.Entry<Integer, String> next() {		
		
							HashMap<Integer,String> entry = new HashMap<>();
							Value val = columnIter.next();
							entry.put(currentRow, val.getDisplayValue());
							currentRow++;
							// The key is the row before the increment, so the third call yields
							// row 2.
							return entry.entrySet().iterator().next();
							
						}
					};
			
			return itr;
			
		}catch(Exception e) {
			return null;
		}
		
		
	}

}
