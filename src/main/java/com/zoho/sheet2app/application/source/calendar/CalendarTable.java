/*
 * Buffers the rows of one output table built from calendar components, assigns column ids as
 * headers first appear, and streams the rows to Redis in chunks. Callers fill a Row through add or
 * addMap, which register headers via addHeader, then hand it to addRow. Whenever the buffer
 * reaches REDIS_PUSH_CHUNK_SIZE, pushRecordsToRedis flushes it, adding a header row on the first
 * flush only. finishTableParsed must run last: it flushes the remainder and stores the column
 * display order computed by sortHeaders. columnsAdded, colAdded and the rows buffer are shared by
 * all these steps.
 */
package com.zoho.sheet2app.application.source.calendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarTable {
	/**
	 * Buffer size that triggers a flush in addRow; it is also the span requested from getRecord on
	 * each push.
	 */
	public static final int REDIS_PUSH_CHUNK_SIZE = 3000;
	private static final Logger LOGGER = Logger.getLogger(CalendarTable.class.getName());
	/**
	 * Maps header text to column metadata. colAdded is the next free id, so ids run contiguously
	 * from 0 and colAdded also equals the column count.
	 */
	private HashMap<String, CalendarPropertyParserUtils.CalendarColumnMeta> columnsAdded = new HashMap<String, CalendarPropertyParserUtils.CalendarColumnMeta>();
	int colAdded = 0;
	private String tableId;
	private String tableName;
	private LinkedHashSet<CalendarTable.Row> rows = new LinkedHashSet<>();
	private int groupIndex;
	private int tableIndex;
	private CalendarPropertyNames.CalendarComponents componentType;
	private String storeId;

	public void setComponentType(CalendarPropertyNames.CalendarComponents componentType) {
		this.componentType = componentType;
	}
	/**
	 * Counts rows passed to addRow plus one for the header row, whereas rows only holds the
	 * unflushed chunk.
	 */
	private int totalRowCount = 0;

	/**
	 * Rows already flushed; used as the start offset of the next chunk.
	 */
	private int pushedRecords = 0;

	/**
	 * Set after the first successful flush. While it is false, the next flush puts a header row at
	 * index 0.
	 */
	private boolean rowsAddedToRedis = false;

	private List<CalendarPropertyParserUtils.CalendarColumnMeta> sortedHeaders;

	public CalendarTable(String storeId, String tableId, int groupIndex, int tableIndex) {
		this.storeId = storeId;
		this.tableId = tableId;
		this.groupIndex = groupIndex;
		this.tableIndex = tableIndex;
	}

	/**
	 * Passes header as the column type for every key, through the two-argument addHeader, which
	 * uses it for both type slots.
	 */
	public void add(HashMap<String, Object> map, CalendarTable.Row row, String header) {
		if (map == null) {
			return;
		}
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			row.add(addHeader(entry.getKey(), header), entry.getValue());
		}
	}

	/**
	 * Registers a header once and returns its id; a repeat returns the existing id. For example, a
	 * header first seen as column 3 keeps id 3 for all later rows. The types given on first sight
	 * fix the column's position and properties.
	 */
	public Integer addHeader(CalendarPropertyParserUtils.ColumnMetaDataObject headerV, String header) {
		if (!columnsAdded.containsKey(headerV.header)) {
			columnsAdded.put(headerV.header, new CalendarPropertyParserUtils.CalendarColumnMeta(headerV.header, colAdded++, header, headerV.type, componentType));
		}
		return columnsAdded.get(headerV.header).getId();
	}

	public Integer addHeader(String headerV) {
		if (!columnsAdded.containsKey(headerV)) {
			columnsAdded.put(headerV, new CalendarPropertyParserUtils.CalendarColumnMeta(headerV, colAdded++, componentType));
		}
		return columnsAdded.get(headerV).getId();
	}

	public Integer addHeader(String headerV, String type) {
		if (!columnsAdded.containsKey(headerV)) {
			columnsAdded.put(headerV, new CalendarPropertyParserUtils.CalendarColumnMeta(headerV, colAdded++, type, type, componentType));
		}
		return columnsAdded.get(headerV).getId();
	}

	public Integer addHeader(String headerV, String type, String type2) {
		if (!columnsAdded.containsKey(headerV)) {
			columnsAdded.put(headerV, new CalendarPropertyParserUtils.CalendarColumnMeta(headerV, colAdded++, type, type2, componentType));
		}
		return columnsAdded.get(headerV).getId();
	}

	/**
	 * A null map, as getParsedProperty returns for unhandled kinds, adds nothing.
	 */
	public void addMap(LinkedHashMap<String, CalendarPropertyParserUtils.ColumnMetaDataObject> map, CalendarTable.Row row, String header) {
		if (map == null) {
			return;
		}
		Iterator<Map.Entry<String, CalendarPropertyParserUtils.ColumnMetaDataObject>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CalendarPropertyParserUtils.ColumnMetaDataObject> entry = iter.next();
			row.add(addHeader(entry.getValue(), header), entry.getValue().prop);
		}
	}

	/**
	 * rows is a set and Row equality compares cell maps, so a row equal to one already buffered is
	 * not stored twice. Reaching exactly REDIS_PUSH_CHUNK_SIZE buffered rows triggers a flush that
	 * empties the buffer.
	 */
	public void addRow(CalendarTable.Row row) {
		this.rows.add(row);
		totalRowCount++;
		if (rows.size() == REDIS_PUSH_CHUNK_SIZE) {
			pushRecordsToRedis();
		}
	}

	public void finishTableParsed() {
		try {
			// The header row is written with the first chunk, whether that was an earlier chunk or
			// this final push, so it is counted once here.
			// adding one more row for headers
			totalRowCount++;
			pushRecordsToRedis();
			// sortHeaders runs after the last flush, so the stored order covers every column seen.
			RedisActions.setColumnOrder(storeId, tableId, sortHeaders());
		} catch (Exception e) {
			// Errors here are logged at INFO and not rethrown; a failing flush inside
			// pushRecordsToRedis is already caught and logged there.
			LOGGER.log(Level.INFO, "Pushing records to redis failed");
		}
	}

	public int getColumnCount() {
		return colAdded;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	/**
	 * Fills a list of colAdded blanks, then sets each header at its id. Because ids are contiguous
	 * from 0, every slot is filled and headers come out in first-seen order; Summary then Start
	 * yields [Summary, Start].
	 */
	public List<String> getHeaders() {

		List<String> values = new ArrayList<>();
		for (int i = 0; i < colAdded; i++) {
			values.add("");
		}
		Iterator<Map.Entry<String, CalendarPropertyParserUtils.CalendarColumnMeta>> iter = columnsAdded.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CalendarPropertyParserUtils.CalendarColumnMeta> entry = iter.next();
			values.set(entry.getValue().getId(), entry.getKey());
		}
		return values;
	}

	//to get rows starting from startInd upto endInd (excluding endInd)
	public JSONArray getRecord(final int startInd, final int endInd) {
		final JSONArray records = new JSONArray();
		Iterator<CalendarTable.Row> rowIter = rows.iterator();
		int count = 0;
		// Before the first flush, slot 0 is reserved with an empty array so pushRecordsToRedis can
		// replace it with the header row. Rows are written through Row.get with the current column
		// count, so rows buffered before a later column appeared are padded with empty cells.
		if (!rowsAddedToRedis) {
			JSONArray headers = new JSONArray();
			records.put(0, headers);
		}
		count = startInd;

		//iterate through rows
		while (rowIter.hasNext()) {
			if (count >= startInd && count < endInd) {
				//to get a row from set of rows
				records.put(rowIter.next().get(colAdded));
			}
			else {
				rowIter.next();
			}
		}
		return records;
	}

	public int getRowCount() {
		return totalRowCount;
	}

	public List<CalendarPropertyParserUtils.CalendarColumnMeta> getSortedHeaders() {
		return sortedHeaders;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getTableId() {
		return tableId;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isRowsAddedToRedis() {
		return rowsAddedToRedis;
	}

	/**
	 * Fetches the chunk, adds the header row on the first push only, and hands the records, column
	 * count and headers to RedisActions. The counters, flag and buffer change only after
	 * flushRecordsToRedis returns, so on an exception the buffer is kept and the error is logged
	 * at SEVERE.
	 */
	public void pushRecordsToRedis() {
		try {
			JSONArray records = getRecord(pushedRecords, pushedRecords + REDIS_PUSH_CHUNK_SIZE);
			List<String> headers = getHeaders();
			if (!rowsAddedToRedis) {
				records.put(0, getRow(headers));
			}
			RedisActions.flushRecordsToRedis(storeId, tableId, records, colAdded, headers);
			// Advances by the rows actually flushed, which can be fewer than a full chunk on the
			// final push.
			pushedRecords += rows.size();
			rowsAddedToRedis = true;
			rows = new LinkedHashSet<>();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Pushing records to redis failed ", e);
		}
	}

	/**
	 * Wraps each header in an object with key v, the same cell shape Row.get emits, so the header
	 * row lines up with the data rows.
	 */
	private static JSONArray getRow(List<String> values) {
		JSONArray arr = new JSONArray();
		Iterator<String> iter = values.iterator();
		while (iter.hasNext()) {
			JSONObject value = new JSONObject();
			value.put("v", iter.next());
			arr.put(value);
		}
		return arr;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setRowsAddedToRedis(boolean rowsAddedToRedis) {
		this.rowsAddedToRedis = rowsAddedToRedis;
	}

	public void setSortedHeaders(List<CalendarPropertyParserUtils.CalendarColumnMeta> sortedHeaders) {
		this.sortedHeaders = sortedHeaders;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Orders columns by seeded position, breaking ties by id, then renumbers positions 0..n-1 and
	 * returns a position-to-id map. For example A(id 0, position 5), B(id 1, position 2) and C(id
	 * 2, position 5) sort to B, A, C and give {0=1, 1=0, 2=2}. Positions are overwritten in place
	 * on the shared CalendarColumnMeta objects.
	 */
	public LinkedHashMap<Integer, Integer> sortHeaders() {
		LinkedHashMap<Integer, Integer> columnOrder = new LinkedHashMap<>();
		Collection<CalendarPropertyParserUtils.CalendarColumnMeta> values = columnsAdded.values();
		List<CalendarPropertyParserUtils.CalendarColumnMeta> sorted = new ArrayList<>();
		Iterator<CalendarPropertyParserUtils.CalendarColumnMeta> iter = values.iterator();
		while (iter.hasNext()) {
			sorted.add(iter.next());
		}
		Collections.sort(sorted, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				CalendarPropertyParserUtils.CalendarColumnMeta first = (CalendarPropertyParserUtils.CalendarColumnMeta) o1;
				CalendarPropertyParserUtils.CalendarColumnMeta second = (CalendarPropertyParserUtils.CalendarColumnMeta) o2;

				if (first.getPosition() == second.getPosition()) {
					return (int) (first.getId() - second.getId());
				}
				return (int) (first.getPosition() - second.getPosition());
			}
		});

		for (int i = 0; i < values.size(); i++) {
			sorted.get(i).setPosition(i);
			columnOrder.put(sorted.get(i).getPosition(), sorted.get(i).getId());
		}
		setSortedHeaders(sorted);
		return columnOrder;
	}

	//to store the rows
	static class Row {

		/**
		 * Maps column id to value; ids missing here are written as empty strings by get.
		 */
		HashMap<Integer, Object> rowValue = new HashMap<>();

		public void add(HashMap<Integer, Object> map) {
			rowValue.putAll(map);
		}

		/**
		 * The first value for a column wins, so a later duplicate header on the same row is
		 * ignored.
		 */
		public void add(int columnIndex, Object value) {
			if (!rowValue.containsKey(columnIndex)) {
				rowValue.put(columnIndex, value);
			}
		}

		/**
		 * Hash and equality both come from the cell map, which lets the rows set merge rows with
		 * identical cells.
		 */
		@Override
		public int hashCode() {
			return rowValue.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			final CalendarTable.Row temp = (CalendarTable.Row) obj;
			if (this.rowValue.equals(temp.rowValue)) {
				return true;
			}
			return false;
		}

		/**
		 * Emits exactly colAdded cells, each an object with key v holding the value's toString.
		 * For example, cells {0=x, 2=y} with 3 columns give x, empty, y.
		 */
		public JSONArray get(int colAdded) {
			JSONArray values = new JSONArray();
			for (int i = 0; i < colAdded; i++) {
				Object val = "";
				if (rowValue.containsKey(i)) {
					val = rowValue.get(i);
				}
				JSONObject value = new JSONObject();
				value.put("v", val.toString());
				values.put(value);
			}
			return values;
		}

		@Override
		public String toString() {
			return rowValue.toString();
		}
	}
}
