/*
 * Builds import suggestions from a JSON import result; for now only date order is suggested. It
 * walks every section, table and column type, and gathers the distinct cell strings of date or
 * date-time columns until one of them yields a format. getDateFormatSuggestion then picks the most
 * common date order. Each analysed column is reported with its sid, tid, column index, type name
 * and a message, and the first order found is also returned as "dateFormat".
 */
package com.zoho.sheet2app.application.json;

import com.zoho.sheet2app.application.json.constants.TypeNames;
import com.zoho.sheet2app.cstore.column.validator.DateConversion;
import com.zoho.sheet2app.validator.datetime.properties.DateObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartImportSuggestions {

	private static final String DATE_ORDER_MSG = "Please set the date order in settings";
	private static final String PH_NUMBER_MSG = "Please standardise the phone number to add country codes";
	private static final String INCONSISTENCIES_MSG = "There are inconsistent spellings in this column.";
	private static final String HTML_ENTITIES_MSG = "There are values with unescaped HTML entities in this column.";
	private static final String INVALID_MSG = "Use Explore to check if there is any invalid value in this column.";
	private static final String ADDRESS_MSG = "Use Split full addresses to split values into city, state, country, postal code";
	
	/**
	 * Expects result.data to be an array of sections, each an array of tables holding "type",
	 * "records", "sid" and "tid". Without "data", an empty object is returned; otherwise the
	 * output holds "columns" and "dateFormat".
	 */
	public static JSONObject getSuggestions(String storeId, JSONObject result){
		JSONObject suggestions = new JSONObject();
		
		if( result.has("data") ){
			JSONArray data = result.getJSONArray("data");
			JSONArray columns = new JSONArray();
			String dateFormat = null;
			
			for (int i=0; i<data.length(); i++){
				JSONArray section = data.getJSONArray(i);
				
				for(int j=0; j<section.length(); j++){
					JSONObject table = section.getJSONObject(j);
					
					JSONArray types = table.getJSONArray("type");
					for(int col=0; col<types.length(); col++){
						JSONObject typeJSON = types.getJSONObject(col);
						String typeName = typeJSON.getString("typeName");
						String msg = null;
						JSONObject suggestion = new JSONObject();
						
						// Once a column yields a format, later date columns are skipped. A column
						// whose values give no format leaves dateFormat null, so the next date
						// column is still analysed.
						if( dateFormat == null && 
								( TypeNames.DATE.equals(typeName) || TypeNames.DATE_TIME.equals(typeName) ) ){
							JSONArray records = table.getJSONArray("records");
							Set<String> values = new HashSet<String>();
							
							for(int row=0; row<records.length(); row++){
								JSONArray rowArray = records.getJSONArray(row);
								// Cells are read at the position of the type within the "type"
								// array, while the reported column index comes from the type's own
								// "col" field.
								Object columnValue = rowArray.get(col);
								String cellValue = "";
								if (columnValue instanceof JSONObject) {
									JSONObject column = (JSONObject) columnValue;
									// && binds tighter than ||, so the raw "v" is used when the
									// result is flagged as csv or the cell has no "cv"; otherwise
									// "cv" is used. Cells that are neither objects nor strings
									// count as the empty string.
									if (result.has("csv") && result.getBoolean("csv") || column.has("cv") == false) {
										cellValue = column.getString("v");
									}
									else{
										cellValue = column.getString("cv");
									}
								} 
								else if (columnValue instanceof String) {
									cellValue = (String) columnValue;
								}
								
								// The set keeps each distinct string once, so repeated values add
								// no extra weight to the vote.
								values.add(cellValue);
							}
							
							String format = getDateFormatSuggestion(values);
							if( dateFormat == null && format != null ){
								dateFormat = format;
							}
							
							suggestion.put("dateOrder", format);
							msg = DATE_ORDER_MSG;
						}
						if( msg != null ){
							suggestion.put("sid", table.getInt("sid"));
							suggestion.put("tid", table.getInt("tid"));
							suggestion.put("col", typeJSON.getInt("col"));
							suggestion.put("typeName", typeName);
							suggestion.put("msg", msg);
							columns.put(suggestion);
						}
					}
				}
			}
			
			suggestions.put("columns", columns);
			suggestions.put("dateFormat", dateFormat);
		}
		
		return suggestions;
	}

	/**
	 * Each parsed value votes for every format its DateObject lists, upper-cased. For example, if
	 * one value allows DMY and MDY and another allows only DMY, the counts are DMY 2 and MDY 1,
	 * and DMY is returned.
	 */
	public static String getDateFormatSuggestion(Set<String> values){
		try{
			if(values != null && values.size()>0){
				HashMap<String, Integer> formatCountMap = new HashMap<String, Integer>();
				for(String date : values){
					DateObject obj = DateConversion.parseDate(date);
					if( obj != null ){
						Set<String> formats = obj.getFormats();
						for(String format : formats){
							format = format.toUpperCase();
							int count = 0;
							if( formatCountMap.containsKey(format) ){
								count = formatCountMap.get(format);
							}

							formatCountMap.put(format, count+1);
						}
					}
				}

				// Most frequent format first; ties broken by format priority
				List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(formatCountMap.entrySet());
				Collections.sort( list, new Comparator<Map.Entry<String, Integer>>() {
					@Override
					public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
						if( o1.getValue() > o2.getValue() ){
							return -1;
						}
						else if( o1.getValue() < o2.getValue() ){
							return 1;
						}
						else{
							// A format missing from the priority list gets -1, so it sorts ahead
							// of listed formats on a tie. Among listed formats, DMY wins over MDY.
							int key1Priority = getFormatPriority(o1.getKey());
							int key2Priority = getFormatPriority(o2.getKey());
							if( key1Priority < key2Priority ){
								return -1;
							}
							else if( key1Priority > key2Priority ){
								return 1;
							}
							return 0;
						}
					}
				} );

				// If no value parsed, the map is empty and get(0) throws. The catch below turns
				// that, like any other exception, into null.
				return list.get(0).getKey();
			}
		}
		catch(Exception e){ }
		
		return null;
	}
	
	private static int getFormatPriority(String format){
		String[] formats = new String[]{"DMY", "MDY", "YMD", "YDM", "DYM", "MYD"};
		
		for (int i=0; i<formats.length; i++){
			if( format.toUpperCase().equals(formats[i]) ){
				return i;
			}
		}
		
		return -1;
	}
}
