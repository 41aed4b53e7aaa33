/*
 * Exposes VCardTable data, whose rows live in Redis, through the DatabaseImpl schema. Tables
 * registered with add are kept by name. build turns each one into a TableImpl whose columns stream
 * values lazily from the table's column iterator. The record getters read row ranges through
 * RedisActions.getRows and wrap each cell as an object with key "v". build reads sorted headers,
 * headers, indices and row counts, so it should run only after each table is fully parsed and
 * added.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.PlainTextColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.calendar.RedisActions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCardDatabaseImpl extends DatabaseImpl {
	
	private static final Logger LOGGER = Logger.getLogger(VCardDatabaseImpl.class.getName());
	
	public VCardDatabaseImpl(String databaseName) throws Exception {
		super(databaseName);
	}
	
	/**
	 * Keyed by table name; getRecords, getNextRecords and getLastRecord look tables up here, and
	 * build walks it.
	 */
	private HashMap<String,VCardTable> map = new HashMap<String,VCardTable>();
	
	/**
	 * A later table with a name already present is ignored, so the first one registered keeps the
	 * name.
	 */
	protected void add(VCardTable table) {
		if(!map.containsKey(table.getTableName())) {
			map.put(table.getTableName(), table);
		}
	}
	
	/**
	 * Reads the inclusive range startRow to startRow + noOfRecords - 1; for example, startRow 10
	 * and noOfRecords 5 reads rows 10 to 14. Returns null for an unknown table name.
	 */
	public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception {
		if(map.containsKey(tableName)) {
			VCardTable table = map.get(tableName);
			JSONArray records = new JSONArray();
	        int index = startRow;
	        String[][] rows = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), startRow, startRow + noOfRecords - 1);
	        for(int i = 0;i < rows.length;i++) {
	        	records.put(getRowJSON(rows[i], tableName, index++));
	        }
	        return records;
		}
		return null;
	}
	
	/**
	 * Turns each cell into an object with key "v", keeping column order; for example, ["a","b"]
	 * becomes [{"v":"a"},{"v":"b"}].
	 */
	private JSONArray getRowJSON(String[] values, String tableName, int index) {
		JSONArray record = new JSONArray();
        for(int i=0; i < values.length; i++) {
            JSONObject value = new JSONObject();
            value.put("v", values[i]);
            record.put(value);
        }
        return record;
	}
	
	/**
	 * Always starts at row 0 and keeps no cursor between calls, so it returns the same rows as
	 * getRecords(tableName, 0, noOfRecords).
	 */
	public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception {
		if(map.containsKey(tableName)) {
			VCardTable table = map.get(tableName);
			JSONArray records = new JSONArray();
	        int index = 0;
	        String[][] rows = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), 0, 0 + noOfRecords - 1);
	        for(int i = 0;i < rows.length;i++) {
	        	records.put(getRowJSON(rows[i], tableName, index++));
	        }
	        return records;
		}
		return null;
	}

	/**
	 * The start index is rowCount - 1, so a table of 5 rows asks getRows for the range starting at
	 * index 4. A read failure is logged at SEVERE, and the method returns null, as it does for an
	 * unknown name.
	 */
	public JSONArray getLastRecord(String tableName){
		if(map.containsKey(tableName)) {
			VCardTable table = map.get(tableName);
			int rowCount = map.get(tableName).getRowCount() - 1;
	        JSONArray records = new JSONArray();
			try {
				String[][] row = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), rowCount, rowCount + 1);
				for(int i = 0;i < row.length;i++) {
		        	records.put(getRowJSON(row[i], tableName, rowCount));
		        }
				return records;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
			}
		}
		return null;
	}
	
	public void build() throws Exception {
		for(Map.Entry<String, VCardTable> entry : map.entrySet()) {
			VCardTable vcardTable = entry.getValue();
			TableImpl table = new TableImpl(vcardTable.getTableName());
			List<VCardPropertyParserUtils.VCardColumnMeta> columnsOrder = vcardTable.getSortedHeaders();
			int colID;
			// Only the first colAdded entries of the sorted metadata become columns, in sorted
			// order, and each column takes its id from that metadata.
			for(int i = 0;i < vcardTable.colAdded; i ++) {
				colID = columnsOrder.get(i).getId();
				// An endRow of -1 tells the iterator to run through the table's last row.
				CalendarColumnIterator iterator = new CalendarColumnIterator(vcardTable, 0, -1, colID);
				// Iteration state lives in the shared CalendarColumnIterator, so each iterator()
				// call on this column continues from where the previous one stopped instead of
				// restarting.
				ColumnImpl column = new ColumnImpl(table, colID) {
					public Iterator<Value> iterator() throws Exception {
						return iterator.iterator();
					}
					public Iterator<Value> actualValueIterator() throws Exception {
						return iterator();
					}
				};
				// Names come from the loop position, not the column id, giving "Headers0",
				// "Headers1" and so on.
				column.setColumnName("Headers".concat(String.valueOf(i)));
				table.addColumn(column);
				ColumnProperties properties = columnsOrder.get(i).getProperties();
				if(properties != null) {
					column.setProperties(properties);
				} else {
					// A column with no preset properties is passed to a PlainTextColumnAnalyser;
					// the analyser instance itself is not kept.
					new PlainTextColumnAnalyser(column);
				}
			}
			table.setHeaders(vcardTable.getHeaders());
			table.setTableIndex(vcardTable.getTableIndex());
			table.setGroupIndex(vcardTable.getGroupIndex());
			table.setRowCount(vcardTable.getRowCount());
			addTable(table);
		}
	}
	
	/**
	 * Walks the values of one column of a VCardTable, bounded by a row range.
	 */
	protected static class CalendarColumnIterator {
		
		VCardTable table;
		int startRow;
		int endRow;
		int columnIndex;
		int currentRow;
		Iterator<Map.Entry<Integer, String>> columnIter = null;
		
		public CalendarColumnIterator(VCardTable table, int startRow, int endRow, int columnIndex) throws Exception {
			this.table = table;
			this.currentRow = startRow;
			this.startRow = startRow;
			// A negative endRow means the last row; for example, a row count of 20 gives endRow
			// 19.
			this.endRow = endRow < 0 ? table.getRowCount() - 1 : endRow;
			this.columnIndex = columnIndex;
			columnIter = table.getColumnIterator(columnIndex);
		}
		
		public Iterator<Value> iterator() {
			Iterator<Value> iterator = new Iterator<Value>() {
				
				@Override
				public boolean hasNext() {
					// Stops at endRow or when the column's entries run out, whichever comes first;
					// only the entry values are used, and their Integer keys are ignored.
					return currentRow <= endRow && columnIter.hasNext();
				}
				
				@Override
				public Value next() {
					// Returns null when exhausted instead of throwing NoSuchElementException.
					if(hasNext()) {
						currentRow ++;
						Value value = new Value(columnIter.next().getValue());
						return value;
					}
					return null;
				}
			};
			return iterator; 
		}
	}
}
