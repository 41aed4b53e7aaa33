/*
 * Holds one replaceable, process-wide connection provider in a public static field that
 * setConnectionInterface overwrites.
 */
package com.zoho.sheet2app.cstore.connection;

public class RedisConnectionManager {
	
	public static RedisConnectionInterface cinterface;
	
	public static void setConnectionInterface(RedisConnectionInterface customInterface) {
		cinterface = customInterface;
	}

}
