/*
 * Reads a table's rows from Redis in chunks and sends each chunk to the search import API as
 * pipe-delimited, quoted text with a header line. pushRecords first looks up the stored column
 * position for every mapped field, and notes which field is the primary key. It then loops over
 * row ranges, turning each range into text with getRecords, pushing it through
 * ZSearchRestfulAPI.importRecords and reporting progress through
 * ZCRImportUtils.sendStatusToClient. escapeString prepares every header and cell value. The
 * progress connection is closed and the Redis connection returned in a finally block, so this
 * happens even when a push throws.
 */
package com.zoho.sheet2app.external.search.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.search.ZSearchRestfulAPI;
import com.zoho.sheet2app.util.ProgressHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZSEImportUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ZSEImportUtil.class.getName());

	static JSONObject pushRecords(String appId, String dsId, String datastoreKey,String tableKey, JSONArray fieldColumnMap, int rowLimit, int pkCol, String isCatalyst, String environment, String projectId) throws Exception {

		Jedis client = null;
		JSONObject response = new JSONObject();

		try {
			long t = System.currentTimeMillis();

			client = RedisDataStore.getJedisConnection();
			int headerRowIndex = RedisDataStoreTable.getTableHeaderRowPosition(client, datastoreKey, tableKey);
			int noOfRows = RedisDataStoreTable.getNumberofRows(client, datastoreKey, tableKey);
			
			// The limit counts data rows only: with rowLimit 100, 250 stored rows and the header
			// at index 0, noOfRows becomes 100 and then 101, so rows 1 to 100 are read and row 0
			// is skipped.
			if(rowLimit > 0 && noOfRows > rowLimit) {
				noOfRows = rowLimit;
			}
			int start = (headerRowIndex == 0) ? 1 : 0;
			noOfRows = headerRowIndex == 0 ? noOfRows + 1 : noOfRows;
			int uniqueColId = -1;
			LinkedHashMap<String, JSONObject> fieldColumnMappings = new LinkedHashMap<String, JSONObject>();
			int clen = fieldColumnMap.length();
			String pkName = "";
			for (int col = 0; col < clen; col++) {
				JSONObject fieldMap = fieldColumnMap.getJSONObject(col);
				int colId = fieldMap.getInt("col");
				String htext = fieldMap.getString("name");
				// Primary-key fields are sent under the fixed header name object_id_field. Two
				// fields with the same name share one map key, so the later mapping replaces the
				// earlier one but keeps the first one's position.
				if(fieldMap.getString("type").equals("PRIMARY_KEY")) {
					htext = "object_id_field";
				}
				// If no mapping has col equal to pkCol, pkName stays an empty string.
				if(pkCol == colId) {
					LOGGER.log(Level.INFO, "Primary key col name :{0}", htext);
					pkName = htext;
				}
				// The position is stored on the mapping object itself, and getRecords reads it
				// from there to index into each row.
				int colPosition = RedisDataStoreColumn.getColumnPositionIndex(client, datastoreKey, tableKey, colId);
				fieldMap.put("colPosition", colPosition);
				fieldColumnMappings.put(htext, fieldMap);
			}
			
			while (start < noOfRows) {
				// With a chunk size of 50, start 1 and noOfRows 101, the ranges are 1–50 and
				// 51–100; the last end is clamped to noOfRows - 1.
				int end = start + RedisDataStore.getChunkSize() - 1;
				if (end >= noOfRows) {
					end = noOfRows - 1;
				}

				String[][] records = RedisDataStore.getTableRows(client, datastoreKey, tableKey, start, end, true);
				// A null chunk stops the whole import, and the response returned may then have
				// neither result nor error.
				if (records == null) {
					LOGGER.log(Level.SEVERE, "Null records from Redis>> {0}", tableKey);
					break;
				}

				String csvRecords = getRecords(records, fieldColumnMappings);
				LOGGER.log(Level.INFO, "Records", csvRecords);
				JSONObject recordPushResponse = ZSearchRestfulAPI.importRecords(appId, dsId, uniqueColId, csvRecords, pkName, isCatalyst, environment, projectId);
				JSONObject resultJSON = new JSONObject(recordPushResponse.getString("response"));
				resultJSON = resultJSON.getJSONObject("response");
				// Each chunk writes into the same response. A later success does not remove an
				// error key set by an earlier chunk.
				if(resultJSON.has("status") && resultJSON.getString("status").equalsIgnoreCase("success")) {
					response.put("result","SUCCESS");
				}else {
					response.put("error",resultJSON.getString("error_message"));
				}
				
				JSONObject result = new JSONObject().put("recordsProcessed", records.length).put("total", -1);
				ZCRImportUtils.sendStatusToClient(datastoreKey,result);

				start = end + 1;	//Increase offset
			}

			LOGGER.log(Level.INFO, "Time taken for record push>> {0}", (System.currentTimeMillis() - t));
		} catch (Exception e) {
			throw e;
		}finally {
			ProgressHandler.closeProgressConnection(datastoreKey);
			RedisDataStore.returnRedis(client);
		}

		return response;
	}

	/**
	 * Builds the header line from the map keys while handling the first row, then writes one line
	 * per row with the fields in map insertion order. A mapping whose col is -1 gives an empty,
	 * unquoted cell. For example, the row ["r7","Ann","x","30"] with positions 0 and 2 gives
	 * "Ann"|"30", with the quotes included. With no rows, only a line separator is returned.
	 */
	private static String getRecords(String[][] tableRecords, LinkedHashMap<String, JSONObject> fieldColumnMappings) {

		StringBuffer header = new StringBuffer();
		StringBuffer recordsCSV = new StringBuffer();
		char csvDelimiter = '|';
		// Lines end with the platform's separator, so the text differs between operating systems.
		String lineDelimiter = System.getProperty("line.separator");
		int rlen = tableRecords.length;
		int i=0, j = 0;
		for(i=0; i < rlen; i++) {
			j = 0;
			for(Iterator<Map.Entry<String, JSONObject>> it = fieldColumnMappings.entrySet().iterator(); it.hasNext(); ){
				
				Map.Entry<String, JSONObject> pair = it.next();
				if(i == 0) {	//To generate header only once
					if(header.length() != 0) {
						header.append(csvDelimiter);
					}
					String hvalue = pair.getKey();

					hvalue = escapeString(hvalue);
					hvalue = "\"" + hvalue + "\"";

					header.append(hvalue);
				}

				String value = "";
				JSONObject fieldMap = pair.getValue();
				if(fieldMap != null){
					int redisColumnId = fieldMap.getInt("col");
					if(redisColumnId != -1) {
						int colPositionIndex = fieldMap.getInt("colPosition");
						value = tableRecords[i][colPositionIndex + 1];	//0th index in tablerecords contains row id. So added index 1 for cols.

						value = escapeString(value);
						value = "\"" + value + "\"";
					}
				}

				recordsCSV.append(value);

				if(++j != fieldColumnMappings.size()) {	//Delimiter except last element
					recordsCSV.append(csvDelimiter);
				}

			}

			recordsCSV.append(lineDelimiter);
		}

		header.append(lineDelimiter);

		LOGGER.log(Level.INFO, "SHEET2APP::SEARCH :: Records length... : {0}", rlen);

		return header.append(recordsCSV).toString();
	}
	
	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again: a"b\c becomes a\"b\\c. A null input throws NullPointerException.
	 */
	public static String escapeString(String inp) {
		inp = inp.contains("\\") ? inp.replaceAll("\\\\", Matcher.quoteReplacement("\\\\")) : inp;
		inp = inp.contains("\"") ? inp.replaceAll("\"", Matcher.quoteReplacement("\\\"")) : inp;
		return inp;
	}
}
