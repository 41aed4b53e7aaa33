/*
 * Writes a batch of spreadsheet rows into Redis as column chunks, appending them after the rows
 * the table already holds. createColumnStore works one column at a time, filling that column's
 * chunks through RedisDataChunkBuilder and committing a builder each time the row index enters a
 * new chunk. Columns that are new to the table are first padded with empty strings, and columns
 * missing from the batch are padded for the new rows. After the data is written, the column order,
 * next column id and row, column and chunk counts are stored. Each cell's text passes through
 * preProcessCellValue, and setCellValue rewrites one cell inside the chunk that holds its row.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class RedisDataStoreBuilder {

	private static final Logger LOGGER = Logger.getLogger(RedisDataStoreBuilder.class.getName());
	public static final String VALUE = "v";
	public static final String CONVERTED_VALUE = "cv";

	/**
	 * Matches runs of whitespace other than CR and LF, so collapsing them to one space keeps the
	 * line breaks inside a cell.
	 */
	private static final String TRIM_UNNECESSARY_REGEX = "[^\\S\\r\\n]+";

	
	/**
	 * Limit on the characters counted across a whole createColumnStore call; it is checked only
	 * when the store is in compressed file format.
	 */
	private static final long MAX_CHARACTERS = SheetAppConstants.MAX_CHARACTERS_IN_REDIS_STORE;

	/***
	 * Create a column Store in Redis
	 */

	public static void createColumnStore(Jedis client, String storeId, String tableId, JSONArray records, int cols,
			int rows) throws Exception {
		// An empty or null batch returns before any data or metadata is written.
		if (records == null || records.length() == 0) {
			return;
		}
		long startTime = System.currentTimeMillis();
		// Holds the chunk number of the last committed chunk; it stays -1 when nothing is
		// committed, so updateTableMeta skips the chunk count.
		int chunk = -1;
		try {
			
			boolean isTableExists = RedisDataStoreKeysQuery.isTableExists(client, storeId, tableId);
			
			boolean dontTrimMiddle = RedisDataStore.dontTrimMiddleSpaces(client, storeId);
			
			boolean enableContentLengthValidation = RedisDataStore.isCompressedFileFormat(client, storeId);
			
			long numberOfCharacters = 0;
			
			if (records.length() != RedisDataStore.getChunkSize()) {
				LOGGER.log(Level.WARNING, "Number of records not eq to max rows in map");
			}
			// The batch width comes from the first record unless the caller passes a cols value
			// other than -1.
			int noOfCols = records.getJSONArray(0).length();
			if (cols != -1) {
				noOfCols = cols;
			}
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
			int currentNumberOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
			for (int col = 0; col < noOfCols; col++) {
				// New rows start after the existing ones, so with a chunk size of 100 and 250
				// stored rows, writing begins at row 250 in chunk 2.
				int nextRowId = noOfRows;
				int currChunkNo = nextRowId / RedisDataStore.getChunkSize();
				RedisDataChunkBuilder dataChunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, currChunkNo);

				/**
				 * Generating empty chunks for adding new column incrementally
				 **/
				if (col >= currentNumberOfCols) {
					String value = "";
					// For a new column, earlier chunks are filled completely and the current chunk
					// is filled up to the old row count; with 250 rows and size 100, chunks 0 and
					// 1 are filled, then rows 200 to 249.
					if (currChunkNo > 0) {
						buildColumnChunks(client, storeId, tableId, col, currChunkNo - 1);
					}
					for (int r = RedisDataStore.getChunkStartRowId(currChunkNo); r < noOfRows; r++) {
						dataChunkBuilder.setValue(r, value);
					}
				}

				for (int rowIdx = 0; rowIdx < records.length(); rowIdx++, nextRowId++) {
					JSONArray row = records.getJSONArray(rowIdx);
					String v = "";
					// A record shorter than this column index stores an empty string.
					if (col < row.length()) {
						JSONObject value = row.getJSONObject(col);
						// A converted value takes precedence over the raw value.
						if(value.has(CONVERTED_VALUE)) {
							v = value.getString(CONVERTED_VALUE);
							v = preProcessCellValue(v, dontTrimMiddle);
						}else{
							v = value.getString(VALUE);
							v = preProcessCellValue(v, dontTrimMiddle);
						}
						
						if (enableContentLengthValidation) {
							numberOfCharacters = numberOfCharacters + v.length();
							// The count grows over every column and row of the call rather than
							// per cell, and reaching the limit throws before updateTableMeta runs.
							if (numberOfCharacters >= MAX_CHARACTERS) {
								
								LOGGER.log(Level.INFO, "failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}", 
										new Object[] { nextRowId ,col, noOfCols,currChunkNo, numberOfCharacters });
								throw new Exception("Maximum number of characters exceeded");
							}
						}
					}
					
					// Crossing a chunk boundary commits the current builder and starts a new one,
					// so with size 100, row 299 stays in chunk 2 and row 300 opens chunk 3.
					int chunkNo = nextRowId / RedisDataStore.getChunkSize();
					if (chunkNo != currChunkNo) {
						dataChunkBuilder.commit(client);
						dataChunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, chunkNo);
					}
					dataChunkBuilder.setValue(nextRowId, v);
					currChunkNo = chunkNo;
				}

				// The last partial chunk is committed only if it changed, and its number is kept
				// for the chunk-count metadata.
				if (dataChunkBuilder.getNumberofDataChanges() > 0) {
					dataChunkBuilder.commit(client);
					chunk = currChunkNo;
				}
			}

			// The column order is written as the identity mapping 0 to noOfCols-1 only for a new
			// table or a wider batch, and the header row position is also reset to 0.
			if (!isTableExists || noOfCols > currentNumberOfCols) {
				LinkedHashMap<Integer, Integer> colOrderList = new LinkedHashMap<Integer, Integer>();
				for (int c = 0; c < noOfCols; c++) {
					colOrderList.put(c, c);
				}
				setNextColumnId(client, storeId, tableId, noOfCols);
				String key = RedisDataStoreKeys.COL_ORDER_PREFIX + RedisDataStoreKeys.KEY_SEPARATOR + tableId;
				RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, colOrderList);
				RedisDataStore.setTableHeaderRowPosition(client, storeId, tableId, 0);
			}
			int noOfColsInTable = noOfCols > currentNumberOfCols ? noOfCols : currentNumberOfCols;
			
			// When the batch is narrower than the table, the remaining columns get empty strings
			// for the appended rows, so every column covers the same row range.
			if (noOfCols < currentNumberOfCols) {
				int startCol = noOfCols;
				int startRow = noOfRows;
				buildColumnChunks(client, storeId, tableId, startCol, currentNumberOfCols - 1, startRow,
						records.length());
			}

			updateTableMeta(client, storeId, tableId, noOfColsInTable, noOfRows + records.length(), chunk);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while creating column store" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Fills chunks 0 through chunk inclusive of one column entirely with empty strings, committing
	 * each chunk.
	 */
	private static void buildColumnChunks(Jedis client, String storeId, String tableId, int colId, int chunk)
			throws Exception {
		String value = "";
		for (int i = 0; i <= chunk; i++) {
			RedisDataChunkBuilder chunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, colId, i, true);
			for (int r = RedisDataStore.getChunkStartRowId(i); r < RedisDataStore.getChunkStartRowId(i) + RedisDataStore.getChunkSize(); r++) {
				chunkBuilder.setValue(r, value);
			}
			chunkBuilder.commit(client);
		}
	}

	/**
	 * Writes empty strings into columns startCol through endCol inclusive for rows startRow to
	 * startRow+noOfRows-1, committing at each chunk change.
	 */
	private static void buildColumnChunks(Jedis client, String storeId, String tableId, int startCol, int endCol, int startRow,
			int noOfRows) throws Exception {
		String value = "";
		for (int col = startCol; col <= endCol; col++) {
			int endRowId = ((startRow + noOfRows) - 1);
			int currChunkNo = RedisDataStore.getChunkNumber(startRow);
			RedisDataChunkBuilder chunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, currChunkNo, true);
			for (int row = startRow; row <= endRowId; row++) {
				int chunk = RedisDataStore.getChunkNumber(row);
				if (chunk != currChunkNo) {
					chunkBuilder.commit(client);
					chunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, chunk, true);
					currChunkNo = chunk;
				}
				chunkBuilder.setValue(row, value);
			}
			if (chunkBuilder.getNumberofDataChanges() > 0) {
				chunkBuilder.commit(client);
			}
		}
	}

	private static void updateTableMeta(Jedis client, String storeId, String tableId, int noOfCols, int noOfRows,
			int noOfChunks) throws Exception {
		// Each count is stored only when it is in range: columns above 0, rows at 0 or more,
		// chunks above -1.
		if (noOfCols > 0) {
			String colsCountKey = RedisDataStoreKeys.COLS_COUNT_PREFIX + RedisDataStoreKeys.KEY_SEPARATOR
					+ tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, colsCountKey, String.valueOf(noOfCols));
		}
		if (noOfRows >= 0) {
			String rowsCountKey = RedisDataStoreKeys.ROWS_COUNT_PREFIX + RedisDataStoreKeys.KEY_SEPARATOR
					+ tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, rowsCountKey, String.valueOf(noOfRows));

		}
		if (noOfChunks > -1) {
			String chunksCountKey = RedisDataStoreKeys.CHUNK_COUNT_PREFIX + RedisDataStoreKeys.KEY_SEPARATOR
					+ tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, chunksCountKey, String.valueOf(noOfChunks));
		}
	}

	/**
	 * Stores id when no next column id is set (0) or id is larger than it, so with a stored 5, an
	 * id of 6 is written and an id of 5 throws.
	 */
	public static void setNextColumnId(Jedis client, String storeId, String tableId, int id) throws Exception {
		int nextColId = RedisDataStoreTable.getNextColumnId(client, storeId, tableId);
		if (nextColId == 0 || id > nextColId) {

			RedisDataStoreKeysManager.addKeyToStore(client, storeId,
					RedisDataStoreKeys.NEXT_COL_PREFIX + RedisDataStoreKeys.KEY_SEPARATOR + tableId, String.valueOf(id));
		} else if (id <= nextColId) {
			throw new Exception("Redis Column Id already used");
		} else {
			throw new Exception("Next Column ID is not set");
		}
	}

	/**
	 * Trims, strips edge CR/LF, then collapses inner non-newline whitespace unless dontTrimMiddle,
	 * so "  a \t b\n c " becomes "a b\n c"; null returns null.
	 */
	public static String preProcessCellValue(String value, boolean dontTrimMiddle) {
		if (value != null) {
			value = value.trim().replaceAll("^[\\r\\n]+|[\\r\\n]+$", "");
			if(dontTrimMiddle) {
				return value;
			}
			value = value.replaceAll(TRIM_UNNECESSARY_REGEX, " ");	
		}
		return value;
	}

	/**
	 * Finds the chunk from the row, lets changeValue report whether the cell was set, and returns
	 * that flag after committing.
	 */
	public static boolean setCellValue(Jedis client, String storeId, String tableId, int colId, int row, String value) throws Exception {
		try {
			int chunkNumber = row / RedisDataStore.getChunkSize();
			RedisDataChunkBuilder dataChunkModifier = new RedisDataChunkBuilder(client, storeId, tableId, colId,
					chunkNumber);
			boolean set = dataChunkModifier.changeValue(row, value);
			dataChunkModifier.commit();
			return set;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while setting cell value::" + e.getMessage());
			throw e;
		}
		
	}

}
