/*
 * Keeps each store's data in one Redis hash at the key "app:" plus the store id, through one
 * lazily created instance that implements DataStoreInterface. Each method uses the caller's Jedis
 * if one is given; otherwise it borrows one from RedisDataStore and hands it back in finally. A
 * hash is created with a TIMESTAMP field and an expiry. The setters first check that the hash
 * exists, so createHashMap or createHashmapWithShadowkey must run before any set call.
 */
package com.zoho.sheet2app.cstore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class RedisHashMapManager implements DataStoreInterface {
	private static RedisHashMapManager redisHashMapManagerInstance = null;

	private RedisHashMapManager() {

	}

	/**
	 * The instance is created on the first call; the private constructor makes this the only way
	 * to get one.
	 */
	public static RedisHashMapManager getInstance() {
		if (redisHashMapManagerInstance == null) {
			redisHashMapManagerInstance = new RedisHashMapManager();
		}
		return redisHashMapManagerInstance;
	}

	@Override
	public String getFieldValue(Jedis client, String storeId, String fieldKey) throws Exception {

		// returnJedis marks a connection borrowed here, so finally returns only that one and
		// leaves a caller's client open.
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// HMGET answers with one entry for each requested field, and a missing field or hash
			// comes back as a null entry, so this can return null.
			List<String> valList = client.hmget("app:" + storeId, fieldKey);
			if (valList == null || valList.size() == 0) {
				throw new Exception("Field doesn't exist");
			}
			return valList.get(0);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public byte[] getFieldValueAsBytes(Jedis client, String storeId, String fieldKey) throws Exception {

		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// The raw stored bytes are returned without decoding; field and hash names are turned
			// into bytes with String.getBytes.
			List<byte[]> list = client.hmget(("app:" + storeId).getBytes(), fieldKey.getBytes());

			if (list.size() == 0) {
				throw new Exception("Field doesn't exist");
			}
			return list.get(0);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void setFieldValue(Jedis client, String storeId, Map<String, String> fields) throws Exception {
		// The existence check gets the original argument, so with a null client it borrows and
		// returns its own connection before this method borrows another. Requiring the hash first
		// stops HMSET from creating a new hash that would have no expiry.
		if (!isHashExists(client, storeId)) {
			throw new Exception("redis hash map doesnt exist");
		}
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			client.hmset("app:" + storeId, fields);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}

	}

	@Override
	public void setFieldValueAsBytes(Jedis client, String storeId, Map<byte[], byte[]> fields) throws Exception {

		// Same existence rule as setFieldValue; byte keys and values are stored as given.
		if (!isHashExists(client, storeId)) {
			throw new Exception("redis hash map doesnt exist");
		}
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			client.hmset(("app:" + storeId).getBytes(), fields);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void removeField(Jedis client, String storeId, String fieldKey) throws Exception {
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// HDEL does nothing for an absent field; removing the last field, TIMESTAMP included,
			// makes Redis delete the whole hash, so later setters throw.
			client.hdel(("app:" + storeId).getBytes(), fieldKey.getBytes());
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public boolean isHashExists(Jedis client, String storeId) throws Exception {
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// True only while the key exists, so an expired or deleted hash reads as absent.
			return client.exists(("app:" + storeId).getBytes());
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public Map<byte[], byte[]> getHashMap(Jedis client, String storeId) throws Exception {
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// Returns every field, TIMESTAMP included; its keys are byte arrays, which Java
			// compares by identity, so get with a freshly built byte[] finds nothing and the
			// entries must be iterated.
			return client.hgetAll(("app:" + storeId).getBytes());
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void setHashMap(Jedis client, String storeId, Map<byte[], byte[]> map) throws Exception {
		// Fields in map are added or overwritten and fields not in map are kept, so this merges
		// into the hash rather than replacing it.
		if (!isHashExists(client, storeId)) {
			throw new Exception("redis hash map doesnt exist");
		}
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			client.hmset(("app:" + storeId).getBytes(), map);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void createHashMap(Jedis client, String storeId, int expiryInSeconds) throws Exception {
		boolean returnJedis = false;
		try {
			// Only negative values are rejected, and this happens before any connection is
			// borrowed.
			if (expiryInSeconds < 0) {
				throw new Exception("Map cannot be created without expiry!");
			}
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			Map<String, String> map = new HashMap<>();
			// Redis cannot hold an empty hash, so the TIMESTAMP field of current epoch
			// milliseconds makes the hash exist for isHashExists; EXPIRE comes after HMSET because
			// it has no effect on a key that does not yet exist.
			String ts = "TIMESTAMP";
			map.put(ts, System.currentTimeMillis() + "");
			client.hmset("app:" + storeId, map);
			client.expire("app:" + storeId, expiryInSeconds);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void createHashmapWithShadowkey(Jedis client, String storeId, String shadowkey, int expiryInSeconds) throws Exception {
		boolean returnJedis = false;
		try {
			if (expiryInSeconds < 0) {
				throw new Exception("Map cannot be created without expiry!");
			}
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}

			Map<String, String> map = new HashMap<>();
			// The two maps read the clock separately, so the two TIMESTAMP values can differ by a
			// millisecond.
			Map<String, String> map1 = new HashMap<>();
			String ts1 = "TIMESTAMP";
			map1.put(ts1, System.currentTimeMillis() + "");
			map.put(ts1, System.currentTimeMillis() + "");
			client.hmset("app:" + storeId, map1);
			client.hmset("app:" + shadowkey, map);
			// only the shadow key expires; the main hash stays
			client.expire("app:" + shadowkey, expiryInSeconds);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void deleteHashMap(Jedis client, String storeId) throws Exception {
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// DEL removes the whole hash, and the setters then throw until the hash is created
			// again.
			client.del("app:" + storeId);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}

	@Override
	public void setExpiryForHashMap(Jedis client, String storeId, int timeInSeconds) throws Exception {
		boolean returnJedis = false;
		try {
			if (client == null) {
				client = RedisDataStore.getJedisConnection();
				returnJedis = true;
			}
			// Replaces any earlier time to live; there is no existence check, and EXPIRE on a
			// missing key changes nothing.
			client.expire("app:" + storeId, timeInSeconds);
		} finally {
			if (returnJedis) {
				RedisDataStore.returnRedis(client);
			}
		}
	}
}
