/*
 * Imports one sheet table from Redis into the tables service in chunks, and keeps per-instance
 * state across calls. importTableRecords converts each chunk to CSV with ZTImportUtils and sends
 * it with ZTAPIUtils.importRecords. It parses failures with parseFailureResponse and successes
 * with parseSuccessResponse, reports progress, and returns a summary of counts, status and form
 * name. recordIdMap and isFailure build up over every chunk and every call on the same instance,
 * and getRecordIdMap exposes the map.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class TableImportDataTask {
	private static final Logger LOGGER = Logger.getLogger(TableImportDataTask.class.getName());

	/**
	 * Maps the Redis row id, taken from column 0 of a row, to the record id that the tables
	 * service returned for it.
	 */
	HashMap<Integer,String> recordIdMap=new HashMap<>();
	
	private LinkedHashMap<String, JSONObject> fieldColumnMappings;
	private String dataStoreKey;

	private Jedis client;
	private boolean isParent;
	/**
	 * Only parseFailureResponse sets this, and nothing shown clears it, so it stays true for later
	 * calls on the same instance.
	 */
	private boolean isFailure = false;
	private TablesAPIParameters params;

	public TableImportDataTask(LinkedHashMap<String, JSONObject> fieldColumnMappings, String dataStoreKey,boolean isParent, TablesAPIParameters params) {

		this.fieldColumnMappings = fieldColumnMappings;
		this.dataStoreKey = dataStoreKey;
		this.isParent = isParent;
		this.params =  params;
	}

	public JSONObject importTableRecords(JSONObject table, boolean lastTable, boolean limitReached) throws Exception {
		JSONObject summary = new JSONObject();
		JSONArray failureDataList = new JSONArray();
		String formName = null;
		int successCount = 0;
		try {
			client = RedisDataStore.getJedisConnection();
			int sid = table.getInt("sid");
			int tid = table.getInt("tid");
			String tableId = RedisDataStore.getRedisTableId(sid, tid);
			int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, dataStoreKey, tableId);
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, dataStoreKey, tableId);
			
			LOGGER.log(Level.INFO,"No of rows :: {0}",noOfRows);
			int start = (headerRowIndex == 0) ? 1 : 0; //Skip the header row when it is the first row
			
			int noOfRecordsProcessed=0;
			while (start < noOfRows) {
				int end = start + RedisDataStore.getChunkSize() - 1;
				if (end >= noOfRows) {
					end = noOfRows-1;
				}

				String[][] records = RedisDataStore.getTableRows(client, dataStoreKey, tableId, start, end, true);
				if (records != null) {
					LOGGER.log(Level.INFO,"No of records in chunk :: {0}",records.length);

					String csvRecords = ZTImportUtils.getCSVRecordsForTablesImport(client, dataStoreKey, tableId, records, fieldColumnMappings);
					// When the CSV is null, the chunk is skipped: it is not counted and no
					// progress is sent.
					if (csvRecords != null) {
						long t = System.currentTimeMillis();
						// The last-chunk flag is true only on the final chunk of the last table.
						// With 120 rows and a chunk size of 50, end is 49, 99, then 119, and only
						// 119 + 1 >= 120 holds.
						String resp=ZTAPIUtils.importRecords(RedisDataStore.getRedisTableId(sid, tid), csvRecords, (lastTable && (end + 1) >= noOfRows), isParent, params, table.getInt("index_temp"));
						LOGGER.log(Level.INFO, "Time taken for tables api : {0} ms", (System.currentTimeMillis() - t));
						
						JSONObject respObj = new JSONObject(resp);
						formName =respObj.getString("formName");
						if(respObj.has("errorInfo"))
						{
							 failureDataList = parseFailureResponse(respObj,failureDataList);
						}
						if(respObj.has("success_data"))
						{
							parseSuccessResponse(respObj,records);
						}
						
						// The pushed count comes from the response when present. successCount
						// subtracts every failure collected so far: two chunks of 50 with 3
						// failures give 100 - 3 = 97.
						noOfRecordsProcessed += respObj.has("recordsPushed") ? respObj.getInt("recordsPushed") : records.length;
						successCount =noOfRecordsProcessed - failureDataList.length();

						// Hitting the record limit treats all rows not counted as successful as
						// failed; for example, 200 rows with 47 successes give failureRecords 153.
						// The loop then ends without sending progress for this chunk.
						if(respObj.has("recordLimitReached"))
						{
							noOfRecordsProcessed=noOfRows;
							summary.put("failureRecords", noOfRecordsProcessed - successCount);
							summary.put("limitReached", true);
							break;
						}
						
						JSONObject result = new JSONObject().put("recordsProcessed", records.length).put("total", -1);
						ZCRImportUtils.sendStatusToClient(dataStoreKey,result);
					}
				} else {
					LOGGER.log(Level.SEVERE, "Null records!");
				}
				start = end + 1;//+1 to avoid duplicates
			}
			summary.put("recordcount", noOfRecordsProcessed);
			summary.put("successCount", successCount);
		} catch (Exception e) {
			throw e;
		} finally {
			RedisDataStore.returnRedis(client);
		}
		// The failure list is added to the summary only when some chunk reported errors.
		if(isFailure)
		{
			summary.put("status", "Failure");
			summary.put("failure_data", failureDataList);
		}
		else
		{
			summary.put("status", "Success");
		}
		summary.put("status", isFailure ? "Failure" : "Success");
		summary.put("formname", formName);
		
		return summary;
	}

	/**
	 * Sends already built CSV with the same last-chunk rule as importTableRecords, but with index
	 * 0.
	 */
	protected String pushRecords(String csvRecords, boolean lastTable, boolean isParent, String tableId, int end, int noOfRows, int sid, int tid) throws Exception {
		String resp = ZTAPIUtils.importRecords(tableId, csvRecords, (lastTable && (end + 1) >= noOfRows), isParent, params, 0);

		return resp;
	}

	/**
	 * row_number is used directly as an index into this chunk's rows, so it must count from 0
	 * within the chunk. For example, row_number 2 with records[2][0] = "15" stores 15 → record_id.
	 * An index outside the chunk throws, and data must be a String[][].
	 */
	public void parseSuccessResponse(JSONObject recordPushResponse,Object data)
	{
		if(recordPushResponse.has("success_data"))
		{
		String[][] records = (String[][])data ; 
		JSONArray successDataList=recordPushResponse.getJSONArray("success_data");
		for(int row=0;row< successDataList.length();row++)
		{
			JSONObject successData=successDataList.getJSONObject(row);
			String record_id=successData.getString("record_id");
			String row_number=String.valueOf(successData.getInt("row_number"));
			String redisRowId=records[Integer.parseInt(row_number)][0];
			recordIdMap.put(Integer.parseInt(redisRowId), record_id);
		}
		
		}
	}
	
	/**
	 * Expects errorInfo to hold a causes object mapping each reason code to its text, and an
	 * occurences array whose objects are keyed by row number. Each entry becomes
	 * "ColumnName*cause" with spaces removed, so displayName "First Name" and a cause of
	 * "required" give "FirstName*required". One failure object is built per occurrence; if an
	 * occurrence has several keys, the last key's data wins. Entries are appended to the passed
	 * array, which is then returned.
	 */
	public JSONArray parseFailureResponse(JSONObject respObj,JSONArray failureDataList)
	{
		JSONObject errorInfo = respObj.getJSONObject("errorInfo");
		JSONObject causes=errorInfo.getJSONObject("causes");
		JSONArray occurrences=errorInfo.getJSONArray("occurences");
		
		for(int errorIterator=0;errorIterator<occurrences.length();errorIterator++)
		{
			isFailure=true;
			
			JSONObject occurrence=occurrences.getJSONObject(errorIterator);
			Set<String> keys = occurrence.keySet();
			JSONObject failureData=new JSONObject();
			for(String key:keys)
			{
				failureData.put("row_number",Integer.valueOf(key));
				JSONArray errorRecord=occurrence.getJSONArray(key);
				JSONArray errorList=new JSONArray();
				JSONObject valueStore=new JSONObject();
				for (int i = 0; i < errorRecord.length(); i++) {
					String colName = errorRecord.getJSONObject(i).getString("displayName");
					colName=colName.replace(" ","");
					String value = errorRecord.getJSONObject(i).getString("value");
					String cause=causes.getString(errorRecord.getJSONObject(i).getString("reason"));
					
	                errorList.put(colName+'*'+cause);
	                valueStore.put(colName, value);

				}
				failureData.put("error_list", errorList);
				failureData.put("values",valueStore);
			}
			failureDataList.put(failureData);
			
			
		}
		return failureDataList;
	}
	
	public HashMap<Integer, String> getRecordIdMap() {
		return recordIdMap;
	}
	
	/**
	 * Clamps at zero: (10, 3) gives 7, while (5, 8) gives 0.
	 */
	public static int getSuccessCount(int recordPushed, int failureCount) {
		return (recordPushed - failureCount) < 0? 0: recordPushed - failureCount;
	}
	
	
	
}
