/*
 * Copies every cell of one column into another column of the same table, keeping each row id, and
 * can leave hidden rows out.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisColumnModifier;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class CopyColumn {
	private static final Logger LOGGER = Logger.getLogger(CopyColumn.class.getName());
	
	public static void copyColumn(OperationResultTable oprt, Jedis jedis, String storeId, String tableId, int sourceColumn, int destColumn, boolean skipHiddenRows) throws Exception {
		RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, sourceColumn);
		list.setSkipHiddenRows(skipHiddenRows);
		// The modifier is closed when the try block ends, after all values are set or when one of
		// them fails.
		try(RedisColumnModifier columnModifier = new RedisColumnModifier(oprt, jedis, storeId, tableId, destColumn)) {

			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				columnModifier.setValue(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			// Failures while copying are logged at INFO and not rethrown; only errors from
			// building the source list reach the caller.
			LOGGER.log(Level.INFO, "Exception while copying column", e);
		}
	}
	
}
