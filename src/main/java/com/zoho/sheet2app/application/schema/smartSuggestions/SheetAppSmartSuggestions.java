/*
 * Produces smart suggestions for a table held in Redis through Jedis, translating between column
 * ids and column positions. getSuggestions builds Redis-backed table and dedup stores and gives
 * both a position-to-id map. It converts the caller's ignored column ids to positions, adds hidden
 * columns, configures SuggestionsParams and runs SmartSuggestions. It then turns each result
 * entry's "colId" from a position back into a column id. The TableImpl overload first collects
 * lookup columns as ids to ignore, and both overloads log failures and return null.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore.RedisDedupDataStore;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.RedisTableInterface;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;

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
	
	public static JSONObject getSuggestions(Jedis client, String storeId, String tableId, HashSet<Integer> ignoreColumns, boolean isAccess, boolean isEnvironmentEnabled){

		try{
			RedisTableInterface db = new RedisTableInterface(storeId,tableId,client);
			RedisDedupDataStore ds = new RedisDedupDataStore(storeId,tableId,client);
			SuggestionsParams params = new SuggestionsParams();
			// Dedup column suggestions are turned off for this path.
			params.setDedupColumn(false);

			HashMap<Integer, Integer> columnOrder=getColumnOrder(client, storeId, tableId);
			Set<Integer> disabledColumn=getDisabledColumns(client, storeId, tableId);
			db.setColumnOrderMap(columnOrder);
            ds.setColumnOrderMap(columnOrder);
			
			SmartSuggestions obj = new SmartSuggestions(db, params, ds);
			// The incoming ids are replaced by positions, the same form as disabledColumn, so the
			// union below mixes only positions.
			ignoreColumns=convertIdPosition(client, storeId, tableId, ignoreColumns);
			ignoreColumns.addAll(disabledColumn);
			
			// Hidden columns are excluded from both table and column suggestions, while the
			// caller's ignored columns are excluded only from column suggestions.
			params.setIgnoreForTableSuggestions(disabledColumn);
			params.setIgnoreForColumnSuggestions(ignoreColumns);
			params.setCheckNameAndAddress(isAccess);
			// disableAll runs after the other settings, so isEnvironmentEnabled overrides them.
			if(isEnvironmentEnabled)
				params.disableAll();
			JSONObject result = getSmartSuggestionsResponse(client, storeId, tableId, obj.getTableProperties());
			return result;
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "SmartSuggestions failed", e);
		}
		return null;
	}
	
	/**
	 * Builds a new set and leaves the input untouched; ids that resolve to the same position
	 * collapse into one entry.
	 */
	public static HashSet<Integer> convertIdPosition(Jedis client, String storeId, String tableId, HashSet<Integer> columns){
		
		HashSet<Integer> ignoreColumns=new HashSet<Integer>();
		Iterator<Integer> iter=columns.iterator();
		while(iter.hasNext()) 
			ignoreColumns.add(RedisDataStoreColumn.getColumnPositionIndex(client, storeId, tableId, (int)iter.next()));
		return ignoreColumns;
	}

	/**
	 * Maps each position 0..columnCount-1 to its column id, with one Redis lookup per column.
	 */
	public static HashMap<Integer, Integer> getColumnOrder(Jedis client, String storeId, String tableId) throws Exception{
		int columnCount=RedisDataStoreTable.getNumberofColumns(client, storeId, tableId);
		HashMap<Integer, Integer> columnOrder = new HashMap<Integer, Integer>();
		for(int i=0; i<columnCount; i++){
			columnOrder.put(i,RedisDataStoreColumn.getNthColId(client, storeId, tableId, i));
		}
		return columnOrder;
	}

	/**
	 * A null hidden-column set yields an empty result; otherwise each hidden column id is
	 * converted to its position.
	 */
	public static HashSet<Integer> getDisabledColumns(Jedis client, String storeId, String tableId){
		HashSet<Integer> hiddenColumns = RedisDataStoreTable.getHiddenCols(client, storeId, tableId);
		HashSet<Integer> disabledColumns = new HashSet<Integer>();
		if(hiddenColumns!=null){
			Iterator<Integer> hiddenColumnIter = hiddenColumns.iterator();
			while(hiddenColumnIter.hasNext()){
				disabledColumns
						.add(RedisDataStoreColumn.getColumnPositionIndex(
								client, storeId, tableId,
								(int) hiddenColumnIter.next()));
			}
		}
		return disabledColumns;
	}

	/**
	 * Ignored columns are gathered as ids via getNthColId because the other overload converts ids
	 * to positions. A column with null properties or a null type name is skipped before the
	 * lookup-column check, and one caught by both checks is stored once.
	 */
	public static JSONObject getSuggestions(TableImpl table, Jedis client, String dataStoreKey, String tableId,
			boolean isAccess, boolean isEnvironmentEnabled) {
		try {
			java.util.HashSet<Integer> ignoreColumns = new HashSet<Integer>();
			for (int i = 0; i < table.getColumnCount(); i++) {
				ColumnProperties properties = table.getColumnByPosition(i).getProperties();
				if (properties == null || properties.getTypeName() == null)
					continue;
				String type = properties.getTypeName();
				if (type.equals("SINGLE_SELECT_LOOKUP") || type.equals("MULTI_SELECT_LOOKUP")) {
					ignoreColumns.add(RedisDataStoreColumn.getNthColId(client, dataStoreKey, tableId, i));
				}
				if(table.getColumnByPosition(i).getLookupColumn()!=null) {
					ignoreColumns.add(RedisDataStoreColumn.getNthColId(client, dataStoreKey, tableId, i));
				}
			}
			return getSuggestions(client, dataStoreKey, tableId, ignoreColumns, isAccess, isEnvironmentEnabled);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SmartSuggestions failed", e);
		}
		return null;
	}

	/**
	 * Changes the response in place; for example, an entry with colId 2 receives the id of the
	 * column at position 2.
	 */
	public static JSONObject getSmartSuggestionsResponse(Jedis client, String storeId, String tableId, JSONObject response) throws Exception {
		JSONArray tableProperties=response.getJSONArray("tableProperties");
		for(int i=0; i<tableProperties.length(); i++){
			JSONObject colProps=tableProperties.getJSONObject(i);
			int col=colProps.getInt("colId");
			col=RedisDataStoreColumn.getNthColId(client, storeId, tableId, col);
			colProps.put("colId", col);
		}
		return response;
	}
}
