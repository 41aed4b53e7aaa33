/*
 * Converts the values of one stored column into a standard date, date-time or time form. It can do
 * this as a read-only preview of the first values, or as an edit written back to the column. The
 * public entry points pick a converter from the data type string ("DATE", "DATE_TIME" or "TIME").
 * In the edit path, one of three private loops writes changed values through a RedisColumnList,
 * and the changed cells and a description are then recorded in the OperationResultTable. A
 * separate read-only scan reports the one date format shared by every non-blank cell, or an empty
 * string when there is none.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisColumnList;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.reference.Cell;
import com.zoho.sheet2app.validator.datetime.DateConversion;
import com.zoho.sheet2app.validator.datetime.TimeConversion;
import com.zoho.sheet2app.validator.datetime.properties.DateObject;
import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class StandardizeDate {
    
    private static final Logger LOGGER = Logger.getLogger(StandardizeDate.class.getName());
    
    /**
     * Converts at most noOfValues values from the start of the column and writes nothing back.
     * Because i and count move together, the loop stops at the end of the list or after noOfValues
     * items. With noOfValues 0 the result is empty; a negative value never equals count, so the
     * whole column is converted. A type outside the three cases adds an empty string per value,
     * and a null type throws NullPointerException at the switch.
     */
    public static ArrayList<String> standardizeDatePreview(Jedis client, String storeId, String tableId, int col, int noOfValues,
                                                           DateTimeConversionProperties props, String dataType) throws Exception {
        List<String> list = RedisDataStore.getColumnValuesById(client, storeId, tableId, col);
        long t = System.currentTimeMillis();
        ArrayList<String> convertedDates = new ArrayList();
        for (int i = 0, count = 0; i < list.size() && count != noOfValues; count++, i++) {
            String value = list.get(i);
            String convertedDate = "";
            switch (dataType) {
                case "DATE":
                    convertedDate = DateConversion.convertDate(value, props);
                    break;
                case "DATE_TIME":
                    convertedDate = DateConversion.convertDateTime(value, props);
                    break;
                case "TIME":
                    convertedDate = TimeConversion.convertTime(value, props);
                    break;
            }
            // Whatever the converter returns is added unchanged, including null, so preview
            // positions stay aligned with the column's first values.
            convertedDates.add(convertedDate);
        }
        LOGGER.log(Level.INFO, "Time for preview :: {0}", (System.currentTimeMillis() - t));
        return convertedDates;
    }
    
    /**
     * Rewrites the column in place, then fills oprt with the column id, the changed cells and a
     * description such as "Date Standardized  3 cells in column 'Due'". An unknown datatype leaves
     * cells empty, so nothing is written and the description reports 0. The list is closed by
     * try-with-resources before oprt is filled. Failures from opening or closing it are logged and
     * rethrown, while the private loops catch their own exceptions.
     */
    public static void standardizeDate(OperationResultTable oprt, Jedis client, String storeId, String tableId, int colId,
                                       DateTimeConversionProperties props, String datatype) throws Exception {
        ArrayList<Cell> cells = new ArrayList();
        try (RedisColumnList list = new RedisColumnList(oprt, client, storeId, tableId, colId)) {
            long t = System.currentTimeMillis();
            switch (datatype) {
                case "DATE":
                    cells = standardizeDate(colId, list, props);
                    break;
                case "DATE_TIME":
                    cells = standardizeDateTime(colId, list, props);
                    break;
                case "TIME":
                    cells = standardizeTime(colId, list, props);
                    break;
            }
            LOGGER.log(Level.INFO, "Time for standardize :: {0}", (System.currentTimeMillis() - t));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while date standardise:: {0}", e.getMessage());
            throw e;
        }
        oprt.setColId(colId);
        oprt.setResult(cells);
        String description = "Date Standardized  " + cells.size() + " cells in column '" + RedisDataStoreColumn.getColumnName(client, storeId, tableId, colId) + "'";
        oprt.setDescription(description);
    }
    
    /**
     * Converts every cell with DateConversion.convertDate. A null result leaves the cell untouched
     * and uncounted. A non-null result is counted even when it already equals the old value, but
     * only differing values are written and returned. Example: cells A (needs change), B (already
     * standard) and C (unconvertible) give one returned cell and a count of 2.
     */
    private static ArrayList<Cell> standardizeDate(int colId, RedisColumnList list, DateTimeConversionProperties props) {
        ArrayList<Cell> cells = new ArrayList();
        int formattedCells = 0;
        Iterator<Map.Entry<Integer, String>> columnItr = list.iterator();
        try {
            while (columnItr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = columnItr.next();
                String oldValue = cellEntry.getValue();
                String formattedValue = "";
                formattedValue = DateConversion.convertDate(oldValue, props);
                if (formattedValue != null) {
                    if (!formattedValue.equals(oldValue)) {
                        // setValue takes no row id, so it is called right after next() for the
                        // entry in hand.
                        list.setValue(formattedValue);
                        cells.add(new Cell(cellEntry.getKey(), colId, formattedValue));
                    }
                    formattedCells++;
                }
            }
            // Reached only when the loop finishes. An exception mid-column skips this and returns
            // the cells gathered so far, which the caller still places in oprt.
            props.setConvertedValues(formattedCells);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while date standardise:: {0}", e.getMessage());
        }
        return cells;
    }
    
    /**
     * Same flow as the date loop, using DateConversion.convertDateTime.
     */
    private static ArrayList<Cell> standardizeDateTime(int colId, RedisColumnList list, DateTimeConversionProperties props) {
        ArrayList<Cell> cells = new ArrayList();
        int formattedCells = 0;
        Iterator<Map.Entry<Integer, String>> columnItr = list.iterator();
        try {
            while (columnItr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = columnItr.next();
                String oldValue = cellEntry.getValue();
                String formattedValue = "";
                formattedValue = DateConversion.convertDateTime(oldValue, props);
                if (formattedValue != null) {
                    if (!formattedValue.equals(oldValue)) {
                        list.setValue(formattedValue);
                        cells.add(new Cell(cellEntry.getKey(), colId, formattedValue));
                    }
                    formattedCells++;
                }
            }
            props.setConvertedValues(formattedCells);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while date-time standardise:: {0}", e.getMessage());
        }
        return cells;
    }
    
    /**
     * Same flow using TimeConversion.convertTime. Here the iterator is created inside the try, so
     * a failure in list.iterator() is also caught and an empty list returned.
     */
    private static ArrayList<Cell> standardizeTime(int colId, RedisColumnList list, DateTimeConversionProperties props) {
        ArrayList<Cell> cells = new ArrayList();
        int formattedCells = 0;
        try {
            Iterator<Map.Entry<Integer, String>> columnItr = list.iterator();
            while (columnItr.hasNext()) {
                Map.Entry<Integer, String> cellEntry = columnItr.next();
                String oldValue = cellEntry.getValue();
                String formattedValue = "";
                formattedValue = TimeConversion.convertTime(oldValue, props);
                if (formattedValue != null) {
                    if (!formattedValue.equals(oldValue)) {
                        list.setValue(formattedValue);
                        cells.add(new Cell(cellEntry.getKey(), colId, formattedValue));
                    }
                    formattedCells++;
                }
            }
            props.setConvertedValues(formattedCells);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while time standardise:: {0}", e.getMessage());
        }
        return cells;
    }
    
    /**
     * Finds a date format that every non-blank cell can be read with. Each parsable value adds one
     * to the count of every format its DateObject reports; rowCount counts all non-blank values,
     * parsable or not. Example: cells with formats {A, B}, {A} and {A} give A=3, B=1 and rowCount
     * 3, so A is returned. A fourth, unparsable cell makes rowCount 4 and the result empty. Any
     * exception while reading or parsing returns null.
     */
    public static String getDateFormatForColumn(Jedis client, String storeId, String tableId, int colId) {
        Map<String,Integer> dateFormatMap = new HashMap();
        try {
            RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, colId);
            int rowCount = 0;
            Iterator<Map.Entry<Integer, String>> itr = list.iterator();
            int blanks = 0;
            while (itr.hasNext()) {
                Map.Entry<Integer, String> entry = itr.next();
                String value = entry.getValue();
                if (value == null || value.length() == 0) {
                    blanks++;
                    continue;
                }
                DateObject date = DateConversion.parseDate(value);
                if(date != null){
                    Set<String> formats = date.getFormats();

                    Iterator<String> formatIter = formats.iterator();
                    while(formatIter.hasNext()){
                        int count = 0;
                        String nextformat = formatIter.next();
                        if(dateFormatMap.containsKey(nextformat)){
                            count = dateFormatMap.get(nextformat);
                        }
                        count++;
                        dateFormatMap.put(nextformat, count);
                    }
                }
                rowCount++;
            }
            int maxCount = 0;
            String maxFormat = "";
            Set<String> keySet = dateFormatMap.keySet();
            if(keySet.size() == 0){
                //No parsable dates in the column
                return maxFormat;
            }
            Iterator<String> keySetIter = keySet.iterator();
            while(keySetIter.hasNext()){
                String nextKey = keySetIter.next();
                // Strict greater-than keeps the first key reached among equal counts. HashMap
                // order decides which one that is, and it matters only when several formats fit
                // every value.
                if(dateFormatMap.get(nextKey) > maxCount){
                    maxCount = dateFormatMap.get(nextKey);
                    maxFormat = nextKey;
                }
            }
            // rowCount already excludes blank cells
            if(dateFormatMap.get(maxFormat) != rowCount){
                // The Integer count is unboxed for the comparison. A format that misses any
                // non-blank row gives an empty result rather than a partial match.
                maxFormat = "";
            }
            return maxFormat;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while computing date format for column::{0}", e.getMessage());
        }
        return null;
    }
}
