/*
 * Contract for getting a Jedis connection and giving it back after use.
 */
package com.zoho.sheet2app.cstore.connection;

import redis.clients.jedis.Jedis;

public interface RedisConnectionInterface {

	public Jedis getJedisConnection() throws Exception;
	
	public void returnRedis(Jedis jedis);
	
}
