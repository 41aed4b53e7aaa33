package com.zoho.sheet2app.cstore;

/** Enum contains type of keys to read or write the metadata from Key-Value store.
 * Enum RedisDataStoreKeysType
 */
public enum RedisDataStoreKeysType {

	/** The col data. */
	COL_DATA,
	/** The row order. */
	ROW_ORDER, 
	/** The row hide. */
	ROW_HIDE, 
	/** The row remove. */
	ROW_REMOVE, 
	/** The col remove. */
	COL_REMOVE, 
	/** The col order. */
	COL_ORDER, 
	/** The col count. */
	COL_COUNT,
	/** The filter criteria. */
	FILTER_CRITERIA,
	/** The nested header. */
	NESTED_HEADER,
	/** The col hide. */
	COL_HIDE, 
	/** The col country code. */
	COL_COUNTRY_CODE,
	/** The inserted col count. */
	COL_INSERTED_COUNT
}
