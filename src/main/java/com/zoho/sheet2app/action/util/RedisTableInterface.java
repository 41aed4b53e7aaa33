/*
 * Presents a table stored in Redis under a store id and table name through TableInterface. Row and
 * column counts are read once at construction. Column iterators, header lookups and chunk reads
 * first translate a caller's column index through the optional column-order map into the stored
 * column id. Headers are cached per caller index, and the datatype map, keyed by caller index
 * without translation, feeds getDataTypeNames.
 */
package com.zoho.sheet2app.action.util;

import com.zoho.sheet2app.cstore.RedisDataChunkReader;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class RedisTableInterface implements TableInterface {

    private String tableName;
    private String storeId;
    private Jedis client = null;
    private int rowCount = 0;
    private int colCount = 0;
    private HashMap<Integer,String> headers = new HashMap<>();
    private HashMap<Integer, Integer> columnOrder = new HashMap<>();
    private HashMap<Integer, String> datatypes = new HashMap<>();

    public RedisTableInterface(String store, String table, Jedis clientConnection) throws Exception {
        this.tableName = table;
        this.storeId = store;
        this.client = clientConnection;
        // Counts are fixed here; the row count is one less than the visible row count reported by
        // the store.
        this.rowCount = RedisDataStoreTable.getNumberofVisibleRows(client, storeId, tableName) - 1;
        this.colCount =  RedisDataStoreTable.getNumberofColumns(client, storeId, tableName);
    }

    public int getNumberOfRows(){
        return rowCount;
    }

    public int getNumberOfColumns(){
        return colCount;
    }

    public Iterator<Value> getColumnIterator(int colIndex) throws Exception {
        Iterator<Value> itr = null;
        try {
            if(columnOrder.containsKey(colIndex))
                colIndex = columnOrder.get(colIndex);

            // Reads the stored column's integer-keyed strings and wraps them as Value objects
            // through DatabaseColumnValueIterator.
            RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableName, colIndex );
            itr =  new DatabaseColumnValueIterator(list.iterator()).iterator();
        }catch (Exception e){
            throw e;
        }
        return  itr;
    }

    public String getHeaderName(int col){
        if(!headers.containsKey(col)) {
            try {
                int redisColId = col;
                if(columnOrder.containsKey(col))
                    redisColId = columnOrder.get(col);

                String header = "";

                // Ids beyond the stored columns get a generated name from the caller index, e.g.
                // col 4 gives "Column5".
                if(redisColId >= colCount)
                    header = "Column" + (col+1);    // +1 because we store it in 0 offset format
                else
                    header =  RedisDataStoreColumn.getColumnName(null, storeId, tableName, redisColId);

                headers.put(col, header);
            } catch (Exception e) {
                // A failed lookup caches an empty name, so it is not retried.
                headers.put(col, "");
            }

        }
        return headers.get(col);
    }

    /**
     * Call this before getHeaderName: headers already cached keep the names resolved under the
     * earlier order.
     */
    public void setColumnOrderMap(HashMap<Integer, Integer> colOrder){
        this.columnOrder = colOrder;
    }

    public void setDatatypeMap(HashMap<Integer, String> datatypeMap){
        this.datatypes = datatypeMap;
    }

    public DataTypeNames getDataTypeNames(int colIndex) {
        if(datatypes.containsKey(colIndex)){
            // Name parts fold into NAME and address parts into ADDRESS; other strings must be
            // DataTypeNames constants, else valueOf throws IllegalArgumentException.
            switch (datatypes.get(colIndex)){
                case "PREFIX":
                case "SUFFIX":
                case "FIRST_NAME":
                case "LAST_NAME":
                    return DataTypeNames.NAME;
                case "ADDRESS_LINE1":
                case "ADDRESS_LINE2":
                case "DISTRICT_CITY":
                case "STATE_PROVINCE":
                case "POSTAL_CODE":
                case "COUNTRY":
                    return DataTypeNames.ADDRESS;
                default:
                    return DataTypeNames.valueOf(datatypes.get(colIndex));
            }
        }
        // Columns missing from the datatype map default to SINGLE_LINE.
        return DataTypeNames.SINGLE_LINE;
    }

    @Override
    public Map<Integer, String> getColumnChunk(int chunkIndex, int colIndex) {
        RedisDataChunkReader newobj = null;
        try {
            if(columnOrder.containsKey(colIndex))
                colIndex = columnOrder.get(colIndex);
            newobj = new RedisDataChunkReader(client, storeId, tableName, colIndex, chunkIndex);
        }
        catch(Exception e){
            // Checked failures from the reader are rethrown unchecked, since this method declares
            // no exceptions.
            throw new RuntimeException(e);
        }
        return newobj.getColumnValuesMap();
    }

    @Override
    public int getchunkIndex(int rowIndex){
        // Integer division: with a chunk size of 100, row 250 is in chunk 2.
        return rowIndex/RedisDataStore.getChunkSize();
    }
}
