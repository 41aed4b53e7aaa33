/*
 * Keeps a per-table log of operation descriptions such as "Undo" and "Redo". The log is a
 * Persistor serialised into a DFS file named "operationdesc" plus the table id, and the file's
 * block id is stored in the store key of the same name. write appends one description; getSummary
 * returns the log as JSON.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.cstore.operation.filter.Pair;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.util.IOHelper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class DataSummaryUtil {

	private static final Logger LOGGER = Logger.getLogger(DataSummaryUtil.class.getName());

	/**
	 * If the block-id lookup throws, the call returns without recording anything, rather than
	 * treating the failure as "no file" and creating a new one.
	 */
	public static void write(Jedis client, OperationResultTable oprt) {
		String blockId;
		try {
			blockId = RedisDataStoreKeysQuery.getValue(client, oprt.getStoreId(), "operationdesc"+oprt.getTableId());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting block id::", e);
			return;
		}
		Persistor<String> descriptionList = null;
		// With no block id, a new list is created, and the id returned by the file system is saved
		// so later writes take the read branch.
		if (blockId == null) {
			descriptionList = new Persistor<>();
			descriptionList.push(oprt.getDescription());
			try {
				blockId = FileSystemManager.api.write(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId,
						"operationdesc"+oprt.getTableId(), IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(descriptionList)));
				RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(),"operationdesc"+oprt.getTableId(), blockId);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while writing to DFS", e);
			}
		} else {
			try {
				// The whole list is read, appended to and written back under the existing block
				// id; the store key is not updated here.
				byte[] dfsContent = IOHelper.streamToByes(FileSystemManager.api.read(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId, "operationdesc"+oprt.getTableId()));
				descriptionList = (Persistor<String>) RedisDataUtils.deserialiseCustomClass(dfsContent);
				descriptionList.push(oprt.getDescription());
				blockId = FileSystemManager.api.write(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId,
						"operationdesc"+oprt.getTableId(), IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(descriptionList)));
			} catch (Exception e) {
				// Failures are only logged, so the caller is not told when a description is lost.
				LOGGER.log(Level.SEVERE, "Exception while writing to DFS", e);
			}
		}
	}

	/**
	 * Returns the log as a JSON object keyed by position: entries A then B give {"0": A's value,
	 * "1": B's value}. No block id gives {"result":"No action performed."}. If no object was built
	 * (null content, null list or universe, or an exception before that point), the finally block
	 * returns {"result":"ERROR"}.
	 */
	public static JSONObject getSummary(Jedis client, String storeId, String tableId) {
		JSONObject responseObject = null;
		String blockId = null;
		Persistor<String> descriptionManager = null;
		try {

			blockId = getBlockID(client, storeId, tableId);
			if (blockId != null) {
				byte[] dfsContent = IOHelper
						.streamToByes(FileSystemManager.api.read(storeId, SheetAppConstants.DFS_SERVICE_NAME, blockId, "operationdesc"+tableId));
				if (dfsContent != null) {
					descriptionManager = (Persistor<String>) RedisDataUtils.deserialiseCustomClass(dfsContent);
					if (descriptionManager != null && descriptionManager.universe != null) {
						LinkedList<Pair<String, String>> universe = descriptionManager.universe;
						int len = universe.size();
						Pair<String, String> temp = null;
						responseObject = new JSONObject();
						// Loops from last to first; since keys are the indexes, the loop direction
						// does not change them, and only each Pair's value is used.
						for (int i = len - 1; i >= 0; i--) {
							temp = universe.get(i);
							responseObject.put(String.valueOf(i), temp.value);
						}
					}
				}
			} else {
				responseObject = new JSONObject();
				responseObject.put("result", "No action performed.");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception caught while reading table summary\n", e);
		} finally {
			if (responseObject == null) {
				try {
					responseObject = new JSONObject();
					responseObject.put("result", "ERROR");
				} catch (JSONException e) {
					LOGGER.log(Level.SEVERE, "Exception caught while reading table summary\n", e);
				}
			}
		}
		return responseObject;
	}
	
	/**
	 * Reads the block id stored under "operationdesc"+tableId; a lookup exception is logged and
	 * gives null.
	 */
	public static String getBlockID(Jedis client, String storeId, String tableId) {
		String blockId = null;
		try {
			blockId = RedisDataStoreKeysQuery.getValue(client, storeId,"operationdesc"+ tableId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting block id::", e);
		}
		return blockId;
	}
}
