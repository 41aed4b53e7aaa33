/*
 * Reads a table held in a Redis store through TableInterface. Counts are fetched once at
 * construction. Each column read builds a fresh list iterator bounded by rowCount. An optional map
 * redirects column indexes to stored column ids before values or names are read. Header names are
 * cached on first lookup.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;

import java.util.HashMap;
import java.util.Iterator;

import redis.clients.jedis.Jedis;

public class RedisTableInterface implements TableInterface {

	private String tableName;
	private String storeId;
	private Jedis client = null;
	private int rowCount=0;
	private int colCount=0;
	private HashMap<Integer,String> headers=new HashMap<Integer,String>();
	/**
	 * Maps a requested column index to the stored column id. An index missing from the map is used
	 * as the id unchanged.
	 */
	HashMap<Integer,Integer> columnOrder= new HashMap<Integer,Integer>();
	public RedisTableInterface(String store, String table, Jedis clientConnection) throws Exception
	{
		tableName = table;
		storeId=store;
		client = clientConnection;
		// One less than the visible row count, so 6 visible rows give 5. This value bounds every
		// column iterator.
		rowCount = RedisDataStoreTable.getNumberofVisibleRows(client, storeId, tableName) - 1;
		colCount = RedisDataStoreTable.getNumberofColumns(client, storeId, tableName);
	}

	@Override
	public int getNumberOfRows() {
		return rowCount;

	}

	@Override
	public int getNumberOfColumns() {
		return colCount;
	}

	@Override
	public Iterator<Value> getColumnIterator(int colIndex) throws Exception {
		Iterator<Value> itr=null;
		try{
		int redisColId;
		if(columnOrder.containsKey(colIndex))
		{
			redisColId=columnOrder.get(colIndex);
		}
		else
		{
			redisColId=colIndex;
		}
		RedisReadonlyColumnList list = new RedisReadonlyColumnList(null, storeId,tableName,redisColId);
		 // The iterator yields exactly rowCount values, however many the list holds.
		 itr = new DatabaseColumnValueIterator(list.iterator(), rowCount).iterator();
		}
		catch(Exception e){
			throw e;
		}
		return itr;
	}

	@Override
	public DataType getDataType(int colIndex) {
		// Every column is reported as TEXT, whatever the index.
		return DataType.TEXT;
	}

	@Override


	public String getHeaderName(int col) {
		// A failed lookup is cached as an empty string, so it is not retried.
		if (!headers.containsKey(col)) {
			try {
				int redisColId=col;
				if(columnOrder.containsKey(col))
				{
					redisColId=columnOrder.get(col);
				}
				String header = RedisDataStoreColumn.getColumnName(null,storeId, tableName, redisColId);
				headers.put(col, header);
			} catch (Exception e) {
				headers.put(col, "");
			}
		}
		return headers.get(col);
	}
	/**
	 * Replaces the map itself. Names already cached in headers keep the ids that were mapped when
	 * they were first read.
	 */
	public void setColumnOrderMap(HashMap<Integer,Integer> colOrder)
	{
		columnOrder = colOrder;
	}
}
