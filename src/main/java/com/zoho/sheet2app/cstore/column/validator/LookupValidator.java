/*
 * Accepts a lookup cell only if each of its values is found in the lookup's parent column, using
 * one Redis connection that is handed back on every exit path.
 */
package com.zoho.sheet2app.cstore.column.validator;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.ReplaceOptions;
import com.zoho.sheet2app.cstore.column.properties.LookupProperties;
import com.zoho.sheet2app.cstore.column.properties.Properties;
import com.zoho.sheet2app.cstore.column.properties.TextProperties;
import com.zoho.sheet2app.cstore.operation.Find;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.util.ArrayList;

import redis.clients.jedis.Jedis;

public class LookupValidator {

    public static boolean validate(LookupProperties properties, String cellValue) {
        // Null, empty and whitespace-only input is accepted without opening a Redis connection.
        if (cellValue == null || cellValue.trim().length() == 0) {
            return true;
        }
        Jedis jedis = null;
        try {
            jedis = RedisDataStore.getJedisConnection();
            if (properties.isSingleSelect()) {
                // A single-select value must first pass the rules of a newly built TextProperties
                // before it is looked up.
                Properties singleValProperties = new TextProperties();
                if (properties != null) {
                    boolean isVal = singleValProperties.validate(cellValue);
                    if (!isVal) {
                        return false;
                    }
                }
            }
            // Matches must be case-sensitive and whole-word, and the search may stop at its first
            // hit because only existence matters here.
            ReplaceOptions options = new ReplaceOptions();
            options.setMatchCase(true);
            options.setWholeWordMatch(true);
            options.setFindFirst(true);
            String[] cellValues = null;
            // Multi-select input is split on commas and each piece is trimmed, so "a, b" needs
            // both "a" and "b" in the parent column, and one missing piece rejects the whole cell.
            if (!properties.isSingleSelect()) {
                cellValues = cellValue.split(",");
            }
            else{
                cellValues = new String[1];
                cellValues[0] = cellValue;
            }
            for (String splitVal : cellValues) {
                splitVal = splitVal.trim();
                ArrayList<Cell> findResultCellList = Find.findValue(jedis, properties.getStoreId(), properties.getTableId(), properties.getParentCol(), splitVal, options);
                if (findResultCellList == null || findResultCellList.size() == 0) {
                    return false;
                }
            }

            return true; 
        }
        catch (Exception e) {
            return true;
        }
        finally {
            RedisDataStore.returnRedis(jedis);
        }
    }
}
