/*
 * Records undo/redo versions for operation results and converts action-record maps to and from
 * JSON so they can be stored. A version is made only when DFS is enabled: UndoRedoUtil stores the
 * version and action record through the Jedis client, then DataSummaryUtil writes the summary. In
 * both conversion directions, the prefix of each String key chooses the value's type, and the
 * prefixes are checked in the same order each way. A round trip restores the same types, except
 * that integer maps under keys such as "remove_cols" or "hide" come back as a HashSet of their
 * former keys.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class VersionManager
{
	private static final Logger LOGGER = Logger.getLogger(VersionManager.class.getName());

	/**
	 * Merges the list into one OperationResultTable, sets the operation and description on it, and
	 * passes no action record, so the record saved on the merged table is used.
	 */
	public static void createVersion(OperationConstants oprc, Jedis client, List<OperationResultTable> oprtList, String description) throws Exception
	{
		OperationResultTable oprt = OperationsManager.mergeOperations(oprtList);
		oprt.setOperation(oprc);
		oprt.setDescription(description);
		createVersion(client, oprt, null);
	}

	public static void createVersion(Jedis client, OperationResultTable oprt, Map<Object, Object> actionRecord)
	{
		// With DFS disabled, no version is made and no error is raised.
		if (!SheetAppConstants.ENABLE_DFS)
		{
			return;
		}
		try
		{
			LOGGER.log(Level.INFO, "Creating version...");

			long t1 = System.currentTimeMillis();

			// A caller-supplied record takes priority over the one saved on oprt.
			Map<Object, Object> actionRecordToSave = (actionRecord == null) ? oprt.getSavedActionRecord() : actionRecord;
			// The version is added before the summary is written, so if addVersion throws, no
			// summary is written.
			UndoRedoUtil.addVersion(client, oprt, actionRecordToSave);
			// The step's description goes to the table's operation summary.
			DataSummaryUtil.write(client, oprt);

			LOGGER.log(Level.INFO, "Time taken for creating version>> {0}", String.valueOf(System.currentTimeMillis() - t1));
		}
		catch (Exception e)
		{
			// The exception is logged and then rethrown, so callers still see the failure, and the
			// timing line is not logged.
			LOGGER.log(Level.SEVERE, "Exception while creating version", e);
			throw e;
		}
	}
	
	/**
	 * Keys must be Strings. Keys that match no prefix below are left out of the JSON.
	 */
	public static JSONObject convertActionRecordToJSON(Map<Object, Object> data)
	{
		// Each value is cast by its key's prefix, so a value of another type throws
		// ClassCastException, and a null key fails at startsWith.
		JSONObject jsonActionRecord = new JSONObject();
		for(Map.Entry<Object, Object> entry : data.entrySet())
		{
			String keyName = (String)entry.getKey();
			// Prefixes overlap, so the first matching branch wins; "cols_inserted" and "cols" both
			// store the value as a string, so either branch gives the same JSON.
			if(keyName.startsWith("data"))
			{
				jsonActionRecord.put(keyName, convertDataHashMapToJSON((HashMap<Integer, String>)entry.getValue()));
			}
			else if(keyName.startsWith("nested_hdr") )
			{
				jsonActionRecord.put(keyName, convertStringHashMapToJSON((HashMap<String, String>)entry.getValue()));
			}
			else if(keyName.startsWith("rorder") || 
					keyName.startsWith("corder"))
			{
				jsonActionRecord.put(keyName, convertLinkedHashMapToJSON((LinkedHashMap<Integer, Integer>)entry.getValue()));
			}
			else if(keyName.startsWith("cols_inserted"))
			{
				jsonActionRecord.put(keyName, (String)entry.getValue());
			}
			else if(keyName.startsWith("cols") || 
					keyName.startsWith("rows") ||
					keyName.startsWith("chunks") ||
					keyName.startsWith("countryCode"))
			{
				jsonActionRecord.put(keyName, (String)entry.getValue());
			}
			else if(keyName.startsWith("remove_cols") || 
					keyName.startsWith("remove_rows") || 
					keyName.startsWith("hide") || 
					keyName.startsWith("hide_cols"))
			{
				// Only the keys are kept, so {4:1, 7:0} becomes [4,7] and reads back as a set.
				jsonActionRecord.put(keyName, convertIntegerHashMapToJSON((HashMap<Integer, Integer>)entry.getValue()));
			}
			else if(keyName.startsWith("fltr_criteria"))
			{
				
				// Each non-null bean is written with its own toJSON, and null beans are dropped.
				jsonActionRecord.put(keyName, convertToJSON((ArrayList<FilterCriteriaBean>)entry.getValue()));
			}
		}

		return jsonActionRecord;
	}
	
	/**
	 * The reverse of convertActionRecordToJSON: keys come back as Strings, and each nested value
	 * is rebuilt from its key prefix by convertJSONToJavaObject.
	 */
	public static Map<Object, Object> convertJSONToActionRecord(JSONObject data)
	{
		Map<Object, Object> output = new HashMap<>();
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) 
		{
			String key = keys.next();
			Object value = data.get(key);
			// Scalar values are copied as they are. Nested values under an unknown key become
			// null.
			if( value instanceof JSONObject || value instanceof JSONArray )
			{
				output.put(key, convertJSONToJavaObject(key, value));
			}
			else
			{
				output.put(key, value);
			}
		}
		return output;
	}
	
	public static JSONObject convertDataHashMapToJSON(HashMap<Integer, String> data)
	{
		// A null map throws NullPointerException here, while the other writers return an empty
		// result for null.
		JSONObject dataJSON = new JSONObject();
		for(Map.Entry<Integer, String> entry : data.entrySet())
		{
			// JSON object keys are strings, so key 3 becomes "3". The reverse uses parseInt.
			dataJSON.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return dataJSON;
	}
	
	public static HashMap<Integer, String> convertJSONToDataHashmap(JSONObject input)
	{
		// The result is a HashMap, so the order of the JSON keys is not kept.
		HashMap<Integer, String> output = new HashMap<>();
		Iterator<String> keys = input.keys();
		while (keys.hasNext()) 
		{
			String key = keys.next();
			// Throws NumberFormatException if a key is not an integer, such as "a".
			output.put(Integer.parseInt(key), input.getString(key));
		}
		return output;
	}
	
	public static JSONArray convertIntegerHashMapToJSON(HashMap<Integer, Integer> data)
	{
		// A null map gives an empty array.
		JSONArray dataJSON = new JSONArray();
		if(data != null)
		{
			for(Map.Entry<Integer, Integer> entry : data.entrySet())
			{
				dataJSON.put(entry.getKey());
			}
		}
		return dataJSON;
	}
	
	public static HashSet<Integer> convertJSONToIntegerHashmap(JSONArray input)
	{
		// Does the same as convertJSONToHashSet: getInt accepts a number or a numeric string, and
		// duplicates collapse, so [4,4,7] gives {4,7}.
		HashSet<Integer> output = new HashSet<>();
		for(int i=0;i<input.length();i++){
			output.add(input.getInt(i));
		}
		return output;
	}
	
	public static JSONObject convertStringHashMapToJSON(HashMap<String, String> data)
	{
		JSONObject dataJSON = new JSONObject();
		if(data != null)
		{
			for(Map.Entry<String, String> entry : data.entrySet())
			{
				dataJSON.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		return dataJSON;
	}
	
	public static HashMap<String, String> convertJSONToStringHashmap(JSONObject input)
	{
		// Keys stay strings, because nested_hdr maps are keyed by String on the way out.
		HashMap<String, String> output = new HashMap<>();
		JSONObject jsonObject = input;
		Iterator<String> keys = jsonObject.keys();
	    while( keys.hasNext() ) {
	        String key = (String) keys.next();
	        output.put(key, jsonObject.getString(key));
	    }
		return output;
	}
	
	public static JSONArray convertLinkedHashMapToJSON(LinkedHashMap<Integer, Integer> data)
	{
		// An array of {k,v} pairs keeps insertion order. For example, {2:5} becomes
		// [{"k":"2","v":5}].
		JSONArray dataJSON = new JSONArray();
		if(data != null)
		{
			for(Map.Entry<Integer, Integer> entry : data.entrySet())
			{
				JSONObject entryJSON = new JSONObject();
				entryJSON.put("k", String.valueOf(entry.getKey()));
				entryJSON.put("v", entry.getValue());
				dataJSON.put(entryJSON);
			}
		}
		return dataJSON;
	}
	
	public static LinkedHashMap<Integer, Integer> convertJSONToLinkedHashMap(JSONArray input)
	{
		// The LinkedHashMap keeps the array order, so [{"k":"2","v":5},{"k":"1","v":3}] gives
		// {2=5, 1=3}.
		LinkedHashMap<Integer, Integer> output = new LinkedHashMap<>();
		for(int i=0;i<input.length();i++){
			JSONObject entry = input.getJSONObject(i);
			// The key is stored as a string; getInt reads a numeric string like "2" back as 2.
			output.put(entry.getInt("k"), entry.getInt("v"));
		}
		return output;
	}
	
	public static JSONArray convertHashSetToJSON(HashSet<Integer> data)
	{
		// Null elements are skipped, and the array follows HashSet iteration order, not insertion
		// order.
		JSONArray dataJSON = new JSONArray();
		if(data != null)
		{
			for(Integer value : data)
			{
				if( value != null )
				{
					dataJSON.put(value);
				}
			}
		}
		return dataJSON;
	}
	
	public static HashSet<Integer> convertJSONToHashSet(JSONArray input)
	{
		HashSet<Integer> output = new HashSet<>();
		for(int i=0;i<input.length();i++){
			output.add(input.getInt(i));
		}
		return output;
	}
	
	public static JSONArray convertToJSON(ArrayList<FilterCriteriaBean> data)
	{
		JSONArray dataJSON = new JSONArray();
		if(data != null)
		{
			for(FilterCriteriaBean value : data)
			{
				if( value != null )
				{
					dataJSON.put(value.toJSON());
				}
			}
		}
		return dataJSON;
	}
	
	public static ArrayList<FilterCriteriaBean> convertJSONToArrayList(JSONArray input)
	{
		ArrayList<FilterCriteriaBean> output = new ArrayList<>();
		for(int i=0;i<input.length();i++){
			JSONObject json = input.getJSONObject(i);
			// Each element must be a JSON object, or getJSONObject throws; FilterCriteriaBean
			// rebuilds the bean from it.
			output.add(FilterCriteriaBean.toFilterCriteriaBean(json));
		}
		return output;
	}
	
	public static Object convertJSONToJavaObject(String keyName, Object value)
	{
		// The casts assume the shape the matching writer produced: a "data" key needs a JSONObject
		// and an "rorder" key a JSONArray, or a ClassCastException follows.
		if(keyName.startsWith("data") )
		{
			return convertJSONToDataHashmap((JSONObject) value);
		}
		else if(keyName.startsWith("nested_hdr") )
		{
			return convertJSONToStringHashmap((JSONObject) value);
		}
		else if(keyName.startsWith("rorder") || 
				keyName.startsWith("corder"))
		{
			return convertJSONToLinkedHashMap((JSONArray) value);
		}
		else if(keyName.startsWith("cols_inserted"))
		{
			// Must stay before the "cols" branch so "cols_inserted" matches here first.
			return value;
		}
		else if(keyName.startsWith("cols") || 
				keyName.startsWith("rows") ||
				keyName.startsWith("chunks") ||
				keyName.startsWith("countryCode"))
		{
			return value;
		}	
		else if(keyName.startsWith("remove_cols") || 
				keyName.startsWith("remove_rows") || 
				keyName.startsWith("hide") || 
				keyName.startsWith("hide_cols"))
		{
			// Rebuilds a set of the saved keys, since the map values were never written.
			return convertJSONToHashSet((JSONArray) value);
		}
		else if(keyName.startsWith("fltr_criteria"))
		{
			return convertJSONToArrayList((JSONArray) value);
		}
		else
		{
			// An unknown prefix returns null, so convertJSONToActionRecord keeps the key with a
			// null value.
			return null;
		}
	}
}
