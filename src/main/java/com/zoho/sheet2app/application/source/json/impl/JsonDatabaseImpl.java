/*
 * Exposes a set of Redis-backed JSON tables as a database schema. The constructor stores the
 * name-to-table map and calls build right away. build mirrors each JsonTableImpl as a TableImpl
 * whose columns read their values lazily through JsonColumnIterator, then runs a plain-text
 * analyser over every column. Record reads go straight to the JsonTableImpl and come back as a
 * JSONArray of rows, each row a JSONArray of {"v": value} objects. Every map value is cast to
 * JsonTableImpl, so the map must hold only that implementation.
 */
package com.zoho.sheet2app.application.source.json.impl;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.PlainTextColumnAnalyser;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.json.parser.JsonTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDatabaseImpl extends DatabaseImpl
{
  private static final Logger LOGGER = Logger.getLogger(JsonDatabaseImpl.class.getName());
  private Map<String, JsonTable> jsonTables;

  public JsonDatabaseImpl(Map<String, JsonTable> tables, String appname) throws Exception
  {
    super(appname);
    // Must be assigned before build runs, since build iterates this map.
    this.jsonTables = tables;
    build();
  }

  /**
   * Wraps each cell string as {"v": cell} and keeps column order; the result depends only on
   * values, e.g. ["a","b"] becomes [{"v":"a"},{"v":"b"}].
   */
  private JSONArray getRowJSON(String[] values, String tableName, int index)
  {
    JSONArray record = new JSONArray();
    int i=0;
    for(i=0; i<values.length; i++)
    {
      JSONObject value = new JSONObject();
      value.put("v",values[i]);
      record.put(value);
    }
    return record ; 
  }
  
  @Override
  public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception
  {
    JsonTableImpl jsonTable = (JsonTableImpl) jsonTables.get(tableName);
    JSONArray records = new JSONArray();
    int index = startRow;
    // The end row is inclusive, so startRow 10 with noOfRecords 5 asks for rows 10 to 14.
    // JsonTableImpl.getRows clamps an end past the last row, so fewer rows may come back.
    String[][] rows = jsonTable.getRows(startRow,(startRow + noOfRecords -1));
    for(int i=0; i<rows.length; i++)
    {  
      records.put(getRowJSON(rows[i],tableName,index++));
    }
    return records;
  }

  @Override
  public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception
  {
    return null;
  }

  @Override
  public JSONArray getLastRecord(String tableName)
  {
    JsonTableImpl jsonTable = (JsonTableImpl) jsonTables.get(tableName);
    JSONArray lastRecord = new JSONArray();
    // The last row is at rowCount - 1. Any failure reading it is logged, and an empty array is
    // returned instead of an exception.
    int recordIndex = jsonTable.getRowCount()-1;
    try 
    {
      String[] row = jsonTable.getRow(recordIndex);
      lastRecord.put(getRowJSON(row,tableName,recordIndex));
    }
    catch (Exception e) {
     LOGGER.log(Level.SEVERE,e.getMessage());
    }
    return lastRecord;
  } 

  /**
   * Walks one column of a table from Redis, counting rows alongside the column iterator so it can
   * stop at endRow.
   */
  static class JsonColumnIterator
  {
    JsonTableImpl table;
    int startRow;
    int endRow;
    int columnIndex;
    int currentRow;
    Iterator<Map.Entry<Integer, String>> columnIter = null;

    public JsonColumnIterator(JsonTableImpl table, int startRow, int endRow, int columnIndex) throws Exception
    {
      this.table = table;
      currentRow = startRow;
      this.startRow = startRow;
      // A negative endRow means up to the table's last row index.
      this.endRow = (endRow < 0) ? table.getRowCount() - 1 : endRow;
      this.columnIndex = columnIndex;
      this.columnIter = table.getColumnIterator(columnIndex);
    }

    public Iterator<Value> iterator()
    {
      Iterator<Value> iterator = new Iterator<Value>()
      {
        @Override
        public boolean hasNext()
        {
          // Stops when either the row bound or the column runs out. Because currentRow starts at
          // startRow and must stay below endRow, at most endRow - startRow values come out, e.g.
          // startRow 0 and endRow 4 gives at most four.
          return ( currentRow < endRow && columnIter.hasNext());
        }

        @Override
        public Value next()
        {
          if (hasNext())
          {
            currentRow++;
            Value value = new Value(columnIter.next().getValue());
            return value;
          }
          // Returns null instead of throwing NoSuchElementException once exhausted.
          return null;
        }
      };
      return iterator;
    }
  }


  @Override
  public void build() throws Exception
  {
    for (Map.Entry<String, JsonTable> entry : jsonTables.entrySet())
    {
      JsonTableImpl jsontable = (JsonTableImpl) entry.getValue();
      TableImpl table = new TableImpl(jsontable.getName());

      Map<Integer, String> columnOrder = jsontable.getColumnOrder();

      for (Map.Entry<Integer, String> colEntry : columnOrder.entrySet())
      {
        int colID = colEntry.getKey();
        ColumnImpl column = new ColumnImpl(table, colID)
        {
          @Override
          public Iterator<Value> iterator() throws Exception
          {
            // Each call builds a fresh iterator from row 0 to the last row, so repeated iterations
            // each start over instead of sharing a position.
            JsonColumnIterator iterator = new JsonColumnIterator(jsontable, 0, -1, colID);
            return iterator.iterator();
          }
          @Override
          public Iterator<Value> actualValueIterator() throws Exception
          {
            // Actual values are the same strings the plain iterator yields.
            return iterator();
          }
        };
        column.setColumnName(colEntry.getValue());
        table.addColumn(column);
      }
      // Headers follow the same order as the columns added above, with the default-keys column
      // first when the table has one.
      table.setHeaders(new ArrayList<String>(columnOrder.values()));
      table.setTableIndex(jsontable.getTableIndex());
      table.setGroupIndex(jsontable.getGroupIndex());
      table.setRowCount(jsontable.getRowCount());
      this.addTable(table);
    }

    // Analysis starts only after every table has been added and covers the tables collection of
    // the base class; each analyser is built for its column and not kept.
    for (TableImpl tableImpl : tables.values())
    {
      List<ColumnImpl> columns = tableImpl.getColumns();
      for (ColumnImpl column : columns)
      {
        new PlainTextColumnAnalyser(column);
      }
    }
  }
}
