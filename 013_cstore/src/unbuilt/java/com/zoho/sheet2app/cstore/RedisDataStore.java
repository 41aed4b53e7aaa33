package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisDataStore
{

    /**
     * Rows per column chunk, shared by every store and table in the process. With the default
     * 3000, row 6500 is in chunk 2 (6500 / 3000), and that chunk starts at row 6000. Changing it
     * after data is written changes which key a row id maps to.
     */
    private static int maxRowsInMap = 3000;

    /**
     * When true, getJedisConnection hands out null and returnRedis does nothing, so no pool is
     * touched.
     */
    public static boolean inMemory = false;

    /**
     * Highest header position that setTableHeaderRowPosition will store; larger positions are not
     * written.
     */
    private static final int MAX_HEADER_ID = 2;

    public static final int MAX_CELL_VALUE_LEN = 0xffff;

    public static final int MAX_REPLACE_VALUE = 0xff;

    public static final int MAX_FIND_VALUE = 0xff;
    
    private static final Logger LOGGER = Logger.getLogger( RedisDataStore.class.getName() );

    /****
     * For Column id
     */
    public static final boolean COLUMN_ID = true;
    
    /***
     * Returns RedisConnection instance using RedisConnectionManager<br>
     * Check added in case of in memory objects
     * @return
     * @throws Exception
     *             If unable to get connection
     */
    public static Jedis getJedisConnection() throws Exception
    {
        // In in-memory mode the caller receives null and passes that null on to every store
        // method.
        if(inMemory) {return null;}
        // Fails fast when no connection interface is registered, rather than failing later on a
        // null client.
        if(RedisConnectionManager.cinterface == null)
        {
            throw new NullPointerException("Redis connection interface is not set");
        }
        Jedis client =  RedisConnectionManager.cinterface.getJedisConnection();
        // A null from the interface becomes an exception, so outside in-memory mode callers never
        // receive a null client.
        if(client == null)
        {
            throw new NullPointerException("Unable to get Jedis client connection");
        }
        return client;
    }
    
    /**
     * Returns jedis connection to redis client pool
     * @param client
     */
    public static void returnRedis(Jedis client)
    {
       // Also called from finally blocks, so it runs even when getJedisConnection threw and the
       // client is still null.
       if(inMemory) {return;}
       if(RedisConnectionManager.cinterface == null)
        {
            throw new NullPointerException("Redis connection interface is not set");
        }
       RedisConnectionManager.cinterface.returnRedis(client);
    }
    
    public static boolean isInMemory()
    {
        return inMemory;
    }

    public static void setInMemory(boolean inMemory)
    {
        RedisDataStore.inMemory = inMemory;
    }

    /**
     * Affects every later chunk computation, including the chunk keys for data already stored; a
     * size of 0 makes getChunkNumber throw ArithmeticException.
     */
    public static void setChunkSize(int size)
    {
        maxRowsInMap = size;
    }

    public static int getChunkSize()
    {
        return maxRowsInMap;
    }
    
    
    /**
     * First row id of a chunk; with size 3000, chunk 3 starts at row 9000.
     */
    public static int getChunkStartRowId(int chunkNumber)
    {
        return chunkNumber * getChunkSize();
    }
    
    
    /**
     * Integer division: with size 3000, row 2999 is in chunk 0 and row 3000 is in chunk 1.
     */
    public static int getChunkNumber(int rowId)
    {
        return rowId / getChunkSize();
    }
    

	/**
	 * Builds the table key from the two ids, e.g. sid 4 and tid 7 give "tb_4_7".
	 */
	public static String getRedisTableId(int sid,int tid)
    {
        String TABLE_PREFIX = "tb";
        return TABLE_PREFIX + "_" + sid + "_" + tid;
    }

    /**
     * Creates new key for the store id
     * 
     * @param storeId
     * @param expiryInSeconds
     *            -time in seconds to expire this data store
     * @throws Exception
     *             when there is error while creating store
     */
    public static void createStore(Jedis client,String storeId,int expiryInSeconds) throws Exception
    {
        // The failure is logged at SEVERE and the same exception is rethrown to the caller.
        try
        {
            RedisDataStoreKeysManager.createStore(client,storeId, expiryInSeconds);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while creating store::",e);
            throw e;
        }
    }

    /**
     * Creates new key for the store id along with its shadow key
     * 
     * @param key
     * @param storeId
     *            - shadow key
     * @param expiryInSeconds
     *            -time in seconds to expire this data store
     * @throws Exception
     *             when there is error while creating store
     */
    public static void createStoreWithShadowkey(Jedis client,String key,String storeId,int expiryInSeconds) throws Exception
    {
        try
        {
            // The shadow key and the expiry are handled by RedisDataStoreKeysManager; this method
            // only logs and rethrows failures.
            RedisDataStoreKeysManager.createStoreWithShadowkey(client,key,storeId, expiryInSeconds);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while creating store with shadowkey::",e);
            throw e;
        }
    }

    /**
     * Deletes the data store
     * 
     * @param storeId
     * @throws Exception
     *             If deleting from redis is unsuccessful
     */
    public static void deleteStore(Jedis client,String storeId) throws Exception
    {
        try
        {
            RedisDataStoreKeysManager.deleteStore(client,storeId);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while deleting user redis store::",e);
            throw e;
        }

    }

    /**
     * Deletes the data store using a pooled connection
     * 
     * @param storeId
     * @throws Exception
     *             If deleting from redis is unsuccessful
     */
    public static void deleteStore(String storeId) throws Exception
    {
        // Borrows a pooled client and returns it in the finally block, whether the delete succeeds
        // or throws.
        Jedis client = null;
        try
        {
            client = getJedisConnection();
            RedisDataStoreKeysManager.deleteStore(client,storeId);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while deleting user redis store::",e);
            throw e;
        }
        finally
        {
            returnRedis(client);
        }
    }


    
    
    /**
     * Adds as <code>read_only : true</code> key to the data store.
     * @param client
     * @param storeId
     * @throws Exception
     */
    public static void  setReadOnly(Jedis client, String storeId) throws Exception 
    {
        // Stored as the string "true"; isReadOnly reads it back.
        RedisDataStoreKeysManager.addKeyToStore(client,storeId, "read_only",  "true");
    }
    
    
    /****
     * Returns true if <code>read_only</code> property is set to  <code>true</code>
     * @param client
     * @param storeId
     * @return
     */
    public static boolean isReadOnly(Jedis client, String storeId)
    {
        // Boolean.parseBoolean is true only for "true", ignoring case, so a null or any other
        // value reads as false; any exception also gives false.
        try
        {
            String value = RedisDataStoreKeysQuery.getValue(client,storeId, "read_only");
            return Boolean.parseBoolean(value);
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    /**
     * 
     * Adds as <code>compressed_file_format : true</code> key to the data store.
     * @param client
     * @param storeId
     * @throws Exception
     */
    public static void  setCompressedFileFormat(Jedis client, String storeId) throws Exception 
    {
        // Stored as the string "true" and read back by isCompressedFileFormat, which gives false
        // on any other value or on error.
        RedisDataStoreKeysManager.addKeyToStore(client,storeId, "compressed_file_format",  "true");
    }
    
    /****
     * Returns true if <code>compressed_file_format</code> property is set to  <code>true</code>
     * @param client
     * @param storeId
     * @return
     */
    public static boolean isCompressedFileFormat(Jedis client, String storeId)
    {
        try
        {
            String value = RedisDataStoreKeysQuery.getValue(client,storeId, "compressed_file_format");
            return Boolean.parseBoolean(value);
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    /**
     * Adds as <code>dont_trim_middle : true</code> key to the data store.
     * @param client
     * @param storeId
     * @throws Exception
     */
    public static void  setDontTrimMiddleSpaces(Jedis client, String storeId) throws Exception 
    {
        // Stored as the string "true"; dontTrimMiddleSpaces treats any other value, or a failed
        // read, as false.
        RedisDataStoreKeysManager.addKeyToStore(client,storeId, "dont_trim_middle",  "true");
    }
    
    /****
     * Returns true if <code>dont_trim_middle</code> property is set to  <code>true</code>
     * @param client
     * @param storeId
     * @return
     */
    public static boolean dontTrimMiddleSpaces(Jedis client, String storeId)
    {
        try
        {
            String value = RedisDataStoreKeysQuery.getValue(client,storeId, "dont_trim_middle");
            return Boolean.parseBoolean(value);
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    public static void setDateTimeFormat(Jedis client, String storeId,String format) throws Exception
    {
        RedisDataStoreKeysManager.addKeyToStore(client,storeId, "date_time_format", format);
    }
    
    
    /**
     * Returns whatever string was stored, or null when the read throws.
     */
    public static String getDateTimeFormat(Jedis client, String storeId)
    {
        try
        {
            return RedisDataStoreKeysQuery.getValue(client,storeId, "date_time_format");
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    
    
    
    
    /**
     * Stored as a plain key on the store; getFileName gives null if the read fails.
     */
    public static void setFileName(Jedis client, String storeId,String fileName) throws Exception
    {
        RedisDataStoreKeysManager.addKeyToStore(client,storeId, "fileName", fileName);
    }
    
    
    public static String getFileName(Jedis client, String storeId)
    {
        try
        {
            return RedisDataStoreKeysQuery.getValue(client,storeId, "fileName");
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    
    
    
    
    /**
     * Stored as a decimal string, e.g. 2048 becomes "2048".
     */
    public static void setFileSize(Jedis client, String storeId,long fileSize) throws Exception
    {
        RedisDataStoreKeysManager.addKeyToStore(client,storeId, "fileSize", String.valueOf(fileSize));
    }
    
    
    /**
     * Any failure, including a value that does not parse as a long (such as null), gives 0.
     */
    public static long getFileSize(Jedis client, String storeId)
    {
        try
        {
            String size = RedisDataStoreKeysQuery.getValue(client,storeId, "fileSize");
            return Long.valueOf(size);
        }
        catch(Exception e)
        {
            return 0;
        }
    }
        
    
    
    
    /**
     * Sets the expiry time for the data store
     * 
     * @param storeId
     * @param timeInSeconds
     *            time in seconds
     * @throws Exception
     */
    public static void setDataStoreExpiry(Jedis client,String storeId,int timeInSeconds) throws Exception
    {
        try
        {
            RedisDataStoreKeysManager.setDataStoreExpiry(client,storeId, timeInSeconds);
        }
        catch(Exception e)
        {
            // Only the store id is logged, not the exception; the exception is then rethrown.
            LOGGER.log(Level.SEVERE,"Exception while setting expiry time for the key::" + storeId);
            throw e;
        }

    }

    /**
     * Sets the header row's position
     * 
     * @param storeId
     * @param tableId
     * @param position
     *            -1 means no header
     * @throws Exception
     *             - when there is an error while setting table header position
     */
    public static void setTableHeaderRowPosition(Jedis client,String storeId, String tableId, int position) throws Exception
    {
        // Any negative position is normalised to -1, so -5 is stored as "-1". A position above
        // MAX_HEADER_ID, e.g. 3, writes nothing and leaves the previous "hdr:<tableId>" value in
        // place.
        if(position < 0)
        {
            position = -1;
        }
        if(position <= MAX_HEADER_ID)
        {
            RedisDataStoreKeysManager.addKeyToStore(client,storeId, "hdr:" + tableId, String.valueOf(position));
        }
    }

    /**
     * Gets the table cell value
     * 
     * @param storeId
     * @param tableId
     * @param col
     *            - column id
     * @param rowId
     *            - row id
     * @return value - String
     * @throws Exception
     *             -when there is an error while getting cell value
     */
    public static String getCellValue(Jedis client,String storeId, String tableId, int col, int rowId) throws Exception
    {
        try
        {
            
            // col is used directly as the stored column id, not as a visible position.
            int redisColId = col;
            int chunkNumber = rowId / maxRowsInMap;
            String columnId = tableId + ":" + redisColId;
            // Chunk 0 keys carry no suffix. For table "t1", column 2 and row 4500 with size 3000,
            // the chunk is 1 and the id is "t1:2:1"; row 100 uses "t1:2".
            if(chunkNumber != 0)
            {
                columnId = columnId + ":" + chunkNumber;
            }
            HashMap<Integer, String> columnValues = getColumnValuesMap(client,storeId, columnId);
            if(columnValues == null)
            {
                return null;
            }
            // Null when the chunk map is missing or holds no entry for the row.
            return columnValues.get(rowId);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting cell value::" + e.getMessage());
            throw e;
        }
    }

    /***
     * Gets all table rows in a 2 dim array
     * @param client
     * @param storeId
     * @param tableId
     * @param rowIdColumn - if true, rowid is added as the first column
     * @return
     */
    public static String[][] getTableRows(Jedis client, String storeId, String tableId, boolean rowIdColumn)
            throws IOException, Exception
    {
        try
        {
            // The column and row counts size the output array; every cell of a row is placed by
            // the row's display position, not by its physical id.
            int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
            int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
            // Maps a physical row id to its display position; it may be null, and then a row's id
            // is its position.
            HashMap<Integer, Integer> rowOrderMap = RedisDataStoreTable.getRowOrderList(client,storeId, tableId);

            // Always 0, so every column is read.
            int noOfHiddenCols = 0;
            int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client,storeId, tableId);
            HashSet<Integer> hiddenRows = RedisFilterUtils.getHiddenAndRemovedRows(client,storeId, tableId);
            TreeSet<Integer> hiddenRowsTreeSet = null;
            // Hidden rows are turned into display positions in a sorted set, so the rank
            // correction below can count them against a moved row's position; a row missing from
            // the order map keeps its own id.
            if(hiddenRows != null)
            {
                if(rowOrderMap != null)
                {
                    Integer currPos;
                    int rowId;
                    hiddenRowsTreeSet = new TreeSet<Integer>();
                    for(Integer hiddenRow : hiddenRows)
                    {
                        rowId = hiddenRow;
                        currPos = rowOrderMap.get(rowId);
                        /**********
                         * Since rows can be moved around, order need to be maintained for calculating rank
                         */
                        hiddenRowsTreeSet.add(currPos != null ? currPos : rowId); // adding to treeset - it will be in sorted order
                    }
                }
                else
                {
                    hiddenRowsTreeSet = new TreeSet<Integer>(hiddenRows);
                }
            }
            // Array height is the total rows minus hidden rows minus header rows: 10 rows, 2
            // hidden and a header at 1 give 7 rows.
            int noOfVisibleRows = noOfRows;
            if(hiddenRows != null)
            {
                noOfVisibleRows = noOfVisibleRows - hiddenRows.size();
            }
            // Only a positive header position shrinks the count; 0 and -1 leave it as it is.
            if(headerRow > 0)
            {
                noOfVisibleRows = noOfVisibleRows - (headerRow);
            }
            int noOfVisibleCols = noOfCols - noOfHiddenCols;
            int noOfRequiredCols = rowIdColumn ? (noOfVisibleCols + 1): noOfVisibleCols;
            
            // initializing the table
            String[][] table = new String[noOfVisibleRows][noOfRequiredCols];
            int colId;
            int redisColId;
            for(colId = 0; colId < noOfVisibleCols; colId++)
            {
                // Turns the column position into the physical column id used in the data keys.
                redisColId = RedisDataStoreColumn.getNthColId(client,storeId, tableId, colId);
                int row;
                String baseId = tableId + ":" + redisColId;
                String columnId = baseId;
				// Chunk 0 is read first, then ":1", ":2" and so on, up to and including this
				// number; a chunk with no stored map reads as null and is skipped.
				int lastChunkNo = RedisDataStoreTable.getNextChunkNumber(client, storeId, tableId);
                int currChunkNo = 0;
                do
                {
                    HashMap<Integer, String> columnValues = getColumnValuesMap(client,storeId, columnId);
                    if(columnValues != null)
                    {
                        int position;
                        for(Map.Entry<Integer, String> cellValue : columnValues.entrySet())
                        {
                        	row = cellValue.getKey();
                            // Hidden rows are dropped before any position is worked out, so they
                            // never take a slot.
                            if(hiddenRows != null && hiddenRows.contains(row))
                            {
                                continue;
                            }
                            position = row;
                            if(rowOrderMap != null && rowOrderMap.containsKey(row))
                            {
                                position = rowOrderMap.get(row);
                            }
                            // Subtracts the count that getNumberOfRowsHiddenBefore returns for the
                            // display position. For example, row 5 moved to position 3 with a
                            // returned count of 1 and a header at 1 ends in array row 3 - 1 - 1 =
                            // 1.
                            position = position - RedisFilterUtils.getNumberOfRowsHiddenBefore(hiddenRowsTreeSet,position);
                            // Positions before the header row are dropped; with a header of -1 or
                            // 0 every position passes, and nothing is shifted.
                            if(position >= headerRow)
                            {
                                if(headerRow > 0)
                                {
                                    position = position - headerRow;
                                }
                            	// With the id column, data moves one column right and column 0
                            	// gets the physical row id; each column pass writes the same id
                            	// again.
                            	if(rowIdColumn)
                                {
                                    table[position][colId + 1] = cellValue.getValue();
                                    table[position][0] = String.valueOf(cellValue.getKey());
                                }
                                else
                                {
                                    table[position][colId] = cellValue.getValue();
                                }
                            }
                        }
                    }
                    currChunkNo++;

                    // mutate only chunk String
                    columnId = baseId + ":" + currChunkNo;
                }
                while(currChunkNo <= lastChunkNo);
            }

            return table;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting all table rows.",e);
            throw e;
        }

    }

    /***
     * Gets all table rows from startRow to endRow in a 2 dim array
     * @param client
     * @param storeId
     * @param tableId
     * @param startRow
     * @param endRow
     * @param rowIdColumn -- if true, rowid is added as the first column
     * @return
     */
    public static String[][] getTableRows(Jedis client, String storeId, String tableId, Integer startRow, Integer endRow, boolean rowIdColumn)
            throws IOException, Exception
    {
        // A range of 0 to -1 means the whole table and goes to the unranged overload.
        if(startRow != null && endRow != null && startRow == 0 && endRow == -1)
        {
            return getTableRows(client, storeId, tableId, rowIdColumn);
        }
        try
        {
            int noOfCols = RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
            int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
            int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client,storeId, tableId);
            int noOfVisibleRows = noOfRows;
            // Visible rows are the total minus the header rows and, below, minus the hidden rows.
            if(headerRow > 0)
            {
                noOfVisibleRows = noOfVisibleRows - (headerRow);
            }

            HashSet<Integer> hiddenRows = RedisFilterUtils.getHiddenAndRemovedRows(client,storeId, tableId);
            if(hiddenRows != null)
            {
                noOfVisibleRows = noOfVisibleRows - hiddenRows.size();
            }
            // A null, -1 or past-the-end end is clamped to the last visible row, and a null or
            // negative start becomes 0.
            if(endRow == null || endRow == -1 || endRow >= noOfVisibleRows)
            {
                endRow = noOfVisibleRows - 1;
            }
            if(startRow == null || startRow < 0)
            {
                startRow = 0;
            }
            // An empty range returns null, not an empty array: with 5 visible rows a start of 7
            // meets an end clamped to 4.
            if(startRow > endRow)
            {
                
                LOGGER.log(Level.INFO,"sr > er while getting table rows>>"+startRow+","+endRow);
                return null;
            }
            // Both bounds are set by now, so this is end - start + 1: rows 2 to 4 give 3 rows.
            int noOfRowsReq = startRow != null && endRow != null ? (endRow - startRow + 1) : noOfVisibleRows;
            int noOfVisibleCols = noOfCols;
            int noOfColsReq = rowIdColumn ? (noOfVisibleCols + 1) : noOfVisibleCols;
            String[][] tableValuesArray = new String[noOfRowsReq][noOfColsReq];

            for(int colId = 0; colId < noOfVisibleCols; colId++)
            {
                // Each pass fills one column slot of the shared array by position (colId -1) and
                // skips hidden rows; if any column reads no rows, the whole result is null.
                boolean fetched = getColumnValues(client,storeId,tableId, colId,-1,headerRow, startRow, endRow,  
                        null,null,null, null,tableValuesArray,rowIdColumn,true); 
				if(!fetched){return null;}
            }
            return tableValuesArray;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting table rows",e);
            throw e;
        }

    }
    

    /**
     * Gets all column values between start and end rows
     * 
     * @param storeId
     * @param tableId
     * @param colId - this is physical colId
     * @param start -  position of row/id 
     * @param end -  position of row/id 
     * @return
     * @throws Exception
     */
    private static List<String> getColumnValues(Jedis client,String storeId, String tableId, int colPositionIndex, int colId,  int start, int end, String delimiter, LinkedHashMap<Integer,String> valuesWithId) throws Exception
    {
        try
        {
            // Returns null, rather than throwing, when the store is missing.
            boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client,storeId);
            if(!isDataStorePresent)
            {
                return null;
            }
            int noOfCols = RedisDataStoreTable.getNumberofColumns(client,storeId, tableId);

            // -1 means the column is found by physical colId; any other position must be in [0,
            // noOfCols).
            if(colPositionIndex != -1 && (colPositionIndex < 0 || colPositionIndex >= noOfCols))
            {
                return null;
            }

            int noOfRows = RedisDataStoreTable.getNumberofRows(client,storeId, tableId);
            // start is checked against the total row count here, before the visible count is
            // known.
            if(start < 0 || start>= noOfRows)
            {
                return null;
            }
            int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client,storeId, tableId);
            // The end is clamped against the visible rows after the header rows are taken off.
            int noOfVisibleRows = RedisDataStoreTable.getNumberofVisibleRows(client,storeId, tableId);
            if(headerRow >0)
            {
                noOfVisibleRows = noOfVisibleRows - (headerRow);
            }
            if(end == -1 || end >= noOfVisibleRows)
            {

                end = noOfVisibleRows - 1;
            }
            // Without a header (-1), a start of 1 passed to skip a header begins at the first
            // visible row.
            if(start < 0 || (headerRow == -1 && start == 1))
            {
                start = 0;
            }
            if(start > end)
            {
                return null;
            }
            // Slots requested; with start 0 and end 9 the array holds 10 values.
            int noOfRowsReq = end - start + 1;
            String[] columnValuesArray = new String[noOfRowsReq];
            // The worker's result is not checked, so when no row is read the list holds nulls.
            getColumnValues(client,storeId,tableId,colPositionIndex,colId,headerRow,start,end,delimiter,valuesWithId,
                    columnValuesArray,null, null, false, true);
            // Returns a new ArrayList, so the caller may change it.
            return new ArrayList<String>(Arrays.asList(columnValuesArray));
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting column values::" + e.getMessage());
            throw e;
        }
    }
    
    
    /**
     * Gets all column values with raw ids between start and end rows
     * 
     * @param storeId
     * @param tableId
     * @param colId - this is physical colId
     * @param start -  position of row/id 
     * @param end -  position of row/id 
     * @return
     * @throws Exception
     */
    private  static String[][] getColumnValuesArrayWithID(Jedis client,String storeId, String tableId,int colPositionIndex, int colId,  int start, int end,boolean differentiateByRows ) throws Exception
    {
        try
        {
            // Follows the same checks as the list reader, but each output row is a pair of row id
            // and value.
            boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client,storeId);
            if(!isDataStorePresent)
            {
                return null;
            }
            int noOfCols = RedisDataStoreTable.getNumberofColumns(client,storeId, tableId);

            if(colPositionIndex != -1 && (colPositionIndex < 0 || colPositionIndex >= noOfCols))
            {
                return null;
            }

            int noOfRows = RedisDataStoreTable.getNumberofRows(client,storeId, tableId);
            if(start < 0 || start>= noOfRows)
            {
                return null;
            }
            int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client,storeId, tableId);
            int noOfVisibleRows=noOfRows;
            // When true, the end is clamped to the visible rows after the header and hidden rows
            // are skipped; when false, it is clamped to the total row count and hidden rows are
            // included.
            if(differentiateByRows)
            {
                noOfVisibleRows = RedisDataStoreTable.getNumberofVisibleRows(client,storeId, tableId);
                if(headerRow >0)
                {
                    noOfVisibleRows = noOfVisibleRows - (headerRow);
                }
            }
            
            if(end == -1 || end >= noOfVisibleRows)
            {

                end = noOfVisibleRows - 1;
            }
            if(start < 0 || (headerRow == -1 && start == 1))
            {
                start = 0;
            }
            if(start > end)
            {
                return null;
            }
            int noOfRowsReq = end - start + 1;
            // Column 0 of each pair holds the physical row id and column 1 the value.
            String[][] columnValuesArrayWithId = new String[noOfRowsReq][2];
            getColumnValues(client,storeId,tableId,colPositionIndex,colId,headerRow,start,end,null,null,
                  null, columnValuesArrayWithId, null, false, differentiateByRows);
            return columnValuesArrayWithId;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting column values::",e);
            throw e;
        }
    }
    
    
    /****
     * Base function for getting column values.
     * @param client
     * @param storeId
     * @param tableId
     * @param colPositionIndex
     * @param colId
     * @param headerRow
     * @param start
     * @param end
     * @param delimiter - if not null, each value is prefixed with its row id and this delimiter
     * @param valuesWithId - if not null, filled with row id to value
     * @param columnValuesArray
     * @param columnValuesArrayWithId
     * @param tableValuesArray
     * @param rowIdInTablesArray - if true, row id is added as the first column of tableValuesArray
     * @param skipHidden 
     * @return false if no row was read
     * @throws Exception
     */
    private static boolean getColumnValues(Jedis client,String storeId, String tableId,int colPositionIndex, int colId,  int headerRow, int start, int end,String delimiter, 
            LinkedHashMap<Integer,String> valuesWithId,
            String[] columnValuesArray, String[][] columnValuesArrayWithId, String[][] tableValuesArray, boolean rowIdInTablesArray, boolean skipHidden) throws Exception
    {
        // Slot count comes from the first non-null target: the column array, then the table array,
        // then the id-pair array. It is 0 when none is given, and then no row is written.
        int noOfRowsReq = columnValuesArray!= null ? columnValuesArray.length : 
            (tableValuesArray != null ?  tableValuesArray.length : (columnValuesArrayWithId != null? columnValuesArrayWithId.length:0));
        // Header rows are skipped first, counting only rows that are not skipped as hidden: a
        // header at 2 drops the first two such rows.
        int skipRows = headerRow >0 ? headerRow : 0;
        int startCount = 0;
        int noOfRows = RedisDataStoreTable.getNumberofRows(client,storeId, tableId);
        HashMap<Integer,Integer> rowOrderMap = RedisDataStoreTable.getRowOrderList(client,storeId, tableId);
        HashSet<Integer> hiddenRowIndexes = RedisFilterUtils.getHiddenAndRemovedRows(client,storeId, tableId);
        Integer uniqueColId = colId;
        // A position other than -1 is turned into the physical column id; otherwise colId is used
        // as given.
        if(colPositionIndex != -1)
        {
            uniqueColId =  RedisDataStoreColumn.getNthColId(client,storeId, tableId, colPositionIndex);
        }
        // Same adjustment as the callers make: with no header, a start of 1 begins at the first
        // visible row.
        if(headerRow == -1 && start == 1)
        {
            start = 0;
        }
        // Reordered tables are walked in the row order map's iteration order, which sets the
        // display order; otherwise physical ids are walked from 0 upwards.
        if(rowOrderMap!= null)
        {
            int currRow = 0;
            int realRowId;
            
            int pos = 0;
            // Groups the chosen rows by chunk so each chunk map is fetched once; the inner map
            // sends each physical row id to its output slot.
            HashMap<Integer,LinkedHashMap<Integer,Integer>> chunkGroup = new HashMap<Integer,LinkedHashMap<Integer,Integer>>();
            for (Map.Entry<Integer,Integer> rowOrderEntry : rowOrderMap.entrySet()) 
            {
                realRowId = rowOrderEntry.getKey(); 
                // Hidden or removed rows are passed over only when skipHidden is set.
                if((!skipHidden) || hiddenRowIndexes == null || (!hiddenRowIndexes.contains(realRowId)))
                {
                    if(skipRows > 0)
                    {
                        skipRows--;
                    }
                    else
                    {
                        if(startCount < start)
                        {
                            startCount++;
                        }
                        else if(currRow >= noOfRowsReq) 
                        {
                            break;
                        }
                        else
                        {
                            // The chunk comes from the physical id, while the slot follows the
                            // display order: with size 3000, row 7200 goes into chunk 2 but may
                            // take slot 0.
                            int chunkNo = (int) (realRowId/ maxRowsInMap);
                            LinkedHashMap<Integer,Integer> realRowIds = chunkGroup.get(chunkNo);
                            if(realRowIds == null)
                            {
                                realRowIds = new LinkedHashMap<Integer,Integer>();
                                realRowIds.put(realRowId, pos);
                                pos++;
                                chunkGroup.put(chunkNo, realRowIds);
                            }
                            else
                            {
                                realRowIds.put(realRowId, pos);
                                pos++;
                            }
                            currRow++;
                        }
                    }
                }
            }
            // Nothing was selected, so no target is written and the caller is told with false.
            if(currRow == 0)
            {
                return false;
            }

            // chunkGroup is a HashMap, so chunks come out in no set order; slots were assigned
            // beforehand, so the output order does not depend on it.
            for (Map.Entry<Integer, LinkedHashMap<Integer,Integer>> chunkGroupEntry : chunkGroup.entrySet())
            {
                int chunkNo = chunkGroupEntry.getKey();

                String baseId = tableId + ":" + uniqueColId;
                String columnId = baseId;

                if(chunkNo != 0)
                {
                    columnId = baseId + ":" + chunkNo;
                }
                HashMap<Integer, String> columnValues = getColumnValuesMap(client,storeId, columnId);
                LinkedHashMap<Integer,Integer> rowIndexes = chunkGroupEntry.getValue();
                String val;
                int currPosOfRow;
                int row;
                for (Map.Entry<Integer, Integer> entry : rowIndexes.entrySet())
                {
                    row = entry.getKey();
                    val = "";
                    // A missing chunk map or a missing cell both give the empty string.
                    if (columnValues != null)
                    {
                        val = columnValues.get(row);
                    }
                    if (val == null)
                    {
                        val = "";
                    }
                    // With a delimiter, row 12, "|" and value "x" give "12|x".
                    if (delimiter != null)
                    {
                        val = row + delimiter + val;
                    }

                    currPosOfRow = entry.getValue();
                    if (columnValuesArray != null)
                    {
                        columnValuesArray[currPosOfRow] = val;
                    }
                    if (columnValuesArrayWithId != null)
                    {
                        columnValuesArrayWithId[currPosOfRow][0] = String.valueOf(row);
                        columnValuesArrayWithId[currPosOfRow][1] = val;
                    }
                    if (tableValuesArray != null)
                    {
                        // In the table array, the id column pushes the value to colPositionIndex +
                        // 1.
                        if (rowIdInTablesArray)
                        {
                            tableValuesArray[currPosOfRow][0] = String.valueOf(row);
                            tableValuesArray[currPosOfRow][colPositionIndex + 1] = val;
                        }
                        else
                        {
                            tableValuesArray[currPosOfRow][colPositionIndex] = val;
                        }
                    }
                    if (valuesWithId != null)
                    {
                        valuesWithId.put(row, val);
                    }
                }
            }
            return true;
        }
        else
        {
            // Without a row order, rows are read in physical order until all slots are filled or
            // the rows run out.
            String val;
            int row;
            String baseId = tableId + ":" + uniqueColId;
            String columnId = baseId;
            int chunkNo = -1;
            int prevChunkNo = -1;
            HashMap<Integer, String> columnValues = null;
            int currPosOfRow = 0;
            for(row = 0; currPosOfRow < noOfRowsReq && row < noOfRows; row++)
            {
                if(!(skipHidden) || hiddenRowIndexes == null ||(!hiddenRowIndexes.contains(row)))
                {
                    if(skipRows > 0)
                    {
                        skipRows--;
                    }
                    else
                    {
                        if(startCount < start)
                        {
                            startCount++;
                        }
                        else
                        {
                            chunkNo = (int) (row/maxRowsInMap);
                            // Rows rise, so each chunk map is fetched once, when the first row
                            // written for it appears; chunk 0 keeps the bare base id.
                            if(chunkNo != prevChunkNo)
                            {
                                if(chunkNo != 0)
                                {
                                    columnId = baseId + ":" + chunkNo;
                                }
                                columnValues = getColumnValuesMap(client,storeId, columnId);
                            }
                            val = "";
                            if(columnValues != null)
                            {
                                val = columnValues.get(row);
                            }
                            if(val == null)
                            {
                                val = "";
                            }
                            if(delimiter != null)
                            {
                                val = row + delimiter + val;
                            }
                            if(columnValuesArray != null)
                            {
                                columnValuesArray[currPosOfRow] = val;
                            }
                            if(columnValuesArrayWithId != null)
                            {
                                columnValuesArrayWithId[currPosOfRow][0] = String.valueOf(row);
                                columnValuesArrayWithId[currPosOfRow][1] = val;
                            }
                            if(tableValuesArray != null)
                            {
                                if (rowIdInTablesArray)
                                {
                                    tableValuesArray[currPosOfRow][0] = String.valueOf(row);
                                    tableValuesArray[currPosOfRow][colPositionIndex + 1] = val;
                                }
                                else
                                {
                                    tableValuesArray[currPosOfRow][colPositionIndex] = val;
                                }
                            }
                            if(valuesWithId != null)
                            {
                                valuesWithId.put(row, val);
                            }
                            currPosOfRow++;
                            prevChunkNo = chunkNo;
                        }
                    }
                }
            }
            // No row reached a slot, so the caller gets false.
            if(currPosOfRow == 0)
            {
                return false;
            }
        }
        return true;
    }

    
    public static String[][] getColumnValuesWithId(Jedis client,String storeId, String tableId, int colId,  int start, int end,boolean differentiateByRows ) throws Exception
    {
        // Looks the column up by physical id; the result is an array of row id and value pairs.
        return getColumnValuesArrayWithID( client, storeId,  tableId, -1,  colId,   start,   end, differentiateByRows );
    }
    
    /***
     * Gets the value fro the whole column | not depending on pos/order
     * @param client
     * @param storeId
     * @param tableId
     * @param colId
     * @param start - table rank position
     * @param end - -1 for last
     * @return
     * @throws Exception
     */
    public static List<String> getColumnValuesById(Jedis client,String storeId, String tableId, int colId,  int start, int end ) throws Exception
    {
        // Reads by physical column id, from display rank start to end, with -1 for the last row.
        return getColumnValues( client, storeId,  tableId, -1,  colId,   start,   end, null , null);
    }

    /**
     * Gets column values for the col pos between start and end row
     * 
     * @param storeId
     * @param tableId
     * @param colPositionIndex
     * @param start
     *            - table rank position
     * @param end
     *            - -1 for last
     * @return
     * @throws Exception
     */
    public static List<String> getColumnValues(Jedis client,String storeId, String tableId, int colPositionIndex,  int start, int end ) throws Exception
    {
        // Reads by column position; -1 as the id tells the worker to resolve it with getNthColId.
        return getColumnValues( client, storeId,  tableId, colPositionIndex,  -1, start,   end, null , null);
    }
    
    /**
     * Gets column values for the col id between start and end row, each prefixed with its row id and the delimiter
     * 
     * @param storeId
     * @param tableId
     * @param colId
     * @param start
     *            - table rank position
     * @param end
     *            - -1 for last
     * @param delimiter
     * @return
     * @throws Exception
     */
    public static List<String> getColumnValuesWithId(Jedis client,String storeId, String tableId, int colId,  int start, int end , String delimiter) throws Exception
    {
        // Each value comes back as "<rowId><delimiter><value>".
        return getColumnValues( client, storeId,  tableId, -1, colId,  start,   end, delimiter , null);
    }
    
    public static LinkedHashMap<Integer,String> getColumnValuesWithIdMap(Jedis client,String storeId, String tableId, int colId,  int start, int end) throws Exception
    {
        LinkedHashMap<Integer,String> valuesWithId = new LinkedHashMap<Integer,String>();
        int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client,storeId, tableId);
        LinkedHashMap<Integer,Integer> rowOrderMap = RedisDataStoreTable.getRowOrderList(client,storeId, tableId);
        
        // For a reordered table, the keys are filled in display order first, so later puts from
        // the worker keep that order because LinkedHashMap keeps the place of an existing key.
        // Keys outside the read range keep a null value.
        if(rowOrderMap != null)
        {
            HashSet<Integer> hiddenRowIndexes = RedisFilterUtils.getHiddenAndRemovedRows(client, storeId, tableId);
            // for storing in the order
            valuesWithId = copyOrderedMap(rowOrderMap,headerRow,hiddenRowIndexes);
        }
        // Without a row order, the map is filled in the worker's ascending physical order.
        getColumnValues( client, storeId,  tableId, -1, colId,  start,   end, null , valuesWithId);
        return valuesWithId;
    }
    
    private static LinkedHashMap<Integer,String> copyOrderedMap(LinkedHashMap<Integer,Integer> source, int start, Set<Integer> ignoreKeys)
    {
        LinkedHashMap<Integer,String> newMap = new LinkedHashMap<Integer,String>();
        // Drops start + 1 kept keys, because the check allows skipRows down to 0: a start of 1
        // drops two keys and a start of -1 drops none. Ignored keys do not count.
        int skipRows = start;
        Set<Integer> keys = source.keySet();
        for(Integer key : keys)
        {
            if((ignoreKeys != null && ignoreKeys.contains(key)))
            {
                continue;
            }
            if(skipRows>= 0)
            {
                skipRows--;
            }
            else
            {
                newMap.put(key, null);
            }
            
        }
        return newMap;
    }
    

    public static List<String> getColumnValues(Jedis client,String storeId, String tableId, int colId) throws Exception
    {
        // The argument is passed as a column position, with start 1 and end -1; with no header,
        // start 1 is reset to 0.
        return getColumnValues( client, storeId,  tableId, colId, -1, 1, -1, null, null);
    }
    
    /**
     * Gets the deserialised row id to value map of a column chunk
     * 
     * @param client
     * @param storeId
     * @param columnId
     * @return null if not found or on error
     */

    public static HashMap<Integer, String> getColumnValuesMap(Jedis client,String storeId,String columnId)
    {
        HashMap<Integer, String> columnValues = null;
        try
        {
            // Chunk maps live under "data:" plus the column id, e.g. "data:t1:2:1".
            String key = "data:" + columnId;
            Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client,storeId, key);
            if(deserialisedObj != null)
            {
                // The stored object is cast without a check, on the rule that chunk values are
                // always serialized HashMap<Integer, String>.
                columnValues = (HashMap<Integer, String>) deserialisedObj;
            }
        }
        catch(Exception e)
        {
            // Errors are logged and give null, so callers treat a failed read like a missing
            // chunk.
            LOGGER.log(Level.SEVERE,"Exception while getting column values by de-serialising::",e);
        }
        return columnValues;

    }

    /**
     * Builds a full chunk of empty strings: chunk 1 with size 3000 gets keys 3000 to 5999.
     */
    public static HashMap<Integer, String> createEmptyColumnValuesMap(int chunkNumber)
    {
        HashMap<Integer, String> columnValuesMap = new HashMap<Integer, String>();
        int row = chunkNumber * maxRowsInMap;
        int idx = 0;
        while(idx < maxRowsInMap)
        {
            columnValuesMap.put(row, "");
            idx = idx + 1;
            row = row + 1;
        }
        return columnValuesMap;
    }
    
    /**
     * Builds noOfRows empty entries from the chunk start: chunk 2, 10 rows gives keys 6000 to
     * 6009. A count above the chunk size runs into the next chunk's ids.
     */
    public static HashMap<Integer, String> createEmptyColumnValuesMap(int chunkNumber, int noOfRows)
    {
        HashMap<Integer, String> columnValuesMap = new HashMap<Integer, String>();
        int row = chunkNumber * maxRowsInMap;
        int idx = 0;
        while(idx < noOfRows)
        {
            columnValuesMap.put(row, "");
            idx = idx + 1;
            row = row + 1;
        }
        return columnValuesMap;
    }
    
    /**
     * Adds current row ids to delete list
     * This row id is physical row id
     */
    public static void addToRemovedRows(Jedis client,String dsStoreId, String tableId, ArrayList<Integer> rowIds) throws Exception
    {
        
        // Read, change and write of the serialized set under "remove_rows:<tableId>"; a missing
        // set starts out empty.
        HashSet<Integer> removedRows = (HashSet<Integer>) RedisDataStoreKeysQuery.getValueByDeserialising(client, dsStoreId, "remove_rows:" + tableId);
        
        if(removedRows == null)
        {
            removedRows = new HashSet<Integer>();
        }
        
        int noOfRows = RedisDataStoreTable
                .getNumberofRows(client, dsStoreId, tableId);
        
        // Ids outside [0, noOfRows) are dropped, and duplicates are absorbed by the set.
        for(Integer id : rowIds)
        {
            // deleting the invalid ids
            if(id >= 0 && id < noOfRows)
            {
                removedRows.add(id);
            }
        }
        
        RedisDataStoreKeysManager.addKeyToStore(client, dsStoreId, "remove_rows:"
                + tableId, removedRows);
        
    }
    
    
    /**
     * Gets column values for particular column
     * 
     * @param client
     * @param storeId
     * @param tableId
     * @param columnId
     * @return
     * @throws Exception
     */

    public static List<String> getColumnValuesById(Jedis client,String storeId, String tableId, int columnId) throws Exception
    {
        // Reads by physical column id from rank 1 to the last row; with no header, the start
        // becomes 0.
        return getColumnValues(client,storeId, tableId, -1, columnId, 1, -1, null, null);
    }

}
