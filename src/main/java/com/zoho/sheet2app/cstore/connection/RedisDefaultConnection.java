/*
 * Opens a new Jedis connection to localhost on every request and closes it on return, ignoring
 * null.
 */
package com.zoho.sheet2app.cstore.connection;

import redis.clients.jedis.Jedis;

public class RedisDefaultConnection implements RedisConnectionInterface {

	@Override
	public Jedis getJedisConnection() throws Exception {
		return new Jedis("localhost");
	}

	@Override
	public void returnRedis(Jedis jedis) {
		if (jedis != null) {
			jedis.close();
		}
	}

}
