/*
 * Sets up the Redis-backed store in a static block, then writes several generated grids of
 * differing sizes into one table and prints the rows it holds. The static block runs first on
 * class load, installing the store interface, connection source and chunk size that the calls in
 * main use.
 */
package com.zoho.sheet2app.cstore.test;

import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class TestBuilder 
{
	static
	{
		DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(dataStoreInterface);
		RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
		RedisDataStore.setChunkSize(3000);
	}

	public static void main(String args[])
	{
		Jedis client = null;
		try 
		{
			String storeId = "test_" + System.currentTimeMillis();
			String tableId = RedisDataStore.getRedisTableId(0, 0);
			client = RedisDataStore.getJedisConnection();
			// Wipes every key on the connected Redis server, not only this store's, so each run
			// starts from empty.
			client.flushAll();
			int expiry = 120;
			RedisDataStore.createStore(client,storeId, expiry);
			
			int r = 10;
			int c = 5;
			JSONArray data = getSampleData(r,c);
			
			RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, data, -1, -1);
			
			r = 10;
			 // Seven columns now, then five, one, and three columns over seven rows, all written
			 // to the same table id.
			 data = getSampleData(r,c+2);
			RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, data, -1, -1);
			
			r = 10;
			 data = getSampleData(r,c);
			RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, data, -1, -1);
			
			r = 10;
			 data = getSampleData(r,1);
			RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, data, -1, -1);
			
			r = 7;
			 data = getSampleData(r,3);
			RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, data, -1, -1);
		
			RedisDataUtils.print2DArray(RedisDataStore.getTableRows(client, storeId, tableId, 0, -1,true), -1,-1);
			
		} 
		catch (Exception e)
		{
		}
	}

	/**
	 * Builds r rows of c cells, each a JSON object whose "v" is "value" plus the column index;
	 * r=2, c=2 gives two rows of value0, value1.
	 */
	public static JSONArray getSampleData(int r,int c)
	{
		JSONArray data = new JSONArray();
		for(int i =  0;i<r;i++)
		{
			JSONArray row = new JSONArray();
			for(int j = 0;j<c;j++)
			{
				JSONObject v = new JSONObject();
				v.put("v", String.valueOf("value"+j));
				row.put(v);
			}
			data.put(row);
		}
		return data;
	}
}
