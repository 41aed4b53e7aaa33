/*
 * Starts the webapp and checks that start-up left the key app:server_start in Redis on database 2
 * and chose RedisHashMapManager as DataStoreManager.api.
 */
package com.zoho.sheet2app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class SheetAppStartListenerTest {

	@Test
	public void startSetsUpRedisAndTheColumnStore() throws Exception {
		long before = System.currentTimeMillis();
		TestWebapp.start();

		// The connection is borrowed from the shared interface and handed back in finally, even
		// when an assert fails.
		Jedis jedis = RedisConnectionManager.cinterface.getJedisConnection();
		try {
			String started = jedis.get("app:server_start");
			assertNotNull(started);
			assertEquals(2, jedis.getDB());
		} finally {
			RedisConnectionManager.cinterface.returnRedis(jedis);
		}
		assertTrue(DataStoreManager.api instanceof RedisHashMapManager);
	}
}
