/*
 * Builds smart-suggestion output for a table held in a Redis data store. The Jedis overload of
 * getSuggestions reads the column order and hidden columns, configures a SuggestionsParams, runs
 * SmartSuggestions over a RedisTableInterface, and passes the result to
 * getSmartSuggestionsResponse, which turns each column position into a column id. The TableImpl
 * overload first collects lookup columns to skip and then delegates to the Jedis overload. Ignore
 * sets hold 0-based column positions; ids appear only in the column-order values and the final
 * response. Both entry points log any exception and return null.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.action.util.RedisTableInterface;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.dc.smartSuggestions.SmartSuggestions;
import com.zoho.sheet2app.dc.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class SheetAppSmartSuggestions {

    public static final Logger LOGGER = Logger.getLogger(SheetAppSmartSuggestions.class.getName());

    public static JSONObject getSuggestions(Jedis client, String dataStoreKey, String tableId, HashSet<Integer> ignoreColumns, boolean isAccess, boolean isEnvironmentEnabled, String orgId) {

        try {

            RedisTableInterface db = new RedisTableInterface(dataStoreKey, tableId, client);
            SuggestionsParams params = new SuggestionsParams();
            params.setDedupColumn(false);
            // Maps each position to its column id; it is set on db below so the engine and this
            // table interface agree on the order.
            HashMap<Integer, Integer> columnOrder = getColumnOrder(client, dataStoreKey, tableId);
            // Hidden columns, already converted to positions, so they can be merged with the
            // caller's position-based ignore set.
            Set<Integer> disabledColumn = getDisabledColumns(client, dataStoreKey, tableId);
            db.setColumnOrderMap(columnOrder);
            SmartSuggestions obj = new SmartSuggestions(db, params);
            // This changes the caller's set in place, so after the call it also holds the disabled
            // positions.
            ignoreColumns.addAll(disabledColumn);
            // Table-level suggestions skip only hidden columns, while column-level suggestions
            // also skip the caller's columns, such as lookups.
            params.setIgnoreForTableSuggestions(disabledColumn);
            params.setIgnoreForColumnSuggestions(ignoreColumns);
            params.setCheckNameAndAddress(SheetAppConstants.ON_PREMISE_INSTALLATION ? false : isAccess); //This field is set to false for OnPremise, and set to same as isAccess for cloud.
            // disableAll runs after the other setters, so an enabled environment overrides them.
            if (isEnvironmentEnabled) {
                params.disableAll();
            }
            JSONObject res = SheetAppSmartSuggestions.getSmartSuggestionsResponse(client, dataStoreKey, tableId, obj.getTableProperties());
            return res;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SmartSuggestions failed", ex);
        }

        return null;
    }

    /**
     * Converts each column id to its position index; ids that map to the same position collapse
     * into one entry, and an empty input gives an empty set.
     */
    public static HashSet<Integer> convertIdPosition(Jedis client, String dataStoreKey, String tableId, HashSet<Integer> columns) {
        HashSet<Integer> ignoreColumns = new HashSet<Integer>();
        Iterator<Integer> iter = columns.iterator();
        while (iter.hasNext()) {
            ignoreColumns.add(RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, iter.next()));
        }
        return ignoreColumns;
    }

    /**
     * With 3 columns this returns {0: id of column 0, 1: id of column 1, 2: id of column 2}; a
     * count of zero gives an empty map.
     */
    public static HashMap<Integer, Integer> getColumnOrder(Jedis client, String dataStoreKey, String tableId) throws Exception {
        int columnCount = RedisDataStoreTable.getNumberofColumns(client, dataStoreKey, tableId);
        HashMap<Integer, Integer> columnOrder = new HashMap<Integer, Integer>();
        for (int i = 0; i < columnCount; i++) {
            columnOrder.put(i, RedisDataStoreColumn.getNthColId(client, dataStoreKey, tableId, i));
        }
        return columnOrder;
    }

    public static HashSet<Integer> getDisabledColumns(Jedis client, String dataStoreKey, String tableId) {
        HashSet<Integer> hiddenColumns = RedisDataStoreTable.getHiddenCols(client, dataStoreKey, tableId);
        HashSet<Integer> disabledColumns = new HashSet<Integer>();
        // If the store has no hidden-column set, an empty set is returned.
        if (hiddenColumns != null) {
            Iterator<Integer> hiddenColumnIter = hiddenColumns.iterator();
            while (hiddenColumnIter.hasNext()) {
                disabledColumns.add(RedisDataStoreColumn.getColumnPositionIndex(client, dataStoreKey, tableId, hiddenColumnIter.next()));
            }
        }
        return disabledColumns;
    }

    /**
     * A column is skipped when its type name is a single or multi-select lookup, or when it has a
     * lookup column.
     */
    public static JSONObject getSuggestions(TableImpl table, Jedis client, String dataStoreKey, String tableId, boolean isAccess, boolean isEnvironmentEnabled, String orgId) {
        
        try {

            HashSet<Integer> ignoreColumns = new HashSet<Integer>();
            for (int i = 0; i < table.getColumnCount(); i++) {

                ColumnProperties properties = table.getColumnByPosition(i).getProperties();
                String type;

                if (properties != null) {
                    if (properties.getTypeName() != null) {
                        type = properties.getTypeName();
                        if (type.equals("SINGLE_SELECT_LOOKUP") || type.equals("MULTI_SELECT_LOOKUP")) {
                            ignoreColumns.add(i);
                        }
                        // Reached only when a type name is present, so a column with null
                        // properties or a null type name is never added here.
                        if (table.getColumnByPosition(i).getLookupColumn() != null) {
                            ignoreColumns.add(i);
                        }
                    }
                }
            }
            return getSuggestions(client, dataStoreKey, tableId, ignoreColumns, isAccess, isEnvironmentEnabled, orgId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SmartSuggestions failed", ex);
        }

        return null;
    }

    /**
     * Requires a "tableProperties" array in the response; each entry's colId changes in place from
     * a position to an id, e.g. colId 2 becomes the id of the third column, and the same object is
     * returned.
     */
    public static JSONObject getSmartSuggestionsResponse(Jedis client, String dataStoreKey, String tableId, JSONObject response) throws Exception {
        JSONArray tableProperties = response.getJSONArray("tableProperties");
        for (int i = 0; i < tableProperties.length(); i++) {
            JSONObject colProps = tableProperties.getJSONObject(i);
            int col = colProps.getInt("colId");
            col = RedisDataStoreColumn.getNthColId(client, dataStoreKey, tableId, col);
            colProps.put("colId", col);
        }
        return response;
    }
}
