/*
 * Serves a table stored in Redis as a DataStore, reading through the given Jedis connection by
 * store id and table name. When columnOrder has an entry for an index passed to the column
 * iterator or chunk reader, that index is first translated through it, and unmapped indexes pass
 * through unchanged. The row and column counts fall back to 0 when the lookup throws, and the
 * iterator stays null when the list cannot be built.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore;

import com.zoho.sheet2app.cstore.RedisDataChunkReader;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisDedupDataStore implements DataStore{
	
	String tableName;
	String storeId;
	Jedis client = null;
	HashMap<Integer,String> datatypes = new HashMap<Integer, String>();
	private static final Logger LOGGER = Logger.getLogger(RedisDedupDataStore.class.getName());
	HashMap<Integer,Integer> columnOrder = new HashMap<Integer,Integer>();
	
	public RedisDedupDataStore(String store,String table,Jedis clientConnection) throws Exception{

		tableName = table;
		storeId = store;
		client = clientConnection;
		
	}
	
	@Override
	public Iterator<Map.Entry<Integer, String>> getColumnIterator(int colIndex) {
		
		try {
			if(columnOrder.containsKey(colIndex)) {
				colIndex = columnOrder.get(colIndex);
			}
		} catch (Exception e1) {
		
			LOGGER.log(Level.SEVERE,"Exception in getting column position");
		}
		Iterator<Map.Entry<Integer,String>> itr = null;
		
		try {
			
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(client,storeId,tableName,colIndex);
			itr = list.iterator();
			
		}catch(Exception e) {}
		
		return itr;
	}

	public int getchunkIndex(int row) {
		
		// Chunks are fixed blocks of rows, so with a chunk size of 1000, row 2500 falls in chunk
		// 2.
		return (row / RedisDataStore.getChunkSize());
	}
	
	public Map<Integer, String> getColumnChunk(int chunkNumber,int col ){
			RedisDataChunkReader chunkReader = null;
			
			try {
				
				if(columnOrder.containsKey(col)) {
					col = columnOrder.get(col);
				}
				
				chunkReader = new RedisDataChunkReader(client, storeId, tableName, col, chunkNumber);
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in creating column chunk reader", e);
				// Unlike the other reads here, a failure is rethrown unchecked, so callers get an
				// exception rather than an empty chunk.
				throw new IllegalStateException("Could not read column chunk", e);
			}

		return chunkReader.getColumnValuesMap();
	}

	public int getNumberOfRows() {
		int rowCount = 0 ;
		
		try {
			
			rowCount = RedisDataStoreTable.getNumberofRows(client, storeId, tableName);
			
		}catch(Exception e) {}
		
		return rowCount;
	}

	public int getNumberOfColumns() {
		
		int colCount = 0;
		
		try {
			colCount = RedisDataStoreTable.getNumberofColumns(client, storeId, tableName);
		} catch (Exception e) {}
		return colCount;
	}

	@Override
	public DataTypes getDataType(Integer colIndex) {
		
		if(datatypes.containsKey(colIndex))
		{
			return DataTypes.valueOf(datatypes.get(colIndex));
		}
		
		// A column with no stored type name is treated as single-line text.
		return DataTypes.SINGLE_LINE_STRING;
		
	}
	
	public void setColumnOrderMap(HashMap<Integer,Integer> colOrder)	{
		
		// The map is kept by reference, so later changes the caller makes to it change the lookups
		// here.
		columnOrder = colOrder;
	}
	
}
