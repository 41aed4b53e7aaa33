/*
 * Static setup for the Redis-backed store: init hands the connection source to the connection
 * manager, and setInMemory sets a static data-store flag.
 */
package com.zoho.sheet2app.cstore.ext;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.connection.RedisConnectionInterface;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;

public class RedisCstoreSettings {
	public static void init( RedisConnectionInterface connectionInterface )
	{
		RedisConnectionManager.setConnectionInterface(connectionInterface);
	}
	
	public static void setInMemory()
	{
		RedisDataStore.inMemory = true;
	}
}
