/*
 * Appends a batch of sheet rows to a column-oriented Redis store. Each column's cell values are
 * written row by row into fixed-size chunks through RedisDataChunkBuilder, and the builder is
 * committed whenever a row crosses a chunk boundary. A column that is new to the table is first
 * back-filled with empty cells up to the existing row count. Existing columns that the batch does
 * not cover are padded with empty cells for the new rows. Afterwards the table metadata keys
 * (column order, next column id, header row, and column, row and chunk counts) are updated through
 * RedisDataStoreKeysManager.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * The RedisDataStoreBuilder builds the Redis store for a workspace/app. It creates the
 * column chunks in redis and updates the table metadata for the underlying data.
 * 
 * @see RedisDataStoreColumn
 *
 */
public class RedisDataStoreBuilder {
    
    private static final Logger LOGGER = Logger.getLogger(RedisDataStoreBuilder.class.getName());
    
    /**
     * Keys read from each cell's JSON object; when the converted value is present it is stored in
     * place of the raw value.
     */
    public static final String VALUE = "v";
    public static final String CONVERTED_VALUE = "cv";
    /**
     * Both limits are checked only when the workspace uses the compressed file format, and
     * reaching either one aborts the write with MAXIMUM_CHARACTERS_EXCEEDED.
     */
    private static final long MAX_CHARACTERS = SheetAppConstants.MAX_CHARACTERS_IN_REDIS_STORE;
    private static final long MAX_CHARACTERS_IN_COLUMN_CHUNK = SheetAppConstants.MAX_CHARACTERS_IN_COLUMN_CHUNK;
    //50 MB
    private static final long FIFTY_MB_CHARACTERS = 50 * 1024 * 1024;
    //100 MB
    private static final long HUNDRED_MB_CHARACTERS = 100 * 1024 * 1024;
                    
    /**
     * The createColumnStore is used for populating the column-chunks in the redis workspace/app 
     * store. It splits according to the fixed column chunk size.
     * @param jedis The Jedis redis instance
     * @param wsId The workspace id
     * @param table The table name / sheet name
     * @param records The records to be populated with data
     * @param maxColumns The number of columns, or -1 to use the length of the first record
     * @param maxRows The number of rows (unused)
     * @throws Exception if the store could not be written or the character limits are exceeded
     */
    public static void createColumnStore(Jedis jedis, String wsId, String table, JSONArray records, int maxColumns, int maxRows) throws Exception {
        // A null or empty batch writes nothing and leaves the metadata untouched; later steps read
        // records.getJSONArray(0), which needs at least one row.
        if (records == null || records.length() == 0) {
            return;
        }
        RedisDataChunkBuilder df = null;
        long starttime = System.currentTimeMillis();
        int chunk = -1;
        try {
            boolean isTableExists = RedisDataStoreKeysQuery.isTableExists(jedis, wsId, table);
            boolean dontTrimMiddleSpaces = RedisDataStore.dontTrimMiddleSpaces(jedis, wsId);
            boolean enableContentLengthValidation = RedisDataStore.isCompressedFileFormat(jedis, wsId);
            long numberOfCharacters = 0;
            long numberOfCharactersInColumnChunk = 0;
            // Only a warning is logged here; a batch of any other size is still written in full.
            if (records.length() != RedisDataStore.getChunkSize()) {
                LOGGER.log(Level.WARNING, "Number of records not eq to max rows in map");
            }
            // The column count comes from the first record unless maxColumns overrides it; rows
            // shorter than this get empty strings for their missing cells.
            int noOfCols = records.getJSONArray(0).length();
            if (maxColumns != -1) {
                noOfCols = maxColumns;
            }
            // New rows are appended after the table's current row count, so every column's
            // nextRowId starts from this value.
            int noOfRows = RedisDataStoreTable.getNumberofRows(jedis, wsId, table);
            int currentNumberOfCols = RedisDataStoreTable.getNumberofColumns(jedis, wsId, table);
            for (int col = 0; col < noOfCols; col++) {
                int colId, nextRowId = noOfRows, i = 0;
                colId = col;
                numberOfCharactersInColumnChunk = 0;
                // Worked example, taking a chunk size of 1000: with 2500 existing rows, writing
                // starts in chunk 2 at row 2500.
                int currChunkNo = nextRowId / RedisDataStore.getChunkSize();
                RedisDataChunkBuilder dataChunkBuilder = new RedisDataChunkBuilder(jedis, wsId, table, colId, currChunkNo);
                // A column id at or beyond the current column count is a new column. All its
                // earlier chunks are filled with empty cells, and its current chunk gets empty
                // cells from the chunk's first row up to the old row count, so it lines up with
                // the older columns. In the example above, chunks 0 and 1 are filled completely
                // and chunk 2 is filled up to row 2499.
                if (colId >= currentNumberOfCols) {
                    String value = "";
                    // first build the prefix columns
                    if (currChunkNo > 0) {
                        buildEmptyColumnChunks(jedis, wsId, table, colId, currChunkNo - 1);
                    }
                    // up until the current nextRowId
                    for (int r = RedisDataStore.getChunkStartRowId(currChunkNo); r < noOfRows; r++) {
                        dataChunkBuilder.setValue(r, "");
                    }                                        
                }
                while (i < records.length()) {
                    JSONArray row = records.getJSONArray(i);
                    String v = "";
                    if (colId < row.length()) {
                        // Values are passed through preProcessCellValue whichever key supplies
                        // them, so trimming follows the workspace's dontTrimMiddleSpaces setting.
                        JSONObject value = row.getJSONObject(colId);
                        if (value.has(CONVERTED_VALUE)) {
                            v = value.getString(CONVERTED_VALUE);
                            v = RedisDataStore.preProcessCellValue(v, dontTrimMiddleSpaces);
                        } else {
                            v = value.getString(VALUE);
                            v = RedisDataStore.preProcessCellValue(v, dontTrimMiddleSpaces);
                        }
                        // Characters are counted only for compressed-file workspaces. The batch
                        // total runs across all columns, and the per-chunk count is reset for
                        // each column and when a row crosses into a new chunk.
                        if(enableContentLengthValidation) {
                            int len = v.length();
                            numberOfCharacters += len;
                            numberOfCharactersInColumnChunk += len;
                            if(numberOfCharactersInColumnChunk >= MAX_CHARACTERS_IN_COLUMN_CHUNK) {
                                throw new RedisDataStoreException("Maximum number of characters allowed for a column chunk exceeded",RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
                            }
                            if(numberOfCharacters >= MAX_CHARACTERS) {
                                LOGGER.log(Level.INFO, "failed_row::{0},failed_col::{1},total_cols::{2},chunk_no::{3},content_length::{4}",new Object[]{nextRowId,colId,noOfCols,currChunkNo,numberOfCharacters});
                                throw new RedisDataStoreException("Maximum number of characters exceeded",RedisDataStoreError.MAXIMUM_CHARACTERS_EXCEEDED);
                            }
                        }
                    }
                    // When a row crosses into the next chunk, the filled builder is committed and
                    // a fresh one is opened. With a chunk size of 1000, row 3000 commits chunk 2
                    // and opens chunk 3.
                    int chunkNo = nextRowId / RedisDataStore.getChunkSize();
                    if (chunkNo != currChunkNo) {
                        dataChunkBuilder.commit();
                        dataChunkBuilder = new RedisDataChunkBuilder(jedis, wsId, table, colId, chunkNo);
                        numberOfCharactersInColumnChunk = 0;
                    }
                    // df keeps the column's latest builder so that its final, partly filled chunk
                    // can be committed after the loop.
                    df = dataChunkBuilder;
                    dataChunkBuilder.setValue(nextRowId, v);
                    currChunkNo = chunkNo;
                    nextRowId++;
                    i++;
                }
                // Only the last open builder is committed here, because the earlier ones were
                // committed at chunk boundaries. chunk keeps the last chunk number written and is
                // later stored as the chunk count.
                if (df.getNumberofDataChanges() > 0) {
                    df.commit();
                    chunk = currChunkNo;
                }
            }
            // For a new table, or when the batch is wider than the table, the column order is
            // reset to identity (0 to 0, 1 to 1, and so on). The next column id is then set to the
            // column count and the header row to position 0. setNextColumnId throws if a non-zero
            // next id is already stored and noOfCols is not larger than it.
            if (!isTableExists || noOfCols > currentNumberOfCols) {
                LinkedHashMap<Integer, Integer> colOrderList = new LinkedHashMap<>();
                for (int c = 0; c < noOfCols; c++) {
                    colOrderList.put(c, c);
                }
                setNextColumnId(jedis, wsId, table, noOfCols); // make sure nextColId is set so it won't be-reused again
                String key = RedisDataStoreKeys.COL_ORDER_PREFIX + ":" + table;
                RedisDataStoreKeysManager.addKeyToStore(jedis, wsId, key, colOrderList);
                RedisDataStore.setTableHeaderRowPosition(jedis, wsId, table, 0);
            }
            int noOfColsInTable = (noOfCols > currentNumberOfCols) ? noOfCols : currentNumberOfCols;
            // When the batch has fewer columns than the table, the trailing columns get empty
            // cells for the appended rows, so every column keeps the same row count.
            if (noOfCols < currentNumberOfCols) {
                // the remaining columns already exist, so we need to populate empty values here.
                int startCol = noOfCols, startRow = noOfRows;
                buildColumnChunks(jedis, wsId, table, startCol, currentNumberOfCols - 1, startRow, records.length());
            }
            // The stored row count becomes the old count plus the batch length; the chunk count is
            // skipped if no chunk was committed (chunk still -1).
            updateTableMeta(jedis, wsId, table, noOfColsInTable, noOfRows + records.length(), chunk);
            if(numberOfCharacters >= RedisDataStoreBuilder.FIFTY_MB_CHARACTERS) {
                LOGGER.log(Level.INFO, "SHEET2APP::Track size gt 50 MB.LEN:{0}",numberOfCharacters);
            }
            
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers still see a
            // RedisDataStoreException with its error kind.
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while creating column store",e);
            throw e;
        }
    }
    
    /**
     * Fills chunks 0 through endChunk (inclusive) of one column with a full chunk of empty cells,
     * committing each chunk in turn.
     */
    private static void buildEmptyColumnChunks(Jedis jedis, String wsId, String table, int colId, int endChunk) throws Exception {
        String value = "";
        for (int i = 0; i <= endChunk; i++) {
            RedisDataChunkBuilder chunkBuilder = new RedisDataChunkBuilder(jedis, wsId, table, colId, i, true);
            // populate the columns with empty values
            for (int r = RedisDataStore.getChunkStartRowId(i); r < RedisDataStore.getChunkStartRowId(i) + RedisDataStore.getChunkSize(); r++) {
                chunkBuilder.setValue(r, value);
            }
            chunkBuilder.commit();
        }

    }
    
    /**
     * Writes empty cells into rows startRow through startRow + noOfRows - 1 of every column from
     * startCol to endCol (inclusive), switching builders at chunk boundaries. For example,
     * startRow 2500 and noOfRows 600 cover rows 2500 to 3099.
     */
    private static void buildColumnChunks(Jedis jedis, String wsId, String table, int startCol, int endCol, int startRow, int noOfRows) throws Exception {
        // populate the given column chunks with empty values
        String value = "";
        for (int col = startCol; col <= endCol; col++) {
            int endRowId = startRow + noOfRows - 1;
            int currChunkNo = RedisDataStore.getChunkNumber(startRow);
            RedisDataChunkBuilder chunkBuilder = new RedisDataChunkBuilder(jedis, wsId, table, col, currChunkNo, true);
            for (int row = startRow; row <= endRowId; row++) {
                int chunk = RedisDataStore.getChunkNumber(row);
                if (chunk != currChunkNo) {
                    chunkBuilder.commit();
                    chunkBuilder = new RedisDataChunkBuilder(jedis, wsId, table, col, chunk, true);
                    currChunkNo = chunk;
                }
                chunkBuilder.setValue(row, value);
            }
            if (chunkBuilder.getNumberofDataChanges() > 0) {
                chunkBuilder.commit();
            }
        }
    }

    /**
     * Each count is written only when it is meaningful: columns when positive, rows when zero or
     * more, and chunks when not -1.
     */
    private static void updateTableMeta(Jedis jedis, String wsId, String table, int noOfCols, int noOfRows, int noOfChunks) throws Exception {
        if (noOfCols > 0) {
            //update column count
            String colsCountKey = RedisDataStoreKeys.COLS_COUNT_PREFIX + ":" + table;
            RedisDataStoreKeysManager.addKeyToStore(jedis, wsId, colsCountKey, String.valueOf(noOfCols));
        }
        if (noOfRows >= 0) {
            //update rows count
            String rowsCountKey = RedisDataStoreKeys.ROWS_COUNT_PREFIX + ":" + table;
            RedisDataStoreKeysManager.addKeyToStore(jedis, wsId, rowsCountKey, String.valueOf(noOfRows));
        }
        if (noOfChunks > -1) {
            String chunksCountKey = RedisDataStoreKeys.CHUNK_COUNT_PREFIX + ":" + table;
            RedisDataStoreKeysManager.addKeyToStore(jedis, wsId, chunksCountKey, String.valueOf(noOfChunks));
        }
    }
    
    /**
     * Adds count to the table's stored character total, treating a missing key as 0.
     */
    private static void updateNumberOfCharacters(Jedis jedis,String wsId, String table,long count) throws Exception {
        String colsCountKey = RedisDataStoreKeys.CHARS_COUNT_PREFIX + ":" + table;
        String countStr = RedisDataStoreKeysQuery.getValue(jedis, wsId, colsCountKey);
        long currentCount = countStr == null ? 0 : Long.parseLong(countStr);
        RedisDataStoreKeysManager.addKeyToStore(jedis, wsId,colsCountKey,String.valueOf(currentCount + count));
    }
    
    /**
     * Returns the table's stored character total, or 0 when no total has been stored.
     */
    private static long getNumberOfCharacters(Jedis jedis,String wsId, String table) throws Exception {
        String charsCountKey = RedisDataStoreKeys.CHARS_COUNT_PREFIX + ":" + table;
        String countStr = RedisDataStoreKeysQuery.getValue(jedis, wsId, charsCountKey);
        long currentCount = countStr == null ? 0 : Long.parseLong(countStr);
        return currentCount;
    }

    /**
     * Stores id as the table's next column id. When a non-zero id is already stored, the new id
     * must be larger than it, or the call throws "Redis Column Id already used".
     */
    public static void setNextColumnId(Jedis jedis,String wsId, String table, int id) throws Exception {
        int nextColId = getNextColumnId(jedis, wsId, table);
        if (nextColId != 0 && id <= nextColId) {
            if (id <= nextColId) {
                throw new Exception("Redis Column Id already used");
            }
            throw new Exception("Next Column ID is not set");
        }
        RedisDataStoreKeysManager.addKeyToStore(jedis, wsId, RedisDataStoreKeys.NEXT_COL_PREFIX + ":" + table, String.valueOf(id));
    }

    public static int getNextColumnId(Jedis jedis, String wsId, String table) throws Exception {
        String key = RedisDataStoreKeys.NEXT_COL_PREFIX + ":" + table;
        String value = RedisDataStoreKeysQuery.getValue(jedis, wsId, key);
        // A missing key reads as 0, which also lets the first setNextColumnId call pass its check.
        return (value != null) ? Integer.parseInt(value) : 0;
    }

    /**
     * Hands out the current next id and advances the stored value by one; for example, a stored 5
     * returns 5 and leaves 6.
     */
    public static int useNextColumnId(Jedis localJedis, String wsId, String table) throws Exception {
        int nextColId = getNextColumnId(localJedis, wsId, table);
        setNextColumnId(localJedis, wsId, table, nextColId + 1);
        return nextColId;
    }
    
}
