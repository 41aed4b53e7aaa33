/*
 * Static helpers that each borrow a Jedis connection from RedisDataStore for one call and return
 * it in a finally block, even when the call fails. They write a parsed table's records and header
 * row to the column store, save its column order, and read rows or a column back.
 */
package com.zoho.sheet2app.application.source.calendar;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class RedisActions {
	/**
	 * Builds the column store from the records, then writes each header name into row 0 at columns
	 * 0, 1, 2 and so on, in list order.
	 */
	public static void flushRecordsToRedis(String datastoreKey, String tableId,JSONArray records, int columnCount,List<String> headers) throws Exception{
		Jedis client = null;
		try{
			client = RedisDataStore.getJedisConnection();
			RedisDataStoreBuilder.createColumnStore(client, datastoreKey, tableId, records, columnCount,-1);
			int index = 0;
			for (Iterator<String> itr = headers.iterator(); itr.hasNext();) {
				String h = itr.next();
				RedisDataStoreBuilder.setCellValue(client, datastoreKey, tableId, index++, 0, h);
			}
		}
		finally{
			RedisDataStore.returnRedis(client);
		}
	}
	/**
	 * This API used to update Redis tableKey with  key #corder : tableId with columnOrder 
	 */
	public static void setColumnOrder(String datastoreKey, String tableId,LinkedHashMap<Integer,Integer> colOrder) throws Exception{
		Jedis client = null;
		try{
			client = RedisDataStore.getJedisConnection();
			// The column order is kept under corder: followed by the table id, inside the given
			// data store.
			String key = "corder:"+tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, datastoreKey, key, colOrder);
		}
		finally{
			RedisDataStore.returnRedis(client);
		}
	}
	
	/**
	 *  this method is used get the records between lower and upper.
	 * @param rowCount total row count
	 * @return requiredRows
	 */
	public static String[][] getRows(String datastoreKey,String tableId,int rowCount,int lower,int upper) throws Exception{
		// Upper is clamped to the last row when it is negative or past the end; e.g. with rowCount
		// 10, an upper of -1 or 20 becomes 9. Lower is passed on unchanged.
		if(upper<0||upper>(rowCount-1)){
			upper=rowCount-1;
		}
		Jedis client = null;
		try{
			client = RedisDataStore.getJedisConnection();
			String [][] requiredRows=RedisDataStore.getTableRows(client, datastoreKey, tableId, lower, upper, false);
			return requiredRows;
		}finally{
			RedisDataStore.returnRedis(client);
		}
	}

	public static Iterator<Map.Entry<Integer, String>> getColumnIterator(String datastorekey,String tableId, int index) throws Exception{
		Jedis client=null;
		try{
			client=RedisDataStore.getJedisConnection();
			RedisReadonlyColumnList columnList = new RedisReadonlyColumnList(client, datastorekey, tableId, index);
			return columnList.iterator();
		}
		catch(Exception e){
			return null;
		}
		finally{
			RedisDataStore.returnRedis(client);
		}
		
	}

	/**
	 * Same shape as CalendarTable's header row: one JSON object per value, stored under v.
	 */
	public static JSONArray getRow(List<String> values) {
		JSONArray arr = new JSONArray();
		for (Iterator<String> iter = values.iterator(); iter.hasNext();) {
			JSONObject value=new JSONObject();
			value.put("v", iter.next());
			arr.put(value);
		}
		return arr;
	}
	
	
}
