/*
 * Prepares table data held in a Redis data store for import and sends it out as quoted CSV. A
 * tables JSON array of sections drives the main path. Each section is an array of tables whose
 * "type" array describes the columns. processTablesJSON fills in choice lists, getDateOrder picks
 * a date order, and importTableRecords reads the rows in chunks, turns each chunk into CSV through
 * getCSVRecords, posts it through ZTAPIUtils and collects the per-row errors. A second path,
 * getFormsMap followed by getCSVRecordsForTablesImport, maps field names to column positions,
 * links lookup columns to parent tables, and then writes CSV from those mappings. writeAsFile
 * streams a table into shared file storage, and printStoredFile reads such a file back into the
 * log.
 */
package com.zoho.sheet2app.external.tables;

import com.adventnet.iam.IAMUtil;
import com.zoho.sheet2app.application.json.SmartImportSuggestions;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.bigdata.fileshare.FileShareReadClient;
import com.zoho.sheet2app.bigdata.fileshare.FileShareWriteClient;
import com.zoho.sheet2app.bigdata.fileshare.SharedFile;
import com.zoho.sheet2app.bigdata.fileshare.StratusFileShareSetting;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.RedisInputStream;
import com.zoho.sheet2app.cstore.operation.LinkTableRecords;
import com.zoho.sheet2app.cstore.operation.LinkTableRecordsResult;
import com.zoho.sheet2app.external.common.DataSource;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.creator.deluge.ConstructDS;
import com.zoho.sheet2app.fileshare.storage.StorageConstants;
import com.zoho.sheet2app.service.OAuthClient;
import com.zoho.sheet2app.service.SheetAppOrgOAuthClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zoho.File.Parser.Records;

import redis.clients.jedis.Jedis;

public class ZTImportUtils {

    private static final Logger LOGGER = Logger.getLogger(ZTImportUtils.class.getName());
    /**
     * Prefix for a lookup value whose linked record id cannot be translated;
     * getCSVRecordsForTablesImport writes it as the prefix, a colon and the original text.
     */
    public static final String ZT_MISSING_LOOKUP_VALUE = "zt_invalid_value";

    /**
     * Fills the "values" list of each drop-down, radio, multi-select list and multi-select
     * checkbox column from the stored column data, changing the given array in place and returning
     * that same array. A column whose fetch throws is logged and left without values, and the
     * loops go on with the next column.
     */
    public static JSONArray processTablesJSON(String dataStoreKey, JSONArray tablesJSON) {

        {
            LOGGER.log(Level.INFO, "Fetching source values");
            boolean split = false;
            for (int sid = 0; sid < tablesJSON.length(); sid++) {
                /*Section loop*/
                JSONArray tables = tablesJSON.getJSONArray(sid);

                for (int tid = 0; tid < tables.length(); tid++) {
                    /*Table loop*/

                    JSONObject table = tables.getJSONObject(tid);
                    // The sid and tid inside the table object locate its data in the store; the
                    // loop counters only walk the JSON arrays.
                    int sectionIndex = table.getInt("sid");
                    int tableIndex = table.getInt("tid");
                    JSONArray columns = table.getJSONArray("type");
                    for (int col = 0; col < columns.length(); col++) {

                        /*Columns loop*/
                        JSONObject column = columns.getJSONObject(col);

                        String typeName = column.getString("typeName");
                        int colIndex = column.getInt("col");

                        /* only multi-select columns have their values split */
                        split = false;
                        // The assignments inside the condition set split through short-circuit
                        // evaluation. DROP_DOWN and RADIO_BUTTON match before any assignment runs,
                        // so split keeps the false set above. MULTI_SELECT_LIST sets it true. For
                        // MULTI_SELECT_CHECKBOX the first assignment stores false and the second
                        // stores true.
                        if ("DROP_DOWN".equals(typeName) || "RADIO_BUTTON".equals(typeName)
                                || (split = "MULTI_SELECT_LIST".equals(typeName))
                                || (split = "MULTI_SELECT_CHECKBOX".equals(typeName))) {

                            LOGGER.log(Level.INFO, "Fetching source values for radio/drop");
                            // A column that already has a non-empty values array keeps it and is
                            // not fetched again.
                            if (column.has("values") && column.getJSONArray("values").length() != 0) {
                                continue;
                            }
                            try {
                                JSONArray choices = ConstructDS.getColumnValues(dataStoreKey, sectionIndex, tableIndex, colIndex, split, DataSource.REDIS);

                                column.put("values", choices);
                                LOGGER.log(Level.INFO, "Fetching source values for radio/drop {0}",choices.length());

                            } catch (Exception e) {
                                LOGGER.log(Level.INFO, "SHEET2APP::Exception while fetching choices", e);
                            }
                        }
                    }
                }
            }
        }
        return tablesJSON;
    }

    /**
     * Returns the first day/month/year order suggestion found among DATE and DATE_TIME columns,
     * scanning sections, tables and columns in array order. Every loop condition checks dateOrder,
     * so the break that leaves the column loop also ends the table and section loops. If no column
     * gives a suggestion, or a read throws before one is found, "DMY" is returned.
     */
    public static String getDateOrder(Jedis client, String dataStoreKey, JSONArray tablesJSON) {

        String dateOrder = null;
        
        try {

            for (int sid = 0; sid < tablesJSON.length() && dateOrder == null; sid++) {
                JSONArray tables = tablesJSON.getJSONArray(sid);

                for (int tid = 0; tid < tables.length() && dateOrder == null; tid++) {
                    JSONObject table = tables.getJSONObject(tid);
                    int sectionIndex = table.getInt("sid");
                    int tableIndex = table.getInt("tid");
                    String tableId = RedisDataStore.getRedisTableId(sectionIndex, tableIndex);

                    /*Columns loop*/
                    JSONArray columns = table.getJSONArray("type");
                    for (int col = 0; col < columns.length() && dateOrder == null; col++) {
                        JSONObject column = columns.getJSONObject(col);

                        String typeName = column.getString("typeName");
                        int colIndex = column.getInt("col");

                        if (dateOrder == null && ("DATE".equals(typeName) || "DATE_TIME".equals(typeName))) {
                            /* suggest the day/month/year order from a sample of the column values */
                            Set<String> values = new HashSet<>(RedisDataStore.getColumnValues(client, dataStoreKey, tableId, colIndex, 1, 10));
                            // The HashSet drops repeated sample values before the suggestion is
                            // made; a null format lets the scan move on to the next date column.
                            String format = SmartImportSuggestions.getDateFormatSuggestion(values);

                            if (format != null) {
                                dateOrder = format;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "SHEET2APP::Exception while fetching date order", e);
        }
        if(dateOrder == null){
            dateOrder = "DMY";
        }
        return dateOrder;
    }

    /**
     * Sends one table's rows to the import API chunk by chunk. Returns a summary with recordcount,
     * status ("Success" or "Failure") and formname, plus failure_data when any row failed. Any
     * exception from reading rows, posting a chunk or parsing a response propagates to the caller,
     * and the remaining chunks are not sent.
     */
    public static JSONObject importTableRecords(Jedis client, String ticket, String transactionId, String callback, String dataStoreKey, JSONObject table, int tableIndex,
            boolean lastTable) throws Exception {
        LOGGER.log(Level.INFO, "Import table records");
        JSONObject summary = new JSONObject();

        boolean isFailure = false;

        JSONArray failureDataList = new JSONArray();

        String formName = null;
        try {
            int sid = table.getInt("sid");
            int tid = table.getInt("tid");
            String tableId = RedisDataStore.getRedisTableId(sid, tid);
            int headerRowIndex = table.getInt("headerIndex");         
            // The stored header position is zero-based, one less than headerIndex, and it is
            // written before the rows are counted and read.
            RedisDataStore.setTableHeaderRowPosition(client, dataStoreKey, tableId, headerRowIndex - 1);

            int noOfRows = RedisDataStoreTable.getNumberofRows(client, dataStoreKey, tableId);
            summary.put("recordcount", noOfRows);
            LOGGER.log(Level.INFO, "No of rows>>"+noOfRows );

            JSONArray columns = table.getJSONArray("type");

            int start = headerRowIndex != 0 ? 1 : 0; /*skip table header*/

            while (start < noOfRows) {

                // Chunk ranges are inclusive and clamped to the last row. For example, with 250
                // rows, a chunk size of 100 and a non-zero headerIndex, the chunks are rows 1-100,
                // 101-200 and 201-249.
                int end = start + RedisDataStore.getChunkSize() - 1;
                if (end >= noOfRows) {
                    end = noOfRows - 1;
                }

                String[][] records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, false);

                if (records != null) {

                    LOGGER.log(Level.INFO, "No of records in chunk>>"+records.length );

                    String csvRecords = getCSVRecords(client, dataStoreKey, tableId, records, columns);

                    if (csvRecords != null) {
                        // The last flag is true only for the chunk ending at the table's final
                        // row, and only when lastTable is set.
                        String resp = ZTAPIUtils.importRecords(callback, ticket, transactionId, tableIndex, csvRecords, (lastTable && (end + 1) >= noOfRows));
                        LOGGER.log(Level.INFO, "Import records response>>" + resp);

                        JSONObject respObj = new JSONObject(resp);
                        
                        // getString throws if a response has no formName; the summary reports the
                        // value from the last chunk.
                        formName = respObj.getString("formName");

                        // errorInfo pairs a causes object, which maps reason codes to messages,
                        // with occurences, an array of objects keyed by row number whose values
                        // list the failing cells.
                        if (respObj.has("errorInfo")) {
                            JSONObject errorInfo = respObj.getJSONObject("errorInfo");
                            JSONObject causes = errorInfo.getJSONObject("causes");

                            JSONArray occurences = errorInfo.getJSONArray("occurences");
                            for (int errorIterator = 0; errorIterator < occurences.length(); errorIterator++) {
                                isFailure = true;
                                JSONObject occurence = occurences.getJSONObject(errorIterator);
                                Set<String> keys = occurence.keySet();
                                JSONObject failureData = new JSONObject();
                                // put replaces row_number, error_list and values for each key, so
                                // when an occurrence has several keys only the last key's data
                                // remains. Spaces are removed from display names, and each error
                                // reads name*message: "Unit Price" with the cause "Invalid number"
                                // gives "UnitPrice*Invalid number".
                                for (String key : keys) {
                                    failureData.put("row_number", Integer.valueOf(key));
                                    JSONArray errorRecord = occurence.getJSONArray(key);

                                    JSONArray errorList = new JSONArray();
                                    JSONObject valueStore = new JSONObject();
                                    for (int i = 0; i < errorRecord.length(); i++) {
                                        String colName = errorRecord.getJSONObject(i).getString("displayName");
                                        colName = colName.replace(" ", "");

                                        String value = errorRecord.getJSONObject(i).getString("value");

                                        String cause = causes.getString(errorRecord.getJSONObject(i).getString("reason"));

                                        errorList.put(colName + "*" + cause);
                                        valueStore.put(colName, value);
                                    }
                                    failureData.put("error_list", errorList);
                                    failureData.put("values", valueStore);
                                }
                                failureDataList.put(failureData);
                            }
                        }

                        // Progress is reported once per chunk, with the number of rows in that
                        // chunk.
                        ZCRImportUtils.sendStatusToClient(dataStoreKey, records.length, -1L);
                    }

                } else {
                    LOGGER.log(Level.SEVERE, "Null records!");
                }

                // A null chunk is only logged, but start still moves past its range, so the loop
                // always advances.
                start = end + 1;

            }
        } catch (Exception e) {
            throw e;
        }
        if (isFailure) {
            summary.put("status", "Failure");
            summary.put("failure_data", failureDataList);
        } else {
            summary.put("status", "Success");
        }

        summary.put("status", isFailure ? "Failure" : "Success");
        summary.put("formname",formName);

        return summary;
    }

    /**
     * Streams one table from the Redis store into a new CSV file in shared storage. The file's
     * JSON description is sent to the client as status and also returned. The file name joins the
     * current user's ZUID, the time in milliseconds and a random number from 0 to 999 written
     * directly after the time.
     */
    public static JSONObject writeAsFile(Jedis client, String dataStoreKey, JSONObject table, int tableIndex) throws Exception {
        LOGGER.log(Level.INFO, "SHEET2APP::File Write Started..{0} index={1}", new Object[]{dataStoreKey,tableIndex});
        
        int sid = table.getInt("sid");
        int tid = table.getInt("tid");
        SharedFile file = null;
        OAuthClient authclient = null;
        InputStream stream = null;
        try {
            String tableId = RedisDataStore.getRedisTableId(sid, tid);

            int headerRowIndex = table.getInt("headerIndex");

            // The header position is stored zero-based before RedisInputStream is opened over the
            // table.
            RedisDataStore.setTableHeaderRowPosition(client, dataStoreKey, tableId, headerRowIndex - 1);

            stream = new RedisInputStream(tableId, dataStoreKey, client);

            String zuid = String.valueOf(IAMUtil.getCurrentUser().getZUID());
            file = new SharedFile("datamigration_" + zuid + "_" + System.currentTimeMillis() + ((int) (Math.random() * 1000)));
            file.setMIME("application/csv");

            authclient = new SheetAppOrgOAuthClient();

            StratusFileShareSetting settings = new StratusFileShareSetting();
            // The token for the storage scope is fetched from the org OAuth client and set on the
            // settings before the write client is built from them.
            settings.setOAuthToken(authclient.getAccessToken(StorageConstants.STRATUS_SCOPE));
            FileShareWriteClient wclient = new FileShareWriteClient(settings, file, String.valueOf(IAMUtil.getCurrentUser().getZUID()));
            wclient.write(stream);
            ZCRImportUtils.sendStatusToClient(dataStoreKey, file.getAsJson());
        } catch (Exception e) {
            throw e;
        } finally {
            // The OAuth client and the Redis stream are closed whether the write succeeds or
            // throws.
            if (authclient != null) {
                authclient.close();
            }
            if (stream != null) {
                stream.close();
            }
            // If the SharedFile was never created, the finally block throws "File not created",
            // and that exception takes the place of any exception thrown earlier in the try block.
            if (file == null) {
                throw new Exception("File not created");
            }
        }
        return file.getAsJson();
    }

    /**
     * Logs the stream's content in reads of up to 4092 bytes until end of stream; the stream is
     * read to its end and left open.
     */
    public static void debug(InputStream st) throws IOException {
        LOGGER.log(Level.INFO, "PRINTING Data in Logs");
        byte[] buffer = new byte[4092];
        while (st.read(buffer) != -1) {
            LOGGER.log(Level.INFO, "Records {0}", new Object[]{new String(buffer)});
        }
    }

    /**
     * Rebuilds a SharedFile from a JSON description, reads the file back from shared storage and
     * logs each non-null parsed CSV row with its row id. IOExceptions are logged, not thrown. The
     * try-with-resources blocks close the parser, then the stream, then the OAuth client.
     */
    public static void printStoredFile(JSONObject obj) {
        LOGGER.log(Level.INFO, "Printing started {0}", new Object[]{obj});
        FileShareReadClient client = null;
        SharedFile file = SharedFile.build(obj);
        try {
            try (OAuthClient authclient = new SheetAppOrgOAuthClient()) {
                 client = new FileShareReadClient(new StratusFileShareSetting().setOAuthToken(authclient.getAccessToken(StorageConstants.STRATUS_SCOPE)), file, String.valueOf(IAMUtil.getCurrentUser().getZUID()));
                try(InputStream stream = client.read()){
                    try(CsvFileParser reader = new CsvFileParser(stream)){
                        reader.parse((row, rowid)->{
                                if(row != null) {
                                    LOGGER.log(Level.INFO, "Record {0}  rowid={1}", new Object[]{Records.convertToCSVLine((List) row),rowid});
                                }
                            });
                    }
                } catch (IOException e) {
                   LOGGER.log(Level.SEVERE,"Exception ",e);
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,"Exception ",e);
        }
    }

    /**
     * Turns a chunk of rows into CSV that holds only the columns listed in columns, in their
     * listed order. Each column id is first mapped to its position in the row arrays. The
     * LinkedHashSet keeps that order and drops a position listed twice. Cells are escaped, quoted
     * and comma separated, and every row, the last one included, ends with the platform line
     * separator. Example: positions 2 and 0 over the row {x, y, z} give "z","x".
     */
    public static String getCSVRecords(Jedis client, String dataStoreKey, String tableId, String[][] records, JSONArray columns)
            throws JSONException {
        char csvDelimiter = ',';
        String lineDelimiter = System.getProperty("line.separator");

        LinkedHashSet<Integer> requiredColumns = new LinkedHashSet<>();
        StringBuffer csvRecords = new StringBuffer();

        for (int index = 0; index < columns.length(); index++) {
            JSONObject column = columns.getJSONObject(index);

            int colId = column.getInt("col");
            int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, colId);
            requiredColumns.add(colPosition);
        }

        for (int row = 0; row < records.length; row++) {
            Iterator<Integer> itr = requiredColumns.iterator();

            int colAdded = 0;
            while (itr.hasNext()) {
                int col = itr.next();
                String value = records[row][col];
                value = formatCellValue(value);

                if (colAdded == 0) {
                    csvRecords.append(value);
                } else {
                    csvRecords.append(csvDelimiter + value);
                }
                colAdded++;
            }
            csvRecords.append(lineDelimiter);
        }
        return csvRecords.toString();
    }

    /**
     * Wraps an escaped cell in double quotes, so a"b\c becomes "a""b\\c" inside the added quotes;
     * the value must not be null.
     */
    public static String formatCellValue(String value) {

        value = escapeString(value);
        value = "\"" + value + "\"";

        return value;
    }

    /**
     * Doubles each backslash, then each double quote. quoteReplacement makes the replacement a
     * literal two backslashes, so the regex engine does not collapse it to one. inp must not be
     * null, because contains is called on it.
     */
    public static String escapeString(String inp) {
        inp = (inp.contains("\\") == true) ? inp.replaceAll("\\\\", Matcher.quoteReplacement("\\\\")) : inp;
        inp = (inp.contains("\"") == true) ? inp.replaceAll("\"", "\"\"") : inp;
        return inp;
    }

   /**
    * Builds an ordered map from field name to a column descriptor with col, colPosition and
    * typeName, plus linkingTableId for linked lookups, covering the first noOfColumns entries of
    * types. getCSVRecordsForTablesImport writes fields in this map's order. A type entry without
    * typeName gets no map entry.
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
         // A type with no col gets -1, and getCSVRecordsForTablesImport writes an empty field for
         // any mapping whose col is -1.
         int colId = typeJSON.optInt("col", -1);

         // A repeated display name is made distinct with its column id, so a second "Name" from
         // col 7 becomes "Name_7".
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
            // Only a lookUp object with sid points to a parent table in the store; without sid the
            // lookup is mapped to its own column and its cells are later written as they are.
            String parentTableId = (parentInfo.has("sid"))?RedisDataStore.getRedisTableId(parentInfo.getInt("sid"), parentInfo.getInt("tid")):null;
            JSONObject parentTypeJSON = null;
            String typeOfParent = null;
            if(parentTableId != null)
            {
               int parentColIndex = parentInfo.getInt("colNo");
               // allTablesMap is keyed by the parent's sid and tid joined with an underscore, such
               // as "0_2".
               JSONArray referFormTypes  =allTablesMap.get(parentInfo.getInt("sid")+"_"+parentInfo.getInt("tid")).getJSONArray("type");
               parentTypeJSON = ConstructDS.getTypeJSONObject(referFormTypes, parentColIndex);
               typeOfParent = (parentTypeJSON != null) ? parentTypeJSON.getString("typeName"):null;
            }

            List<Integer> parentColumnsList = new ArrayList<>();
            parentColumnsList.add(parentInfo.getInt("colNo"));

            if(parentTableId != null)
            {
               long t1 = System.currentTimeMillis();
               // Links the child values in colId to the parent rows through the parent's colNo
               // column. The inserted column id that comes back names the column whose cells
               // getCSVRecordsForTablesImport reads as comma-separated parent row ids.
               linkedTableRecordsResult = LinkTableRecords.linkChildNameColumnToMultipleParents(client, dataStoreKey, tableId, colId, parentTableId, parentColumnsList, false);
               LOGGER.log(Level.INFO, "Time taken for linking records:: {0}", System.currentTimeMillis() - t1);
               // An inserted id of -1 leaves this lookup field out of the map, so it gets no CSV
               // column.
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
            JSONObject column = new JSONObject();
            column.put("col", colId);
            // Positions for plain columns come from the caller's colPositionMap, not from Redis.
            column.put("colPosition", colPositionMap.get(colId));
            column.put("typeName", typeJSON.getString("typeName"));
            fieldColumnMappings.put(fieldDelugeName, column);
         }
         }
      }
      return fieldColumnMappings;
   }

    /**
     * Writes rows as CSV with one field for each mapping from getFormsMap, in map order.
     * columnCount counts the fields written in the current row, so a comma follows every field
     * except the last; it is reset after each row. Cells are read one slot past the stored
     * colPosition.
     */
    public static String getCSVRecordsForTablesImport(Jedis client, String storeId, String tableId, String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings) throws Exception {
        StringBuffer recordsCSV = new StringBuffer();
        char csvDelimiter = ',';
        String lineDelimiter = System.getProperty("line.separator");
        int rlen = tableRecords.length;
        int noOfFields = fieldColumnMappings.size();
        int columnCount = 0;
        for (int row = 0; row < rlen; row++) {
            Iterator it = fieldColumnMappings.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JSONObject> pair = (Map.Entry) it.next();
                JSONObject fieldMap = pair.getValue();

                String value = "";
                if (fieldMap != null) {
                    int redisColumnId = fieldMap.getInt("col");
                    // A field with col -1 contributes an empty value for this row.
                    if (redisColumnId == -1) {
                        // The comma check still runs for an empty field, so the count and the
                        // separators stay aligned with the other fields.
                        if (++columnCount != noOfFields) {
                            recordsCSV.append(csvDelimiter);
                        }
                        continue;
                    }
                    int colPositionIndex = fieldMap.getInt("colPosition");
                    String typeName = null;
                    if(fieldMap.has("typeName")) {
                    typeName = fieldMap.getString("typeName");
                    }
                    if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) { //its for linked fields
                        long t1 = System.currentTimeMillis();
                        value = tableRecords[row][colPositionIndex + 1];
                        if(fieldMap.has("linkingTableId")) {
                            // The deserialised value maps the linked table's integer row ids to
                            // string record ids; it is fetched for each lookup field in each row.
                            Object creatorMap = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, "zcr_redis_id_to_creator_id_map:"+fieldMap.getString("linkingTableId"));
                            if(creatorMap != null) {
                                HashMap<Integer,String> tablesRecordIdMap = (HashMap<Integer,String>) creatorMap; 
                                if (value != null && value.trim().length() != 0) {
                                    // Each comma-separated row id is translated. For example, a
                                    // cell of "4,9", a map of {4=A1} and a fallback cell of
                                    // "Red,Blue" give A1,zt_invalid_value:Blue, which is then
                                    // quoted.
                                    String[] rowIds = value.split(",");
                                    StringBuilder crIdValue = new StringBuilder();
                                    for (int index = 0; index < rowIds.length; index++) {
                                        String tableRecId = tablesRecordIdMap.get(Integer.parseInt(rowIds[index]));
                                        if (tableRecId == null) { // missing record id
                                            // For an untranslated id, the text comes from the cell
                                            // at columnCount + 1, split on commas and taken at the
                                            // same index; it is empty when that cell has fewer
                                            // parts.
                                            value = tableRecords[row][columnCount + 1];
                                            String[] values = value.split(",");
                                            tableRecId = ZT_MISSING_LOOKUP_VALUE+":"+(index < values.length ? values[index] : "");
                                        }
                                        if (crIdValue.length() > 0) {
                                            crIdValue.append(",");
                                        }
                                        crIdValue.append(tableRecId);
                                    }
                                    // crIdValue stays empty only when splitting gives no ids, as
                                    // when the cell is ",," and split returns an empty array; then
                                    // the whole fallback cell gets the prefix.
                                    if (crIdValue.length() > 0) {
                                        value = crIdValue.toString();
                                    } else { // no row ids in the value
                                        value = tableRecords[row][columnCount + 1];
                                        value = ZT_MISSING_LOOKUP_VALUE + ":" + value;
                                    }
                                    value = formatCellValue(value);
                                } else {
                                    // A null or blank lookup cell becomes an empty quoted field.
                                    value = "";
                                    
                                    if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)) { //its for linked fields
                                        value = (formatCellValue(value));
                                    }
                                }
                            } else {
                                // Without a stored id map, the linked column's cell is written
                                // unchanged, only escaped and quoted.
                                value = formatCellValue(value);
                            }
                            
                        } else { // no linked table, so the stored value is used as it is
                            value = formatCellValue(value);
                        }
                    } else {
                        value = tableRecords[row][colPositionIndex + 1];
                        value = formatCellValue(value);
                    }
                }
                // A null mapping leaves value empty, so the field is written unquoted.
                recordsCSV.append(value);
                if (++columnCount != noOfFields) {
                    recordsCSV.append(csvDelimiter);
                }
            }
            columnCount = 0;
            recordsCSV.append(lineDelimiter);
        }

        return recordsCSV.toString();
    }
}
