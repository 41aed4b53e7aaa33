/*
 * Holds the three static handlers that NormalizationActionManager dispatches to. Each reads its
 * own request parameters, hands the work to NormalizeTableUtil with the caller's Jedis connection,
 * and returns a JSONObject. validateNormalization and getNormalizedTable parse the same columnList
 * format and report elapsed milliseconds under "Time taken". splitTable first wraps the table in a
 * RedisTableInterface. Exceptions reach the caller, which turns them into an error response.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.action.util.RedisTableInterface;
import com.zoho.sheet2app.importer.util.NormalizeTableUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class NormalizationActions {
	private static final Logger LOGGER = Logger
			.getLogger(NormalizationActions.class.getName());

	public static Object validateNormalization(Jedis client, HttpServletRequest request,
			String storeId, String tableId) {
		Object responseObject = null;
		try {
			long t = System.currentTimeMillis();

			String columnsListParam = request.getParameter("columnList");
			// Maps column index to type name, so columnList [{"col":2,"type":"DATE"}] gives
			// {2="DATE"}. A missing columnList leaves the map empty, and a repeated col keeps its
			// last type.
			HashMap<Integer, String> dtMap = new HashMap<Integer,String>();
			if (columnsListParam != null) {
				JSONArray columnsListArr = new JSONArray(columnsListParam);
				
				for (int i = 0; i < columnsListArr.length(); i++)
				{
					JSONObject temp = columnsListArr.getJSONObject(i);
					dtMap.put(temp.getInt("col"), temp.getString("type"));
				}
			};
			boolean result = NormalizeTableUtil.validateNormalization(client, storeId, tableId, dtMap);
			// Produces {"result": true|false, "Time taken": ms}, timed from the start of parameter
			// parsing.
			responseObject = new JSONObject()
			        .put("result", result)
					.put("Time taken", System.currentTimeMillis() - t);
			return responseObject;
		} catch (Exception e) {
			throw e;
		}
	}

	public static Object splitTable(Jedis client, HttpServletRequest request,
			String storeId, String tableId) throws Exception {

		JSONObject responseObject = null;
		try {
			String col = request.getParameter("normalizeTables");
			// normalizeTables must hold a JSON array string, which is passed to splitTables as
			// parsed.
			JSONArray colListArray = new JSONArray(col);
			RedisTableInterface table = new RedisTableInterface(storeId, tableId, client);
			responseObject = NormalizeTableUtil.splitTables(client, table, storeId, tableId, colListArray);
			return responseObject;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in splitting tables :", e);
			throw e;
		}
	}

	public static Object getNormalizedTable(Jedis client, HttpServletRequest request,
			String storeId, String tableId) {
		Object responseObject = null;
		try {
			long t = System.currentTimeMillis();

			String columnsListParam = request.getParameter("columnList");
			// Built exactly as in validateNormalization: column index to type name, empty when
			// columnList is absent.
			HashMap<Integer, String> dtMap = new HashMap<Integer,String>();
			if (columnsListParam != null) {
				JSONArray columnsListArr = new JSONArray(columnsListParam);
				for (int i = 0; i < columnsListArr.length(); i++)
				{
					JSONObject temp = columnsListArr.getJSONObject(i);
					dtMap.put(temp.getInt("col"), temp.getString("type"));
				}
			};
			// duplicateRowCount is required; a missing or non-numeric value throws
			// NumberFormatException before any lookup.
			int duplicateRowCount = Integer.valueOf(request.getParameter("duplicateRowCount"));
			
			JSONObject result = NormalizeTableUtil.getNormalizedTable(client, storeId, tableId, duplicateRowCount, dtMap);
			
			responseObject = new JSONObject()
			        .put("result", result)
					.put("Time taken", System.currentTimeMillis() - t);
			return responseObject;
		} catch (Exception e) {
			throw e;
		}
	}

}
