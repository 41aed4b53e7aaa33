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

/**
 * Static helpers over a Redis-backed data store. Column data is split into chunk maps of
 * maxRowsInMap rows, and each chunk is kept under the store key "data:" + tableId + ":" + colId,
 * with ":" + chunkNo appended only for chunks after the first.
 */
public class RedisDataStore
{
	/**
	 * Every chunk key lookup divides by this value. Changing it after data is written maps rows to
	 * different chunk keys, and 0 makes the divisions throw ArithmeticException.
	 */
	private static int maxRowsInMap = 3000;
	public static boolean inMemory = false;
	private static final int MAX_HEADER_ID = 2;
	public static final int MAX_CELL_VALUE_LEN = 65535;
	/**
	 * Matches runs of whitespace other than CR and LF, so line breaks inside a cell survive the
	 * collapsing.
	 */
	private static final String TRIM_UNNECESSARY_REGEX = "[^\\S\\r\\n]+";
	private static final Logger LOGGER = Logger.getLogger(RedisDataStore.class.getName());
	/**
	 * Nothing in this class changes this flag, so it stays true.
	 */
	private static boolean disableSerialisation = true;
	
	public static boolean isDisableSerialisation()
	{
		return disableSerialisation;
	}
	
	/**
	 * In in-memory mode this returns null instead of throwing, so callers must accept a null
	 * client.
	 */
	public static Jedis getJedisConnection() throws Exception
	{
		if (inMemory)
		{
			return null;
		}
		if (RedisConnectionManager.cinterface == null)
		{
			throw new NullPointerException("Redis connection interface is not set");
		}
		Jedis client = RedisConnectionManager.cinterface.getJedisConnection();
		if (client == null)
		{
			throw new NullPointerException("Unable to get Jedis client connection");
		}
		return client;
	}
	
	/**
	 * Does nothing in in-memory mode, which pairs with the null client handed out above.
	 */
	public static void returnRedis(Jedis client)
	{
		if (inMemory)
		{
			return;
		}
		if (RedisConnectionManager.cinterface == null)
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

	public static void setChunkSize(int size)
	{
		maxRowsInMap = size;
	}
	
	public static int getChunkSize()
	{
		return maxRowsInMap;
	}
	
	/**
	 * this method is used to get the first row id of the chunked/splitted column in the given chunk
	 * @param chunkNumber
	 * @return
	 */
	public static int getChunkStartRowId( int chunkNumber ) //checked
	{
		// With chunk size 3000, chunk 3 starts at row 9000.
		return chunkNumber* getChunkSize();	// size of chunk fixed
	}
	
	/**
	 * This method is used to get the chunk(parent) number of the column using mrid from which memory efficient data retrival to / from redis is possible.
	 * @param rowId
	 * @return
	 */
	public static int getChunkNumber( int rowId ) //checked
	{
		// Integer division, so with chunk size 3000 rows 0..2999 are chunk 0 and row 8999 is chunk
		// 2.
		return rowId / getChunkSize();
	}
	
	public static String getRedisTableId( int sid  , int tid )
	{
		//todo - check maxpoint
		String TABLE_PREFIX = "tb";
		// For example, sid 4 and tid 7 give "tb_4_7".
		return TABLE_PREFIX + "_" + sid + "_" + tid;
	}
	/**
	 * This method is used to create empty hash structure to hold the properties
	 * of a redis data store.
	 * @param client Jedis instance of a Redis connection pool
	 * @param storeId This will be used as the base key for all the related data of
	 * a redis data-store.
	 */
	public static void createStore ( Jedis client , String storeId , int expiry ) throws Exception
	{
		try
		{
			// The store must exist before the isNewKryo flag is added to it. Any failure is logged
			// and rethrown.
			RedisDataStoreKeysManager.createStore(client,  storeId , expiry );
			setNewKryo(client, storeId);
			LOGGER.log(Level.INFO, "Redis datastore created with new kryo enabled");
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating store::", e);
			throw e;
		}
	}
	
	public static void createStoreWithShadowkey ( Jedis client , String key, String shadowkey , int expiry ) throws Exception
	{
		try
		{
			RedisDataStoreKeysManager.createStoreWithShadowkey(client, key, shadowkey, expiry);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating store with shadowkey::", e);
			throw e;
		}
	}
	
	public static void deleteStore( Jedis client , String storeId ) throws Exception
	{
		try
		{
			RedisDataStoreKeysManager.deleteStore(client,  storeId );
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting user redis store::", e);
			throw e;
		}
	}
	
	public static void deleteStore(String storeId) throws Exception
	{
		Jedis client = null;
		try
		{
			client = getJedisConnection();
			RedisDataStoreKeysManager.deleteStore(client,  storeId );
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting user redis store::", e);
			throw e;
		}
		finally
		{
			// Runs even when getting the connection failed, so client may be null here.
			returnRedis(client);
		}
	}
	
	//todo - set this in importcall
	public static void setReadOnly( Jedis client , String storeId ) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "read_only", "true");
	}
	
	//todo - set this in importcall
	public static boolean isReadOnly( Jedis client , String storeId )
	{
		// A missing key parses to false, and any lookup error is also reported as false. The other
		// flag getters below follow the same rule.
		try
		{
			String value = RedisDataStoreKeysQuery.getValue(client, storeId ,  "read_only" );
			return Boolean.parseBoolean(value);
		}
		catch( Exception e)
		{
			return false;
		}
	}
		
	//todo - set this in importcall
	/**
	 * @param client
	 * @param storeId
	 * @throws Exception
	 */
	public static void setCompressedFileFormat ( Jedis client , String storeId ) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "compressed_file_format", "true");
	}

	//todo - set this in importcall
	/**
	 * @param client
	 * @param storeId
	 * @return
	 */
	public static boolean isCompressedFileFormat ( Jedis client , String storeId )
	{
		try
		{
			String value = RedisDataStoreKeysQuery.getValue(client, storeId ,  "compressed_file_format" );
			return Boolean.parseBoolean(value);
		}
		catch( Exception e)
		{
			return false;
		}
	}
	
	/**
	 * to denote a datastore is created with new kryo
	 */
	public static void setNewKryo(Jedis client, String storeId) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "isNewKryo", "true");
	}

	/**
	 * to check a datastore is created with new kryo.
	 */
	public static boolean isNewKryo(Jedis client, String storeId)
	{
		try
		{
			String value = RedisDataStoreKeysQuery.getValue(client, storeId, "isNewKryo");
			return Boolean.parseBoolean(value);
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * @param client
	 * @param storeId
	 * @throws Exception
	 */
	public static void setDontTrimMiddleSpaces(Jedis client , String storeId ) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "dont_trim_middle", "true");
	}

	/**
	 * @param client
	 * @param storeId
	 * 
	 * @return whether to trim middle spaces or not
	 */
	public static boolean dontTrimMiddleSpaces ( Jedis client , String storeId )
	{
		try
		{
			String value = RedisDataStoreKeysQuery.getValue(client, storeId ,  "dont_trim_middle" );
			return Boolean.parseBoolean(value);
		}
		catch( Exception e)
		{
			return false;
		}
	}
	
	public static void setDateTimeFormat( Jedis client , String storeId , String format ) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "date_time_format", format);
	}
	
	public static String getDateTimeFormat ( Jedis client , String storeId )
	{
		try
		{
			return RedisDataStoreKeysQuery.getValue(client, storeId ,  "date_time_format" );
		}
		catch( Exception e)
		{
			return null;
		}
	}
	
	// to set the file name
	public static void setFileName ( Jedis client , String storeId , String fileName ) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(client, storeId, "fileName", fileName);
	}
	
	public static String getFileName( Jedis client , String storeId )
	{
		try
		{
			return RedisDataStoreKeysQuery.getValue( client, storeId ,  "fileName" );
		}
		catch( Exception e )
		{
			return null;
		}
	}
	
	// to set the file size
	public static void setFileSize( Jedis client , String storeId , long fileSize ) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore( client, storeId, "fileSize", String.valueOf(fileSize) );
	}
	
	public static long getFileSize( Jedis client , String storeId )
	{
		try
		{
			String size = RedisDataStoreKeysQuery.getValue( client, storeId , "fileSize" );
			// A missing or unparsable size comes back as 0 through the catch.
			return Long.valueOf(size);
		}
		catch( Exception e )
		{
			return 0;
		}
	}
	
	/**
	 * Thsi method will be used to set the expiry time for the given Redis Datastore
	 * @param client Jedis object of the Redis connection
	 * @param storeId Id of the redis datastore to be used as the key for storing
	 * any metadata information
	 * @param timeInSeconds Time to set the expiry for the datastore
	 * @throws Exception Will be thrown, when unable to set the expiry time for the key
	 */
	public static void setDataStoreExpiry( Jedis client , String storeId , int timeInSeconds ) throws Exception
	{
		try
		{
			RedisDataStoreKeysManager.setDataStoreExpiry(client, storeId, timeInSeconds);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while setting expiry time for the key::" + storeId);
			throw e;
		}
	}
	
	public static void setTableHeaderRowPosition ( Jedis client , String storeId , String tableId , int position ) throws Exception
	{

		// All negative positions collapse to -1, which the readers treat as "no header row".
		if(position < 0)	// all negative positions are stored as -1
		{
			position = -1;
		}
		// todo - add the code to store values with negative keys
		if( position <= MAX_HEADER_ID )
		{
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "hdr:"+tableId , String.valueOf(position));	
		}
	}

	public static String getCellValue( Jedis client , String storeId ,String tableId, int col , int rowId ) throws Exception
	{
		try
		{
			// getting the column id of redis
			int redisColId = col;	//todo - try getting from the first chunk can use in other sdk also
			// Picks the chunk map that holds this row. For example, row 6500 with size 3000 reads
			// key "<tableId>:<col>:2".
			int chunkNumber = rowId / maxRowsInMap;
			String columnId = tableId+":"+redisColId;
			if( chunkNumber != 0 )	// the first chunk has no chunk suffix
			{
				columnId += ":"+chunkNumber;
			}
			HashMap<Integer, String> columnValues = getColumnValuesMap( client , storeId , columnId );
			return columnValues.get(rowId);
		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception while getting cell value::", e);
			throw e;
		}
	}
	
	/**
	 * Builds the full table minus hidden and removed rows and header rows. When rowIdColumn is
	 * set, column 0 holds the row id and data columns shift right by one.
	 */
	public static String[][] getTableRows( Jedis client , String storeId , String tableId , boolean rowIdColumn ) throws IOException  , Exception //todo change - should always come with table id
	{
		try
		{
			int noOfCols = RedisDataStoreTable.getNumberofColumns( client , storeId , tableId);
			int noOfRows = RedisDataStoreTable.getNumberofRows( client , storeId , tableId);
			HashMap<Integer,Integer> rowOrderMap = RedisDataStoreTable.getRowOrderList( client , storeId , tableId);
			int noOfHiddenCols = 0;
			int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);
			HashSet<Integer> hiddenRows = RedisDataStoreTable.getHiddenAndRemovedRows( client , storeId, tableId );
			TreeSet<Integer> hiddenRowsTreeSet = null;
			// Hidden row ids are turned into display positions through the row order map, so the
			// positions can be counted below the current row.
			if( hiddenRows != null )
			{
				if(rowOrderMap !=  null)
				{
					hiddenRowsTreeSet = new TreeSet<Integer>();
					for(int rowId: hiddenRows)
					{
						Integer currPos = rowOrderMap.get(rowId);
						hiddenRowsTreeSet.add( currPos != null ? currPos : rowId );	// a row missing from the order keeps its own id as position, as below
					}
				}
				else
				{
					hiddenRowsTreeSet = new TreeSet<Integer>( hiddenRows );
				}
			}
			int noOfVisibleRows = noOfRows;
			if( hiddenRows != null )
			{
				noOfVisibleRows -= hiddenRows.size();	// removing the hidden rows
			}
			if( headerRow > 0 )
			{
				noOfVisibleRows -= headerRow;	// removing the header rows
			}

			// noOfHiddenCols is always 0 here, so every column is included.
			int noOfVisibleCols = noOfCols - noOfHiddenCols;
			int noOfRequiredCols = rowIdColumn ? noOfVisibleCols + 1 : noOfVisibleCols ;

			String[][] table = new String[noOfVisibleRows][noOfRequiredCols];
			for( int colId = 0 ; colId< noOfVisibleCols ; colId++ )	// todo - colid hidden fix from sdk
			{
				int redisColId = RedisDataStoreColumn.getNthColId(client, storeId, tableId, colId); //todo - getstorecolumnid should be used from encode decode column name (sdkfix)	// todo - check maxlimit after addt-colid sdk fix
				String baseId = tableId+":"+redisColId;
				String columnId = baseId;
				// Chunks 0 through lastChunkNo are all read, the last one included.
				int lastChunkNo = RedisDataStoreTable.getNextChunkNumber( client , storeId , tableId );	// getting last parent id ( starts with zero )
				int currChunkNo = 0;
				do
				{
					HashMap<Integer,String> columnValues = getColumnValuesMap(client, storeId, columnId);
					if( columnValues != null )	//todo - test when exception occurs not column values will be there skip null pointer on columnvalues
					{
						for( Map.Entry<Integer,String> cellValue: columnValues.entrySet())
						{
							int row = cellValue.getKey();
							if( hiddenRows != null && hiddenRows.contains(row) ) // hidden rows are left as null values in table
							{
								continue;
							}
							int position = row;
							if(rowOrderMap!=null && rowOrderMap.containsKey(row))
							{
								position = rowOrderMap.get(row);
							}
							// Shifts the position up past the hidden rows before it. For example,
							// position 7 with two hidden rows before it lands at 5.
							position -= RedisDataStoreTable.getNumberOfRowsHiddenBefore( hiddenRowsTreeSet , position ) ;	// removing no of hidden row from current position
							// Rows above the header position are not written. The rest move up by
							// the header count so data starts at index 0.
							if( position >= headerRow)
							{
								if( headerRow > 0 )
								{
									position -= headerRow; // position > headerRow, compensates for the removed header row.
								}
								if( rowIdColumn ) // when rowIdColumn is true rowId is stored in the matrix too along with rowvalue
								{
									table[position][ colId + 1 ] = cellValue.getValue();
									table[position][ 0 ] = String.valueOf(cellValue.getKey());
									continue;
								}
								table[position][ colId ] = cellValue.getValue();
							}
						}
					}
					++currChunkNo;
					columnId = baseId+":"+currChunkNo;
				}while( currChunkNo <= lastChunkNo );	// includes last chunk
			}
			return table;
		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception while getting all table rows.", e);
			throw e;
		}
	}
	
	
	public static String[][] getTableRows( Jedis client , String storeId , String tableId , Integer startRow , Integer endRow , boolean rowIdColumn ) throws IOException , Exception
	{
		// The range 0..-1 means "everything" and uses the full-table reader.
		if( startRow != null && endRow != null && startRow == 0 && endRow == -1  ) //todo need to handle redisrisk case
		{
			return getTableRows( client , storeId , tableId , rowIdColumn );
		}
		try
		{
			int noOfCols = RedisDataStoreTable.getNumberofColumns( client , storeId , tableId );
			int noOfRows = RedisDataStoreTable.getNumberofRows( client , storeId , tableId );
			int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);
			int noOfVisibleRows = noOfRows;
			if( headerRow > 0 )
			{
				noOfVisibleRows -= headerRow;	// removing the header rows
			}
			HashSet<Integer> hiddenRows = RedisDataStoreTable.getHiddenAndRemovedRows( client , storeId, tableId );
			if( hiddenRows != null)
			{
				noOfVisibleRows -= hiddenRows.size();
			}
			// An end of -1 or past the data is clamped to the last visible row. For example, 10
			// rows, header 1 and 2 hidden rows give 7 visible rows, so endRow becomes 6.
			if( endRow == null || endRow == -1 || endRow >= noOfVisibleRows ) //not checking the region 
			{
				endRow = noOfVisibleRows - 1 ;	//todo -1 from inputs ( to be decided )
			}
			if( startRow == null || startRow < 0  ) //not checking the region
			{
				startRow = 0 ;
			}
			// An empty or inverted range returns null rather than an empty array.
			if( startRow > endRow  )
			{
				LOGGER.log(Level.INFO, "sr > er while getting table rows>>"+startRow+","+endRow);
				return null;	//if startrow is greater than endrow return null
			}
			
			// noOfRowsend - noOfRowstart - noOfHidden       ( 8 - 3 - 3 )
			int noOfRowsReq = ( startRow != null && endRow != null ) ? ( endRow - startRow + 1 ) : noOfVisibleRows ;

			int noOfVisibleCols = noOfCols ; //todo  - hiddencolumns fix from sdk
			
			int noOfColsReq = rowIdColumn ? noOfVisibleCols + 1 : noOfVisibleCols ;
			
			String[][] tableValuesArray = new String[noOfRowsReq][noOfColsReq];
			
			for( int colId = 0 ; colId < noOfVisibleCols ; colId++ )
			{
				boolean fetched = getColumnValues( client, storeId , tableId , colId /*colPositionIndex*/ ,  - 1   /*-1 send the actul colid */, headerRow , startRow , endRow , null /*delimiter*/,
						null /*valuesWithId*/, null /*columnValuesArray*/, null /*columnValuesArrayWithId*/, tableValuesArray /*tableValuesArray*/, rowIdColumn , true /*skipHiddenRow*/ );
				// If a column yields no rows, the whole result is null.
				if( !fetched )
				{
					return null;
				}
			}
			return tableValuesArray;
		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception while getting table rows", e);
			throw e;
		}
	}
	
	
	/**
	 * Returns null when the store is missing, when the column position is outside 0..noOfCols-1
	 * (-1 means use colId directly), or when start is outside 0..noOfRows-1. The start check uses
	 * the raw row count, hidden rows included.
	 */
	private static List<String> getColumnValues( Jedis client , String storeId , String tableId, int colPositionIndex, int colId , int start , int end, String delimiter ,
			LinkedHashMap<Integer,String> valuesWithId) throws Exception
	{
		try
		{
			boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId);
			if( !isDataStorePresent )
			{
				return null;
			}
			int noOfCols = RedisDataStoreTable.getNumberofColumns( client , storeId , tableId );
			if( colPositionIndex != -1 && ( colPositionIndex < 0 || colPositionIndex >= noOfCols )  ) //checking id region  //todo colPositionIndex == colId ?
			{
				return null;
			}
			
			int noOfRows = RedisDataStoreTable.getNumberofRows( client , storeId , tableId );
			if( start < 0 || start >= noOfRows )
			{
				return null;	//todo - add hidden rows check
			}
			int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);
			int noOfVisibleRows = RedisDataStoreTable.getNumberofVisibleRows( client , storeId , tableId );
			if( headerRow > 0 )
			{
				noOfVisibleRows -= headerRow;	// removing the header rows
			}
			
			if( end == -1 || end >= noOfVisibleRows ) //not checking the region 
			{
				end = noOfVisibleRows - 1 ;	//todo -1 from inputs ( to be decided )
			}
			// Tables without a header read from the first row when start 1 was passed to skip a header.
			if( start < 0 || ( headerRow == -1 && start == 1 ) ) //not checking the region
			{
				start = 0 ;	
				//checked && headerRow == -1		//if skipheaderrow is not sent and table has header row then start is updated, else (table with no header row) no change in start
			}
			if( start > end)
			{
				return null;	//if start is greater than end return null - added to log error- add to other sdk
			}
			int noOfRowsReq = end - start + 1 ;
			String[] columnValuesArray = new String[noOfRowsReq];
			getColumnValues( client , storeId , tableId , colPositionIndex , colId , headerRow , start , end , delimiter ,
					valuesWithId, columnValuesArray, null /*columnValuesArrayWithId*/, null /*tableValuesArray*/, false /*do not include row id column*/ , true /*skipHiddenRow*/ );
			// The list has end - start + 1 entries. Slots that received no row stay null.
			return new ArrayList<String>(Arrays.asList(columnValuesArray));
		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception while getting column values::", e);
			throw e;
		}
	}
	
	private static String[][] getColumnValuesArrayWithID( Jedis client , String sid , String tid , int colPositionIndex , int colId , int start , int end , boolean skipHiddenRows ) throws Exception
	{
		try
		{
			boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, sid);
			if( !isDataStorePresent )
			{
				return null;
			}
			int noOfCols = RedisDataStoreTable.getNumberofColumns( client , sid , tid);
			if( colPositionIndex != -1 && ( colPositionIndex < 0 || colPositionIndex >= noOfCols )  ) //checking id region  //todo colPositionIndex == colId ?
			{
				return null;
			}
			
			int noOfRows = RedisDataStoreTable.getNumberofRows( client , sid , tid );
			if( start < 0 || start >= noOfRows )
			{
				return null;
			}
			int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client, sid, tid);
			int noOfVisibleRows = noOfRows;
			// Without skipHiddenRows, the bound is the raw row count and the header is not
			// subtracted.
			if( skipHiddenRows )
			{
				noOfVisibleRows = RedisDataStoreTable.getNumberofVisibleRows( client , sid , tid );
				if( headerRow > 0 )
				{
					noOfVisibleRows -= headerRow;	// removing the header rows
				}
			}
			
			if( end == -1 || end >= noOfVisibleRows ) //not checking the region 
			{
				end = noOfVisibleRows - 1 ;	//todo -1 from inputs ( to be decided )
			}
			if( start < 0 || ( headerRow == -1 && start == 1 ) ) // not checking the region
			{
				start = 0 ;	// checked if skipheaderrow is not sent and table has header row then start is updated else (table with no header row) no change in start
			}
			if( start > end)
			{
				return null;	//if start is greater than end return null - added to log error- add to other sdk
			}
			int noOfRowsReq = end - start + 1 ;
			String[][] columnValuesArrayWithId = new String[noOfRowsReq][2];
			getColumnValues( client , sid , tid , colPositionIndex , colId , headerRow , start , end , null ,
					null, null /*columnValuesArray*/, columnValuesArrayWithId , null /*tableValuesArray*/, false /*do not include row id column*/ , skipHiddenRows /*skipHiddenRow*/ );
			return columnValuesArrayWithId; //todo not using query
		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception while getting column values::", e);
			throw e;
		}
	}
	
	
	/**
	 * Fills whichever output buffers are non-null. The row count comes from the first non-null of
	 * columnValuesArray, tableValuesArray and columnValuesArrayWithId, and if all three are null
	 * no row is produced and false is returned. Returns false whenever no row was written.
	 */
	private static boolean getColumnValues( Jedis client , String storeId , String tableId, int colPositionIndex , int colId , int headerRow , int start ,
			int end, String delimiter , LinkedHashMap<Integer,String> valuesWithId , String[] columnValuesArray , String[][] columnValuesArrayWithId ,
			String[][] tableValuesArray , boolean rowIdInTablesArray, boolean skipHiddenRow) throws Exception
	{
		
		int noOfRowsReq = columnValuesArray != null ? columnValuesArray.length :  tableValuesArray != null ? tableValuesArray.length : columnValuesArrayWithId != null ? columnValuesArrayWithId.length : 0;
		// Header rows are counted after hidden rows are dropped, so hidden rows never use up the
		// header skip.
		int skipRows = headerRow > 0 ? headerRow : 0 ;
		int startCount = 0;
		//-1 NOT IS REMOVED for rowIdInTablesArray
		int noOfRows = RedisDataStoreTable.getNumberofRows( client , storeId , tableId );
		HashMap<Integer, Integer> rowOrderMap = RedisDataStoreTable.getRowOrderList( client , storeId , tableId );	// new implementation
		HashSet<Integer> hiddenRowIndexes = RedisDataStoreTable.getHiddenAndRemovedRows(client, storeId, tableId);
		Integer uniqueColId = colId;
		if( colPositionIndex != -1 )
		{
			uniqueColId = RedisDataStoreColumn.getNthColId(client, storeId, tableId, colPositionIndex);
		}
		
		// Public callers pass start 1 to skip a header. For a table with no header (-1), that
		// would drop a real first row, so start goes back to 0.
		if( headerRow == -1 && start == 1 ) // We are starting from Zero Index position
		{
			start = 0;
		}
		// With a custom row order, output follows the map's iteration order rather than row id
		// order.
		if( rowOrderMap != null )
		{
			int currRow = 0;
			int pos = 0;
			// groupping the row by chunks
			HashMap<Integer,LinkedHashMap<Integer, Integer>> chunkGroup = new HashMap<Integer,LinkedHashMap<Integer, Integer>>();		// parent chunk | ExternalRowId | position
			for( Map.Entry<Integer, Integer> rowOrderEntry : rowOrderMap.entrySet() )
			{
				int realRowId = rowOrderEntry.getKey();
				// check for hidden row
				if( skipHiddenRow && hiddenRowIndexes != null && hiddenRowIndexes.contains(realRowId) )	// Hidden record id
				{
					continue;
				}
				if(skipRows > 0 )
				{
					--skipRows;
					continue;
				}
				if( startCount < start)
				{
					++startCount;
					continue;	// skiping the rows which are not to be fetched
				}
				if( currRow >= noOfRowsReq ) // current row is equal to required row
				{
					break; // Full data fetched
				}
				// Chunks are computed from the real row id, not from the display position.
				int chunkNo = realRowId / maxRowsInMap;
				LinkedHashMap<Integer, Integer> rowIndexes = chunkGroup.get( chunkNo );
				if(rowIndexes == null)
				{
					rowIndexes = new LinkedHashMap<Integer, Integer>();
					rowIndexes.put(realRowId, pos++);
					chunkGroup.put( chunkNo, rowIndexes );
				}
				else
				{
					rowIndexes.put(realRowId, pos++);	// rowId
				}
				++currRow;
			}
			if( currRow == 0 )
			{
				return false;
			}
			for( Map.Entry<Integer, LinkedHashMap<Integer, Integer>> chunkGroupEntry : chunkGroup.entrySet() )
			{
				int chunkNo = chunkGroupEntry.getKey();
				String baseId = tableId+":"+uniqueColId;
				String columnId = baseId;
				if( chunkNo != 0 ) // the first chunk has no chunk suffix
				{
					columnId = baseId+":"+chunkNo;
				}
				HashMap<Integer, String> columnValues = getColumnValuesMap(client, storeId, columnId);
				LinkedHashMap<Integer, Integer> rowIndexes = chunkGroupEntry.getValue();
				for( Map.Entry<Integer, Integer> entry : rowIndexes.entrySet() )
				{
					int realRowId = entry.getKey();
					// A missing chunk or cell is written as "" rather than null.
					String val = "";
					if( columnValues != null )
					{
						val = columnValues.get(realRowId);
					}
					if( val == null ) 
					{
						val = "";
					}	
					if( delimiter != null )
					{
						// For example, row 12, delimiter "|" and value "abc" give "12|abc".
						val = realRowId + delimiter + val;
					}
					int currPosOfRow = entry.getValue();
					if( columnValuesArray != null )
					{
						columnValuesArray[currPosOfRow] = val;
						
					}
					if( columnValuesArrayWithId != null )
					{
						columnValuesArrayWithId[currPosOfRow][0] = String.valueOf(realRowId);
						columnValuesArrayWithId[currPosOfRow][1] = val;
					}
					if( tableValuesArray != null )
					{
						if( rowIdInTablesArray )
						{
							tableValuesArray[currPosOfRow][0] = String.valueOf(realRowId);
							// In table mode colPositionIndex is the output column, so callers
							// passing -1 with a colId cannot use tableValuesArray.
							tableValuesArray[currPosOfRow][colPositionIndex+1] = val;
						}
						else
						{
							tableValuesArray[currPosOfRow][colPositionIndex] = val;
						}
					}
					if( valuesWithId != null )
					{
						valuesWithId.put(realRowId, val);
					}					
				}
			}
			return true;
		}
		else
		{
			String baseId = tableId+":"+uniqueColId;
			String columnId = baseId;
			int prevChunkNo = -1;
			HashMap<Integer, String> columnValues = null;
			int row = 0;
			// Row ids rise monotonically, so a chunk map is fetched only when the chunk number
			// changes. Once past chunk 0, columnId always carries a suffix.
			for( int rowId = 0 ; row < noOfRowsReq && rowId < noOfRows ;rowId++ )	// not using -1 for rowIdInTablesArray on both condition
			{
				// check for hidden row
				if( skipHiddenRow && hiddenRowIndexes != null && hiddenRowIndexes.contains(rowId) )	// Hidden record id
				{
					continue;
				}
				if(skipRows > 0 )
				{
					--skipRows;
					continue;
				}
				if( startCount < start)
				{
					++startCount;
					continue;	// skiping the rows which are not to be fetched
				}
				
				int chunkNo = rowId / maxRowsInMap ;
				if( chunkNo != prevChunkNo )
				{
					if( chunkNo != 0 ) // the first chunk has no chunk suffix
					{
						columnId = baseId+":"+chunkNo;
					}
					columnValues = getColumnValuesMap(client, storeId, columnId);
				}
				String val = "";
				if( columnValues != null )
				{
					val = columnValues.get(rowId);
				}
				if( val == null ) 
				{
					val = "";
				}	
				if( delimiter != null )
				{
					val = rowId + delimiter + val;
				}
				if( columnValuesArray != null )
				{
					columnValuesArray[row] = val;
					
				}
				if( columnValuesArrayWithId != null )
				{
					columnValuesArrayWithId[row][0] = String.valueOf(rowId);
					columnValuesArrayWithId[row][1] = val;
				}
				if( tableValuesArray != null )
				{
					if( rowIdInTablesArray )
					{
						tableValuesArray[row][0] = String.valueOf(rowId);
						tableValuesArray[row][colPositionIndex+1] = val;
					}
					else
					{
						tableValuesArray[row][colPositionIndex] = val;
					}
				}
				if( valuesWithId != null )
				{
					valuesWithId.put(rowId, val);
				}	
				++row;
				// Updated only after a row is written. Skipped rows continue before the chunk
				// check, so they never trigger a fetch.
				prevChunkNo = chunkNo;
			}
			if( row == 0 )
			{
				return false;
			}
			return true;
		}
	}
	
	public static String[][] getColumnValuesWithId(Jedis client, String storeId, String tableId, int colId,int start, int end, boolean skipHiddenRow) throws Exception
	{
		return getColumnValuesArrayWithID(client, storeId, tableId, -1, colId , start , end, skipHiddenRow);
	}
	
	public static List<String> getColumnValuesById( Jedis client , String storeId , String tableId , int colId , int start , int end ) throws Exception
	{
		return getColumnValues( client , storeId , tableId , -1 , colId , start , end , null , null );
	}
	
	public static List<String> getColumnValues( Jedis client , String storeId , String tableId , int colPositionIndex , int start , int end ) throws Exception
	{
		return getColumnValues( client , storeId , tableId , colPositionIndex , -1 , start , end , null , null );
	}
	
	public static List<String> getColumnValuesWithId(Jedis client, String storeId, String tableId, int colId,int start, int end,String delimiter) throws Exception
	{
		return getColumnValues( client , storeId , tableId , -1 , colId , start, end , delimiter , null );
	}
	
	public static LinkedHashMap<Integer,String> getColumnValuesWithIdMap(Jedis client, String storeId, String tableId, int colId,int start, int end) throws Exception
	{
		LinkedHashMap<Integer , String> valuesWithId = new LinkedHashMap<Integer,String>();
		int headerRow = RedisDataStoreTable.getTableHeaderRowPosition( client , storeId , tableId);
		
		// With a row order, the map is prefilled in that order with null values. The later put
		// calls replace values but keep this insertion order.
		LinkedHashMap<Integer, Integer> rowOrderList = RedisDataStoreTable.getRowOrderList( client , storeId , tableId);
		if(rowOrderList!=null)
		{
			HashSet<Integer> hiddenRowIndexes = RedisDataStoreTable.getHiddenAndRemovedRows(client, storeId, tableId);
			valuesWithId = copyOrderedMap(rowOrderList, headerRow , hiddenRowIndexes );
		}
		getColumnValues( client , storeId , tableId , -1 , colId , start , end , null /*delimiter*/ , valuesWithId );		//Checked
		return valuesWithId;
	}
	
	
	/**
	 * Skips start + 1 non-ignored keys, because the test is >= 0. For example, start -1 skips none
	 * and start 1 skips two.
	 */
	private static LinkedHashMap<Integer, String> copyOrderedMap(LinkedHashMap<Integer, Integer> source, int start , Set<Integer> ignoreKeys)
	{
		LinkedHashMap<Integer,String> newMap= new LinkedHashMap<Integer, String>();
		int skipRows = start;
		Set<Integer> keys = source.keySet();
		for(Integer key : keys)
		{
			if(ignoreKeys!=null && ignoreKeys.contains(key))
			{
				continue;
			}
			if(skipRows >= 0)
			{
				--skipRows; 
				continue;
			}
			newMap.put(key,null);
		}
		return newMap;
	}

	public static List<String> getColumnValues(Jedis client , String storeId , String tableId , int colId) throws Exception
	{
		return getColumnValues( client , storeId,tableId , colId /*colPositionIndex*/ , -1 /*send the actual colid*/ , 1  /*skip header */ , -1 /*to end*/, null /*delimiter*/ , null );	//removed hidden row sdkfix
	}
	
	/**
	 * Returns null when the key is absent or deserialisation fails. Failures are logged, not
	 * thrown.
	 */
	public static HashMap<Integer,String> getColumnValuesMap( Jedis client , String storeId , String columnId )
	{
		HashMap<Integer,String> columnValues = null;
		try
		{
			String key = "data:"+columnId;
			Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising( client, storeId, key );
			if( deserialisedObj != null )
			{
				columnValues = (HashMap<Integer,String>) deserialisedObj;
			}			
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting column values by de-serialising::", e);
		}
		return columnValues;
	}
	
	public static HashMap<Integer, String> createEmptyColumnValuesMap(int chunkNumber)
	{
		HashMap<Integer, String> columnValuesMap = new HashMap<>();
		// Fills the whole chunk with "". For example, chunk 2 with size 3000 covers rows
		// 6000..8999.
		for(int row = chunkNumber * maxRowsInMap, idx=0 ; idx < maxRowsInMap ; idx++, row++)
		{
			columnValuesMap.put(row, "");
		}
		return columnValuesMap;
	}
	
	// todo - need to discuss whether we can use this
	public static HashMap<Integer, String> createEmptyColumnValuesMap(int chunkNumber, int noOfRows)
	{
		HashMap<Integer, String> columnValuesMap = new HashMap<>();
		for(int row = chunkNumber * maxRowsInMap, idx=0 ; idx < noOfRows ; idx++, row++)
		{
			columnValuesMap.put(row, "");
		}
		return columnValuesMap;
	}
	
	public static List<String> getColumnValuesById( Jedis client , String storeId , String tableId  , int colId ) throws Exception
	{
		return getColumnValues( client , storeId , tableId , -1 , colId , 1  /*skip header */ , -1 /*to end*/ , null /*delimiter*/ , null );	//removed hidden row sdkfix
	}

	public static String preProcessCellValue(String value, boolean dontTrimMiddle)
	{
		if (value != null)
		{
			// trim() strips every char up to U+0020 at both ends, tabs included, before the
			// newline strip.
			value = value.trim().replaceAll("^[\\r\\n]+|[\\r\\n]+$", ""); // to trim the leading and trailing new lines and spaces
			if(dontTrimMiddle)
			{
				return value;
			}
			// Collapses tab and space runs to one space, so "a \t b" becomes "a b". Newlines are
			// kept.
			value = value.replaceAll(TRIM_UNNECESSARY_REGEX, " "); // to trim all the unnecessary spaces and group unwanted spaces
		}
		return value;
	}
	
	/**
	 * Unlike preProcessCellValue, only ' ', '\n' and '\r' are stripped at the ends, and only runs
	 * of ' ' are collapsed, so tabs survive. For example, "  a   b \n" becomes "a b".
	 */
	public static String preProcessCellValueVersion2(final String x, boolean dontTrimMiddle)
	{
		try {
		int i = 0, j = x.length() - 1;

		// trim leading spaces

		while (i <= j && (x.charAt(i) == ' ' || x.charAt(i) == '\n' || x.charAt(i) == '\r'))
			++i;

		// trim trailing spaces
		while (j >= i && (x.charAt(j) == ' ' || x.charAt(j) == '\n' || x.charAt(j) == '\r'))
			--j;
		
		char ch;
		// For an all-space input, i ends one past j, so the capacity is 0 and the result is "".
		StringBuilder result = new StringBuilder(j - i + 1);
		if (!dontTrimMiddle)
		{
			// reduce inner spaces to single space

			boolean lastCharWasSpace = false;

			for (int k = i; k <= j; k++) {

				ch = x.charAt(k);
				if(ch == ' ') {

					if(!lastCharWasSpace) {

						result.append(' ');
						lastCharWasSpace = true;
					}

				}
				else {

					result.append(ch);
					lastCharWasSpace = false;
				}
			} // end of for
		}
		else
		{
			for (int k = i; k <= j; k++)
			{
				result.append(x.charAt(k));
			}
		}

		return result.toString();
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "SHEET2APP>>Exception while pre-processing cell value", e);
		}
		// Reached only after an exception. A null input throws at x.length() and is returned as
		// null.
		return x;
	}
}
