/*
 * Adapts one in-memory column to TableInterface so table-based code can run on a gathered set of
 * values. Values are stored by row id as display strings. Each chunk call returns the whole map,
 * the chunk index is always 0, and column index arguments are ignored. The data type stays
 * SINGLE_LINE until set is called, and the header name is null.
 */
package com.zoho.sheet2app.dc.smartSuggestions.dedupInterface;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ColumnChunkInterface implements TableInterface {
	
	/**
	 * HashMap has no defined order, so iteration yields rows in hash order, not by row id.
	 */
	private HashMap<Integer, String> map = new HashMap<Integer, String> ();;
	DataTypeNames type = DataTypeNames.SINGLE_LINE;

	@Override
	public int getNumberOfRows() {
		return map.size() ;
	}

	@Override
	public int getNumberOfColumns() {
		return 1 ;
	}

	@Override
	public Map<Integer, String> getColumnChunk(int index, int colIndex) {
		// Returns the backing map itself, so changes made through it change this column.
		return map ;
	}

	@Override
	public int getchunkIndex(int rowIndex) {
		return 0 ;
	}

	@Override
	public Iterator<Value> getColumnIterator(int colIndex) {
		ValueIterator iter = new ValueIterator(map.entrySet().iterator());
		return iter.iterator();
	}

	/**
	 * The first value stored for a row id wins; later adds with the same id are ignored.
	 */
	public void add(int id, Value val)
	{
		if(!map.containsKey(id))
			map.put(id, val.getDisplayValue());
	}
	
	public void set(String type)
	{
		// valueOf throws IllegalArgumentException for a name that matches no constant.
		this.type = DataTypeNames.valueOf(type);
	}
	
	@Override
	public DataTypeNames getDataTypeNames(int colIndex) {
		return type;
	}

	@Override
	public String getHeaderName(int colIndex) {
		return null;
	}
	
	
	class ValueIterator {

		private Iterator<Map.Entry<Integer, String>> mapIter;
		
		ValueIterator(Iterator<Map.Entry<Integer, String>> map)
		{
			mapIter = map;
		}
		
		public Iterator<Value> iterator()
		{
			try{
				Iterator<Value> itr=new Iterator<Value>(){    
					

					@Override
					public boolean hasNext() {
						return mapIter.hasNext();
					}    
					   
					@Override
					public Value next() 
					{    
						// Each entry becomes a Value built from its display string and row id.
						Map.Entry<Integer, String> val = mapIter.next();
						Value nextval = new Value(val.getValue(),val.getKey());
						return nextval;
					}    
				};
				return itr;
			}catch(Exception e){e.getStackTrace(); return null;}  
		}
	}

}
