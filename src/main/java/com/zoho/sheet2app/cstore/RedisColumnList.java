/*
 * Walks one column of a stored table chunk by chunk and lets the caller read or overwrite the cell
 * last returned. The iterator loads a RedisDataChunkModifier for each chunk and commits the
 * previous one when it moves on. It skips header rows, plus hidden and removed rows as the two
 * flags say; set the flags before calling iterator(), which reads them once. setValue and getValue
 * work through the shared currentEntry and currentDataChunkModifier fields, so they must follow a
 * next() call.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisColumnList implements Iterable<Entry<Integer, String>> , AutoCloseable {
	private static final Logger LOGGER = Logger.getLogger(RedisColumnList.class.getName());
	private String storeId;
	private String tableId;
	private int colId;
	private Jedis client;
	private Entry<Integer, String> currentEntry=null;
	private RedisDataChunkModifier currentDataChunkModifier;
	private boolean skipHiddenRows = true;
	private boolean skipRemovedRows = true;
	private OperationResultTable oprt;
	
	/**
	 * Throws a bare Exception, before any field is set, if the store is not available.
	 */
	public RedisColumnList(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId) throws Exception {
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
	
	public boolean isSkipHiddenRows() {
		return skipHiddenRows;
	}

	public void setSkipHiddenRows(boolean skipHiddenRows) {
		this.skipHiddenRows = skipHiddenRows;
	}

	public boolean isSkipRemovedRows() {
		return skipRemovedRows;
	}

	public void setSkipRemovedRows(boolean skipRemovedRows) {
		this.skipRemovedRows = skipRemovedRows;
	}

	@Override
	public Iterator<Entry<Integer, String>> iterator() {
		try {

			Iterator<Entry<Integer, String>> itr = new Iterator<Map.Entry<Integer,String>>() {
				private int currRow = 0;
				// noOfRows counts every row including header and skipped ones, while currRow
				// counts entries consumed, not row ids.
				int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);  // no of rows
				private int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);  // Header row index
				// Both flags select hidden plus removed rows, and one flag selects just that set.
				// Neither selects null, so then only header rows are skipped.
				private Set<Integer> hiddenRowIds = skipHiddenRows&&skipRemovedRows ? RedisDataStoreTable.getHiddenAndRemovedRows(client, storeId, tableId) :( ( skipHiddenRows && !skipRemovedRows ) ? RedisDataStoreTable.getHiddenRows(client, storeId, tableId ) :( ( !skipHiddenRows && skipRemovedRows )? RedisDataStoreTable.getRemovedRows(client, storeId, tableId ) : null ) ) ; //hidden rows which has data
				private int noOfHiddenRows = hiddenRowIds !=null ? hiddenRowIds.size() : 0; //no of hidden rows in the column
				// Header rows 0..headerRowIndex are subtracted when a header exists. For example,
				// 100 rows with the header at index 0 and 5 skipped rows give 94. This count, not
				// the chunk data, decides when hasNext turns false.
				private int noOfVisibleRows = noOfRows - noOfHiddenRows - (headerRowIndex>=0?headerRowIndex+1:0); // total -> row count - hiddenRows - header rows
				private int noOfVisibleEntriesReturned = 0;
				private int currChunk = -1;
				private RedisDataChunkModifier dataChunkModifier = null;
				private Map<Integer, String> columnValues = null;
				private Iterator columnValuesItr=null;
				
				@Override
				public boolean hasNext() {
					if(currRow<noOfRows&&noOfVisibleEntriesReturned<noOfVisibleRows) {
						return true;
					}
					// Once the column is exhausted, pending edits in the last chunk are committed;
					// commit errors are only logged.
					try {
						if(dataChunkModifier != null) {
							dataChunkModifier.commit();
						}
					}
					catch(Exception e) {
						LOGGER.log(Level.SEVERE, "Exception in RedisColumnList itr", e);
					}
					return false;
				}
				@Override
				public Entry<Integer,String> next() {
					Entry<Integer,String> entry  = null;
					do {
						// The chunk is derived from the consumed-entry count, so crossing a
						// boundary commits the old chunk's edits before the next chunk's modifier
						// is loaded.
						int chunkId = currRow/RedisDataStore.getChunkSize();
						if(chunkId!=currChunk) {
							try {
								if(dataChunkModifier != null) {
									dataChunkModifier.commit();
								}
								dataChunkModifier = new RedisDataChunkModifier(oprt, client, storeId, tableId, colId, chunkId);
								columnValues = dataChunkModifier.getColumnValuesMap();
								columnValuesItr = columnValues.entrySet().iterator();
								currChunk = chunkId;
								currentDataChunkModifier = dataChunkModifier;
							} catch (Exception e) {
								LOGGER.log(Level.SEVERE, "Exception in RedisColumnList itr", e);
							}
						}
						entry = null;
						// If the chunk has no entries left, entry stays null and null is returned.
						if(columnValuesItr.hasNext()) {
							entry = (Entry<Integer,String>) columnValuesItr.next();
							currRow++;
							currentEntry = entry;
							currentDataChunkModifier = dataChunkModifier;
						}
					}
					while(entry!=null&&((hiddenRowIds!=null&&hiddenRowIds.contains(entry.getKey())) || entry.getKey()<=headerRowIndex));
					noOfVisibleEntriesReturned ++;
					return entry;
				}
				
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
					
				}
			};
			return itr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Writes to the row of the entry last returned by next(). It does nothing when no
	 * OperationResultTable was given or no chunk has been loaded yet.
	 */
	public void setValue(String value) throws Exception {
		if(oprt!=null){
			if(currentDataChunkModifier!=null){
				currentDataChunkModifier.setValue(currentEntry.getKey(), value);
			}
		}
	}
	/**
	 * Reads from the chunk's map rather than the entry, so it reflects an earlier setValue.
	 */
	public String getValue(){
		if(oprt!=null){
			if(currentDataChunkModifier!=null){
				return currentDataChunkModifier.getCellValue(currentEntry.getKey());
			}
		}
		return null;
	}
	@Override
	public void close() throws Exception {
		if(currentDataChunkModifier!=null) {
			currentDataChunkModifier.commit();
		}
		
	}
}
