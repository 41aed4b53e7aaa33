/*
 * Serves sheet data held in Redis through the DataConnector interface. It pairs a data store key
 * with a Jedis client, both given at construction, and passes them to static RedisDataStore and
 * RedisDataStoreTable calls for row counts, header position, row ranges and column values.
 * getUniqueFieldValues builds a case-insensitive tally of one column's values below the header and
 * can split comma-separated cells. getColumnIterator uses RedisActions instead and wraps its
 * result in ValueColumnIterator. No method here opens or closes the client.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.application.source.calendar.RedisActions;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.dc.tableInterface.Value;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/**
 * Every read except getUniqueFieldValues logs a failure and returns 0 or null instead of throwing.
 * Callers must treat those values as possible failures.
 */
public class RedisDataConnector implements DataConnector {
    
    private static final Logger LOGGER = Logger.getLogger(RedisDataConnector.class.getName());
    private String dataStoreKey;
    private Jedis client;
    /**
     * Starts at RedisDataStore's chunk size; setBatchSize overrides it for this instance only.
     */
    private int batchSize = 0;
    
    /**
     * The chunk size is copied into batchSize once, here, so a later change to RedisDataStore's
     * chunk size does not reach an existing instance.
     */
    public RedisDataConnector(String dataStoreKey, Jedis client) {
        this.dataStoreKey = dataStoreKey;
        this.client = client;
        this.batchSize = RedisDataStore.getChunkSize();
    }
    
    @Override
    public int getNumberofRows(String tableId) {
        try{
            return RedisDataStoreTable.getNumberofRows(client, dataStoreKey, tableId);
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while fetching Data from Redis",e);
            // A failed count reads as an empty table.
            return 0;
        }
    }
    
    @Override
    public String[][] getTableRows(String tableId, int start, int end) {
        try{
            return RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
            
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while fetching Data from Redis",e);
            // Null on failure; callers must check before indexing.
            return null;
        }
        
    }
    
    @Override
    public int getTableHeaderRowPosition(String tableId) {
        try{
            return RedisDataStoreTable.getTableHeaderRowPosition(client, dataStoreKey, tableId);
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while fetching Data from Redis",e);
            // A failure returns 0, the same as a header in row 0.
            return 0;
        }
        
    }
    
    @Override
    public String getFileName(String dataStoreKey) {
        try{
            return RedisDataStore.getFileName(client, dataStoreKey);
        }catch (Exception e){
            // Returns null on failure without logging.
            return null;
        }
    }
    
    @Override
    public int getNumberofVisibleRows(String tableId) {
        try{
            return RedisDataStoreTable.getNumberofVisibleRows(client, dataStoreKey, tableId);
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while fetching Data from Redis",e);
            // A failure reads the same as a table with no visible rows.
            return 0;
        }
    }
    
    @Override
    public int getBatchSize() {
        return this.batchSize;
    }
    
    @Override
    public void setBatchSize(int batchSize) {
        // The value is stored as given, with no check, so zero or a negative size is kept.
        this.batchSize = batchSize;
    }
    
    @Override
    public Map<String,Integer>  getUniqueFieldValues(String contructedTableId, int colNo, boolean split) throws Exception {
        try {
            
            int MAX_NUMBER_OF_CHOICES = SheetAppConstants.MAX_NUMBER_OF_CHOICES;
            // Reading starts on the row after the header.
            int headerRow = RedisDataStoreTable.getTableHeaderRowPosition( client, dataStoreKey, contructedTableId) + 1;
            // Reading starts at headerRow, so with a header at row 0 the first cell read is row 1.
            // The -1 end is passed through to getColumnValuesById unchanged.
            List<String> colValuesList = RedisDataStore.getColumnValuesById( client, dataStoreKey, contructedTableId, colNo, headerRow, -1);
        
            Map<String, Integer> choicesCount = new HashMap<>();

            if(colValuesList != null)
            {
                // keys maps each lower-cased, trimmed choice to the spelling first seen, and that
                // spelling is the key in choicesCount. For example, cells "Red" then "RED " give
                // {"Red": 2}. On this whole-cell path the stored spelling keeps the cell's
                // original spacing.
                Map<String, String> keys = new HashMap<>();
                for(String value : colValuesList)
                {
                    // Null and empty cells are not counted as choices.
                    if(value == null || value.length() == 0)
                    {
                        continue;
                    }
                    String key = value.trim();
                    // Each comma piece is trimmed and tallied on its own, so "a, b,a" adds a:2 and
                    // b:1. Pieces are not checked for emptiness, so "a,,b" also counts an empty
                    // choice. The choice limit is checked only after the whole cell has been
                    // split.
                    if(split && key.contains(",")){
                        String[] temp = key.split(",");
                        int slen = temp.length;
                        for(int j=0; j < slen; j++)
                        {
                            if(keys.containsKey(temp[j].trim().toLowerCase()))
                            {
                                String choicesCountKey = keys.get(temp[j].trim().toLowerCase());
                                choicesCount.put(choicesCountKey, choicesCount.get(choicesCountKey) + 1);
                            }
                            else
                            {
                                keys.put(temp[j].trim().toLowerCase(), temp[j].trim());
                                choicesCount.put(temp[j].trim(), 1);
                            }
                        }
                    }
                    else if(keys.containsKey(key.toLowerCase()))
                    {
                        String choicesCountKey = keys.get(key.toLowerCase());
                        choicesCount.put(choicesCountKey, choicesCount.get(choicesCountKey) + 1);
                    }
                    else
                    {
                        keys.put(key.toLowerCase(), value);
                        choicesCount.put(value, 1);
                    }
                    // Reading stops once the number of distinct choices reaches
                    // MAX_NUMBER_OF_CHOICES, so counts cover only the cells read up to then.
                    if(choicesCount.size() >= MAX_NUMBER_OF_CHOICES) {
                        LOGGER.log(Level.INFO, "SHEET2APP>>Number of choices exceeded threshold {0}",new Object[]{MAX_NUMBER_OF_CHOICES});
                        break;
                    }
                }
            }
        
            return choicesCount;
        } catch (Exception e) {
            // The original exception is rethrown unchanged. An empty map therefore means a null
            // column list or no non-empty cells, not a read failure.
            throw e;
        }
    
    }
    
    /**
     * Returns the key fixed at construction. The class has no setter for it.
     */
    public String getDataStoreKey(){
        return this.dataStoreKey;
    }


    @Override
    public Iterator<Value> getColumnIterator(String redisTableKey, int colPositionIndex)
    {
        try{
            // Reads through RedisActions with dataStoreKey rather than this client. Returns null
            // on failure.
            return new ValueColumnIterator(RedisActions.getColumnIterator(dataStoreKey, redisTableKey, colPositionIndex));
            
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while fetching Iterator from Redis",e);
            return null;
        }
        
    }

    @Override
    public List<String> getColumnValues(String redisTableKey, int colId, int start, int end)  {
        try{
            // start and end are passed straight through, with no header offset, unlike the
            // header-relative read in getUniqueFieldValues.
            return RedisDataStore.getColumnValues(client, dataStoreKey, redisTableKey, colId, start, end);

        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while fetching Values from Redis",e);
            return null;
        }
    }
}
