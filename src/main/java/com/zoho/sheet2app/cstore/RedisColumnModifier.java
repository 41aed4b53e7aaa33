/*
 * Gives random access to one column's cells by row id, keeping a RedisDataChunkModifier for the
 * chunk last touched. Moving to a row in another chunk commits the cached chunk first, and close
 * commits whatever is still pending.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import redis.clients.jedis.Jedis;

public class RedisColumnModifier implements AutoCloseable {
	private String storeId;
	private String tableId;
	private int colId;
	private Jedis client;
	private RedisDataChunkModifier currentDataChunkModifier;
	private OperationResultTable oprt;
	
	public RedisColumnModifier(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId) throws Exception {
		this.client = client;
		boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId);
		if(!isDataStorePresent){
			throw new Exception();
		}
		this.oprt = oprt;
		this.storeId = storeId;
		this.tableId = tableId;
		this.colId   = colId;
	}
	
	/**
	 * A chunk is loaded only when the chunk changes. Reads within the same chunk reuse the cached
	 * map, so they see uncommitted writes.
	 */
	public String getValue(int rowId) throws Exception {
		int chunk = RedisDataStore.getChunkNumber(rowId);
		if(currentDataChunkModifier==null||currentDataChunkModifier.getChunkNumber()!=chunk) {
			close();
			currentDataChunkModifier = new RedisDataChunkModifier(oprt, client, storeId, tableId, colId, chunk);
		}
		return currentDataChunkModifier.getCellValue(rowId);
	}
	
	/**
	 * Overwrites any existing value; values over 65535 characters make the chunk modifier throw.
	 */
	public boolean setValue(int rowId, String value) throws Exception {
		int chunk = RedisDataStore.getChunkNumber(rowId);
		if(currentDataChunkModifier==null||currentDataChunkModifier.getChunkNumber()!=chunk) {
			close();
			currentDataChunkModifier = new RedisDataChunkModifier(oprt, client, storeId, tableId, colId, chunk);
		}
		return currentDataChunkModifier.setValue(rowId, value);
	}

	@Override
	public void close() throws Exception {
		if(currentDataChunkModifier!=null) {
			currentDataChunkModifier.commit();
		}
	}
}
