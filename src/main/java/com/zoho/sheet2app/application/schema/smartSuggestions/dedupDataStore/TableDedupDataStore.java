/*
 * Serves a TableInterface table to the dedup code as a DataStore, splitting each column into
 * chunks of 3000 rows. A chunk is built by walking the column iterator from the start and keeping
 * only the rows in its range. getColumnIterator wraps the same column iterator in
 * DatabaseColumnIterator so that rows are numbered by position. A type name registered through
 * addDataType takes precedence in getDataType, and otherwise the table's own type is mapped to a
 * DataTypes value.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.smartSuggestions.DedupColumnSort;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableDedupDataStore implements DataStore{

	private TableInterface tbl;
	private static final int CHUNK_SIZE = 3000;
	private int rowCount;
	private ConcurrentHashMap<Integer,String> dataTypes = new ConcurrentHashMap<Integer,String>();
	
	public TableDedupDataStore(TableInterface table) {
		tbl = table;
		// Read once here and used only to cap the last chunk, while getNumberOfRows asks the table
		// again on each call.
		rowCount = table.getNumberOfRows();
	}
	
	public int getNumberOfRows() {
		return tbl.getNumberOfRows();
	}

	public int getNumberOfColumns() {
		return tbl.getNumberOfColumns();
	}

	public Map<Integer, String> getColumnChunk(int index, int colIndex) {
		
		Map<Integer,String> data = new HashMap<Integer,String>();
		
		// For example, chunk 2 covers rows 6000 to 8999, and with 7000 rows er is capped at 7000,
		// giving rows 6000 to 6999. The result keys are absolute row numbers.
		int sr = index * CHUNK_SIZE;
		int er = sr + CHUNK_SIZE;
		
		if(er > rowCount) {
			er = rowCount;
		}	
		int count = 0;
		Value val; 
		
		try {
			Iterator<Value> iterator = tbl.getColumnIterator(colIndex);
			
			while(iterator.hasNext() && count < er) {
				
				// Rows before sr are read and dropped, so reading chunk n first skips n*3000
				// cells.
				if(count < sr) {
					iterator.next();
					count++;
					continue;
				}
				
				val = iterator.next();
				data.put(count, val.getActualValue());		
				count++;
			}
			
			
		} catch (Exception e) {

		}
		
		return data;
	}
	
	public int getchunkIndex(int rowIndex) {
		return rowIndex / CHUNK_SIZE;
	}

	@Override
	public Iterator<Map.Entry<Integer, String>> getColumnIterator(int colIndex) {
		
		DatabaseColumnIterator itr = null;
		try {
			itr = new DatabaseColumnIterator(tbl.getColumnIterator(colIndex), tbl.getNumberOfRows());
			
			return itr.iterator();
		}catch(Exception e) {}
		return null;
	}

	@Override
	public DataTypes getDataType(Integer col) {
		
		if(dataTypes.containsKey(col)) {
			return DataTypes.valueOf(DedupColumnSort.getDataCategory(dataTypes.get(col)));
		}
		
		switch(tbl.getDataType(col)) 
		{
		case TEXT :
			
			return DataTypes.SINGLE_LINE_STRING;
			
		case DATE_TIME : 
		case DATE :
			
			return DataTypes.DATE_TIME;
			
		case NUMBER :
		case DECIMAL :
			
			return DataTypes.NUMBER;
		}
		
		// Any table type not listed above yields null.
		return null;
	}
	
	public void addDataType(int col,String type) {
		
		dataTypes.put(col, type);
	}
	
	public String getDataTypeName(Integer col)
	{
		if(dataTypes.containsKey(col)) {
			return dataTypes.get(col);
		}
		return StringType.SINGLE_LINE.toString();
	}
}
