package com.zoho.sheet2app.cstore;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisReadonlyColumnList implements Iterable<Entry<Integer,String>>
{
	private static final Logger LOGGER = Logger.getLogger(RedisReadonlyColumnList.class.getName());
	private String storeId,tableId;
	private int colId;
	private Jedis client;

        private Entry<Integer,String> currentEntry = null;
        private RedisDataChunkReader currentDataChunkReader;
        
	public RedisReadonlyColumnList(Jedis client, String storeId, String tableId, int colId) throws Exception 
	{
		this.client = client;
		boolean isDataStorePresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId);
		if(!isDataStorePresent)
			throw new Exception();
		this.storeId = storeId;
		this.tableId = tableId;
		this.colId = colId;
	}

        private boolean skipHiddenRows =  true;
        private boolean skipRemovedRows =  true;
        
        public boolean isSkipHiddenRows() 
        {
            return skipHiddenRows;
        }
        
        public void setSkipHiddenRows(boolean skipHiddenRows) 
        {
            this.skipHiddenRows = skipHiddenRows;
        }
        
        public boolean isSkipRemovedRows() 
        {
            return skipRemovedRows;
        }
        
        public void setSkipRemovedRows(boolean skipRemovedRows) 
        {
            this.skipRemovedRows = skipRemovedRows;
        }
        
	@Override
	public Iterator<Map.Entry<Integer,String>> iterator() 
	{
		try 
		{
			Iterator<Map.Entry<Integer,String>> itr = new Iterator<Map.Entry<Integer,String>>() 
			{
				private int currRow = 0;
				int noOfRows = RedisDataStoreTable.getNumberofRows(client,storeId,tableId);
                                private int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);
                                private Set<Integer> hiddenRowIds = skipHiddenRows && skipRemovedRows?
                                                RedisDataStoreTable.getHiddenAndRemovedRows(client, storeId, tableId):
                                                (skipHiddenRows && !skipRemovedRows?
                                                        RedisDataStoreTable.getHiddenRows(client, storeId, tableId):
                                                                (!skipHiddenRows && skipRemovedRows?
                                                                        RedisDataStoreTable.getRemovedRows(client, storeId, tableId):
                                                                                null));
                                private int noOfHiddenRows = hiddenRowIds!=null?hiddenRowIds.size():0;
                                private int noOfVisibleRows = noOfRows - noOfHiddenRows - (headerRowIndex>=0?headerRowIndex+1:0);
                                private int noOfVisibleEntriesReturned = 0;
                                
				private int currChunk = -1;
				private RedisDataChunkReader dataChunkReader = null;
				private Map<Integer, String> columnValues = null;
				private Iterator columnValuesItr = null;

				@Override
				public boolean hasNext() 
				{
					return currRow < noOfRows && noOfVisibleEntriesReturned < noOfVisibleRows;
				}

				@Override
				public Entry<Integer,String> next() 
				{
                                    Entry<Integer,String> entry = null;
                                    // skip hidden/removed rows and the header rows
                                    while(true)
                                    {
					int chunkId = currRow/RedisDataStore.getChunkSize();
					if(chunkId!=currChunk)
					{
						try 
						{
							dataChunkReader = new RedisDataChunkReader(client, storeId, tableId, colId, chunkId);
                                                        currentDataChunkReader = dataChunkReader;
                                                        columnValues = dataChunkReader.getColumnValuesMap();
							columnValuesItr = columnValues.entrySet().iterator();
							currChunk = chunkId;
						} 
						catch (Exception e) 
						{
							LOGGER.log(Level.SEVERE,"Exception in RedisReadOnlyColumnList itr",e);
						}
					}
                                        entry = null;
                                    	if(columnValuesItr.hasNext())
                                        {
                                            entry = (Entry<Integer, String>) columnValuesItr.next();
                                            currRow++;
                                            
                                        }
                                        if(entry == null || ((hiddenRowIds==null || !hiddenRowIds.contains(entry.getKey())) && entry.getKey() > headerRowIndex))
                                            break;
                                    }
                                    noOfVisibleEntriesReturned++;
                                    currentEntry = entry;
                                    return entry;
                                }

                                @Override
                                public void remove() 
                                {
                                    throw new UnsupportedOperationException();
                                }
                        };
                    return itr;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
       

        public String getValue()
        {
            if(currentDataChunkReader != null && currentEntry != null)
            {
                return currentDataChunkReader.getCellValue(currentEntry.getKey());
            }
            return null;
        }

}
