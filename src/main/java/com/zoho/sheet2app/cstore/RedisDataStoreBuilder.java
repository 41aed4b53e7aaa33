/*
 * Appends rows of cell values to a table that Redis holds column by column, with each column split
 * into fixed-size row chunks built and committed through RedisDataChunkBuilder. Each
 * createColumnStore variant reads the table's current row and column counts, then writes every
 * column from the first free row onward. It backfills empty values so that new columns and columns
 * absent from the input stay as long as the table. Afterwards it rewrites the column, row, chunk
 * and character counters, and when the column count grows it also resets the column order and the
 * next column id. When the store uses the compressed file format, running character totals are
 * checked against fixed limits during the write.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.application.schema.CellValue;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class RedisDataStoreBuilder {
	private static final Logger LOGGER = Logger.getLogger(RedisDataStoreBuilder.class.getName());
	/**
	 * Keys read from each JSON cell object; when a cell has both, the converted value is the one
	 * stored.
	 */
	public static final String VALUE = "v";
	public static final String CONVERTED_VALUE = "cv";
	
	/**
	 * Limits compared with running character counts in createColumnStore; each check fires when a
	 * count reaches its limit (>=), not only when it passes it.
	 */
	private static final long MAX_CHARACTERS_IN_TABLE = SheetAppConstants.MAX_CHARACTERS_IN_TABLE;
	private static final long MAX_CHARACTERS_IN_COLUMN_CHUNK = SheetAppConstants.MAX_CHARACTERS_IN_COLUMN_CHUNK;
	private static final long MAX_CHARACTERS_IN_TABLE_CHUNK = SheetAppConstants.MAX_CHARACTERS_IN_TABLE_CHUNK;
	private static final long MAX_CHARACTERS_READ_ONLY_BREAKPOINT = SheetAppConstants.MAX_CHARACTERS_READ_ONLY_BREAKPOINT;
	
	/**
	 * Appends JSON rows (each an array of cell objects) after the table's existing rows. cols,
	 * when not -1, overrides the column count taken from the first row. Null or empty input
	 * returns without touching the store.
	 */
	public static void createColumnStore(Jedis client, String storeId,String tableId, JSONArray records, int cols, int rows) throws Exception {
		if (records==null || records.length()==0)
			return;
		int chunk=-1;
		try{
			boolean isTableExists = RedisDataStoreKeysQuery.isTableExists(client, storeId, tableId);
			boolean dontTrimMiddle = RedisDataStore.dontTrimMiddleSpaces(client, storeId);
			/* Number of characters validation */
			boolean enableContentLengthValidation = RedisDataStore.isCompressedFileFormat(client, storeId);
			boolean readOnly = RedisDataStore.isReadOnly(client, storeId);
			long numberOfCharactersInTable = 0l;
			long numberOfCharactersInColumnChunk = 0l;
			long numberOfCharactersInTableChunk = 0l;
			if (enableContentLengthValidation) {
				// Starts from the stored total so the table limit also covers characters written
				// by earlier calls.
				numberOfCharactersInTable = getNumberOfCharacters(client, storeId, tableId);
			}
			
			// Only logs; a batch of any size is still written.
			if (records.length()!= RedisDataStore.getChunkSize())
				LOGGER.log(Level.WARNING, "Number of records not eq to max rows in map");
			// Rows shorter than noOfCols get "" for the missing cells, and cells past noOfCols are
			// never read.
			int noOfCols = records.getJSONArray(0).length();
			if (cols!=-1)
				noOfCols = cols;
			// Both counts are read once before any write, so every column starts at the same row
			// and gets the same number of records.
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
			int currentNumberOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
			for (int col=0;col<noOfCols;col++) {
				int nextRowId = noOfRows;
				// With a chunk size of 100 and 250 existing rows, nextRowId is 250 and currChunkNo
				// is 2.
				int currChunkNo = nextRowId/RedisDataStore.getChunkSize();
				RedisDataChunkBuilder dataChunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, currChunkNo);
				// A column the table lacks so far must still have values for the existing rows. In
				// the example, chunks 0 and 1 are written whole by buildEmptyColumnChunks, and the
				// part of chunk 2 from its start row below row 250 is set here.
				if (col>=currentNumberOfCols) {
					String value = "";
					if (currChunkNo > 0)
						buildEmptyColumnChunks(client, storeId, tableId, col, currChunkNo-1);
					for (int r=RedisDataStore.getChunkStartRowId(currChunkNo);r<noOfRows;r=r+1) {
						dataChunkBuilder.setValue(r, value);
					}
				}
				for (int rowIdx = 0;rowIdx<records.length();rowIdx++) {
					JSONArray row = records.getJSONArray(rowIdx);
					String v = "";
					if (col<row.length()) {
						JSONObject value = row.getJSONObject(col);
						// Prefers the converted value; the plain value is read only when "cv" is
						// absent.
						if(value.has(CONVERTED_VALUE))
						{
							v = value.getString(CONVERTED_VALUE);
							v = RedisDataStore.preProcessCellValue(v, dontTrimMiddle);
						}
						else
						{
							v = value.getString(VALUE);
							v = RedisDataStore.preProcessCellValue(v, dontTrimMiddle);
						}
						
						/* Number of characters validation */
						if (enableContentLengthValidation) {
							// The column-chunk count is reset per column and on each chunk change.
							// The table-chunk count is never reset, so it ends as the total
							// characters written by this call and is what gets added to the stored
							// total.
							int len = v.length();
							numberOfCharactersInTable = numberOfCharactersInTable + len;
							numberOfCharactersInColumnChunk = numberOfCharactersInColumnChunk+len;
							numberOfCharactersInTableChunk = numberOfCharactersInTableChunk+len;
							if (numberOfCharactersInColumnChunk >= MAX_CHARACTERS_IN_COLUMN_CHUNK) {
								throw new RedisDataStoreException("Maximum number of characters allowed for a column chunk exceeded", RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
							}
							if(numberOfCharactersInTableChunk >= MAX_CHARACTERS_IN_TABLE_CHUNK){
								LOGGER.log(Level.INFO,"failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}",new Object[]{nextRowId, col, noOfCols, currChunkNo, numberOfCharactersInTableChunk});
								throw new RedisDataStoreException("Maximum number of characters allowed for a table chunk ", RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
							}
							if(numberOfCharactersInTable >= MAX_CHARACTERS_IN_TABLE){
								LOGGER.log(Level.INFO,"failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}",new Object[]{nextRowId, col, noOfCols, currChunkNo, numberOfCharactersInTable});
								throw new RedisDataStoreException("Maximum number of characters allowed for a table exceeded", RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
							}
							// Crossing the breakpoint marks the whole store read-only once per
							// call, but loading goes on; only the hard limits above stop it.
							if (!readOnly && (numberOfCharactersInTable >= MAX_CHARACTERS_READ_ONLY_BREAKPOINT)) {
								//set readonly mode
								RedisDataStore.setReadOnly(client, storeId);
								LOGGER.log(Level.INFO,"Datastore set to readonly mode after content-length validation>>{0}",numberOfCharactersInTable);
								readOnly = true;
							}
						}
					}
					// Continuing the example with 100 records, rows 250–299 stay in chunk 2. At
					// row 300 chunk 2 is committed, a builder for chunk 3 takes over, and the
					// column-chunk count restarts.
					int chunkNo = nextRowId / RedisDataStore.getChunkSize();
					if (chunkNo != currChunkNo) {
						dataChunkBuilder.commit();
						dataChunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, chunkNo);
						numberOfCharactersInColumnChunk = 0l;
					}
					dataChunkBuilder.setValue(nextRowId, v);
					currChunkNo = chunkNo;
					nextRowId++;
				}
				// chunk ends as the last chunk number written. It is the same for every column,
				// since all cover the same rows, and stays -1 only if no column committed
				// anything.
				if (dataChunkBuilder.getNumberofDataChanges()>0) {
					dataChunkBuilder.commit();
					chunk = currChunkNo;
				}
				numberOfCharactersInColumnChunk = 0l;
			}
			// The column order becomes the identity mapping 0..noOfCols-1, and the header row
			// position is reset to 0.
			if ((!isTableExists) || (noOfCols>currentNumberOfCols))
			{
				LinkedHashMap<Integer, Integer> colOrderList = new LinkedHashMap<Integer, Integer>();
				for (int c=0;c<noOfCols;c=c+1) {
					colOrderList.put(c, c);
				}
				// Throws if a next column id is already stored and is not below noOfCols, which
				// aborts the call after all chunks have been committed.
				setNextColumnId(client, storeId, tableId, noOfCols);
				String key = "corder:" + tableId;
				RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, colOrderList);
				RedisDataStore.setTableHeaderRowPosition(client, storeId, tableId, 0);
			}
			int noOfColsInTable = (noOfCols>currentNumberOfCols)?noOfCols:currentNumberOfCols;
			// Existing columns missing from the input get "" for the new rows, so every column
			// keeps the same length.
			if (noOfCols<currentNumberOfCols) {
				int startCol = noOfCols;
				int startRow = noOfRows;
				buildColumnChunks(client, storeId, tableId, startCol, currentNumberOfCols-1, startRow, records.length());
			}
			// In the example the row count becomes 350 and the chunk counter 3.
			updateTableMeta(client, storeId, tableId, noOfColsInTable, noOfRows+records.length(), chunk);
			// Adds 0 when validation is off, since the counter only grows inside the validation
			// branch.
			updateNumberOfCharacters(client, storeId, tableId, numberOfCharactersInTableChunk);
		}
		catch(Exception e)
		{
			// Rethrown as is; chunks committed before the failure are not rolled back here, and
			// the counter updates above are skipped.
			LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while creating column store",e);
			throw e;
		}
	}
	/**
	 * Fills every row of chunks 0 through endChunk, inclusive, with "" for one column; each chunk
	 * is committed on its own.
	 */
	private static void buildEmptyColumnChunks(Jedis client, String storeId, String tableId,int colId,int endChunk) throws Exception {
		String value = "";
		for (int i=0;i<=endChunk;i++)
		{
			RedisDataChunkBuilder chunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, colId, i, true);
			// Covers exactly one chunk's rows, starting at the chunk's own start row.
			for (int r=RedisDataStore.getChunkStartRowId(i);r<RedisDataStore.getChunkStartRowId(i)+RedisDataStore.getChunkSize();r++) {
				chunkBuilder.setValue(r, value);
			}
			chunkBuilder.commit();
		}
	}
	/**
	 * Writes "" into columns startCol..endCol (inclusive) for the noOfRows rows beginning at
	 * startRow. It commits one chunk and opens the next whenever the row crosses a chunk boundary.
	 */
	private static void buildColumnChunks(Jedis client, String storeId, String tableId,int startCol,int endCol,int startRow,int noOfRows) throws Exception {
		String value = "";
		for (int col=startCol;col<=endCol;col++) {
			// For example, startRow 250 and 100 rows give rows 250 through 349.
			int endRowId = startRow+noOfRows-1;
			int currChunkNo = RedisDataStore.getChunkNumber(startRow);
			RedisDataChunkBuilder chunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, currChunkNo, true);
			for (int row=startRow;row<=endRowId;row++) {
				int chunk = RedisDataStore.getChunkNumber(row);
				if (chunk!=currChunkNo) {
					chunkBuilder.commit();
					chunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, chunk, true);
					currChunkNo = chunk;
				}
				chunkBuilder.setValue(row, value);
			}
			if (chunkBuilder.getNumberofDataChanges()>0)
				chunkBuilder.commit();
		}
	}	
	/**
	 * Each counter is written only when its value is meaningful. Columns are written only when
	 * positive, rows when non-negative, and chunks unless -1, meaning no chunk was committed.
	 */
	private static void updateTableMeta(Jedis client, String storeId,String tableId,int noOfCols, int noOfRows, int noOfChunks) throws Exception{
		if (noOfCols>0) {
			String colsCountKey = "cols:"+tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, colsCountKey, String.valueOf(noOfCols));
		}
		if (noOfRows>=0) {
			String rowsCountKey = "rows:"+tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, rowsCountKey, String.valueOf(noOfRows));
		}
		if (noOfChunks>-1) {
			String chunksCountKey = "chunks:"+tableId;
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, chunksCountKey, String.valueOf(noOfChunks));
		}
	}
	/**
	 * Read-add-write of the stored character total; a missing key counts as 0.
	 */
	private static void updateNumberOfCharacters(Jedis client, String storeId,String tableId,long count) throws Exception{
		String colsCountKey = "chars:"+tableId;
		String countStr = RedisDataStoreKeysQuery.getValue(client, storeId, colsCountKey);
		long currentCount = countStr == null ? 0 : Long.parseLong(countStr);
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, colsCountKey, String.valueOf(currentCount+count));
	}
	/**
	 * Returns the stored character total, or 0 when the key is absent.
	 */
	public static long getNumberOfCharacters(Jedis client, String storeId, String tableId) throws Exception {
		String charsCountKey = "chars:"+tableId;
		String countStr = RedisDataStoreKeysQuery.getValue(client, storeId, charsCountKey);
		long currentCount = countStr == null ? 0 : Long.parseLong(countStr);
		return currentCount;
	}
	/**
	 * Stores id as the next column id only if none is set (read as 0) or id is larger. Any other
	 * value throws, so the stored id never decreases.
	 */
	public static void setNextColumnId(Jedis client, String storeId,String tableId,int id) throws Exception{
		int nextColId = getNextColumnId(client, storeId, tableId);
		if ((nextColId==0) || (id>nextColId)) {
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "next:col:"+tableId, String.valueOf(id));
		}
		else {
			if (id<=nextColId)
				throw new Exception("Redis Column Id already used");
			else
				throw new Exception("Next Column ID is not set");
		}
	}
	/**
	 * An absent key reads as 0, which setNextColumnId treats as unset.
	 */
	public static int getNextColumnId(Jedis client, String storeId,String tableId) throws Exception {
		String key = "next:col:"+tableId;
		String value = RedisDataStoreKeysQuery.getValue(client, storeId, key);
		return (value!=null)?Integer.parseInt(value):0;
	}
	/**
	 * Returns the current next id and stores one more. On a fresh table it returns 0 and stores 1,
	 * and the following call returns 1.
	 */
	public static int useNextColumnId(Jedis client, String storeId,String tableId) throws Exception {
		int nextColId = getNextColumnId(client, storeId, tableId);
		setNextColumnId(client, storeId, tableId, nextColId+1);
		return nextColId;
	}
	/**
	 * Same flow as the JSON variant, but over CellValue lists. A null cell is stored as "" and
	 * adds nothing to the character counts.
	 */
	public static void createColumnStore(Jedis client, String storeId, String tableId, List<ArrayList<CellValue>> records, int cols, int rows) throws Exception {
		if (records == null || records.size()==0)
			return;
		int chunk=-1;
		try{
			boolean isTableExists = RedisDataStoreKeysQuery.isTableExists(client, storeId, tableId);
			boolean dontTrimMiddle = RedisDataStore.dontTrimMiddleSpaces(client, storeId);
			/* Number of characters validation */
			boolean enableContentLengthValidation = RedisDataStore.isCompressedFileFormat(client, storeId);
			boolean readOnly = RedisDataStore.isReadOnly(client, storeId);
			long numberOfCharactersInTable = 0l;
			long numberOfCharactersInColumnChunk = 0l;
			long numberOfCharactersInTableChunk = 0l;
			if (enableContentLengthValidation) {
				numberOfCharactersInTable = getNumberOfCharacters(client, storeId, tableId);
			}
			
			if (records.size()!= RedisDataStore.getChunkSize())
			LOGGER.log(Level.WARNING, "Number of records not eq to max rows in map");
			int noOfCols = records.get(0).size();
			if (cols!=-1)
				noOfCols = cols;
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
			int currentNumberOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
			for (int col=0;col<noOfCols;col++) {
				int nextRowId = noOfRows;
				int currChunkNo = nextRowId/RedisDataStore.getChunkSize();
				RedisDataChunkBuilder dataChunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, currChunkNo);
				if (col>=currentNumberOfCols) {
					String value = "";
					if (currChunkNo > 0)
						buildEmptyColumnChunks(client, storeId, tableId, col, currChunkNo-1);
					for (int r=RedisDataStore.getChunkStartRowId(currChunkNo);r<noOfRows;r=r+1) {
						dataChunkBuilder.setValue(r, value);
					}
				}
				for (int rowIdx = 0;rowIdx<records.size();rowIdx++) {
					ArrayList<CellValue> row = records.get(rowIdx);
					String v = "";
					if (col<row.size()) {
						CellValue value = row.get(col);
						// A null CellValue leaves v as "" and skips the length checks.
						if(value!=null)
						{
							// Converted value preferred; the plain value is used only when the
							// converted one is null.
							if(value.getConvertedValue()!=null)
							{
								v = value.getConvertedValue();
								v = RedisDataStore.preProcessCellValue(v, dontTrimMiddle);
							}
							else
							{
								v = value.getValue();
								v = RedisDataStore.preProcessCellValue(v, dontTrimMiddle);
							}
							/* Number of characters validation */
							if (enableContentLengthValidation) {
								int len = v.length();
								numberOfCharactersInTable = numberOfCharactersInTable+len;
								numberOfCharactersInColumnChunk = numberOfCharactersInColumnChunk+len;
								numberOfCharactersInTableChunk = numberOfCharactersInTableChunk+len;
								// The table limit is checked before the table-chunk limit here, so
								// when both are reached the table-limit message is the one raised.
								if(numberOfCharactersInColumnChunk >= MAX_CHARACTERS_IN_COLUMN_CHUNK){
									LOGGER.log(Level.INFO,"failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}",new Object[]{nextRowId, col, noOfCols, currChunkNo, numberOfCharactersInColumnChunk});
									throw new RedisDataStoreException("Maximum number of characters allowed for a column chunk exceeded", RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
								}
								if(numberOfCharactersInTable >= MAX_CHARACTERS_IN_TABLE){
									LOGGER.log(Level.INFO,"failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}",new Object[]{nextRowId, col, noOfCols, currChunkNo, numberOfCharactersInTable});
									throw new RedisDataStoreException("Maximum number of characters allowed for a table exceeded", RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
								}
								if(numberOfCharactersInTableChunk >= MAX_CHARACTERS_IN_TABLE_CHUNK){
									LOGGER.log(Level.INFO,"failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}",new Object[]{nextRowId, col, noOfCols, currChunkNo, numberOfCharactersInTableChunk});
									throw new RedisDataStoreException("Maximum number of characters allowed for a table chunk",RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
								}
								if (!readOnly && (numberOfCharactersInTable >= MAX_CHARACTERS_READ_ONLY_BREAKPOINT)) {
									//set readonly mode
									RedisDataStore.setReadOnly(client, storeId);
									LOGGER.log(Level.INFO,"Datastore set to readonly mode after content-length validation>>{0}",numberOfCharactersInTable);
									readOnly = true;
								}
							}
						}
					}
					int chunkNo = nextRowId / RedisDataStore.getChunkSize();
					if (chunkNo != currChunkNo) {
						dataChunkBuilder.commit();
						dataChunkBuilder = new RedisDataChunkBuilder(client, storeId, tableId, col, chunkNo);
						numberOfCharactersInColumnChunk = 0l;
					}
					dataChunkBuilder.setValue(nextRowId, v);
					currChunkNo = chunkNo;
					nextRowId++;
				}
				if (dataChunkBuilder.getNumberofDataChanges()>0) {
					dataChunkBuilder.commit();
					chunk = currChunkNo;
				}
				numberOfCharactersInColumnChunk = 0l;
			}
			if ((!isTableExists) || (noOfCols>currentNumberOfCols))
			{
				LinkedHashMap<Integer, Integer> colOrderList = new LinkedHashMap<Integer, Integer>();
				for (int c=0;c<noOfCols;c=c+1) {
					colOrderList.put(c, c);
				}
				
				setNextColumnId(client, storeId, tableId, noOfCols);
				String key = "corder:" + tableId;
				RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, colOrderList);
				RedisDataStore.setTableHeaderRowPosition(client, storeId, tableId, 0);
			}
			int noOfColsInTable = (noOfCols>currentNumberOfCols)?noOfCols:currentNumberOfCols;
			if (noOfCols<currentNumberOfCols) {
				int startCol = noOfCols;
				int startRow = noOfRows;
				buildColumnChunks(client, storeId, tableId, startCol, currentNumberOfCols-1, startRow, records.size());
			}
			updateTableMeta(client, storeId, tableId, noOfColsInTable, noOfRows+records.size(), chunk);
			updateNumberOfCharacters(client, storeId, tableId, numberOfCharactersInTableChunk);
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while creating column store",e);
			throw e;
		}
	}
	/**
	 * Changes a single cell in the chunk that holds the row; with a chunk size of 100, row 250
	 * lives in chunk 2.
	 */
	public static boolean setCellValue(Jedis client, String storeId, String tableId, int colId, int row, String value) throws Exception {
		try {
			int chunkNumber = row / RedisDataStore.getChunkSize();
			RedisDataChunkBuilder dataChunkModifier = new RedisDataChunkBuilder(client, storeId, tableId, colId,
					chunkNumber);
			// The chunk is committed even when changeValue reports false, and that flag is what
			// the caller gets back.
			boolean set = dataChunkModifier.changeValue(row, value);
			dataChunkModifier.commit();
			return set;
		}catch(Exception e) {
			// Logs only the message, then rethrows the original exception to the caller.
			LOGGER.log(Level.SEVERE, "Exception while setting cell value::" + e.getMessage());
			throw e;
		}
		
	}
}
