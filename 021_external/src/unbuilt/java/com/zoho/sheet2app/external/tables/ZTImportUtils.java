/*
 * Helpers for importing sheet tables held in a Redis data store. processTablesJSON and
 * getDateOrder walk the same nested tables JSON: an array of sections, each an array of table
 * objects with sid, tid and a type array of columns. They fill in choices, date formats and lookup
 * table ids. getFormsMap then maps each field name to its Redis column and position, linking
 * lookup columns to their parent tables, and getCSVRecordsForTablesImport uses that map to write
 * the table's records as CSV, translating linked row ids through an id map stored in Redis.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.operation.LinkTableRecords;
import com.zoho.sheet2app.cstore.operation.LinkTableRecordsResult;
import com.zoho.sheet2app.external.creator.deluge.ConstructDS;
import com.zoho.sheet2app.importer.util.CommonImportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZTImportUtils
{
   private static final Logger LOGGER = Logger.getLogger(ZTImportUtils.class.getName());
   public static final String ZT_MISSING_LOOKUP_VALUE = "zt_invalid_value";

   /**
    * Edits tablesJSON in place and returns the same array, borrowing one Redis connection that is
    * handed back in the finally block on every path.
    */
   public static JSONArray processTablesJSON(String dataStoreKey, JSONArray tablesJSON)
   {
      Jedis client = null;
      boolean split = false;
      try
      {
         client = RedisDataStore.getJedisConnection();
         for (int sid = 0; sid < tablesJSON.length(); sid++)
         {
            JSONArray tables = tablesJSON.getJSONArray(sid);
            for (int tid = 0; tid < tables.length(); tid++)
            {
               JSONObject table = tables.getJSONObject(tid);
               int sectionIndex = table.getInt("sid");
               int tableIndex = table.getInt("tid");
               JSONArray columns = table.getJSONArray("type");
               for (int col = 0; col < columns.length(); col++)
               {
                  JSONObject column = columns.getJSONObject(col);
                  String typeName = column.getString("typeName");
                  int colIndex = column.getInt("col");
                  // Reset for each column: the assignments inside the condition below run only for
                  // the multi-select types, so without this a previous multi-select column would
                  // leave split true for a later drop-down.
                  split = false;
                  // split ends up true only for MULTI_SELECT_LIST and MULTI_SELECT_CHECKBOX, and
                  // is passed on to ConstructDS.getColumnValues.
                  if ("DROP_DOWN".equals(typeName) || "RADIO_BUTTON".equals(typeName) || (split = "MULTI_SELECT_LIST".equals(typeName)) || (split = "MULTI_SELECT_CHECKBOX".equals(typeName)))
                  {
                     // Choices are fetched only when the column has no values array or an empty
                     // one; a failure is logged and leaves this column unchanged, so the remaining
                     // columns are still processed.
                     if (!column.has("values") || column.getJSONArray("values").length() == 0)
                     {
                        try
                        {
                           JSONArray choices = ConstructDS.getColumnValues(dataStoreKey, sectionIndex, tableIndex, colIndex, split, null);
                           column.put("values", choices);
                           LOGGER.log(Level.INFO, "Fetching source values for radio/drop for column :{0} :: {1}", new Object[]{colIndex, choices.length()});
                        }
                        catch (Exception e)
                        {
                           LOGGER.log(Level.INFO, "SHEET2APP::Exception while fetching choices :{0}", e);
                        }
                     }
                  }
                  else if ("DATE_TIME".equals(typeName) || "DATE".equals(typeName))
                  {
                     // DATE columns are promoted to DATE_TIME. timeFormat comes from the distinct
                     // stored values of the column. An existing dateFormat is kept; otherwise
                     // dateOrder is used if present, otherwise a format suggested from the same
                     // values.
                     column.put("typeName", "DATE_TIME");
                     String tableId = RedisDataStore.getRedisTableId(sectionIndex, tableIndex);
                     Set<String> values = new HashSet<>(RedisDataStore.getColumnValues(client, dataStoreKey, tableId, colIndex, 1, 10));
                     int timeFormat = CommonImportUtil.isDateTime(values);
                     if (!column.has("dateFormat") || column.get("dateFormat") == null)
                     {
                        String format = (column.has("dateOrder")) ? (String) column.get("dateOrder") : CommonImportUtil.getDateFormatSuggestion(values);
                        column.put("dateFormat", format);
                     }
                     column.put("timeFormat", timeFormat);
                  }
                  else if ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName))
                  {
                     // Lookup columns get the Redis id of the parent table, built from the lookUp
                     // sid and tid and stored as table_id.
                     JSONObject lookup = column.getJSONObject("lookUp");
                     String parentTableId = RedisDataStore.getRedisTableId(lookup.getInt("sid"), lookup.getInt("tid"));
                     lookup.put("table_id", parentTableId);
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any other exception stops the walk; columns already edited keep their changes and the
         // partly processed array is still returned.
         LOGGER.log(Level.INFO, "SHEET2APP::Exception while modifying tablesJSON :{0}", e);
      }
      finally
      {
         RedisDataStore.returnRedis(client);
      }
      return tablesJSON;
   }

   /**
    * Returns the format suggested for the first DATE or DATE_TIME column, in section, table and
    * column order, whose values yield a non-null suggestion; every loop condition tests dateOrder,
    * so the walk ends as soon as one is found. The caller owns client, which is not returned here.
    */
   public static String getDateOrder(Jedis client, String dataStoreKey, JSONArray tablesJSON)
   {
      String dateOrder = null;
      try
      {
         for (int sid = 0; sid < tablesJSON.length() && dateOrder == null; sid++)
         {
            JSONArray tables = tablesJSON.getJSONArray(sid);
            for (int tid = 0; tid < tables.length() && dateOrder == null; tid++)
            {
               JSONObject table = tables.getJSONObject(tid);
               int sectionIndex = table.getInt("sid");
               int tableIndex = table.getInt("tid");
               String tableId = RedisDataStore.getRedisTableId(sectionIndex, tableIndex);
               JSONArray columns = table.getJSONArray("type");
               for (int col = 0; col < columns.length() && dateOrder == null; col++)
               {
                  JSONObject column = columns.getJSONObject(col);
                  String typeName = column.getString("typeName");
                  int colIndex = column.getInt("col");
                  if (dateOrder == null && ("DATE".equals(typeName) || "DATE_TIME".equals(typeName)))
                  {
                     Set<String> values = new HashSet<>(RedisDataStore.getColumnValues(client, dataStoreKey, tableId, colIndex, 1, 10));
                     String format = CommonImportUtil.getDateFormatSuggestion(values);
                     if (format != null)
                     {
                        dateOrder = format;
                        break;
                     }
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.INFO, "SHEET2APP::Exception while fetching date order : {0}", e);
      }
      // With no date column, no suggestion, or an exception, the order falls back to DMY.
      if (dateOrder == null)
      {
         dateOrder = "DMY";
      }
      return dateOrder;
   }

   /**
    * Quotes a value for CSV: embedded double quotes are doubled and the result is wrapped in
    * quotes, so He said "hi" becomes "He said ""hi""". The input must not be null, since
    * escapeString calls contains on it.
    */
   public static String formatCellValue(String value)
   {
      value = escapeString(value);
      value = "\"" + value + "\"";
      return value;
   }

   public static String escapeString(String inp)
   {
      inp = (inp.contains("\"")) ? inp.replaceAll("\"", "\"\"") : inp;
      return inp;
   }

   /**
    * Builds an ordered map from field name to a JSON object with col, colPosition, typeName and,
    * for linked lookups, linkingTableId; this insertion order becomes the CSV column order later.
    * Only the first noOfColumns entries of types are read, and entries without typeName add
    * nothing.
    */
   public static LinkedHashMap<String, JSONObject> getFormsMap(JSONArray types, LinkedHashMap<Integer, Integer> colPositionMap, Jedis client, String dataStoreKey, String tableId, int noOfColumns, HashMap<String, JSONObject> allTablesMap) throws JSONException, Exception
   {
      LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<>();
      LinkTableRecordsResult linkedTableRecordsResult = null;
      JSONArray unresolvedColumns = new JSONArray();

      for (int col = 0; col < noOfColumns; col++)
      {
         JSONObject typeJSON = types.getJSONObject(col);
         String fieldDelugeName = typeJSON.getString("displayName");
         // A missing col becomes -1, which getCSVRecordsForTablesImport turns into an empty CSV
         // value.
         int colId = typeJSON.optInt("col", -1);

         // Duplicate display names get the column id appended, so a second Name at col 3 becomes
         // Name_3.
         if (fieldColumnMappings.containsKey(fieldDelugeName))
         {
            fieldDelugeName = fieldDelugeName.concat("_" + colId);
         }

         if (typeJSON.has("typeName"))
         {
         String typeName = typeJSON.getString("typeName"); 
         if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName))
         {
            JSONObject parentInfo = typeJSON.getJSONObject("lookUp");
            String parentTableId = (parentInfo.has("sid"))?RedisDataStore.getRedisTableId(parentInfo.getInt("sid"), parentInfo.getInt("tid")):null;
            JSONObject parentTypeJSON = null;
            String typeOfParent = null;
            if(parentTableId != null)
            {
               int parentColIndex = parentInfo.getInt("colNo");
               // allTablesMap is keyed by "sid_tid", for example "0_2" for section 0 table 2, and
               // must hold the parent table or this line throws.
               JSONArray referFormTypes  =allTablesMap.get(parentInfo.getInt("sid")+"_"+parentInfo.getInt("tid")).getJSONArray("type");
               parentTypeJSON = ConstructDS.getTypeJSONObject(referFormTypes, parentColIndex);
               typeOfParent = (parentTypeJSON != null) ? parentTypeJSON.getString("typeName"):null;
            }

            List<Integer> parentColumnsList = new ArrayList<>();
            parentColumnsList.add(parentInfo.getInt("colNo"));

            if(parentTableId != null)
            {
               long t1 = System.currentTimeMillis();
               // Links the child column to the parent's colNo column; the mapping then points at
               // the newly inserted column and its position rather than the original colId. When
               // the inserted id is -1, no mapping is added and the field is left out of the CSV.
               linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToMultipleParents(client, dataStoreKey, tableId, colId, parentTableId, parentColumnsList, false);
               LOGGER.log(Level.INFO, "Time taken for linking records:: {0}", System.currentTimeMillis() - t1);
               if (linkedTableRecordsResult.getInsertedColumnId() != -1)
               {
                  JSONObject column = new JSONObject();
                  column.put("typeName", typeJSON.getString("typeName"));
                  column.put("col", linkedTableRecordsResult.getInsertedColumnId());
                  int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, linkedTableRecordsResult.getInsertedColumnId());
                  column.put("colPosition", colPosition);
                  column.put("linkingTableId", parentTableId);
                  fieldColumnMappings.put(fieldDelugeName, column);
                  JSONObject unresolvedJSON = new JSONObject();
                  // Unresolved counts are recorded only when at least one lookup value did not
                  // match a parent record.
                  if (linkedTableRecordsResult.getUnresolvedCount() > 0)
                  {
                     unresolvedJSON
                             .put("unresolvedValuesCount", linkedTableRecordsResult.getUnresolvedCount())
                             .put("unresolvedRowsCount", linkedTableRecordsResult.getUnresolvedRowsCount());
                  }
                  if (unresolvedJSON.length() > 0)
                  {
                     unresolvedJSON.put("col", linkedTableRecordsResult.getColumn());
                     unresolvedColumns.put(unresolvedJSON);
                  }
               }
            }
            else 
            {
               // A lookup without a parent sid keeps its own column, with its position read from
               // Redis.
               JSONObject column = new JSONObject();
                 column.put("col", colId);
                 int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
                 column.put("colPosition", colPosition);
                 column.put("typeName", typeJSON.getString("typeName"));  
                 fieldColumnMappings.put(fieldDelugeName, column);
            }
         }
         else
         {
            // Other types take their position from colPositionMap, which must contain colId for
            // the CSV step to read colPosition.
            JSONObject column = new JSONObject();
            column.put("col", colId);
            column.put("colPosition", colPositionMap.get(colId));
            column.put("typeName", typeJSON.getString("typeName"));
            fieldColumnMappings.put(fieldDelugeName, column);
         }
         }
      }
      return fieldColumnMappings;
   }

   /**
    * Writes one CSV line per record row, with fields in the insertion order of
    * fieldColumnMappings, reading each cell at colPosition + 1 of the row. columnCount counts the
    * fields written in the current row so that a comma follows every field but the last; for
    * example, three fields give a,b,c. It is reset after each row.
    */
   public static String getCSVRecordsForTablesImport(Jedis client, String storeId, String tableId, String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings) throws Exception
   {
      StringBuffer recordsCSV = new StringBuffer();
      char csvDelimiter = ',';
      // Lines end with the platform line separator.
      String lineDelimiter = System.getProperty("line.separator");
      int rlen = tableRecords.length;
      int noOfFields = fieldColumnMappings.size();
      int columnCount = 0;
      for (int row = 0; row < rlen; row++)
      {
         Iterator it = fieldColumnMappings.entrySet().iterator();
         while (it.hasNext())
         {
            Map.Entry<String, JSONObject> pair = (Map.Entry) it.next();
            JSONObject fieldMap = pair.getValue();

            String value = "";
            // A null mapping writes an empty, unquoted field.
            if (fieldMap != null)
            {
               int redisColumnId = fieldMap.getInt("col");
               // A field with col -1 contributes an empty value for this row.
               if (redisColumnId == -1)
               {
                  if (++columnCount != noOfFields)
                  {
                     recordsCSV.append(csvDelimiter);
                  }
                  continue;
               }
               int colPositionIndex = fieldMap.getInt("colPosition");
               String typeName = null;
               if(fieldMap.has("typeName"))
               {  
               typeName = fieldMap.getString("typeName");
               }
               if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) //its for linked fields
               {
                  long t1 = System.currentTimeMillis();
                  // For lookups the cell holds comma-separated row ids of the linked table. They
                  // are translated through a map read from Redis under
                  // zcr_redis_id_to_creator_id_map: plus the linking table id, deserialised as row
                  // id to record id.
                  value = tableRecords[row][colPositionIndex + 1];
                  if(fieldMap.has("linkingTableId"))
                  {
                     Object creatorMap = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, "zcr_redis_id_to_creator_id_map:"+fieldMap.getString("linkingTableId"));
                     if(creatorMap != null)
                     {
                        HashMap<Integer,String> tablesRecordIdMap = (HashMap<Integer,String>) creatorMap; 
                        if (value != null && value.trim().length() != 0)
                        {
                           // Each id must parse as an integer or the exception reaches the caller.
                           // For example, value 4,9 with map {4=r1} gives r1 for 4. For the
                           // unmatched 9 it gives zt_invalid_value: plus the entry at the same
                           // index of the cell at columnCount + 1, such as B from A,B. The result
                           // is r1,zt_invalid_value:B before quoting.
                           String[] rowIds = value.split(",");
                           StringBuilder crIdValue = new StringBuilder();
                           for (int index = 0; index < rowIds.length; index++)
                           {
                              String tableRecId = tablesRecordIdMap.get(Integer.parseInt(rowIds[index]));
                              if (tableRecId == null) // missing record id
                              {
                                 value = tableRecords[row][columnCount + 1];
                                 String[] values = value.split(",");
                                 tableRecId = ZT_MISSING_LOOKUP_VALUE+":"+(index < values.length ? values[index] : "");
                              }
                              if (crIdValue.length() > 0)
                              {
                                 crIdValue.append(",");
                              }
                              crIdValue.append(tableRecId);
                           }
                           if (crIdValue.length() > 0)
                           {
                              value = crIdValue.toString();
                           }
                           else // no row ids in the value
                           {
                              value = tableRecords[row][columnCount + 1];
                              value = ZT_MISSING_LOOKUP_VALUE + ":" + value;
                           }
                           value = formatCellValue(value);
                        }
                        else
                        {
                           // A blank lookup cell is written as a quoted empty string.
                           value = "";
                           
                           if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) //its for linked fields
                           {
                              value = (formatCellValue(value));
                           }
                        }
                     }
                     else
                     {
                        // Without a stored id map the raw cell is quoted as it is, with null
                        // treated as empty.
                        value = formatCellValue(value == null ? "" : value);
                     }
                     
                  }
                  else // no linked table, so the stored value is used as it is
                  {
                     value = formatCellValue(value);
                  }
               }
               else
               {
                  value = tableRecords[row][colPositionIndex + 1];
                  value = formatCellValue(value);
               }
            }
            recordsCSV.append(value);
            if (++columnCount != noOfFields)
            {
               recordsCSV.append(csvDelimiter);
            }
         }
         columnCount = 0;
         recordsCSV.append(lineDelimiter);
      }

      return recordsCSV.toString();
   }
}
