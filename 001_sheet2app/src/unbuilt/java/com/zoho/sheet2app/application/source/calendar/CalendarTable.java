/*
 * Collects one calendar component table while a file is parsed. Header names become column ids in
 * first-seen order, and rows are kept as id-to-value maps in a buffer that is written to the Redis
 * column store through RedisActions in chunks of REDIS_PUSH_CHUNK_SIZE rows. The first write puts
 * the header row at index 0 of the record array, and rowsAddedToRedis and pushedRecords carry that
 * state across later writes. Callers add headers and values to a Row, pass it to addRow, and call
 * finishTableParsed once at the end to flush the last rows and store the column order computed by
 * sortHeaders.
 */
package com.zoho.sheet2app.application.source.calendar;

import com.zoho.sheet2app.application.source.calendar.CalendarPropertyParserUtils.CalendarColumnMeta;
import com.zoho.sheet2app.application.source.calendar.CalendarPropertyParserUtils.ColumnMetaDataObject;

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

	private static final Logger LOGGER = Logger.getLogger(CalendarTable.class.getName());
	/**
	 * Maps each header name to its column metadata; the metadata id is the column index used as
	 * the key in every Row.
	 */
	private HashMap<String,CalendarPropertyParserUtils.CalendarColumnMeta> columnsAdded = new HashMap<String,CalendarPropertyParserUtils.CalendarColumnMeta>();
	/**
	 * Next column id to hand out, so it is also the number of distinct headers seen so far.
	 */
	int colAdded = 0;
	private String tableId;
	private String tableName;
	/**
	 * Rows not yet written to Redis; as a set, a row whose values equal a buffered one is kept
	 * once, and it is replaced by an empty set after each successful push.
	 */
	private LinkedHashSet<Row> rows = new LinkedHashSet<Row>();
	private int groupIndex;
	private int tableIndex;
	private CalendarPropertyNames.CalendarComponents componentType;
	public void setComponentType(CalendarPropertyNames.CalendarComponents componentType){
		this.componentType =componentType;
	}
	private int totalRowCount = 0;
	/**
	 * Running count of rows written so far, used as the start index of the next chunk.
	 */
	private int pushedRecords=0;
	
	/**
	 * False until the first successful push; while false, getRecord reserves index 0 and
	 * pushRecordsToRedis fills it with the header row.
	 */
	private boolean rowsAddedToRedis = false;
	private String storeId;
	/**
	 * Set by sortHeaders, so it stays null until sortHeaders or finishTableParsed has run.
	 */
	private List<CalendarColumnMeta> sortedHeaders;
	public CalendarTable(String storeId, String tableId, int groupIndex, int tableIndex)
	{
		this.storeId = storeId;
		this.tableId = tableId;
		this.groupIndex = groupIndex;
		this.tableIndex = tableIndex;
	}
	public static final int REDIS_PUSH_CHUNK_SIZE = 3000;

	static class Row{
		HashMap<Integer,Object> rowValue = new HashMap<Integer,Object>();
		public void add(HashMap<Integer,Object> map){
			rowValue.putAll(map);
		}
		// if same object header comes again will not add for same row
		public void add(int index,Object value){
			if(!rowValue.containsKey(index)){
				rowValue.put(index, value);
			}
		}
		/**
		 * Hash and equality come from the cell map, so a row must not be changed after addRow puts
		 * it in the set, or the set can no longer find it.
		 */
		@Override
		public int hashCode(){
			return rowValue.hashCode();
		}
		@Override
		public boolean equals(Object otherObj){
			if(this == otherObj){
				return true;
			}
			if(otherObj == null){
				return false;
			}
			if(getClass() != otherObj.getClass()){
				return false;
			}
			Row otherCell = (Row)otherObj;
			if(rowValue.equals(otherCell.rowValue)){
				return true;
			}
			return false;
		}
		/**
		 * Builds one JSON cell object per column from 0 to columnCount - 1 and fills columns this
		 * row lacks with an empty string; e.g. cells {0:a, 2:c} with 3 columns give v values a,
		 * empty, c.
		 */
		public JSONArray get(int columnCount) {
			JSONArray values=new JSONArray();
			for(int i=0;i<columnCount;i++){
				Object val="";
				if(rowValue.containsKey(i)){
					val = rowValue.get(i);
				}
				JSONObject value=new JSONObject();
				value.put("v", val.toString());
				values.put(value);
			}
			return values;
		}
		@Override
		public String toString(){
			return rowValue.toString();
		}
	}

	/**
	 * Each key goes through addHeader(String, String), so a new column gets type as both its type
	 * and subtype; a key already seen keeps its first id and metadata, and a null map adds
	 * nothing.
	 */
	public void add(HashMap<String,Object> map, Row row, String type) {
		if(map == null){
			return ;
		}
		
		for(Map.Entry<String, Object> entry: map.entrySet()){
			row.add(addHeader(entry.getKey(), type), entry.getValue());
		}
	}

	/**
	 * All addHeader overloads work alike: an unseen name gets the next id, and later calls with
	 * the same name return that id and ignore the other arguments; e.g. names A, B, A yield ids 0,
	 * 1, 0.
	 */
	public Integer addHeader(ColumnMetaDataObject headerV, String type){
		if(!columnsAdded.containsKey(headerV.header)){
			columnsAdded.put(headerV.header, new CalendarColumnMeta(headerV.header,colAdded++,type, headerV.type, componentType));
		}
		return columnsAdded.get(headerV.header).getId();
	}

	public Integer addHeader(String headerV){
		if(!columnsAdded.containsKey(headerV)){
			columnsAdded.put(headerV, new CalendarColumnMeta(headerV,colAdded++, componentType));
		}
		return columnsAdded.get(headerV).getId();
	}

	public Integer addHeader(String headerV, String type){	
		if(!columnsAdded.containsKey(headerV)){
			columnsAdded.put(headerV, new CalendarColumnMeta(headerV,colAdded++,type,type, componentType));
		}
		return columnsAdded.get(headerV).getId();
	}

	public Integer addHeader(String headerV, String type, String subType){	
		if(!columnsAdded.containsKey(headerV)){
			columnsAdded.put(headerV, new CalendarColumnMeta(headerV,colAdded++,type,subType, componentType));
		}
		return columnsAdded.get(headerV).getId();
	}

	/**
	 * Like add, but the header name, column subtype and cell value each come from the
	 * ColumnMetaDataObject rather than from the map key.
	 */
	public void addMap(LinkedHashMap<String, ColumnMetaDataObject> keySet, Row row, String type) {
		if(keySet == null){
			return;
		}
		for(Map.Entry< String, ColumnMetaDataObject> entry: keySet.entrySet()){
			row.add(addHeader(entry.getValue(), type), entry.getValue().prop);
		}
	}
	/**
	 * When the buffer reaches exactly REDIS_PUSH_CHUNK_SIZE rows it is flushed at once; the row
	 * counter grows on every call, whether or not the set grew.
	 */
	public void addRow(Row row) {
		rows.add(row);
		if(rows.size()==REDIS_PUSH_CHUNK_SIZE){
			pushRecordsToRedis();
		}
		totalRowCount++;
	}

	public void finishTableParsed() {
		try {
			// The first push, earlier or this one, adds the header row at index 0, so count it as
			// one more row.
			totalRowCount++; 
			// Flushes whatever is left, even an empty buffer, so a table with no rows still gets
			// its header row written.
			pushRecordsToRedis();
			// Headers are sorted only after the last push; errors from sorting or storing the
			// order end up in this catch, because pushRecordsToRedis logs its own failures.
			LinkedHashMap<Integer, Integer> columnOrder = sortHeaders();
			RedisActions.setColumnOrder(storeId, tableId, columnOrder);
		}catch(Exception e) {
			LOGGER.log(Level.INFO, "Pushing records to redis failed");
		}
	}

	/**
	 * refers no of columns present in the table
	 */
	public int getColumnCount() {
		return colAdded;
	}

	public int getGroupIndex(){

		return this.groupIndex;

	}

	/**
	 * Places each name at its id, giving the header row in id order; e.g. {B:1, A:0} gives [A, B].
	 */
	public List<String> getHeaders() {
		List<String> values = new ArrayList<>();
		for(int i=0;i<colAdded;i++){
			values.add("");
		}
		for(Map.Entry<String, CalendarColumnMeta> e : columnsAdded.entrySet()){
			values.set(e.getValue().getId(), e.getKey());
		}
		return values;
	}

	public JSONArray getRecord(int startIndex,int endIndex) {
		JSONArray records=new JSONArray();
		Iterator<Row> rowIter = rows.iterator();
		int count=0;
		// Reserves slot 0 so the caller can put the header row there before the first push; the
		// buffered rows follow it.
		if(!rowsAddedToRedis){
			records.put(0, new JSONArray());
		}
		for(count = startIndex;rowIter.hasNext();){
			if(count>=startIndex && count<endIndex){
				records.put(rowIter.next().get(colAdded));
				continue;
			}
			rowIter.next();
		}
		return records;
	}

	/**
	 * Counts every addRow call plus one for the header row once finishTableParsed has run.
	 */
	public int getRowCount() {
		return totalRowCount;
	}

	public List<CalendarColumnMeta> getSortedHeaders() {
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

	public void pushRecordsToRedis() {
		try{
		JSONArray records=getRecord(pushedRecords,pushedRecords+REDIS_PUSH_CHUNK_SIZE);
		List<String> headers=getHeaders();
		// Only the first push replaces the placeholder at index 0 with the header names.
		if(!rowsAddedToRedis){
			records.put(0, getRow(headers));
		}
		RedisActions.flushRecordsToRedis(storeId, tableId, records, colAdded, headers);
		// Counted before the buffer is swapped; on failure the catch leaves the buffer, count and
		// flag unchanged, so the same rows go out on the next push.
		pushedRecords+=rows.size();
		rowsAddedToRedis=true;
		rows = new LinkedHashSet<Row>();
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Pushing records to redis failed ",e);
		}
	}
	/**
	 * Turns each header name into a JSON object under the key v, matching the cell shape that
	 * Row.get produces.
	 */
	private static JSONArray getRow(List<String> values) {
		JSONArray arr = new JSONArray();
		for (Iterator<String> iter = values.iterator(); iter.hasNext();) {
			JSONObject value=new JSONObject();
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

	public void setSortedHeaders(List<CalendarColumnMeta> sortedHeaders) {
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
*
* @return map with column Id and its corresponding position
*/
	public LinkedHashMap<Integer,Integer> sortHeaders(){
		// Maps column id to position; a column that sorts earlier also comes earlier in the map.
		LinkedHashMap<Integer,Integer> columnOrder = new LinkedHashMap<Integer,Integer>();
		Collection<CalendarPropertyParserUtils.CalendarColumnMeta> values = columnsAdded.values();
		List<CalendarPropertyParserUtils.CalendarColumnMeta> sorted = new ArrayList<CalendarPropertyParserUtils.CalendarColumnMeta>();
		for(Iterator<CalendarColumnMeta> iter = values.iterator(); iter.hasNext();){
			sorted.add(iter.next());
		}
		// Orders by current position and breaks ties by id; e.g. A(id 0, pos 5), B(id 1, pos 2),
		// C(id 2, pos 2) sort as B, C, A.
		Collections.sort(sorted,new Comparator<Object> (){
			@Override
			public int compare(Object a, Object b) {
				CalendarPropertyParserUtils.CalendarColumnMeta c1 = (CalendarPropertyParserUtils.CalendarColumnMeta)a;
				CalendarPropertyParserUtils.CalendarColumnMeta c2 = (CalendarPropertyParserUtils.CalendarColumnMeta)b;
				if(c1.getPosition() == c2.getPosition()){
					return (c1.getId()- c2.getId());
				}
				else{
					return (c1.getPosition() - c2.getPosition());
				}
			}
		});
		// Rewrites positions as 0 to n-1 in sorted order, so gaps and ties disappear; the example
		// above becomes B 0, C 1, A 2 and the map {1:0, 2:1, 0:2}.
		for(int i=0;i<values.size();i++){
			sorted.get(i).setPosition(i);
			columnOrder.put(sorted.get(i).getId(), sorted.get(i).getPosition());
		}
		setSortedHeaders(sorted);
		return columnOrder;
	}

}
