package com.zoho.sheet2app.cstore.base.memory;

import com.zoho.sheet2app.cstore.DataStoreInterface;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

/**
 * DataStoreInterface implementation backed by the in-memory DataStoreClient; the Jedis client is ignored.
 */
public class InMemoryHashMapManager implements DataStoreInterface {
    private static InMemoryHashMapManager inMemoryHashMapManagerInstance;

    private InMemoryHashMapManager() {

    }

    /**
     * Created on first call; all state lives in the static DataStoreClient cache.
     */
    public static InMemoryHashMapManager getInstance() {
        if (inMemoryHashMapManagerInstance == null) {
            inMemoryHashMapManagerInstance = new InMemoryHashMapManager();
        }
        return inMemoryHashMapManagerInstance;
    }

    /**
     * This method will return the value of the field if field is present inside key
     * Else return null
     *
     * @param client
     * @param storeId
     * @param fieldKey
     * @return
     * @throws Exception
     */
    @Override
    public String getFieldValue(Jedis client, String storeId, String fieldKey) throws Exception {
        // Every method here prefixes "app:", so code calling DataStoreClient directly must add it
        // to reach the same store.
        storeId = "app:" + storeId;
        return DataStoreClient.hmget(storeId, fieldKey);
    }

    /**
     * This method will return value as byte[] for given field from key
     * Else return null
     *
     * @param client
     * @param storeId
     * @param fieldKey
     * @return
     * @throws Exception
     */
    @Override
    public byte[] getFieldValueAsBytes(Jedis client, String storeId, String fieldKey) throws Exception {
        storeId = "app:" + storeId;
        return DataStoreClient.hmgetBytes(storeId, fieldKey);
    }

    /**
     * This method is used to add fields to the data store
     *
     * @param client
     * @param storeId
     * @param fields
     */
    @Override
    public void setFieldValue(Jedis client, String storeId, Map<String, String> fields) {
        storeId = "app:" + storeId;
        DataStoreClient.hmset(storeId,fields);
    }

    /**
     * This method is used to convert fields into Map<String,byte[]> and add in map
     *
     * @param client
     * @param storeId
     * @param fields
     */
    @Override
    public void setFieldValueAsBytes(Jedis client, String storeId, Map<byte[], byte[]> fields) {
        // Byte-array keys are decoded with the platform default charset. Keys that decode to the
        // same text collapse, and only one value is kept.
        Map<String,byte[]> customMap=new HashMap<>();
        for (Map.Entry<byte[],byte[]> entry:fields.entrySet()){
            customMap.put(new String(entry.getKey()),entry.getValue());
        }
        storeId = "app:" + storeId;
        // These values are read back through getFieldValueAsBytes with the decoded string key.
        DataStoreClient.hmsetBytes(storeId,customMap);
    }

    /**
     * This method is used to delete a particular field from datadtore
     *
     * @param client, redis connection
     * @param storeId
     * @param fieldKey
     */
    @Override
    public void removeField(Jedis client, String storeId, String fieldKey) {
        storeId = "app:" + storeId;
        DataStoreClient.hdel(storeId,fieldKey);
    }

    /**
     * This method will return true if key is present in data store
     *
     * @param client, redis connection
     * @param storeId
     * @return
     */
    @Override
    public boolean isHashExists(Jedis client, String storeId) {
        storeId = "app:" + storeId;
        // Counts as access, so checking existence extends the store's life.
        return DataStoreClient.exists(storeId);
    }

    /**
     * Not supported in memory; always returns null
     *
     * @param client
     * @param storeId
     * @return
     */
    @Override
    public Map<byte[], byte[]> getHashMap(Jedis client, String storeId) {
        storeId = "app:" + storeId;
        // Returns null whether or not the store exists.
        return null;
    }

    /**
     * Does nothing in memory
     *
     * @param client
     * @param storeId
     * @param map
     */
    @Override
    public void setHashMap(Jedis client, String storeId, Map<byte[], byte[]> map) {
        // The given map is discarded; nothing is stored.
        storeId = "app:" + storeId;
    }

    /**
     * Removes the data store
     *
     * @param client
     * @param storeId
     */
    @Override
    public void deleteHashMap(Jedis client, String storeId) {
        storeId = "app:" + storeId;
        DataStoreClient.del(storeId);
    }

    /**
     * Does nothing; stores expire after a fixed idle time
     *
     * @param client
     * @param storeId
     * @param timeInSeconds
     */
    @Override
    public void setExpiryForHashMap(Jedis client, String storeId, int timeInSeconds) {
        // timeInSeconds is ignored; stores expire after DEFAULT_KEY_EXPIRY_TIME of idleness.
        storeId = "app:" + storeId;
    }

    /**
     * Does nothing; stores are created on first write
     *
     * @param client
     * @param storeId
     * @param expiry
     * @throws Exception
     */
    @Override
    public void createHashMap(Jedis client, String storeId, int expiry) throws Exception {

    }

    /**
     * not supported
     *
     * @param storeId
     * @param expiry
     * @throws Exception
     */
    @Override
    public void createHashmapWithShadowkey(Jedis client, String storeId, String shadowkey, int expiry) throws Exception {
       // Always throws, whatever the arguments.
       throw new UnsupportedOperationException();
    }
}
