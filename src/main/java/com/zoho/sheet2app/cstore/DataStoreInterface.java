/*
 * Declares the Redis hash operations the store uses, each taking the Jedis connection it runs on
 * as an argument. Single fields can be read, written in bulk from a field-to-value map, or
 * removed, in String or byte[] form. Whole hashes can be checked, read, created with an expiry,
 * replaced, given an expiry or deleted.
 */
package com.zoho.sheet2app.cstore;

import java.util.Map;

import redis.clients.jedis.Jedis;

public interface DataStoreInterface {
	String getFieldValue(Jedis jedis, String key, String field) throws Exception;
	byte[] getFieldValueAsBytes(Jedis jedis, String key, String field) throws Exception;
	
	void setFieldValue(Jedis jedis, String key, Map<String, String> fieldValue) throws Exception;
	void setFieldValueAsBytes(Jedis jedis, String key, Map<byte[], byte[]> fieldValue) throws Exception;
	
	void removeField(Jedis jedis, String key, String field) throws Exception;
	
	boolean isHashExists(Jedis jedis, String key) throws Exception;
	Map<byte[], byte[]> getHashMap(Jedis jedis, String key) throws Exception;
	void createHashMap(Jedis jedis, String key, int expireTime) throws Exception;
	void setHashMap(Jedis jedis, String key, Map<byte[], byte[]> map) throws Exception;
	void deleteHashMap(Jedis jedis, String key) throws Exception;
	
	void setExpiryForHashMap(Jedis jedis, String key, int expireTime) throws Exception ;
	void createHashmapWithShadowkey (Jedis client, String parentKey , String childKey ,int expiry) throws Exception;
}
