/*
 * Buffers one table's rows as JSON and stores them in Redis as a column store, keyed by storeId
 * and a tableId derived from the group and table indexes. setColumnNames registers column names,
 * giving each new name the next integer index. addRow appends rows to an in-memory buffer and
 * pushes the buffer to Redis each time it reaches REDIS_PUSH_CHUNK_SIZE entries.
 * flushRecordsToRedis, also reached through tableCreatedCallback, pushes the remainder and writes
 * the header of column names into row 0. Reads such as getRows, getRowCount and getColumnIterator
 * query Redis directly, and setDefaultKeys adds an extra Redis column holding the default keys.
 */
package com.zoho.sheet2app.application.source.json.impl;

import com.zoho.sheet2app.application.source.json.parser.JsonTable;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.operation.InsertColumn;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class JsonTableImpl implements JsonTable
{
  /**
   * Maps column name to index in first-registration order; indexes come from lastIndex and are
   * never reused.
   */
  private Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
  /**
   * Rows not yet sent to Redis. Until the first chunk is pushed, index 0 is a placeholder that is
   * replaced by the header row at push time.
   */
  JSONArray records = new JSONArray();
  private String name;
  private int lastIndex = 0;
  private String defaultKeys = null;
  private int groupIndex;
  private int tableIndex = 0;
  private String storeId = null;
  private String tableId;
  private boolean rowsAdded = false;
  /**
   * Stays -1 until a default-keys column has been created in Redis, and hasDefaultKeys depends on
   * that.
   */
  private int defaultKeyColID = -1;
  private String defaultKeyColName = "DefaultKeys";

  /**
   * Buffer length that triggers a push. The first chunk includes the header slot, so it holds 2999
   * data rows, while later chunks hold 3000.
   */
  public static final int REDIS_PUSH_CHUNK_SIZE = 3000;

  public JsonTableImpl(String storeId, int groupIndex, int tableIndex) throws Exception
  {
    this.storeId = storeId;
    // Reserves slot 0 for the header row, which is filled in only at push time, when more columns
    // may have been registered.
    JSONArray firstRecord = new JSONArray().put(new JSONObject().put("v",""));
    records.put(firstRecord);
    this.tableId = RedisDataStore.getRedisTableId(groupIndex, tableIndex);
    this.groupIndex = groupIndex;
    this.tableIndex = tableIndex;
  }

  /**
   * Leaves storeId, tableId and the placeholder row unset; tableId is computed only by the other
   * constructor or the index setters.
   */
  public JsonTableImpl()
  {}

  public Map<Integer, String> getColumnOrder() throws Exception
  {    
    // Maps column index to name in registration order, with the default-keys column, if any,
    // placed first under its Redis column id.
    Map<Integer, String> columnOrder = new LinkedHashMap<Integer, String>();

    if(this.defaultKeys != null)
      columnOrder.put(this.defaultKeyColID, this.defaultKeyColName);

    for (Map.Entry<String, Integer> entry : columns.entrySet())
      columnOrder.put(entry.getValue(), entry.getKey());

    return columnOrder;
  }

  public int getTableIndex()
  {
    return tableIndex;
  }

  public void setTableIndex(int tableIndex)
  {
    this.tableIndex = tableIndex;
    // tableId is recomputed so that every later Redis read or write targets the table for the new
    // indexes.
    this.tableId = RedisDataStore.getRedisTableId(groupIndex, tableIndex);
  }

  public int getGroupIndex()
  {
    return groupIndex;
  }

  public void setGroupIndex(int groupIndex)
  {
    this.groupIndex = groupIndex;
    this.tableId = RedisDataStore.getRedisTableId(groupIndex, tableIndex);
  }

  @Override
  public void setDefaultKeys(String defaultKeys)
  {
    this.defaultKeys = defaultKeys;
    // Creates the Redis column at once, so storeId and tableId must already be set.
    setDefaultKeysColumnInRedis();
  }

  public String getDefaultKeys()
  {
    return defaultKeys;
  }

  private JSONArray getRowJSON(List<String> values)
  {
    JSONArray record = new JSONArray();
    Iterator<String> rowIter = values.iterator();
    while (rowIter.hasNext()) 
    {
      JSONObject value = new JSONObject();
      value.put("v",rowIter.next());
      record.put(value);
    }
    return record ;
  }

  @Override
  public void addRow(ArrayList<String> values) throws Exception
  {
    JSONArray record = getRowJSON(values);

    records.put(record);

    // Checked after each append, so the push happens exactly when the buffer reaches the chunk
    // size, and the buffer is then replaced.
    if(records.length() == REDIS_PUSH_CHUNK_SIZE)
    {
      // the first chunk carries the header row in place of the placeholder
      if(!rowsAdded)
        records.put(0, getRowJSON(getColumnNames()));
      Jedis client = RedisDataStore.getJedisConnection();
      try
      {   
        RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, records, columns.size(), -1);
      }
      finally
      {
        RedisDataStore.returnRedis(client);
      }
      rowsAdded = true;
      // Later buffers start empty, with no header slot.
      records = new JSONArray();
    }
  }

  public void flushRecordsToRedis() throws Exception
  {
    Jedis client = null;
    try
    {
      client = RedisDataStore.getJedisConnection();
      // Before any chunk is pushed, the placeholder alone gives length 1, so more than one entry
      // is needed to carry data; after a chunk, every entry is data.
      if((!rowsAdded && records.length() > 1) || (rowsAdded && records.length() > 0 ))
      {
        if(!rowsAdded)
          records.put(0, getRowJSON(getColumnNames()));
        RedisDataStoreBuilder.createColumnStore(client, storeId, tableId, records, columns.size(), -1);
      }//end if
      if(rowsAdded)
      {
        // rewrite the header row, since columns may have been added after the first chunk
        int index = 0;
        Iterator<String> itr =  getColumnNames().iterator();
        while(itr.hasNext())
        {
          // Column index counts from 0 in the same order as getColumnNames, matching the indexes
          // given out by setColumnNames.
          RedisDataStoreBuilder.setCellValue(client, storeId, tableId, index++, 0, itr.next());
        }
      }
    }//end try
    finally
    {
      // The connection is returned even if a push fails, and the exception still reaches the
      // caller.
      RedisDataStore.returnRedis(client);
    }
  }

  /**
   * Switches to an alternate name if a data column already uses the default one. The change is
   * kept in the field, so later calls return the same name.
   */
  private String getDefaultKeyColName()
  {
    if(columns.containsKey(defaultKeyColName))
      defaultKeyColName = "#$DefaultKeys$#";
    return defaultKeyColName;
  }

  public boolean hasDefaultKeys()
  {
    return (this.defaultKeyColID >= 0);
  }

  public int getDefaultKeysColID()
  {
    return this.defaultKeyColID;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String name)
  {
    this.name = name;
  }

  public List<String> getColumnNames()
  {
    ArrayList<String> names = new ArrayList<String>();
    for(Map.Entry<String,Integer> e: columns.entrySet())
      names.add(e.getKey());
    return names;
  }

  @Override
  public void setColumnNames(Set<String> keys) 
  {
    Iterator<String> iterator =  keys.iterator();
    while (iterator.hasNext()) 
    {
      String key = iterator.next().toString();
      if(!columns.containsKey(key))
      {
        // Only unseen names get an index, so a name repeated within one call or across calls keeps
        // its first index.
        columns.put(key, lastIndex++);
      }
    }
  }

  @Override
  public void setColumnNames(ArrayList<String> keys) 
  {
    Iterator<String> iterator =  keys.iterator();
    while (iterator.hasNext()) 
    {
      String key = iterator.next().toString();
      if(!columns.containsKey(key))
      {
        columns.put(key, lastIndex++);
      }
    }
  }

  @Override
  public String[] getRow(int index) throws Exception
  {
    // Reads a one-row range and takes its only row.
    return getRows(index,index)[0];
  }

  public Iterator<Map.Entry<Integer, String>> getColumnIterator(String colName) throws Exception
  {
    // An unknown name yields null instead of an exception.
    Integer index = columns.get(colName);
    if (index != null)
      return getColumnIterator(columns.get(colName).intValue());
    return null;
  }

  @Override
  public Iterator<Map.Entry<Integer, String>> getColumnIterator(int index) throws Exception
  {
    Jedis client = null;

    try
    {
      client = RedisDataStore.getJedisConnection();
      RedisReadonlyColumnList columnList = new RedisReadonlyColumnList(client, storeId, tableId, index);
      return columnList.iterator();
    }
    catch(Exception e)
    {
      // Any failure, including getting a connection, yields null, so callers must check for it.
      return null;
    }
    finally
    {
      RedisDataStore.returnRedis(client);
    }
  }

  @Override
  public int getRowCount()
  {
    Jedis client = null;

    try
    {
      client = RedisDataStore.getJedisConnection();
      return RedisDataStoreTable.getNumberofRows(client, storeId, tableId);
    }
    catch(Exception e)
    {
      // A failure is reported as -1 rather than thrown.
      return -1;
    }
    finally
    {
      RedisDataStore.returnRedis(client);
    }
  }

  @Override
  public int getColumnCount()
  {
    Jedis client = null;

    try
    {
    	client = RedisDataStore.getJedisConnection();
      return RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
    }
    catch(Exception e)
    {
      return -1;
    }
    finally
    {
      RedisDataStore.returnRedis(client);
    }
  }

  @Override
  public String[][] getRows(int lower,int upper) throws Exception
  {
    int rowCount = getRowCount();
    // Only the upper bound is clamped: a negative or too-large upper becomes the last row index,
    // e.g. 10 rows with upper 25 gives upper 9. lower is passed on as given.
    if (upper < 0 || upper > rowCount - 1)
      upper = rowCount - 1;

    Jedis client = null;

    try {
      client = RedisDataStore.getJedisConnection();
      String[][] requiredRows = RedisDataStore.getTableRows(client, storeId, tableId, lower, upper, false);
      return requiredRows;
    }
    finally
    {
      RedisDataStore.returnRedis(client);
    }
  }

  @Override
  public void tableCreatedCallback() throws Exception
  {
    flushRecordsToRedis();
  }

  private void setDefaultKeysColumnInRedis()
  {
    Jedis client = null;

    try 
    {
      client = RedisDataStore.getJedisConnection();

      if(this.defaultKeys != null)
      {
        OperationResultTable oprt = new OperationResultTable(storeId, tableId);
        TreeMap<Integer, String> values = new TreeMap<Integer, String>();
        // The new column's row 0 holds its name and row 1 the default-keys string; the operation
        // is committed so its result carries the new column's id.
        values.put(0, getDefaultKeyColName());
        values.put(1, defaultKeys);
        InsertColumn.addNewColumn(oprt, client, storeId, tableId, null, values, 0);

        OperationsManager.commitOperation(client, oprt, null);

        // The column id is read from the committed operation's result. If anything above throws,
        // the error is swallowed and defaultKeyColID keeps its previous value.
        defaultKeyColID = (Integer) oprt.getResult();
      }
    }
    catch(Exception e){
      return;
    }
    finally
    {
      RedisDataStore.returnRedis(client);
    }
  }
}
