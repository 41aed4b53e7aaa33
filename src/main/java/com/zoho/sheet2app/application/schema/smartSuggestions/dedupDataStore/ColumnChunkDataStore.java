/*
 * Keeps one column of id-to-text values in memory and serves it as a DataStore with a single
 * chunk: every row maps to chunk 0, and the chunk and column iterator both read the map that add
 * fills.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore;

import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ColumnChunkDataStore implements DataStore{

	private HashMap<Integer, String> map = new HashMap<>();
	
	public int getNumberOfRows() {
		return map.size();
	}

	public int getNumberOfColumns() {
		return 1;
	}

	public Map<Integer, String> getColumnChunk(int index, int colIndex) {		
		return map;
	}

	public int getchunkIndex(int rowIndex) {		
		return 0;
	}

	@Override
	public Iterator<Map.Entry<Integer, String>> getColumnIterator(int colIndex) {

		return map.entrySet().iterator();
	}

	@Override
	public DataTypes getDataType(Integer integer) {
		return null;
	}	
	
	public void add(int id , String val) {
		
		// An id already present keeps its first value, and later values for it are ignored.
		if(!map.containsKey(id)) {
			
			map.put(id, val);
		}
	}
	
}
