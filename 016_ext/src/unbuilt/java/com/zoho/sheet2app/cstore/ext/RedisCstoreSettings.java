/*
 * Configures the cstore layer: init registers a pooled Redis connection source, named by
 * RedisHelper's pool name, with RedisConnectionManager, and setInMemory turns on RedisDataStore's
 * in-memory flag.
 */
package com.zoho.sheet2app.cstore.ext;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.connection.RedisConnectionInterface;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;
import com.zoho.sheet2app.redis.RedisHelper;

public class RedisCstoreSettings {

	public static void init() {
		String poolName = RedisHelper.REDIS_POOL_NAME;
		RedisConnectionInterface connection = new RedisCustomConnection(poolName);
		RedisConnectionManager.setConnectionInterface(connection);
	}
	
	public static void setInMemory() {
		RedisDataStore.inMemory = true;
	}
}
