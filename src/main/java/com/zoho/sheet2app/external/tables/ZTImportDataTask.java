/*
 * Pushes the records of a nested list of tables through ZTImportUtils.importTableRecords, one
 * table at a time. This happens either as a Runnable or through executeTask, which also gathers
 * each call's return value into a JSONArray. The tables array holds sections, each an array of
 * table objects, walked in order with a running tableIndex shared across sections. After the loop,
 * whether it finished or threw, the Redis store under dataStoreKey is deleted and the progress
 * connection for that key is closed.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.util.ProgressHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZTImportDataTask implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger(ZTImportDataTask.class.getName());
    private String dataStoreKey;
    private String transactionId;
    private String ticket;
    private JSONArray tables;
    /**
     * The constructor does not set this, so numbering starts at 0. It is never reset, so running
     * the task a second time continues from the previous count.
     */
    private int tableIndex;
    private Jedis client;
    private String callback;
    public ZTImportDataTask(Jedis client,String ticket, String dataStoreKey, String transactionId, String callback, JSONArray tables)
    {
        this.dataStoreKey = dataStoreKey;
        this.ticket = ticket;
        this.transactionId = transactionId;
        this.tables = tables;
        this.client = client;
        this.callback = callback;
    }
    public Object executeTask()
    {
        JSONArray result = new JSONArray();
        try
        {
            LOGGER.log(Level.INFO, "ZTABLES>>Importing records");
            int noOfSections = tables.length();
            for (int sid = 0; sid < noOfSections; sid++)
            {
                JSONArray tablesInSection = tables.getJSONArray(sid);
                int noOfTables = tablesInSection.length();
                for (int index = 0; index < noOfTables; index++)
                {
                    JSONObject table = tablesInSection.getJSONObject(index);
                    // True only for the last table of the last section. For example, with sections
                    // of sizes 2 and 3, only sid 1, index 2 is flagged.
                    boolean lastTable = sid == noOfSections - 1 && index == noOfTables - 1;
                    // tableIndex is the position across all sections, so in that example the first
                    // table of the second section gets index 2.
                    result.put(ZTImportUtils.importTableRecords(client, ticket, transactionId, callback, dataStoreKey, table, tableIndex, lastTable));
                    tableIndex++;
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops the remaining tables, but the results gathered so far are still
            // returned.
            LOGGER.log(Level.SEVERE, "Exception while pushing records", e.getMessage());
            LOGGER.log(Level.SEVERE, "Exception", e);
        }
        finally
        {
            // Cleanup runs after success or failure, but only when there is a key. The delete and
            // the close each have their own try, so a failed delete does not prevent closing the
            // progress connection.
            if (dataStoreKey != null)
            {
                try
                {
                    LOGGER.log(Level.INFO, "SHEET2APP::ztables record push thread completed.");
                    RedisDataStore.deleteStore(dataStoreKey);
                }
                catch (Exception e1)
                {
                    LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deleting datastore in record push thread", e1);
                }
                try
                {
                    ProgressHandler.closeProgressConnection(dataStoreKey);
                }
                catch (IOException e)
                {
                    LOGGER.log(Level.SEVERE, "Exception", e);
                }
            }
           
        }
        return result;
    }

    @Override
    public void run()
    {
        try
        {

            LOGGER.log(Level.INFO, "ZTABLES>>Importing records");
            int noOfSections = tables.length();
            for (int sid = 0; sid < noOfSections; sid++)
            {
                JSONArray tablesInSection = tables.getJSONArray(sid);
                int noOfTables = tablesInSection.length();
                for (int index = 0; index < noOfTables; index++)
                {
                    JSONObject table = tablesInSection.getJSONObject(index);
                    boolean lastTable = sid == noOfSections - 1 && index == noOfTables - 1;
                    // This is the same walk as executeTask, except that return values are dropped
                    // and the running count is logged after each table.
                    ZTImportUtils.importTableRecords(client, ticket, transactionId, callback, dataStoreKey, table, tableIndex, lastTable);
                    tableIndex++;
                    LOGGER.log(Level.INFO, "Trans Id>>" + transactionId + "|Tables pushed>>" + tableIndex);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while pushing records"+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (dataStoreKey != null)
            {
                try
                {
                    LOGGER.log(Level.INFO, "SHEET2APP::ztables record push thread completed.");
                    RedisDataStore.deleteStore(dataStoreKey);
                }
                catch (Exception e1)
                {
                    LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deleting datastore in record push thread");
                    e1.printStackTrace();
                }
                try
                {
                    // An IOException while closing is caught without logging.
                    ProgressHandler.closeProgressConnection(dataStoreKey);
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
