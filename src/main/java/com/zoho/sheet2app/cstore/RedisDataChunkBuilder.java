/*
 * Collects new cell values for one chunk of one column in a map and writes them to the store on
 * commit. The map starts from whatever the store holds under the chunk key, or starts empty when
 * createIfNull is set. Subclasses reuse the key, the map and the change counter.
 */
package com.zoho.sheet2app.cstore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class RedisDataChunkBuilder {
	protected Jedis client;
	protected String storeId;
	protected String tableId;
	protected int colId;
	protected int chunkNumber;
	protected String columnKey;
	protected HashMap<Integer, String> columnValuesMap;
	protected int noOfChanges;
	private boolean createIfNull = true;
	
	RedisDataChunkBuilder(Jedis client, String storeId, String tableId, int colId, int chunkNumber){
		this.storeId=storeId;
		this.tableId=tableId;
		this.colId=colId;
		this.chunkNumber=chunkNumber;
		this.client=client;
		initColumnValuesMap();
	}
	
	public RedisDataChunkBuilder(Jedis client, String storeId, String tableId, int colId,  int chunkNumber, boolean createIfNull) {
		this.storeId=storeId;
		this.tableId=tableId;
		this.colId=colId;
		this.chunkNumber=chunkNumber;
		this.client=client;
		this.createIfNull=createIfNull;
		initColumnValuesMap();
	}
	/**
	 * Chunk 0 is keyed tableId:colId and later chunks add the number; for example, table t, column
	 * 3, chunk 2 gives t:3:2.
	 */
	private void setColumnKey() {
		columnKey = tableId+":"+colId;
		if(chunkNumber!=0) {
			columnKey+=":"+chunkNumber;
		}
	}
	protected void initColumnValuesMap() {
		setColumnKey();
		columnValuesMap = RedisDataStore.getColumnValuesMap(client, storeId, columnKey);
		// Without createIfNull a missing chunk leaves the map null, so later reads or writes throw
		// NullPointerException.
		if(createIfNull) {
			if(columnValuesMap == null) {
					columnValuesMap = new HashMap<Integer, String>();
			}
		}
	}
	protected void setCreateIfNull(boolean createIfNull) {
		this.createIfNull = createIfNull;
	}
	
	public int getChunkNumber () {
		return chunkNumber;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getTableId() {
		return tableId;
	}

	public int getColId() {
		return colId;
	}
	public Map<Integer, String> getColumnValuesMap() {
		return Collections.unmodifiableMap(columnValuesMap);
	}
	public Map<Integer, String> getWritableColumnValuesMap() {
		return columnValuesMap;
	}
	
	public String getCellValue(int row) {
		return columnValuesMap.get(row);
	}
	
	public int getNumberofDataChanges() {
		return noOfChanges;
	}
	
	/**
	 * Values longer than 65535 characters are cut to that length. A row id already in the map is
	 * rejected, so this only fills new data; changeValue overwrites.
	 */
	public boolean setValue(int rowId, String value) throws Exception {
		if(value!=null) {
			if(value.length()>65535) {
				value = value.substring(0, 65535);
			}
		}
		if(columnValuesMap.containsKey(rowId)) {
			throw new Exception("Row ID should not repeat while creating new column store");
		}
		// The row must fall in this chunk. For example, with a chunk size of 1000, 2500 / 1000 =
		// 2, so row 2500 belongs only to chunk 2.
		if((rowId/RedisDataStore.getChunkSize()) == chunkNumber) {
			columnValuesMap.put(rowId, value);
			noOfChanges++;
			return true;
		}
		else {
			throw new Exception("Wrong data chunk");
		}
	}
	public boolean changeValue(int rowId, String value) throws Exception {
		if((rowId/RedisDataStore.getChunkSize()) == chunkNumber) {
			columnValuesMap.put(rowId, value);
			noOfChanges++;
			return true;
		}
		else {
			throw new Exception("Wrong data chunk");
		}
	}
	
	/**
	 * Writes the map under "data:" plus the column key, then clears it, so getCellValue returns
	 * null afterwards until new values are set. With no changes it writes nothing and returns
	 * false.
	 */
	public boolean commit() throws Exception {
		if(noOfChanges>0) {
			String key = "data:"+columnKey;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, columnValuesMap);
			columnValuesMap.clear();
			noOfChanges = 0;
			return true;
		}
		return false;
	}
}
