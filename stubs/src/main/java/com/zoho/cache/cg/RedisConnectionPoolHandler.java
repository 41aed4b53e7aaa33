/*
 * Stand-in for the host server's Redis pool handler (com.zoho.cache.cg), which no registry serves.
 * It keeps one Jedis pool per pool name against the real Redis server; host and port come from the
 * Configuration keys redis.host and redis.port (127.0.0.1:6379 when unset). A pool asked for before
 * initialize is created with the defaults.
 */
package com.zoho.cache.cg;

import com.zoho.conf.Configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisConnectionPoolHandler {

	private static final Map<String, JedisPool> POOLS = new ConcurrentHashMap<>();

	public static void initialize(String poolName, int maxActive, int timeout, int database) {
		JedisPool old = POOLS.put(poolName, createPool(maxActive, timeout, database));
		if (old != null) {
			old.close();
		}
	}

	public static Jedis getRedisConnection(String poolName) {
		return POOLS.computeIfAbsent(poolName, name -> createPool(16, 2000, 0)).getResource();
	}

	public static void returnRedis(Jedis jedis) {
		// A pooled Jedis goes back to its pool when closed; a null connection is a no-op.
		if (jedis != null) {
			jedis.close();
		}
	}

	private static JedisPool createPool(int maxActive, int timeout, int database) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(maxActive);
		String host = Configuration.getString("redis.host");
		String port = Configuration.getString("redis.port");
		return new JedisPool(config, host != null ? host : "127.0.0.1", port != null ? Integer.parseInt(port) : 6379, timeout, null, database);
	}
}
