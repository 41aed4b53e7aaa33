/*
 * Stages table changes under temporary keys instead of writing the plain keys. Every write goes
 * through one of the three addKeyToStore variants. Each first records the plain key as modified in
 * the OperationResultTable, then stores the value under that key plus "_temp". The public helpers
 * build keys from a prefix and the table id, such as "hide:" or "rorder:". The merging helpers
 * read the current state and write back the whole new set. Failures from the store propagate as
 * exceptions; otherwise the boolean results are true.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class TemporaryStorageManager 
{
	private static final Logger LOGGER = Logger.getLogger(TemporaryStorageManager.class.getName());
        /**
         * Appended to every stored key, so "hide:t1" is written as "hide:t1_temp" while oprt
         * records "hide:t1".
         */
        private static final String TEMPORARY_KEY_SUFFIX = "_temp";

        public static String getKeySuffix() {
                return TemporaryStorageManager.TEMPORARY_KEY_SUFFIX;
        }
        
	/**
	 * The key is recorded before the suffix is added, so oprt lists key names without "_temp".
	 * getBytes uses the platform default charset. String values go to the String overload of
	 * RedisDataStoreKeysManager.addKeyToStore.
	 */
	public static boolean addKeyToStore(OperationResultTable oprt, Jedis client, String storeId, String key, String value) throws Exception
	{
            oprt.addModifiedKey(key.getBytes());
            key += TEMPORARY_KEY_SUFFIX;
            RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, value);
            return true;
	}
        
        
    /**
     * Objects such as sets and maps go to the Object overload of the store call.
     */
    public static boolean addKeyToStore(OperationResultTable oprt, Jedis client, String storeId, String key, Object value) throws Exception
    {
        oprt.addModifiedKey(key.getBytes());
        key += TEMPORARY_KEY_SUFFIX;
        RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, value);
        return true;
    }
	
    /**
     * Same order of steps as addKeyToStore, but the value goes through the store's custom-class
     * serialisation; addCustomObject is the public way in.
     */
    private static boolean addKeyToStoreByCustomSerialisation(OperationResultTable oprt, Jedis client, String storeId, String key, Object value) throws Exception
	{
            oprt.addModifiedKey(key.getBytes());
            key += TEMPORARY_KEY_SUFFIX;
            RedisDataStoreKeysManager.addKeyToStoreByCustomSerialisation(client, storeId, key, value);
            return true;
	}

        /**
         * Column values are stored under "data:" plus the given key, so key "r5" ends up at
         * "data:r5_temp".
         */
        public static void updateColumnValues(OperationResultTable oprt, Jedis client, String storeId, String key, HashMap<Integer, String> columnValuesMap) throws Exception
	{
            String dataKey = "data:" + key;
            addKeyToStore(oprt, client, storeId, dataKey, columnValuesMap);
	}
	
	/**
	 * Negative ids are dropped, and the rest are merged into the hidden columns already stored for
	 * the table. The whole set is then written back. With stored {1,2} and colIds [2,-1,5], the
	 * written set is {1,2,5}.
	 */
	public static void addToHiddenCols(Jedis client,OperationResultTable oprt, String storeId, String tableId, ArrayList<Integer> colIds) throws Exception
	{
            HashSet<Integer> hideCols = new HashSet<Integer>();
            for(Integer id: colIds)
            {
                if(id >= 0)
                    hideCols.add(id);
            }

            HashSet<Integer> currHiddenCols = RedisDataStoreTable.getHiddenCols(client, storeId,tableId);
            if(currHiddenCols != null)
            {
                currHiddenCols.addAll(hideCols);
            }
            else
            {
                currHiddenCols = hideCols;
            }
            hideCols(client,oprt,storeId,tableId,currHiddenCols);
	}
	
	public static boolean hideRows(Jedis client,OperationResultTable oprt,String storeId,String tableId,HashSet<Integer> rowIds) throws Exception
	{
            String key = "hide:" + tableId;
            addKeyToStore(oprt,client,storeId,key,rowIds);
            return true;
	}
	
	public static void hideCols(Jedis client,OperationResultTable oprt,String storeId,String tableId,HashSet<Integer> colIds) throws Exception
	{
            String key = "hide_cols:"+tableId;
            addKeyToStore(oprt,client,storeId,key,colIds);
	}

        public static void setRemovedCols(Jedis client,OperationResultTable oprt,String storeId,String tableId,HashSet<Integer> removedCols) throws Exception
        {
            String key = "remove_cols:"+tableId;
            addKeyToStore(oprt,client,storeId,key,removedCols);
        }
    	
	public static void addToRemovedRows(Jedis client,OperationResultTable oprt, String storeId, String tableId, ArrayList<Integer> rowIds) throws Exception
	{
		// Starts from the stored removed rows, or from an empty set when none is found.
		HashSet<Integer> removedRows = (HashSet<Integer>) RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, "remove_rows:"+tableId);
                if(removedRows == null)
                {
                    removedRows = new HashSet<Integer>();
                }
                int noOfRows = RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
                for(Integer id: rowIds)
                {
                    // Only ids in 0..noOfRows-1 are kept; with 10 rows, ids -1 and 10 are dropped.
                    // Because the set is a HashSet, repeated ids collapse into one.
                    if(id >= 0 && id < noOfRows)
                        removedRows.add(id);
                }

                String key = "remove_rows:"+tableId;
                addKeyToStore(oprt,client,storeId,key,removedRows);
	}
	
	
	public static void updateColumnCount(Jedis client,OperationResultTable oprt,String storeId,String tableId,int noOfCols) throws Exception
	{
            String key = "cols:"+tableId;
            // The count is stored as its decimal string through the String overload.
            addKeyToStore(oprt,client,storeId,key,String.valueOf(noOfCols));
	}

	public static boolean addCustomObject(OperationResultTable oprt,Jedis client,String storeId,String key,Object value) throws Exception 
	{
		return addKeyToStoreByCustomSerialisation(oprt,client,storeId, key,value);
	}
        
        public static boolean clearHiddenRows(OperationResultTable oprt,Jedis client,String storeId,String tableId) throws Exception 
        {
            HashSet<Integer> totalRows = new HashSet<Integer>();
            // Writing an empty set replaces the table's hidden rows, so after this call no row is
            // listed as hidden.
            return addKeyToStore(oprt,client,storeId,"hide:"+tableId,totalRows);
        }
        
        public static void updateColumnOrder (OperationResultTable oprt, Jedis client, String storeId, String tableId, LinkedHashMap<Integer, Integer> order) throws Exception
        {
            String key = "corder:" + tableId;
            addKeyToStore(oprt, client, storeId, key, order);
        }    
        
        public static boolean updateRowOrder (OperationResultTable oprt,Jedis client,String storeId,String tableId,LinkedHashMap<Integer, Integer> order) throws Exception
        {
            String key = "rorder:"+tableId;
            boolean added = addKeyToStore(oprt,client,storeId,key,order);
            return added;
        }
}
