/*
 * Stores, reads, deletes and checks the time-to-live of string values in Redis through a pooled
 * Jedis connection. Every key gets the "app:" prefix before it reaches Redis, so callers pass
 * unprefixed keys. When RedisDataStore reports in-memory mode, each method returns at once without
 * touching Redis: set and del do nothing, get gives null and ttl gives 0. Each call borrows a
 * connection from the pool named by REDIS_POOL_NAME and hands it back in a finally block.
 */
package com.zoho.sheet2app.redis;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisHelper {

	private static final Logger LOGGER = Logger.getLogger(RedisHelper.class.getName());

	/**
	 * The pool name is fixed once, at class load, from the constant flag.
	 */
	public static final String REDIS_POOL_NAME = SheetAppConstants.ENABLE_SHEETAPP_REDIS ? SheetAppConstants.SHEETAPP_REDIS_POOL_NAME : "ZSheet"; // NO I18N

	/**
	 * 4 * 60 * 60 = 14400 seconds.
	 */
	public static final int DEFAULT_KEY_EXPIRY_TIME = 4 * 60 * 60; // (4hours)
	public static final int LARGE_KEY_EXPIRY_TIME = 4 * 60 * 60; // (4hours)
	public static final int LARGE_FILE_SHADOW_KEY_EXPIRY_TIME = SheetAppConstants.LARGE_FILE_SHADOW_KEY_EXPIRE_TIME;
	public static final int ERROR_SUMMARY_REPORT_KEY_EXPIRY_TIME = SheetAppConstants.ERROR_REPORT_EXPIRE_TIME;
	public static final int ZUID_ERRO_REPORT_LIST_KEY = SheetAppConstants.ZUID_ERROR_REPORT_LIST_EXPIRE_TIME;
	
	public static final String STORAGE_PREFIX_KEY = "app:";

	public static final String KSE_CONFIG_PARAMETER = "notify-keyspace-events";
	public static final String KSE_CONFIG_VALUE = "Kx";

	public static void set(String key, String value, int expireInSeconds) throws Exception {

		if (RedisDataStore.isInMemory()) {
			return;
		}
		
		Jedis jedis = null;
		
		// The prefix is applied here, so the logged key below includes it.
		key = STORAGE_PREFIX_KEY + key;
		
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(REDIS_POOL_NAME);
			jedis.set(key, value);
			// Passing -1 skips expire, so the key lives until deleted.
			if (expireInSeconds != -1) {
				// set and expire are two commands; if expire throws, the value is already written
				// and the exception still propagates.
				jedis.expire(key, expireInSeconds); // sets expiry time to key
			}
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"REDIS: Error while set() in Redis... KEY :: " + key, ex); // NO I18N
			throw ex;
		} finally {
			if (jedis != null) {
				// Returning the connection in finally hands it back on success and on failure
				// alike.
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}
	}

	public static String get(String key) throws Exception {
		
		if (RedisDataStore.isInMemory()) {
			return null;
		}
		
		Jedis jedis = null;
		
		key = STORAGE_PREFIX_KEY + key;
		
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(REDIS_POOL_NAME);
			// Jedis gives null when the key does not exist.
			String value = jedis.get(key);
			return value;
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "REDIS: Error while get() in Redis... KEY :: " + key, ex); // NO I18N
			throw ex;
		} finally {
			if (jedis != null) {
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}
	}

	/**
	 * Unlike set and get, failures here are not logged and simply propagate to the caller.
	 */
	public static void del(String key) throws Exception {
		
		if (RedisDataStore.isInMemory()) {
			return;
		}
		
		Jedis jedis = null;
		
		key = STORAGE_PREFIX_KEY + key;
		
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(REDIS_POOL_NAME);
			jedis.del(key);
		} finally {
			if (jedis != null) {
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}
	}
	
	public static long ttl(String key) throws Exception {
		
		if (RedisDataStore.isInMemory()) {
			return 0;
		}
		
		Jedis jedis = null;
		
		key = STORAGE_PREFIX_KEY + key;
		
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(REDIS_POOL_NAME);
			// Redis reports -1 for a key with no expiry and -2 for a missing key.
			return jedis.ttl(key);
		} finally {
			if (jedis != null) {
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}
	}	
}
