/*
 * Writes a random column order for a table to Redis under a "corder:" key, mapping each index
 * 0..noOfCols-1 to a shuffled position.
 */
package com.zoho.sheet2app.cstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import redis.clients.jedis.Jedis;

public class RedisTestUtils {
  
    static void testColOrder(Jedis client,String storeId, String tableId, int noOfCols) throws Exception{
    List<Integer> indexes  = new ArrayList<Integer>();
    for(int i=0;i<noOfCols;i++){
      indexes.add(i);
    }
    Collections.shuffle(indexes);
    LinkedHashMap<Integer,Integer> order = new LinkedHashMap<Integer,Integer>();
    int pos = 0;
    for( Integer index: indexes ){
      // With noOfCols 3 and the shuffle [2, 0, 1], the map becomes {2=0, 0=1, 1=2}.
      order.put(index, pos++);
    }
    RedisDataStoreKeysManager.addKeyToStore( client, storeId, "corder:"+tableId, order);
  }
}
