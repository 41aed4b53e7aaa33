/*
 * Adapts the cache library's RedisConnectionPoolHandler to RedisConnectionInterface:
 * getJedisConnection borrows a Jedis client from the pool named at construction, and returnRedis
 * hands it back, so callers pair the two calls.
 */
package com.zoho.sheet2app.cstore.ext;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.sheet2app.cstore.connection.RedisConnectionInterface;

import redis.clients.jedis.Jedis;

public class RedisCustomConnection implements RedisConnectionInterface {

	String poolName;

	RedisCustomConnection(String poolName) {
		this.poolName = poolName;
	}

	@Override
	public Jedis getJedisConnection() throws Exception {
		return RedisConnectionPoolHandler.getRedisConnection(poolName);
	}

	@Override
	public void returnRedis(Jedis client) {
		RedisConnectionPoolHandler.returnRedis(client);
	}

}
