package com.zoho.sheet2app.cstore.base.memory;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * In-memory data stores keyed by store id, held in a size-bounded cache that expires idle stores.
 */
public class DataStoreClient {
    private static final Logger LOGGER = Logger.getLogger(DataStoreClient.class.getName());
    private static final int MAX_NUMBER_OF_STORES = 500;
    /**
     * 4 * 60 * 60 = 14400 seconds, so a store lives four hours after its last access.
     */
    public static final int DEFAULT_KEY_EXPIRY_TIME = 4 * 60 * 60;
    /**
     * Once 500 stores exist, the cache evicts some to make room. Any getIfPresent read counts as
     * access and restarts that store's idle timer.
     */
    private final static com.google.common.cache.Cache<String, HashMap<String, Object>> DATA_CONTAINER = CacheBuilder.newBuilder()
            .maximumSize(MAX_NUMBER_OF_STORES)
            .expireAfterAccess(DEFAULT_KEY_EXPIRY_TIME, TimeUnit.SECONDS)
            .build();

    /**
     * This method is used to create an empty data store
     *
     * @param storeId
     */
    private static void createDataStore(String storeId) {
        HashMap<String, Object> emptyObject = new HashMap<>();
        DATA_CONTAINER.put(storeId, emptyObject);
    }

    /**
     * This method is used to add fields to the data store, creating it if needed
     * @param storeId
     * @param fields
     */
    static void hmset(String storeId, Map<String, String> fields) {
        LOGGER.log(Level.INFO, "Adding fields to datastore>>  {0}", storeId);
        HashMap<String, Object> store = DATA_CONTAINER.getIfPresent(storeId);
        if (store == null) {
            createDataStore(storeId);
            // The store is read back so the fields below go into the very map the cache holds.
            store = DATA_CONTAINER.getIfPresent(storeId);
        }
        // The cached map is changed in place, so nothing is put back; same-named fields are
        // overwritten.
        store.putAll(fields);
    }

    /**
     * This method is used to add byte[] fields to the data store, creating it if needed
     * @param storeId
     * @param fields
     */
    static void hmsetBytes(String storeId, Map<String, byte[]> fields) {
        LOGGER.log(Level.INFO, "Adding fields(bytes) to datastore>> {0}", storeId);
        HashMap<String, Object> store = DATA_CONTAINER.getIfPresent(storeId);
        if (store == null) {
            createDataStore(storeId);
            store = DATA_CONTAINER.getIfPresent(storeId);
        }
        // String and byte[] values share one field namespace within a store.
        store.putAll(fields);
    }
    /**
     * This method will return the value of the field if field is present inside key
     * Else return null
     *
     * @param storeId
     * @param field
     * @return
     */
    static String hmget(String storeId, String field) {
        HashMap<String, Object> store = DATA_CONTAINER.getIfPresent(storeId);
        if (store != null) {
            Object value = store.get(field);
            if (value != null) {
                // A field written through hmsetBytes holds a byte[], and casting it here throws
                // ClassCastException.
                return (String) value;
            }
        }
        return null;
    }

    /**
     * This method will return value as byte[] for given field from key
     * Else return null
     *
     * @param storeId
     * @param field
     * @return
     */
    static byte[] hmgetBytes(String storeId, String field) {
        HashMap<String, Object> store = DATA_CONTAINER.getIfPresent(storeId);
        if (store != null) {
            Object value = store.get(field);
            if (value != null) {
                // A field written through hmset holds a String, and casting it here throws
                // ClassCastException.
                return (byte[]) value;
            }
        }
        return null;
    }

    /**
     * This method will retrieve a particular key value
     *
     * @param storeId
     * @return
     */
    static HashMap<String, Object> hgetAll(String storeId) {
        // Returns the map the cache holds, so changes to it change the store; null if absent or
        // expired.
        return DATA_CONTAINER.getIfPresent(storeId);
    }

    /**
     * This method is used to delete a particular field from datadtore
     *
     * @param storeId
     * @param field
     */
    static void hdel(String storeId, String field) {
        LOGGER.log(Level.INFO, "Deleting a field  from user datastore {0} , {1}>>", new Object[]{storeId, field});
        HashMap<String, Object> store = DATA_CONTAINER.getIfPresent(storeId);
        if (store != null) {
            // Removing the last field leaves an empty store that still exists.
            store.remove(field);
        }
    }

    /**
     * This method is used to remove data Store
     *
     * @param storeId
     */
    static void del(String storeId) {
        // Invalidating an absent id does nothing.
        DATA_CONTAINER.invalidate(storeId);
        LOGGER.log(Level.INFO, "Deleted data store for {0}", storeId);
    }

    /**
     * This method will return true if key is present in data store
     *
     * @param storeId
     * @return
     */
    static boolean exists(String storeId) {
        // This check counts as access and extends the store's life.
        return DATA_CONTAINER.getIfPresent(storeId) != null;
    }

    /**
     * This method will return number of stores in the map.
     *
     * @return
     */
    static int getNumberOfStores() {
        // The count may include expired stores the cache has not yet cleaned up.
        return DATA_CONTAINER.asMap().size();
    }
}
