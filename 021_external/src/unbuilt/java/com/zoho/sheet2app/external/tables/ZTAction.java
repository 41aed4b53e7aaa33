/*
 * Imports spreadsheet tables into a remote table service and then pushes their rows. importTables
 * normalizes the table JSON, builds per-table metadata keyed by "sid_tid", and turns the
 * parent/child relations into a push order. It creates every table in one remote call through
 * createTable and, only if that reports SUCCESS, pushes each table's records in that order with
 * TableImportDataTask. Each table's record-id map is saved in Redis under the import's storage
 * key, and the stored user data for that key is cleared at the end whether the import worked or
 * not.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.ProgressHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZTAction {

    private static final Logger LOGGER = Logger.getLogger(ZTAction.class.getName());
    
    /**
     * Never throws: any failure, including a bad response body, becomes an object with only an
     * "error" key, which importTables treats as a failed creation because it has no "status". The
     * Jedis connection is taken here and handed back in finally on every path.
     */
    private static JSONObject createTable(JSONArray tablesJSONModified, String jkeyZuid, TablesAPIParameters params, int totalRowCount){
        Jedis client = null;
		try {
            client = RedisDataStore.getJedisConnection();

            // The date order is worked out from the stored data only when the caller gave none and
            // lookup tables are off, which is also the only case where ZTAPIUtils sends it.
            if(params.getDateOrder() == null && !SheetAppConstants.ENABLE_LOOKUP_TABLES) {
                String dateOrder = ZTImportUtils.getDateOrder(client, jkeyZuid, tablesJSONModified);
                params.setDateOrder(dateOrder);
            }

            String result = ZTAPIUtils.createTable(tablesJSONModified.toString(), RedisDataStore.getFileName(client, jkeyZuid), RedisDataStore.getFileSize(client, jkeyZuid), params, totalRowCount);
            LOGGER.log(Level.INFO, ">>Tables response {0}", new Object[]{result});
            JSONObject resultJSON = new JSONObject(result);
            return resultJSON;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while creating in tables ", e);
            return new JSONObject().put("error", "Error in creating the table. Please report the issue.");
        } finally {
            RedisDataStore.returnRedis(client);
        }
    }

    /**
     * Returns a JSONObject with status, base_id and table_ids for uploads, or otherwise a
     * JSONArray holding one push summary per table. Any failure returns an object with an "error"
     * key instead.
     */
    public static Object importTables(JSONArray tablesJSONModified, String jkeyZuid, JSONArray relationArray, TablesAPIParameters params, int totalRowCount) {
    	Object result = params.isTablesUpload() ? new JSONObject() : new JSONArray();
        boolean limitReached = false;
        HashMap<String, JSONObject> forms = null;
        ArrayList<String> parentTables = new ArrayList<>();
        // The forms map must be built before relations are read, because its key order is the
        // fallback push order and every "sid_tid" key in the order is looked up in it.
        tablesJSONModified = ZTImportUtils.processTablesJSON(jkeyZuid, tablesJSONModified);
        forms = constructFormsMeta(tablesJSONModified);

        try {
            HashMap<String, JSONArray> childParents = null;
            if (relationArray != null) {
                parentTables = new ArrayList<>();
                // Each relation holds a child "c" and a parent "p", keyed as "sid_tid". For
                // example {"c":{"sid":2,"tid":1},"p":{"sid":1,"tid":0}} gives childParents
                // {"2_1":["1_0"]} and adds "1_0" to parentTables. A child with several parents
                // gathers them all in one array, and a parent may appear more than once in
                // parentTables.
                for (int index = 0; index < relationArray.length(); index++) {
                    JSONObject parentChild = (JSONObject) relationArray.get(index);
                    JSONObject child = (JSONObject) parentChild.get("c");
                    JSONObject parent = (JSONObject) parentChild.get("p");
                    String childKey = child.get("sid") + "_" + child.get("tid");
                    String parentKey = parent.get("sid") + "_" + parent.get("tid");
                    parentTables.add(parentKey);
                    if (childParents == null) {
                        childParents = new HashMap<>();
                    }
                    if (childParents.containsKey(childKey)) {
                        JSONArray temp = childParents.get(childKey);
                        temp.put(parentKey);
                    } else {
                        childParents.put(childKey, new JSONArray().put(parentKey));
                    }
                }
            }

            // childParents stays null when there are no relations. If no schedule comes back,
            // tables are pushed in the order they were inserted into the forms map.
            ArrayList<String> order = ZCRImportUtils.scheduleRecordPush(childParents, forms);
            order = order == null ? new ArrayList<>(forms.keySet()) : order;
            int sourceType = -1;

            // A cloud source is mapped through its stored provider code, and -1 leaves the source
            // type unset. Local files, sheets and URLs use fixed codes 8, 3 and 7. Any other
            // source leaves the parameter untouched.
            String fileSource = ZCRActions.getFileSource(jkeyZuid);
            if(fileSource.equals(FileWrapper.FILE_SOURCE.CLOUD.toString())){
                sourceType = ZCRActions.getSourceType(jkeyZuid);
                if(sourceType != -1){
                    params.setSourceType(getSourceTypeName(sourceType));            
                }
            } else if(fileSource.equals(FileWrapper.FILE_SOURCE.LOCAL_FILE.toString())){
                params.setSourceType(getSourceTypeName(8));
            } else if(fileSource.equals(FileWrapper.FILE_SOURCE.SHEET.toString())){
                params.setSourceType(getSourceTypeName(3));
            } else if(fileSource.equals(FileWrapper.FILE_SOURCE.URL.toString())){
                params.setSourceType(getSourceTypeName(7));
            }

            JSONObject resultJSON = createTable(tablesJSONModified, jkeyZuid, params, totalRowCount);

            if (resultJSON.has("status") && resultJSON.getString("status").equals("SUCCESS")) {
                try {
                    // Records are pushed only after creation reports SUCCESS.
                    ZCRActions.setImportInProgress(jkeyZuid, true);
                    for (int i = 0; i < order.size(); i++){
                    	// Each table gets its own connection, and the inner finally hands it back
                    	// before the next table starts.
                    	Jedis client =RedisDataStore.getJedisConnection();
                    	try{	
                        String sidTid = order.get(i);
                        JSONObject table = forms.get(sidTid);
                        // Only the final table in the push order is flagged as last, so the record
                        // push can mark its final chunk.
                        boolean lastTable = (i==order.size()-1);
                        JSONArray types = null;
    				    if(table.has("type")) {
                            types = table.getJSONArray("type");
                        }
                        
                        // A table that any relation names as a parent is flagged so its pushed
                        // records can report ids back.
                        boolean isParent = false;
                        if (parentTables.contains(sidTid)) {
                            isParent = true;
                        }

                        String tableId = RedisDataStore.getRedisTableId(table.getInt("sid"), table.getInt("tid"));
                        LinkedHashMap<Integer, Integer> columnPositionMap = ZCRImportUtils.getColumnPositionMap(client, jkeyZuid, tableId, null, types);
                        LinkedHashMap<String, JSONObject> fieldColumnMappings = ZTImportUtils.getFormsMap(types, columnPositionMap, client, jkeyZuid, tableId, types == null ? 0 : types.length(), forms);
						HashMap<Integer, String> recordIdMap = null;
    
                        TableImportDataTask tableImportDataTask = new TableImportDataTask(fieldColumnMappings, jkeyZuid, isParent, params);
                        // limitReached carries in the state from earlier tables. Once any summary
                        // reports the limit, it stays true for every table after it.
                        JSONObject summary = tableImportDataTask.importTableRecords(table, lastTable, limitReached);
    
                        if(summary.has("limitReached") && summary.getBoolean("limitReached")) {
                            limitReached = true;
                        }

                        recordIdMap = tableImportDataTask.getRecordIdMap();
						
                        // For uploads the same status, base_id and table_ids from the creation
                        // response are written on each pass, so the result does not depend on how
                        // many tables there are.
                        if(params.isTablesUpload()) {
                            String baseId = resultJSON.optString("base_id", null);
                            JSONArray tableIds = resultJSON.optJSONArray("table_ids", null);
                            ((JSONObject) result).put("status", "SUCCESS");
    
                            if(baseId != null) {
                                ((JSONObject) result).put("base_id", baseId);
                            }
        
                            if(tableIds != null) {
                                ((JSONObject) result).put("table_ids", tableIds);
                            }
                        } else {
                            ((JSONArray) result).put(summary);
                        }

                            // Failing to store the id map is only logged, and the loop goes on to
                            // the next table.
                            if (recordIdMap != null) {
                                try {
                                    // The map is stored under the import's key, with a name made
                                    // from the Redis table id.
                                    RedisDataStoreKeysManager.addKeyToStore(client, jkeyZuid, "zcr_redis_id_to_creator_id_map:" + tableId, recordIdMap);
                                    LOGGER.log(Level.INFO, "SHEET2APP>>Stored Tables Record Ids for {0}", tableId);
                                } catch (Exception e) {
                                    LOGGER.log(Level.SEVERE, "Exception while storing record id map", e);
                                }
                            }
                        }catch (Exception e) {
                                // This is rethrown so that the outer handler stops the loop.
                                // Tables after the failing one are not pushed, and the error
                                // object is returned.
                                throw e;
                        }finally{
                            RedisDataStore.returnRedis(client);
                        }
                    }
                } catch (Exception e) {
                    // Only the message is logged here, and the rethrow lets the outer catch
                    // replace the result with the error object.
                    LOGGER.log(Level.SEVERE, "Exception while pushing records", e.getMessage());
                    throw e;
                } finally {
                    // The progress connection is closed whether the push finished or failed.
                    if (jkeyZuid != null) {
                        try {
                            LOGGER.log(Level.INFO, "SHEET2APP::ztables record push thread completed.");
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deleting datastore in record push thread", e);
                        }
                            try {
                                ProgressHandler.closeProgressConnection(jkeyZuid);
                            } catch (IOException e) {
                                LOGGER.log(Level.SEVERE, "Exception", e);
                            }
                    }
                }
                } else {
                result = new JSONObject().put("error", "Error in creating the table. Please report the issue.");
            }
        } catch (Exception e) {
            result = new JSONObject().put("error", "Error in creating the table. Please report the issue.");
            LOGGER.log(Level.SEVERE, "Exception while importing into tables ", e);
        } finally {
            // Runs on success, on creation failure and after an exception alike.
            ExternalImportUtil.clearAllUserDataUsingStorageKey(jkeyZuid);
        }

        return result;
    }

    /**
     * Flattens an array of arrays of table objects into a LinkedHashMap keyed "sid_tid", keeping
     * input order, and writes into each object in place. "index" starts as the Redis table id, and
     * "index_temp" is the running position across all inner arrays. For example
     * [[{sid:0,tid:0},{sid:0,tid:1}],[{sid:1,tid:0}]] gives keys "0_0","0_1","1_0" with positions
     * 0, 1 and 2. A repeated "sid_tid" replaces the earlier entry, but the position still
     * advances. The (int) casts need sid and tid to be stored as Integer, or a ClassCastException
     * is thrown.
     */
    public static HashMap<String, JSONObject> constructFormsMeta(JSONArray tableJSON) {
        HashMap<String, JSONObject> formsMeta = new LinkedHashMap<>();
        int tableIndex = 0;

        for (int index = 0; index < tableJSON.length(); index++) {
            JSONArray table = (JSONArray) tableJSON.get(index);
            for (Object t : table) {
                JSONObject tableObj = (JSONObject) t;
                int sid = (int) tableObj.get("sid");
                int tid = (int) tableObj.get("tid");
                String tableId = RedisDataStore.getRedisTableId(sid, tid);
                tableObj.put("index", tableId);
                tableObj.put("index_temp", tableIndex);
                if (!SheetAppConstants.ENABLE_LOOKUP_TABLES) {
                    // With lookup tables off, "index" becomes the running position instead of the
                    // Redis id.
                    tableObj.put("index", tableIndex); // Overwriting with index based on table position.
                }
                formsMeta.put(String.valueOf(tableObj.get("sid")) + "_" + String.valueOf(tableObj.get("tid")), tableObj);
                tableIndex++; // Index increments after assignment
            }
        }

        return formsMeta;
    }

    /**
     * Splits at the last underscore, so "12_3" gives 12. A key with no underscore throws
     * StringIndexOutOfBoundsException.
     */
    public static int getSid(String s) {
        int endIndex = s.lastIndexOf("_");
        int sid = Integer.parseInt(s.substring(0, endIndex));
        return sid;
    }

    /**
     * Takes the text after the last underscore, so "12_3" gives 3. With no underscore the whole
     * string is parsed.
     */
    public static int getTid(String s) {
        int startIndex = s.lastIndexOf("_");
        int tid = Integer.parseInt(s.substring(startIndex + 1));
        return tid;
    }

    /**
     * Codes outside 1 to 8 return null, and a null source type is left out of the table creation
     * request.
     */
    public static String getSourceTypeName(int sourceType){
        switch(sourceType){
            case 1:
                return "cloudDropBoxFileImport";
            case 2:
                return "cloudGoogleDriveFileImport";
            case 3:
                return "sheetExport";
            case 4:
                return "cloudBoxFileImport";
            case 5:
                return "cloudOneDriveFileImport";
            case 6:
                return "cloudWorkDriveFileImport";
            case 7:
                return "urlFileImport";
            case 8:
                return "localFileImport";
            default:
                return null;
        }
    }   
}
