/*
 * Adapts a named pool from the cache library's pool handler to the store's connection interface,
 * so clients are borrowed from and returned to that pool.
 */
package com.zoho.sheet2app.cstore.ext;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.sheet2app.cstore.connection.RedisConnectionInterface;

import redis.clients.jedis.Jedis;

public class RedisCustomConnection implements RedisConnectionInterface {

	String poolName;
	
	public RedisCustomConnection(String poolName)
	{
		this.poolName = poolName;
	}
	
	@Override
	public Jedis getJedisConnection() throws Exception {
		return RedisConnectionPoolHandler.getRedisConnection(poolName);
	}

	@Override
	public void returnRedis( Jedis client ) {
		RedisConnectionPoolHandler.returnRedis(client);
	}
}
