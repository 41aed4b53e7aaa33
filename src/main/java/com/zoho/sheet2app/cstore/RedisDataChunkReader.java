/*
 * Loads one column chunk read-only and answers cell lookups from it. A missing or empty chunk is
 * replaced by an empty map from createEmptyColumnValuesMap, so the map is never null after
 * construction.
 */
package com.zoho.sheet2app.cstore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class RedisDataChunkReader {
	private Jedis client;
	private String storeId;
	private String tableId;
	private int colId;
	private String columnKey;
	private int chunkNumber;
	private HashMap<Integer, String> columnValuesMap;
	
	public RedisDataChunkReader(Jedis client, String storeId, String tableId, int colId, int chunkNumber) {
		this.client=client;
		this.storeId=storeId;
		this.tableId=tableId;
		this.colId=colId;
		this.chunkNumber=chunkNumber;
		initColumnValuesMap();
	}
	/**
	 * Uses the same key scheme as RedisDataChunkBuilder, with no chunk suffix for chunk 0.
	 */
	private void setColumnKey() {
		columnKey = tableId+":"+colId;
		if(chunkNumber!=0) {
			columnKey+=":"+chunkNumber;
		}
	}
	private void initColumnValuesMap() {
		setColumnKey();
		columnValuesMap = RedisDataStore.getColumnValuesMap(client, storeId, columnKey);
		if(columnValuesMap == null || columnValuesMap.size()==0) {
			columnValuesMap = RedisDataStore.createEmptyColumnValuesMap(chunkNumber);
		}
	}
	/**
	 * Empties the cached map, and the views handed out by getColumnValuesMap with it; later
	 * lookups return null.
	 */
	public void clear() {
		columnValuesMap.clear();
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
	
	public String getCellValue(int row) {
		return columnValuesMap.get(row);
	}
	
	/**
	 * Integer division: with a chunk size of 1000, row 999 is in chunk 0 and row 1000 is in chunk
	 * 1.
	 */
	public static int getChunkNumber(int row) {
		return (int) row/RedisDataStore.getChunkSize();
	}
}
