/*
 * Loads a lookup field's options from the remote app in CSV batches and caches them in a
 * Redis-backed store named per job, table and field. Each batch is parsed row by row into
 * LookUpObject sets grouped by key. Sets already stored for a key are read back first, so entries
 * from earlier batches are merged rather than overwritten. Each group is serialized to a JSON
 * array, compressed and written to the store. Fetching stops when a batch yields nothing or a
 * count limit is reached.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class LookUpValidation {

    private final static int TOTAL_OPTIONS_COUNT_LIMIT = 1000000; //Should not fetch more than 1M lookup options
    private final static int OPTIONS_BATCH_COUNT_LIMIT = 10000; //Number of rows to be fetch in single bulkAPI call
    private final static int OPTIONS_STORE_LIMIT = 200000; // Should not store more than 200K keys into the store

    private final static Logger LOGGER = Logger.getLogger(LookUpValidation.class.getName());

    /**
     * Builds the store name with getHashMapName and creates the store before returning its name.
     */
    public static String createLookUpStore(Jedis client, String jkey, String tableId, String fieldId) throws Exception {
        String dataStoreName = getHashMapName(jkey, tableId, fieldId);
        RedisDataStore.createStore(client, dataStoreName, 86400);
        return dataStoreName;
    }

    /**
     * Returns the store name when fetching completes, or null if any exception escapes the fetch
     * loop.
     */
    public static String getLookUpOptions(Jedis client, String appLinkName, String formLinkName, String fieldLinkName,
            int from, CreatorAPIParameters parameters, String datastorekey, String tableId, int fieldIndex) throws Exception {
        try {

            long t = System.currentTimeMillis();

            String dataStoreName = createLookUpStore(client, datastorekey, tableId, String.valueOf(fieldIndex));

            // One-element arrays let the parse lambda update counters, because captured locals
            // must be effectively final.
            final int noOfKeysStored[] = new int[1];
            int totalCount = 0;
            List<String> separators = new ArrayList<>();
            int no_of_iterations = 0;

            // Fetching always starts at record 1. Each batch that stores something advances from
            // and totalCount by 10000, so at most 100 batches run before the total limit is
            // reached.
            from = 1;
            while (totalCount < TOTAL_OPTIONS_COUNT_LIMIT && noOfKeysStored[0] < OPTIONS_STORE_LIMIT) {
                no_of_iterations++;
                HashMap<String, LinkedHashSet<LookUpObject>> map = new HashMap<>();

                LOGGER.log(Level.INFO, "Starting from  : {0}", from);
                JSONObject resObject = CreatorAPIManager.api.getLookupParentRecIds(appLinkName, formLinkName, fieldLinkName,
                        from, (long) OPTIONS_BATCH_COUNT_LIMIT, parameters);
                String resp = resObject.getString("response");
                // Counts every row the parser hands back, including skipped ones, for the log line
                // below.
                final int[] a = new int[1];
                try (CsvFileParser parser = new CsvFileParser(new ByteArrayInputStream(resp.getBytes()))) {
                    parser.parse((rowItem, value) -> {
                        List row = (List) rowItem;
                        Long v = (Long) value;
                        if (v > 0) {
                            String rowid = (String) row.get(0);
                            // A row whose first cell is the separator marker supplies the
                            // separator list. Only the first such row is kept.
                            if (rowid.equals("seperator")) {
                                if (separators.size() == 0) {
                                    separators.addAll(row.subList(1, row.size()));
                                }
                            } else {
                                // The display value stays empty for a one-column row. With a
                                // single value column it is that cell. With several value columns
                                // it is joined by ZCRImportUtils.getDisplayVal using the
                                // separators.
                                String displayValue = "";
                                if (row.size() > 1) {
                                    List<String> currow = new ArrayList<>(row.subList(1, row.size()));
                                    if (currow.size() > 1) {
                                        displayValue = ZCRImportUtils.getDisplayVal(row, separators);
                                    } else {
                                        displayValue = currow.get(0);
                                    }
                                }
                                // The first column is parsed as the numeric row id and the second,
                                // trimmed, becomes the key. A non-numeric id throws and ends the
                                // whole fetch with null.
                                LookUpObject object = new LookUpObject(((String) row.get(1)).trim(), Long.valueOf((String) row.get(0)), displayValue);
                                LinkedHashSet<LookUpObject> list = new LinkedHashSet<>();
                                // On the first sight of a key in this batch, its set from earlier
                                // batches is loaded from Redis. A read error is logged and treated
                                // as no earlier set.
                                if (!map.containsKey(object.getKey())) {
                                    try {
                                        LinkedHashSet<LookUpObject> redisList = (LinkedHashSet<LookUpObject>) RedisDataStoreKeysQuery.getValueByDeserialisingCustomClass(client, dataStoreName, object.getKey());
                                        if (redisList != null) {
                                            map.put(object.getKey(), redisList);
                                        }
                                    } catch (Exception e) {
                                        LOGGER.log(Level.INFO, "Exception when reading from redis", e);
                                    }
                                }
                                // noOfKeysStored grows only for keys found neither in this batch
                                // nor in Redis. For example, key A seen in batch 1 counts once and
                                // is not counted again in batch 2.
                                if (map.containsKey(object.getKey())) {
                                    list = map.get(object.getKey());
                                } else {
                                    noOfKeysStored[0]++;
                                }
                                list.add(object);
                                map.put(object.getKey(), list);
                            }
                        }
                        a[0]++;
                    });
                }
                LOGGER.log(Level.INFO, "Size of bulk api response : {0} :: keys stored count :{1}", new Object[]{a[0], noOfKeysStored[0]});

                // Each key's set becomes a compressed JSON array stored under the key's bytes. The
                // array keeps insertion order and holds one object per display name for that key.
                HashMap<byte[], byte[]> byteMap = new HashMap<>();
                Iterator<Map.Entry<String, LinkedHashSet<LookUpObject>>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, LinkedHashSet<LookUpObject>> next = iterator.next();
                    byteMap.put(next.getKey().getBytes(), RedisDataStoreKeysManager.compress(getLookupObjectsList(next.getValue()).toString()));
                }
                // An empty batch means no more options, so the loop ends without advancing.
                if (byteMap.size() > 0) {
                    RedisDataStoreKeysManager.addKeyToStoreAsMap(client, dataStoreName, byteMap);
                    totalCount += OPTIONS_BATCH_COUNT_LIMIT;
                    from += OPTIONS_BATCH_COUNT_LIMIT;
                } else {
                    break;
                }
            }

            // Stores only the second captured separator, and only when at least two were captured.
            if (separators.size() > 1) {
                RedisDataStoreKeysManager.addKeyToStore(client, dataStoreName, "SEPERATOR", separators.get(1));
            }

            LOGGER.log(Level.INFO, "Number of iterations : {0}", no_of_iterations);

            // The store limit is checked only between batches, so one batch can push the count
            // past it. This logs that case.
            if (noOfKeysStored[0] > OPTIONS_STORE_LIMIT) {
                LOGGER.log(Level.SEVERE, "Options store size exhausted");
            }

            LOGGER.log(Level.INFO, "Time taken for parsing :{0}  ", System.currentTimeMillis() - t);
            return dataStoreName;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while validating lookup", e);
        }
        return null;
    }

    private static JSONArray getLookupObjectsList(LinkedHashSet<LookUpObject> list) {
        JSONArray lookupArray = new org.json.JSONArray();
        for (LookUpObject lookup : list) {
            lookupArray.put(lookup.toJSON());
        }
        return lookupArray;
    }

    /**
     * For example, jkey "j", tableId "t1" and fieldId "3" give "lookup:j:t1:3".
     */
    public static String getHashMapName(String jkey, String tableId, String fieldId) {
        return "lookup:".concat(jkey).concat(":").concat(tableId).concat(":").concat(fieldId);
    }

}
