/*
 * Turns a stored field key such as "data:tb_2_5:3" into a RedisDataStoreKeysMeta holding a table
 * or column reference and a key type. parse splits the key on colons and hands the second part to
 * getTableReference, which splits it on underscores into section and table indexes. Only "data"
 * keys read a third part as a column index. A failure inside parse is logged and gives null
 * instead of an exception.
 */
package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.reference.Column;
import com.zoho.sheet2app.cstore.reference.Table;

import java.util.logging.Level;

/**
 * Redis datastore keys parser to parse stored data key
 *
 */
public class RedisDataStoreKeysParser {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(RedisDataStoreKeysParser.class.getName());
	
	/**
	 * parse the key and return the respective details for the key
	 * @param key the key
	 * @return the details
	 */
	public static RedisDataStoreKeysMeta parse(String key) {
		RedisDataStoreKeysMeta meta = null;
		try {
			if(key != null) {
				// For "data:tb_2_5:3" this gives ["data", "tb_2_5", "3"]; a key with no colon
				// throws here, which the catch below logs.
				String[] parts = key.split(":");
				String keyType = parts[0];
				String tableKey = parts[1];
				
				// May be null if the table part is malformed, and the meta is still built with
				// that null table.
				Table table = getTableReference(tableKey);
				
				if("data".equals(keyType)) {
					// A data key without a third part throws ArrayIndexOutOfBoundsException, so
					// meta stays null.
					String columnKey = parts[2];
					Column column = new Column(table, Integer.parseInt(columnKey));
					meta = new RedisDataStoreKeysMeta(column, RedisDataStoreKeysType.COL_DATA);
				} else if("rorder".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.ROW_ORDER);
				}
				if("corder".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.COL_ORDER);
				}else if("hide".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.ROW_HIDE);
				}else if("remove_rows".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.ROW_REMOVE);
				} else if("remove_cols".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.COL_REMOVE);
				} else if("hide_cols".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.COL_HIDE);
				} else if("cols".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.COL_COUNT);
				} else if("countryCode".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.COL_COUNTRY_CODE);
				}
				else if("fltr_criteria".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.FILTER_CRITERIA);
				}
				else if("nested_hdr".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.NESTED_HEADER);
				}
				else if("cols_inserted".equals(keyType)) {
					meta = new RedisDataStoreKeysMeta(table, RedisDataStoreKeysType.COL_INSERTED_COUNT);
				}


			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Invalid redis datastore key pattern", e);
		}
		
		// Null for a null key, an unrecognised type, or any exception above.
		return meta;
	}
	
	/**
	 * Gets the table reference.
	 * @param tableKey the table key
	 * @return the table reference
	 */
	public static Table getTableReference(String tableKey) {
		try {
			// Table parts not starting with "tb" return null without logging.
			if(tableKey != null && tableKey.startsWith("tb")) {
				// "tb_2_5" splits to ["tb", "2", "5"], giving section 2 and table 5.
				String[] parts = tableKey.split("_");
				int sid = Integer.parseInt(parts[1]);
				int tid = Integer.parseInt(parts[2]);
				return new Table(sid , tid);
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Invalid redis datastore table key pattern");
		}
		return null;
	}
}
