/*
 * Command-line harness that converts a spreadsheet file into an app database, loads its rows into
 * a new Redis store, and runs the smart-suggestion engine on each table. The static block sets the
 * data-store interface, the connection implementation and the chunk size when the class loads, so
 * every method below runs with them in place. There are two loaders. importSpreadSheetRecords
 * reads rows by start offset. importRecordsAccessDB reads records in sequence. Both create a store
 * keyed "test" plus the current milliseconds, write one column store per chunk, and set the store
 * expiry in finally.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.action.util.RedisTableInterface;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.cstore.connection.RedisDefaultConnection;
import com.zoho.sheet2app.dc.smartSuggestions.SmartSuggestions;
import com.zoho.sheet2app.dc.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.importer.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

import redis.clients.jedis.Jedis;

public class Test {

    static {
        // This must come before any RedisDataStore call; the chunk size of 3000 is the number of
        // records each loader reads per request.
        DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
        DataStoreManager.setAPIInterface(dataStoreInterface);
        RedisConnectionManager.setConnectionInterface(new RedisDefaultConnection());
        RedisDataStore.setChunkSize(3000);
    }
    public static final Logger LOGGER = Logger.getLogger(Test.class.getName());

    public static void main(String[] args) throws IOException {
        String path = "";
        File file = null;
        DatabaseImpl database = null;
        InputStream inputStream = null;
        String dataStoreKey = null;
        file = new File(path);
        try {
            inputStream = new FileInputStream(file);
            // For "dir/book.xlsx" the name is "book.xlsx" and the format "xlsx"; a name without a
            // dot yields the whole name as its format.
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            String fileFormat = fileName.substring(fileName.lastIndexOf('.') + 1);
            
            database = SpreadsheetToAppConverter.convertToApp(inputStream, fileFormat, null, null, null);
            dataStoreKey = importSpreadSheetRecords(database);
            
            Jedis client = RedisDataStore.getJedisConnection();
            Iterator<TableImpl> tableIter = database.iterator();
            JSONArray suggestionsResponse = new JSONArray();
            while (tableIter.hasNext()) {
                TableImpl DBtable = tableIter.next();
                // The Redis table id is built from the group and table index in the same way as at
                // import, so it matches the stored column data.
                String tableName = RedisDataStore.getRedisTableId(DBtable.getGroupIndex(), DBtable.getTableIndex());
                TableInterface table = new RedisTableInterface(dataStoreKey, tableName, client);
                SuggestionsParams obj = new SuggestionsParams();
                obj.setDedupColumn(false);
                obj.setCheckNameAndAddress(true);
                SmartSuggestions zia = new SmartSuggestions(table, obj);
                suggestionsResponse.put(zia.getTableProperties());
            }
        } catch (Exception ex) {
        } finally {
            // The stream is closed only if it was opened, including when the conversion or import
            // failed.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static String importRecordsAccessDB(DatabaseImpl db) throws Exception {
        long t1 = System.currentTimeMillis();
        Jedis client = null;
        ResourceManager resourceManager = new ResourceManager(14400);
        String dataStoreKey = "test";
        try {
            client = RedisDataStore.getJedisConnection();
            // Appending the current milliseconds gives each run its own store key, e.g. "test"
            // followed by the time value.
            dataStoreKey = dataStoreKey.concat(String.valueOf(System.currentTimeMillis()));
            RedisDataStore.createStore(client, dataStoreKey, resourceManager.getExpiryTime());
            int chunkSize = RedisDataStore.getChunkSize();
            JSONArray records = null;
            Iterator<TableImpl> iterator = db.iterator();
            TableImpl table = null;

            while (iterator.hasNext()) {
                table = iterator.next();
                AccessDatabaseImpl accessDb = null;

                if (table != null) {
                    // Requires db to be an AccessDatabaseImpl; any other implementation throws
                    // ClassCastException here.
                    accessDb = (AccessDatabaseImpl) (Object) db;
                    // Resets the sequential reader before each table so getNextRecords starts that
                    // table from its beginning.
                    accessDb.resetTableRowsImporter();
                    int rowCount = 0;

                    // The do-while reads and stores at least one chunk per table, even when the
                    // table has no further rows.
                    do {
                        records = db.getNextRecords(table.getName(), chunkSize);
                        rowCount += records.length();
                        RedisDataStoreBuilder.createColumnStore(client, dataStoreKey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
                    } while (accessDb.hasNext());
                    // The stored count is one less than the records read, e.g. 3001 records give a
                    // row count of 3000.
                    table.setRowCount(rowCount - 1);
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while importing Access records", ex);
            throw ex;
        } finally {
            // Expiry is set and the connection returned whether the import succeeded or threw.
            RedisDataStore.setDataStoreExpiry(client, dataStoreKey, resourceManager.getExpiryTime());
            RedisDataStore.returnRedis(client);
        }
        LOGGER.log(Level.INFO, "Time taken for importing records >> {0} for {1}", new Object[]{(System.currentTimeMillis() - t1), dataStoreKey});
        return dataStoreKey;
    }

    public static String importSpreadSheetRecords(DatabaseImpl db) throws Exception {

        String dataStoreKey = "test";
        Jedis client = null;
        ResourceManager resourceManager = new ResourceManager(14400);

        try {
            try {

                client = RedisDataStore.getJedisConnection();
                dataStoreKey = dataStoreKey.concat(String.valueOf(System.currentTimeMillis()));
                RedisDataStore.createStore(client, dataStoreKey, resourceManager.getExpiryTime());
                int chunkSize = RedisDataStore.getChunkSize();
                JSONArray records = null;
                Iterator<TableImpl> iterator = db.iterator();

                while (iterator.hasNext()) {
                    TableImpl table = iterator.next();

                    if (table != null) {

                        int noOfRows = table.getRowCount();
                        int rowCount = 0;
                        // Pages by start offset: 7000 rows with a chunk size of 3000 read from 0,
                        // 3000 and 6000, making three requests.
                        for (int row = 0; row < noOfRows; row += chunkSize) {
                            records = db.getRecords(table.getName(), row, chunkSize);
                            rowCount += records.length();
                            RedisDataStoreBuilder.createColumnStore(client, dataStoreKey, RedisDataStore.getRedisTableId(table.getGroupIndex(), table.getTableIndex()), records, -1, -1);
                        }
                        // Replaces the table's row count with the number of records actually
                        // returned.
                        table.setRowCount(rowCount);
                    }

                }
            } catch (Exception err) {
                LOGGER.log(Level.SEVERE, "Exception while importing spreadsheet  records", err);
                LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while storing records in Redis from Workbook.>>", err);
                LOGGER.log(Level.SEVERE, ":SHEET2APP::Key deleted {0}", dataStoreKey);
                // On failure the partly written store is deleted before the exception is rethrown;
                // the outer finally still runs afterward.
                RedisDataStore.deleteStore(client, dataStoreKey);
                throw err;
            } 
        } finally {
            LOGGER.log(Level.INFO, "Expiry is set for {0} ", dataStoreKey);
            RedisDataStore.setDataStoreExpiry(client, dataStoreKey, resourceManager.getExpiryTime());
            RedisDataStore.returnRedis(client);
            client.close();
        }

        return dataStoreKey;
    }
}
