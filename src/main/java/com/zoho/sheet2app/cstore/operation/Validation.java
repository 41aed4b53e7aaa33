/*
 * Checks cell text against a column's Properties rule, for one cell or a whole column; null
 * properties and blank or whitespace-only values count as valid.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.column.properties.Properties;
import com.zoho.sheet2app.cstore.reference.Cell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class Validation {

    private static final Logger LOGGER = Logger.getLogger(Validation.class.getName());
    
    /**
     * Reads the one cell by column and row. The value goes to validate untrimmed; trimming only
     * decides whether it is blank.
     */
    public static boolean isValidCell(Jedis client, String storeId, String tableId, int rowId, int colId, Properties properties) throws Exception{
        if(properties != null){
            String value = RedisDataStore.getCellValue(client,storeId,tableId,colId,rowId);
            if(value != null && value.trim().length() != 0){
                return properties.validate(value);
            }
        }
        return true;
    }
    
    /**
     * Returns cells that hold only the row key, one for each non-blank value that fails validate.
     * Exceptions while reading are logged, and the cells found before the failure are still
     * returned.
     */
    public static ArrayList<Cell> findInvalidCells(Jedis client, String storeId, String tableId, int colId, Properties properties){
        ArrayList<Cell> cells = new ArrayList();
        if(properties != null){
            try {
                RedisReadonlyColumnList list = new RedisReadonlyColumnList(client,storeId, tableId, colId);
                Iterator<Map.Entry<Integer, String>> itr = list.iterator();
                while(itr.hasNext()){
                    Map.Entry<Integer, String> entry = itr.next();
                    String value = entry.getValue();
                    if(value != null && value.trim().length() != 0){
                        boolean isValid = properties.validate(value);
                        if(!isValid)
                            cells.add(new Cell(entry.getKey(),null,null));
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,"Exception while finding invalid data cells..", e);
            }
        }
        return cells;
    }
}
