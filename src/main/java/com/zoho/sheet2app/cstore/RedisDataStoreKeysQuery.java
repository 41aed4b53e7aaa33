package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;
import com.zoho.sheet2app.external.creator.LookUpObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Class to get values in redis
 */
public class RedisDataStoreKeysQuery {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(RedisDataStoreKeysQuery.class.getName());
	
	/**
	 * Checks if is store available.
	 * @param client the client
	 * @param storeId the store id
	 * @return true, if is store available
	 * @throws Exception the exception
	 */
	public static boolean isDataStoreAvailable(Jedis client , String storeId) throws Exception {
		return DataStoreManager.api.isHashExists(client, storeId);
	}
	
	/**
	 * @param client the client
	 * @param storeId the store id
	 * @param tableId the Table id
	 * @return true if hash map has the table key, else false
	 */
	public static boolean isTableExists(Jedis client, String storeId, String tableId) {
		try {
			// A table counts as existing only if its "rows:<tableId>" field is present. Any lookup
			// error is also reported as absent.
			String val = DataStoreManager.api.getFieldValue(client, storeId, "rows:"+tableId);
			return val != null;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Gets the value by deserialising.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the value by deserialising
	 * @throws Exception the exception
	 */
	public static Object getValueByDeserialising(Jedis client, String storeId, String key) throws Exception {
		try {
			// The same conditions as RedisDataStoreKeysManager.addKeyToStore; they must stay in
			// step, or the bytes are decoded with the wrong format.
			boolean isNewKryo = RedisDataStore.isNewKryo(client, storeId);
			// "lkcmap" keys are not handled here. Their compressed form is read by
			// getValueByDeserialisingCustomClass.
			if(RedisDataStore.isDisableSerialisation()  && isNewKryo && key.startsWith("data")) {
				return getMapByDecompressing(client, storeId, key);
			}
			else if(RedisDataStore.isDisableSerialisation()  && isNewKryo && key.startsWith("fltr_criteria")) {
				return getListByDecompressing(client, storeId, key);
			}
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			// A missing field gives null rather than an exception.
			if(bytes == null) {
				return null;
			}
			if(isNewKryo) {
				Object deserialisedObj = KryoUtils.deserialiseV1(bytes);
				return deserialisedObj;
			}
			Object deserialisedObj = RedisDataUtils.deserialise(bytes);
			return deserialisedObj;
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Gets the value by deserialising custom class.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the value by deserialising custom class
	 * @throws Exception the exception
	 */
	public static Object getValueByDeserialisingCustomClass(Jedis client, String storeId, String key) throws Exception {
		try {
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			if(bytes == null) {
				return null;
			}
			// The format is checked only after the fetch, so a missing field returns null without
			// looking up the store format.
			boolean newKryo = RedisDataStore.isNewKryo(client, storeId);
			// Lookup stores are recognised by the "lookup:" store-id prefix, not by the key. This
			// check wins over the "lkcmap" key check.
			if(RedisDataStore.isDisableSerialisation() && newKryo && storeId.startsWith("lookup:")) {
				return getLookupMapByDecompressing(client, storeId, key);
			}
			else if(RedisDataStore.isDisableSerialisation() && newKryo && key.startsWith("lkcmap")) {
				return getConflictLookupMapByDecompressing(client, storeId, key);
			}
			else if(newKryo) {
				Object deserialisedObj = KryoUtils.deserialiseV1(bytes);
				return deserialisedObj;
			}
			Object deserialisedObj = RedisDataUtils.deserialiseCustomClass(bytes);
			return deserialisedObj;
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Gets the value by deserialising custom class.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param c the c
	 * @return the value by deserialising custom class
	 * @throws Exception the exception
	 */
	public static Object getValueByDeserialisingCustomClass(Jedis client, String storeId, String key, Class c) throws Exception {
		try {
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			if(bytes == null) {
				return null;
			}
			// In new-format stores c is ignored. The call reads the field again and may return the
			// decompressed JSON types instead of an instance of c.
			if(RedisDataStore.isNewKryo(client, storeId)) {
				return getValueByDeserialising(client, storeId, key);
			}
			Object deserialisedObj = RedisDataUtils.deserialiseCustomClass(bytes, c);
			return deserialisedObj;
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Gets the map by decompressing.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the map by decompressing
	 * @throws Exception the exception
	 * @hidden
	 */
	private static HashMap<Integer, String> getMapByDecompressing(Jedis client, String storeId, String key) throws Exception {
		try {
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			if(bytes == null) {
				return null;
			}
			// Decoded as UTF-8 to match RedisDataStoreKeysManager.compress.
			String value = new String(uncompress(bytes), "UTF-8");
			return convertJSONToMap(value);
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Gets the Lookup map by decompressing.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the map by decompressing
	 * @throws Exception the exception
	 * @hidden
	 */
	private static LinkedHashSet<LookUpObject> getLookupMapByDecompressing(Jedis client, String storeId, String key) throws Exception {
		try {
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			if(bytes == null) {
				return null;
			}
			String value = new String(uncompress(bytes));
			return convertJSONToLookupMap(value);
		} catch(Exception e) {
			throw e;
		}
	}
	
	private static Map<String, List<String>> getConflictLookupMapByDecompressing(Jedis client, String storeId, String key) throws Exception {
		try {
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			if(bytes == null) {
				return null;
			}
			String value = new String(uncompress(bytes), "UTF-8");
			return convertJSONToLookupConflictMap(value);
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Gets the list by decompressing.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the list by decompressing
	 * @throws Exception the exception
	 * @hidden
	 */
	private static ArrayList<FilterCriteriaBean> getListByDecompressing(Jedis client, String storeId, String key) throws Exception {
		try {
			byte[] bytes = DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
			if(bytes == null) {
				return null;
			}
			String value = new String(uncompress(bytes), "UTF-8");
			return convertJSONToList(value);
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Uncompress.
	 * @param value the value
	 * @return the byte[]
	 * @throws IOException the exception
	 * @hidden
	 */
	private static byte[] uncompress(byte[] value) throws IOException {
		// On corrupt input the IOException is logged and whatever was decompressed so far,
		// possibly nothing, is returned. The JSON parse that follows then throws.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	    try(ByteArrayInputStream bis = new ByteArrayInputStream(value);
	    		 GZIPInputStream gzipInputStream = new GZIPInputStream(bis)){
	    	byte[] buffer = new byte[1024];
	    	int len;
	    	while ((len = gzipInputStream.read(buffer)) != -1)
	    	{
	    		outputStream.write(buffer, 0, len);
	    	} 
	    } catch(IOException e) {
	    	LOGGER.log(Level.SEVERE, "Exception while uncompressing", e);
	    }

	 
	    return outputStream.toByteArray();
	}
	
	/**
	 * Convert JSON to map.
	 * @param dataJSON the data JSON
	 * @return the hash map
	 * @hidden
	 */
	private static HashMap<Integer, String> convertJSONToMap(String dataJSON) {
		HashMap<Integer, String> map = new HashMap<>();
		JSONObject jsonObject = new JSONObject(dataJSON);
		Iterator<String> keys = jsonObject.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			// Keys were written as decimal strings, so each must parse as an Integer. Null values
			// were stored as "", so they come back as "".
			map.put(Integer.parseInt(key), jsonObject.getString(key));
		}
		return map;
	}
	
	/**
	 * Convert JSON to Lookup map.
	 * @param dataJSON the data JSON
	 * @return the hash map
	 * @hidden
	 */
	private static LinkedHashSet<LookUpObject> convertJSONToLookupMap(String dataJSON) {
		// LinkedHashSet keeps the array order and drops duplicate lookup objects.
		LinkedHashSet<LookUpObject> map = new LinkedHashSet<>();
		JSONArray jsonArray = new JSONArray(dataJSON);
		
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			map.add(LookUpObject.toLookupObject(json));
		}
		return map;
	}
	
	private static Map<String, List<String>> convertJSONToLookupConflictMap(String dataJSON) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		JSONObject json = new JSONObject(dataJSON);
		
		Iterator<String> keys = json.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			List<String> list = new ArrayList<String>();
			// Each value must be a JSON array of strings, matching
			// RedisDataStoreKeysManager.convertStringHashMapToJSONString.
			JSONArray listValues = json.getJSONArray(key);
			for (int i=0; i < listValues.length(); i++) {
				list.add(listValues.getString(i));
			}
			map.put(key, list);
		}
		
		return map;
	}
	
	/**
	 * Convert JSON to list.
	 * @param dataJSON the data JSON
	 * @return the list
	 */
	private static ArrayList<FilterCriteriaBean> convertJSONToList(String dataJSON) {
		ArrayList<FilterCriteriaBean> list = new ArrayList<>();
		JSONArray array = new JSONArray(dataJSON);
		// List order follows the stored array order.
		for (int i=0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			list.add(FilterCriteriaBean.toFilterCriteriaBean(json));
		}
		return list;
	}


	/**
	 * Gets the value.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the value
	 * @throws Exception the exception
	 */
	public static String getValue(Jedis client, String storeId, String key) throws Exception {
		return DataStoreManager.api.getFieldValue(client, storeId, key);
	}
	
	/**
	 * Gets the data store.
	 * @param storeId the store id
	 * @return the data store
	 */
	public static Map<byte[], byte[]> getDataStore(String storeId) {
		Jedis client = null;
		try {
			// Borrows its own connection and always returns it in finally.
			client= RedisDataStore.getJedisConnection();
			return DataStoreManager.api.getHashMap(client, storeId);
		} catch( Exception e) {
			// Any failure yields null, the same result a caller might take for an empty store.
			return null;
		}finally {
			if(client != null) {
				RedisDataStore.returnRedis(client);
			}
		}
	}
	
	/**
	 * Sets the data store.
	 * @param storeId the store id
	 * @param map the map
	 * @throws Exception the exception
	 */
	public static void setDataStore(String storeId, Map<byte[], byte[]> map) throws Exception {
		Jedis client = null;
		try {
			client= RedisDataStore.getJedisConnection();
			DataStoreManager.api.setHashMap(client, storeId, map);
		} catch( Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while setting data store " + storeId, e);
			throw e;
		}finally {
			if(client != null) {
				RedisDataStore.returnRedis(client);
			}
		}
	}
	
	/**
	 * Inspect store.
	 * @param storeId the store id
	 * @param map the map
	 * @throws Exception the exception
	 * @hidden
	 */
	public static void inspectStore(String storeId, Map<byte[], byte[]> map) throws Exception {
		Jedis client = null;
		try {
			client = RedisDataStore.getJedisConnection();
			for(Map.Entry<byte[], byte[]> entry : map.entrySet()) {
				byte[] key = entry.getKey();
				String fieldKey = new String(key);
				LOGGER.log(Level.INFO, "KEY>>"+fieldKey);
				
				// Only "data" fields are decoded; other fields are logged by name only.
				if(fieldKey.startsWith("data")) {
					Object value = getValueByDeserialising(client, storeId, fieldKey);
					HashMap<Integer, String> columnValuesMap = (HashMap<Integer, String>) value;
					LOGGER.log(Level.INFO, "DATA>>"+columnValuesMap);
				}
				
				LOGGER.log(Level.INFO, "-----------");
			}
		} catch (Exception e) {
			return;
		} finally {
			RedisDataStore.returnRedis(client);
		}
	}
	
}
