package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 *Redis data store keys manager
 *<br> Class to add key in redis
 */
public class RedisDataStoreKeysManager {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(RedisDataStoreKeysManager.class.getName());
	
	/**
	 * Adds a key to store.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param value the value
	 * @throws Exception the exception
	 */
	public static void addKeyToStore(Jedis client, String storeId, String key, String value) throws Exception {
		Map<String, String> map=new HashMap<String, String>();
		map.put(key, value);
		DataStoreManager.api.setFieldValue(client, storeId, map);
	}
	
	
	/**
	 * Adds a key to store.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param value the value
	 * @throws Exception the exception
	 */
	public static void addKeyToStore(Jedis client, String storeId, String key, Object value) throws Exception {
		
		// The stored format is decided per store, so the same key can be written as compressed
		// JSON in one store and as serialised bytes in another.
		boolean isNewKryo = RedisDataStore.isNewKryo(client, storeId);
		
		// The key prefix decides the value type: a "data" key must carry a HashMap,
		// "fltr_criteria" an ArrayList and "lkcmap" a Map. Any other type fails at the cast. The
		// JSON path is used only when serialisation is disabled and the store uses the new Kryo
		// format.
		if(RedisDataStore.isDisableSerialisation() && isNewKryo && key.startsWith("data")) {
			addKeyToStoreByCompressing(client, storeId, key, (HashMap<Integer, String>)value);
			return ;
		}
		else if(RedisDataStore.isDisableSerialisation() && isNewKryo && key.startsWith("fltr_criteria")) {
			addKeyToStoreByCompressing(client, storeId, key, (ArrayList<FilterCriteriaBean>)value);
			return ;
		}
		else if(RedisDataStore.isDisableSerialisation() && isNewKryo && key.startsWith("lkcmap")) {
			addKeyToStoreByCompressing(client, storeId, key, (Map<String, List<String>>)value);
			return ;
		}
		// Fallback path for every other key or store. The reader in RedisDataStoreKeysQuery must
		// pick the same serialiser, or the bytes cannot be decoded.
		HashMap<byte[], byte[]> map=new HashMap<>();
		if(isNewKryo) {
			byte[] serialisedObjBytes = KryoUtils.serialiseV1(value);
			map.put(key.getBytes(), serialisedObjBytes);
		} else {
			byte[] serialisedObjBytes = RedisDataUtils.serialise(value);
			map.put(key.getBytes(), serialisedObjBytes);
		}
	
		DataStoreManager.api.setFieldValueAsBytes(client, storeId, map);
	}
	/**
	 * Adds a key to store by custom serialisation
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param value the value
	 * @throws Exception the exception
	 */
	public static void addKeyToStoreByCustomSerialisation(Jedis client, String storeId, String key, Object value) throws Exception {
		
		HashMap<byte[], byte[]> map=new HashMap<>();
		boolean isNewKryo = RedisDataStore.isNewKryo(client, storeId);
		// Only "fltr_criteria" takes the JSON path here. "data" and "lkcmap" keys go through the
		// serialiser even when serialisation is disabled.
		if(RedisDataStore.isDisableSerialisation() && isNewKryo && key.startsWith("fltr_criteria")) {
			addKeyToStoreByCompressing(client, storeId, key, (ArrayList<FilterCriteriaBean>)value);
			return ;
		}
		if(isNewKryo) {
			byte[] serialisedObjBytes = KryoUtils.serialiseV1(value);
			map.put(key.getBytes(), serialisedObjBytes);
		} else {
			// Old-format stores use the custom-class serialiser, not the plain one used by
			// addKeyToStore.
			byte[] serialisedObjBytes = RedisDataUtils.serialiseCustomClass(value);
			map.put(key.getBytes(), serialisedObjBytes);
		}
		
		DataStoreManager.api.setFieldValueAsBytes(client, storeId, map);
	}
	
	/**
	 * Adds a key to store by compressing.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param value the value
	 * @throws Exception the exception
	 * @hidden
	 */
	private static void addKeyToStoreByCompressing(Jedis client, String storeId, String key, HashMap<Integer, String> value) throws Exception {
		HashMap<byte[], byte[]> map=new HashMap<>();
		// Stored as gzip-compressed JSON text, which getMapByDecompressing reads back. If
		// compression fails, compress returns null and that null is what gets put.
		map.put(key.getBytes(), compress(convertHashMapToJSONString(value)));
		DataStoreManager.api.setFieldValueAsBytes(client, storeId, map);
	}
	
	/**
	 * Adds a key to store by compressing.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param value the value
	 * @throws Exception the exception
	 * @hidden
	 */
	private static void addKeyToStoreByCompressing(Jedis client, String storeId, String key, Map<String, List<String>> value) throws Exception {
		HashMap<byte[], byte[]> map=new HashMap<>();
		map.put(key.getBytes(), compress(convertStringHashMapToJSONString(value)));
		DataStoreManager.api.setFieldValueAsBytes(client, storeId, map);
	}
	
	/**
	 * Adds a key to store by compressing.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @param value the value
	 * @throws Exception the exception
	 * @hidden
	 */
	private static void addKeyToStoreByCompressing(Jedis client, String storeId, String key, ArrayList<FilterCriteriaBean> value) throws Exception {
		HashMap<byte[], byte[]> map=new HashMap<>();
		map.put(key.getBytes(), compress(convertArrayListToJSONString(value)));
		DataStoreManager.api.setFieldValueAsBytes(client, storeId, map);
	}

	/**
	 * Convert hash map to JSON string.
	 * @param data the data
	 * @return the string
	 */
	public static String convertHashMapToJSONString(HashMap<Integer, String> data) {
		// A null map yields "{}", so the stored field is never missing for null input.
		JSONObject dataJSON = new JSONObject();
		if (data != null) {
			for (Map.Entry<Integer, String> entry : data.entrySet()) {
				String value = entry.getValue();
				// org.json drops a key whose value is null. Writing "" keeps the entry, so it
				// reads back as an empty string, not null.
				if(value == null) {
					value = "";
				}
				// Integer keys are written as decimal strings, e.g. 5 becomes "5".
				// convertJSONToMap parses them back with Integer.parseInt.
				dataJSON.put(String.valueOf(entry.getKey()), value);
			}
		}
		return dataJSON.toString();
	}
	
	/**
	 * Convert string hash map to JSON string.
	 * @param data the data
	 * @return the string
	 */
	public static String convertStringHashMapToJSONString(Map<String,List<String>> data) {
		JSONObject dataJSON = new JSONObject();
		if (data != null) {
			for (Map.Entry<String, List<String>> entry : data.entrySet()) {
				JSONArray values = new JSONArray();
				List<String> list = entry.getValue();
				// A null list is stored as an empty array, so it reads back as an empty list.
				if(list != null) {
					for (String value : list) {
						values.put(value);
					}
				}
				
				dataJSON.put(String.valueOf(entry.getKey()), values);
			}
		}
		return dataJSON.toString();
	}
	
	/**
	 * Convert array list to JSON string.
	 * @param data the data
	 * @return the string
	 */
	public static String convertArrayListToJSONString(ArrayList<FilterCriteriaBean> data) {
		// A null list yields "[]".
		JSONArray dataJSON = new JSONArray();
		if (data != null) {
			for (FilterCriteriaBean bean : data) {
				dataJSON.put( bean.toJSON());
			}
		}
		return dataJSON.toString();
	}
	
	/**
	 * Compress.
	 * @param data the string
	 * @return the byte[]
	 * @throws Exception the exception
	 */
	public static byte[] compress(String data) throws Exception {
		try {
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);) {
				// UTF-8 is used explicitly because the readers decode with UTF-8.
				gzipOutputStream.write(data.getBytes("UTF-8"));
				// Closing writes the gzip trailer. Without it, toByteArray would return a
				// truncated stream that cannot be decompressed. The second close by
				// try-with-resources has no further effect.
				gzipOutputStream.close();
				return outputStream.toByteArray();
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception while compressing", e);
		}
		// Reached only after an IOException while compressing; callers then receive null instead
		// of bytes.
		return null;
	}

	/**
	 * Remove key from store.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @throws Exception the exception
	 */
	public static void removeKeyFromStore(Jedis client, String storeId, String key) throws Exception {
		DataStoreManager.api.removeField(client, storeId, key);
	}
	
	/**
	 * Gets the value from store.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the value from store
	 * @throws Exception the exception
	 */
	public static String getValueFromStore(Jedis client, String storeId, String key) throws Exception {
		return DataStoreManager.api.getFieldValue(client, storeId, key);
	}
	
	/**
	 * Gets the value as bytes.
	 * @param client the client
	 * @param storeId the store id
	 * @param key the key
	 * @return the value as bytes
	 * @throws Exception the exception
	 */
	public static byte[] getValueAsBytes(Jedis client, String storeId, String key) throws Exception {
		return DataStoreManager.api.getFieldValueAsBytes(client, storeId, key);
	}
	
	/**
	 * Creates the store.
	 * @param client the client
	 * @param storeId the store id
	 * @param expiry the expiry in seconds
	 * @throws Exception the exception
	 */
	public static void createStore(Jedis client, String storeId, int expiry) throws Exception {
		DataStoreManager.api.createHashMap(client, storeId, expiry);
	}
	
	/**
	 * Creates the store with shadowkey.
	 * @param client the client
	 * @param storeId the store id
	 * @param shadowkey the shadow key
	 * @param expiry the expiry in seconds
	 * @throws Exception the exception
	 */
	public static void createStoreWithShadowkey(Jedis client, String storeId, String shadowkey, int expiry) throws Exception {
		DataStoreManager.api.createHashmapWithShadowkey(client, storeId, shadowkey, expiry);
	}
	
	/**
	 * Delete store.
	 * @param client the client
	 * @param storeId the store id
	 * @throws Exception the exception
	 */
	public static void deleteStore(Jedis client, String storeId) throws Exception {
		DataStoreManager.api.deleteHashMap(client, storeId);
	}
	
	/**
	 * Set the expiry for the datastore
	 * @param client the client
	 * @param storeId the storeId of the key
	 * @param timeInSeconds the expire time for the key in seconds
	 * @throws Exception the exception
	 */
	public static void setDataStoreExpiry(Jedis client, String storeId, int timeInSeconds) throws Exception {
		DataStoreManager.api.setExpiryForHashMap(client, storeId, timeInSeconds);
	}
	
	/**
	 * Sets the hash map.
	 * @param client the client
	 * @param storeId the store id
	 * @param map the map
	 * @throws Exception the exception
	 */
	public static void setHashMap(Jedis client, String storeId, Map<byte[], byte[]> map) throws Exception {
		DataStoreManager.api.setHashMap(client, storeId, map);
	}
	
	/**
	 * Gets the hash map.
	 * @param client the client
	 * @param storeId the store id
	 * @return the hash map
	 * @throws Exception the exception
	 */
	public static Map<byte[], byte[]> getHashMap(Jedis client, String storeId) throws Exception {
		return DataStoreManager.api.getHashMap(client, storeId);
	}
	
	/**
	 * checks hash map exists.
	 * @param client the client
	 * @param storeId the store id
	 * @return hash map exists or not
	 * @throws Exception the exception
	 */
	public static boolean isHashExists(Jedis client, String storeId) throws Exception {
		return DataStoreManager.api.isHashExists(client, storeId);
	}
	
	/**
	 * Set the expiry for the datastore
	 * @param client the client
	 * @param storeId the storeId of the key
	 * @param timeInSeconds the expire time for the key in seconds
	 * @throws Exception the exception
	 */
	public static void setExpiryForHashMap(Jedis client, String storeId, int timeInSeconds) throws Exception{
		DataStoreManager.api.setExpiryForHashMap(client, storeId, timeInSeconds);
	}
	
	/**
	 * Map keys are field-name bytes and values are already-encoded field values; nothing is
	 * serialised here.
	 */
	public static void addKeyToStoreAsMap(Jedis con, String storeId, HashMap<byte[], byte[]> map) throws Exception {
		DataStoreManager.api.setFieldValueAsBytes(con, storeId, map);
		
	}
	
	
}
