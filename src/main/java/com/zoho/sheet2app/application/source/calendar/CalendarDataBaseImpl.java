/*
 * Collects the calendar tables and lookup links parsed from one or more calendars, then turns them
 * into schema tables whose columns stream their values from a row store. Callers feed it through
 * add, which files each CalendarTable by name and rewrites its lookups to match. build must run
 * once all input is added: it sorts the tables by group and table index, creates a TableImpl with
 * one column per added header, and only then wires the lookups, because they resolve tables
 * through the built schema. The record readers use the same name map and read rows through
 * RedisActions.
 */
package com.zoho.sheet2app.application.source.calendar;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.PlainTextColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarDataBaseImpl extends DatabaseImpl {

	private static final Logger LOGGER = Logger.getLogger(CalendarDataBaseImpl.class.getName());

	/**
	 * Pending tables keyed by their current name; addTables renames a clashing table, while
	 * addTable replaces the entry.
	 */
	private Map<String, CalendarTable> iCalTables = new HashMap<>();
	/**
	 * Parent/child column links that build applies after all tables exist; each names its tables,
	 * so those names must be final before they are stored here.
	 */
	private Set<CalendarPropertyParserUtils.LookupObject> lookUp = new HashSet<>();

	public CalendarDataBaseImpl(String databaseName) throws Exception {
		super(databaseName);
	}

	/**
	 * Files the table under its own name as is, so an existing entry with that name is replaced,
	 * unlike in addTables.
	 */
	public void addTable(CalendarTable table) {
		iCalTables.put(table.getTableName(), table);
	}

	public void add(CalendarTablesList list) {
		// Lookups name their tables, so they follow a table that addTables renames.
		HashMap<String, CalendarTable> tablesByName = new HashMap<>();
		for (CalendarTable table : list.getTables().values()) {
			tablesByName.put(table.getTableName(), table);
		}
		addTables(list.getTables());
		for (CalendarPropertyParserUtils.LookupObject lookup : list.getLookUp()) {
			// Reads the table's name after any renaming; a table that kept its name maps back to
			// the same name.
			lookup.childTableName = tablesByName.get(lookup.childTableName).getTableName();
			lookup.parentTableName = tablesByName.get(lookup.parentTableName).getTableName();
		}
		addLookUp(list.getLookUp());
	}

	public void addTables(Map<String, CalendarTable> tables) {
		for (Map.Entry<String, CalendarTable> e : tables.entrySet()) {
			// A clash appends the group and table index, so a second Cal_Event with group 1 and
			// table 0 becomes Cal_Event_1_0. The CalendarTable itself is renamed, which is what
			// lets add see the new name.
			if (iCalTables.containsKey(e.getValue().getTableName())) {
				CalendarTable table = e.getValue();
				table.setTableName(table.getTableName().concat("_" + table.getGroupIndex() + "_" + table.getTableIndex()));
			}
			iCalTables.put(e.getValue().getTableName(), e.getValue());
		}

	}

	public void addLookUp(Set<CalendarPropertyParserUtils.LookupObject> set) {
		lookUp.addAll(set);
	}

	/**
	 * Returns one JSON array per stored row, or null when no table has that name. The end index
	 * passed on is startRow + noOfRecords - 1, so startRow 10 with 5 records asks for rows 10 to
	 * 14.
	 */
	public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception {
		if (iCalTables.containsKey(tableName)) {
			CalendarTable table = iCalTables.get(tableName);
			JSONArray records = new JSONArray();
			int index = startRow;
			String rows[][] = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), startRow,
					startRow + noOfRecords - 1);
			for (int i = 0; i < rows.length; i++) {
				records.put(getRowJSON(rows[i], tableName, index++));
			}
			return records;
		}
		return null;
	}

	/**
	 * Wraps each cell as an object holding the value under key v, keeping column order.
	 */
	private JSONArray getRowJSON(String[] values, String tableName, int index) {
		JSONArray record = new JSONArray();
		for (int i = 0; i < values.length; i++) {
			JSONObject value = new JSONObject();
			value.put("v", values[i]);
			record.put(value);
		}
		return record;
	}

	/**
	 * Works like getRecords but always starts at row 0, so 5 records asks for rows 0 to 4.
	 */
	public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception {
		if (iCalTables.containsKey(tableName)) {
			CalendarTable table = iCalTables.get(tableName);
			JSONArray records = new JSONArray();
			int index = 0;
			String rows[][] = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), 0,
					0 + noOfRecords - 1);
			for (int i = 0; i < rows.length; i++) {
				records.put(getRowJSON(rows[i], tableName, index++));
			}
			return records;
		}
		return null;
	}

	/**
	 * Starts the read at the last row index, rowCount - 1. A store error is logged at SEVERE and
	 * gives null, the same result as an unknown name.
	 */
	public JSONArray getLastRecord(String tableName) {
		if (iCalTables.containsKey(tableName)) {
			CalendarTable table = iCalTables.get(tableName);
			int rowCount =  iCalTables.get(tableName).getRowCount() -1;
			JSONArray records = new JSONArray();
			try {
				String row[][] = RedisActions.getRows(table.getStoreId(), table.getTableId(), table.getRowCount(), rowCount,
						rowCount + 1);
				for (int i = 0; i < row.length; i++) {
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
		ArrayList<CalendarTable> tables = new ArrayList<>();
		for (Map.Entry<String, CalendarTable> entry : iCalTables.entrySet()) {
			tables.add(entry.getValue());
		}
		// Orders by group index, then by table index within a group, so a group 0 table comes
		// before any group 1 table whatever its table index.
		Collections.sort(tables, new Comparator<Object>() {

			@Override
			public int compare(Object arg0, Object arg1) {
				CalendarTable a = (CalendarTable) arg0;
				CalendarTable b = (CalendarTable) arg1;
				if (a.getGroupIndex() == b.getGroupIndex()) {
					return a.getTableIndex() - b.getTableIndex();
				}
				return a.getGroupIndex() - b.getGroupIndex();
			}
		});
		for (int j = 0; j < tables.size(); j++) {
			CalendarTable icalTable = tables.get(j);
			TableImpl table = new TableImpl(icalTable.getTableName());
			List<CalendarPropertyParserUtils.CalendarColumnMeta> columnsOrder = icalTable.getSortedHeaders();
			List<String> sortedHeader = new ArrayList<>();
			// Only the first colAdded sorted headers become columns, and each gets a cursor over
			// its stored values that is created once here.
			for (int i = 0; i < icalTable.colAdded; i++) {
				final int colID = columnsOrder.get(i).getId();
				sortedHeader.add(columnsOrder.get(i).getHeader());
				// An endRow of -1 means through the last row. This one cursor serves every
				// iterator() call on the column, so a second walk resumes where the first stopped
				// rather than at row 0.
				final CalendarColumnIterator iterator = new CalendarColumnIterator(icalTable, 0, -1, colID);
				ColumnImpl column = new ColumnImpl(table, colID) {
					@Override
					public Iterator<Value> iterator() throws Exception {
						return iterator.iterator();
					}

					@Override
					/**
					 * retrieve the column values of the table
					 */
					public Iterator<Value> actualValueIterator() throws Exception {
						return iterator();
					}
				};
				// Column names are positional, Headers0, Headers1 and so on, in sorted header
				// order; the header text reaches the table through setHeaders.
				column.setColumnName("Headers".concat(String.valueOf(i)));
				table.addColumn(column);
				ColumnProperties properties = columnsOrder.get(i).getProperties();
				if (properties != null) {
					column.setProperties(properties);
				} else {
					/* if type not defined set as plain text */
					new PlainTextColumnAnalyser(column);
				}
			}
			table.setHeaders(icalTable.getHeaders());
			table.setTableIndex(icalTable.getTableIndex());
			table.setGroupIndex(icalTable.getGroupIndex());
			table.setRowCount(icalTable.getRowCount());
			addTable(table);
		}
		// Lookups are resolved only now, against the built tables and by the names fixed in add.
		// The parent column is flagged, and the child column is pointed at it.
		Iterator<CalendarPropertyParserUtils.LookupObject> iter = lookUp.iterator();
		while (iter.hasNext()) {
			CalendarPropertyParserUtils.LookupObject child = iter.next();
			Table childTable = getTable(child.childTableName);
			ColumnImpl c = (ColumnImpl) childTable.getColumn(child.childColumn);
			ColumnImpl p = (ColumnImpl) getTable(child.parentTableName).getColumn(child.parentColumn);
			p.setParent(true);
			c.setLookupColumn(p);
		}
	}

	/**
	 * Walks one stored column from startRow. It stops when currentRow passes endRow or the stored
	 * column runs out.
	 */
	static class CalendarColumnIterator {

		CalendarTable table;
		int startRow;
		int endRow;
		int columnIndex;
		int currentRow;

		Iterator<Map.Entry<Integer, String>> columnIter = null;

		public CalendarColumnIterator(CalendarTable table, int startRow, int endRow, int columnIndex) throws Exception {
			this.table = table;
			this.currentRow = startRow;
			this.startRow = startRow;
			// A negative endRow means the last row, so with a row count of 3 endRow becomes 2.
			this.endRow = endRow < 0 ? table.getRowCount() - 1 : endRow;
			this.columnIndex = columnIndex;
			this.columnIter = RedisActions.getColumnIterator(table.getStoreId(), table.getTableId(), columnIndex);
		}

		public Iterator<Value> iterator() {
			Iterator<Value> iterator = new Iterator<Value>() {

				@Override
				public boolean hasNext() {
					// Stops at endRow or at the end of the stored column, whichever comes first;
					// startRow 0 and endRow 2 allow at most three values.
					return currentRow <= endRow && columnIter.hasNext();
				}

				@Override
				public Value next() {
					// Once exhausted it returns null rather than throwing, and it advances
					// currentRow only when a value is read.
					if (hasNext()) {
						currentRow++;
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
