package com.zoho.sheet2app.cstore;

/**
 * Class to store Redis data store sub keys
 *
 */
public class RedisDataStoreSubkeys {
	/** The NESTED HEADER KEY*/
	public static final String NESTED_HEADER_KEY = "nestedHeader";
	/** The PREFIX KEY*/
	public static final String PREFIX_KEY = "PREFIX";
	/** The FIRST NAME KEY*/
	public static final String FIRST_NAME_KEY = "FIRST_NAME";
	/** The LAST NAME KEY*/
	public static final String LAST_NAME_KEY = "LAST_NAME";
	/** The SUFFIX KEY*/
	public static final String SUFFIX_KEY = "SUFFIX";
	
}
