/*
 * Adapts a Redis-backed table to the DataStore interface, reading a column either whole through an
 * iterator or one chunk at a time. Store id, table id and the Jedis connection are fixed at
 * construction and shared by every call. Column data types live in a local map filled through
 * addDataTypes.
 */
package com.zoho.sheet2app.action.util;

import com.zoho.sheet2app.cstore.RedisDataChunkReader;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisDataInterface implements DataStore {
	String tableName;
	String storeId;
	Jedis client = null;

	HashMap<Integer, String> datatypes = new HashMap<>();


	private static final Logger LOGGER = Logger.getLogger(RedisDataInterface.class.getName());

	public RedisDataInterface(String store, String table, Jedis clientConnection) throws Exception {

		tableName = table;
		storeId = store;

		client = clientConnection;

	}


	@Override
	public Iterator<Map.Entry<Integer, String>> getColumnIterator(int colIndex){
		// If building the column list throws, the exception is dropped and null is returned.
		Iterator<Map.Entry<Integer, String>> itr = null;
		try {
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableName, colIndex);
			itr = list.iterator();
		}catch (Exception e) {
			//do nothing
		}

		return itr;
	}

	@Override
	public int getchunkIndex(int row){
		// Integer division maps a row to its chunk; with a chunk size of 100, row 250 falls in
		// chunk 2.
		return  (int) (row/RedisDataStore.getChunkSize());
	}

	@Override
	public Map<Integer, String> getColumnChunk(int chunkNumber, int col){
		RedisDataChunkReader chunkReader =null;
		try {
			// Construction failures are rethrown unchecked because this overriding method declares
			// no checked exceptions.
			chunkReader = new RedisDataChunkReader(client, storeId, tableName, col, chunkNumber);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return chunkReader.getColumnValuesMap();
	}


	public int getNumberOfRows(){
		int rowCount  =0;
		try {
			// Any failure is caught here and reported as 0 rows; the column count below does the
			// same.
			rowCount = RedisDataStoreTable.getNumberofRows(client, storeId, tableName);
		} catch (Exception e) {
			// do nothing
		}
		return rowCount;
	}

	public int getNumberOfColumns(){

		int colCount =0;
		try {
			colCount =  RedisDataStoreTable.getNumberofColumns(client, storeId, tableName);

		} catch (Exception e) {
			// do nothing
		}

		return colCount;
	}

	public DataTypes getDataType(Integer colIndex){

		// Columns with no recorded type default to SINGLE_LINE_STRING. A recorded string must
		// match a DataTypes constant name exactly, or valueOf throws IllegalArgumentException.
		if(datatypes.containsKey(colIndex)){
			return DataTypes.valueOf(datatypes.get(colIndex));
		}else{
			return DataTypes.SINGLE_LINE_STRING;
		}

	}

	public void addDataTypes(int col, String val){
		datatypes.put(col, val);
	}

}
