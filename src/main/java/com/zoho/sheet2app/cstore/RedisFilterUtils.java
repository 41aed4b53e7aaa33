/*
 * Reads a table's row indexes from Redis and combines them for callers that skip rows: the hidden
 * set under a "hide:" key and the removed set from RedisDataStoreTable. The two combining methods
 * merge both sets into a new set and give null instead of an empty one.
 * getNumberOfRowsHiddenBefore counts how many such indexes lie below a position once the caller
 * has them in a TreeSet.
 */
package com.zoho.sheet2app.cstore;

import java.util.HashSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisFilterUtils {

  private static final Logger LOGGER = Logger.getLogger(RedisFilterUtils.class.getName());

  public static HashSet<Integer> getHiddenRows(Jedis client, String storeId, String tableId) {
    try {
      HashSet<Integer> hiddenRowIndexes = null;
      String key = "hide:" + tableId;
      // The stored value is deserialised and cast unchecked to a set of integers. A missing key
      // leaves the result null, and any failure is logged and also gives null.
      Object deserialisedObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
      if (deserialisedObj != null) {
        hiddenRowIndexes = (HashSet<Integer>) deserialisedObj;
      }
      return hiddenRowIndexes;

    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting hidden rows::" + e.getMessage());
    }
    return null;
  }

  public static int getNumberOfRowsHiddenBefore(TreeSet<Integer> hiddenRowsSet, int position) {
    if (hiddenRowsSet != null) {
      // headSet excludes position itself, so for {2, 5, 9} and position 5 the count is 1.
      int numberOfRowsHidden = hiddenRowsSet.headSet(position).size();
      return numberOfRowsHidden;
    }
    return 0;
  }

  public static HashSet<Integer> getHiddenAndRemovedRows(Jedis client, String storeId, String tableId) {
    HashSet<Integer> hiddenRowIndexes = new HashSet<Integer>();

    HashSet<Integer> filteredRowIndexes = RedisFilterUtils.getHiddenRows(client, storeId, tableId);
    if (filteredRowIndexes != null) {
      hiddenRowIndexes.addAll(filteredRowIndexes);
    }

    HashSet<Integer> removedRowIndexes = RedisDataStoreTable.getRemovedRows(client, storeId, tableId);
    if (removedRowIndexes != null) {
      hiddenRowIndexes.addAll(removedRowIndexes);
    }
    // An empty union comes back as null, so callers test for null rather than for emptiness.
    return hiddenRowIndexes.size() != 0 ? hiddenRowIndexes : null;
  }
  
  
  /**
   * Builds the same union of hidden and removed rows as getHiddenAndRemovedRows, with the same
   * null for an empty result.
   */
  public static HashSet<Integer> getInvisibleRows(Jedis client, String storeId, String tableId) {
    HashSet<Integer> hiddenRowIndexes = new HashSet<Integer>();

    HashSet<Integer> filteredRowIndexes = RedisFilterUtils.getHiddenRows(client, storeId, tableId);
    if (filteredRowIndexes != null) {
      hiddenRowIndexes.addAll(filteredRowIndexes);
    }

    HashSet<Integer> removedRowIndexes = RedisDataStoreTable.getRemovedRows(client, storeId, tableId);
    if (removedRowIndexes != null) {
      hiddenRowIndexes.addAll(removedRowIndexes);
    }
    return hiddenRowIndexes.size() != 0 ? hiddenRowIndexes : null;
  }
}
