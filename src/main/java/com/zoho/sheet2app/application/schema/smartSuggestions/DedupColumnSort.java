/*
 * Ranks columns for deduplication by a per-type priority and maps detailed column types onto a few
 * coarse categories. A static map gives each known type name a priority, and both sortIndices
 * overloads sort ascending by it, so EMAIL (1), PHONE_NUMBER (2) and NAME (3) come first; any type
 * missing from the map counts as 3. One overload orders column indices by the types a DataStore
 * reports, the other orders JSON objects by their "type" field. replaceDataTypes rewrites each
 * object's "type" in place through getDataCategory.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.dc.dedup.DataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DedupColumnSort {

	/**
	 * Public and mutable; the static block replaces this initial empty map, and both comparators
	 * read it on every comparison.
	 */
	public static HashMap<String, Integer> priority=new HashMap<String, Integer>();
	static {
        HashMap<String, Integer> amap=new HashMap<String, Integer>();
        amap.put(NumericType.AUTO_NUMBER.toString(), 4);  			// AUTO NUMBER
        amap.put(StringType.RADIO_BUTTON.toString(), 5);     		// RADIO
        amap.put(StringType.DROPDOWN.toString(), 5);      			// DROPDOWN
        amap.put(StringType.NAME.toString(), 3);     				// NAME
        amap.put(StringType.ADDRESS.toString(), 6);      			// ADDRESS
        amap.put(DateType.DATE.toString(), 4);                 		// DATE
        amap.put(DateType.DATE_TIME.toString(), 4);              	// DATE_TIME
        amap.put(DateType.TIME.toString(), 4);               		// TIME
        amap.put(StringType.SINGLE_LINE.toString(), 5);     		// SINGLE_LINE
        amap.put(StringType.EMAIL.toString(), 1);  					// EMAIL
        amap.put(NumericType.NUMBER.toString(), 6);        			// NUMBER
        // A literal key rather than an enum constant, so it matches only a type whose string is
        // exactly "PINCODE".
        amap.put("PINCODE", 4);										// PINCODE
        amap.put(NumericType.DECIMAL.toString(), 6);				// DECIMAL
        amap.put(StringType.MULTI_LINE.toString(), 7);				// MULTI_LINE
        amap.put(StringType.PHONE_NUMBER.toString(), 2);			// PHONE_NUMBER
        priority=amap;
    }
	
	/**
	 * Sorts the given list in place and returns the same list. Collections.sort is stable, so
	 * equal priorities keep their input order; for example, types NUMBER, EMAIL, NAME have
	 * priorities 6, 1, 3 and end up ordered EMAIL, NAME, NUMBER.
	 */
	public static ArrayList<Integer> sortIndices(ArrayList<Integer> indices, final DataStore ds){
		Collections.sort(indices, new Comparator<Integer>() {

	        public int compare(Integer o1, Integer o2) {
	        	String type_a=ds.getDataType(o1).toString();
	        	String type_b=ds.getDataType(o2).toString();
	        	// An unmapped type defaults to 3 and so ties with NAME.
	        	int priority_a = 3;
	        	int priority_b = 3;
	        	if(DedupColumnSort.priority.containsKey(type_a)) priority_a=DedupColumnSort.priority.get(type_a);
	        	if(DedupColumnSort.priority.containsKey(type_b)) priority_b=DedupColumnSort.priority.get(type_b);
	            // Priorities run from 1 to 7, so the difference stays small and its sign gives the
	            // order.
	            return priority_a - priority_b;
	        }
	    });
		return indices;
	}
	
	/**
	 * Returns a new JSONArray and leaves the input array's order unchanged, though both arrays
	 * hold the same JSONObject references. Each element must be a JSONObject with a string "type",
	 * or the cast or getString throws.
	 */
	public static JSONArray sortIndices(JSONArray indices){
		JSONArray sortedIndices = new JSONArray();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for(int i=0; i<indices.length(); i++){
			list.add((JSONObject)indices.get(i));
		}
		Collections.sort(list, new Comparator<Object>() {

	        public int compare(Object o1, Object o2) {
	        	JSONObject a = (JSONObject) o1;
	        	JSONObject b = (JSONObject) o2;
	        	String type_a=a.getString("type");
	        	String type_b=b.getString("type");
	        	int priority_a = 3;
	        	int priority_b = 3;
	        	if(DedupColumnSort.priority.containsKey(type_a)) priority_a=DedupColumnSort.priority.get(type_a);
	        	if(DedupColumnSort.priority.containsKey(type_b)) priority_b=DedupColumnSort.priority.get(type_b);
	            return priority_a - priority_b;
	        }
	    });
		
		for(int i=0; i<list.size();i++){
			sortedIndices.put(list.get(i));
		}
		return sortedIndices;
	}

	/**
	 * replaces the datatypes in the payload to one among "SINGLE_LINE_STRING","MULTI_LINE_STRING","NUMBER","PHONE_NUMBER". Default is "SINGLE_LINE_STRING".
	 */
	public static JSONArray replaceDataTypes(JSONArray indices){
		// Changes each object in place and returns the same array.
		for(int i=0; i<indices.length(); i++){
			JSONObject obj=(JSONObject)indices.get(i);
			String type=obj.getString("type");
			type=getDataCategory(type);
			obj.put("type", type);
		}
		return indices;
	}

	/**
	 * The case labels are matched literally, so a spelling such as "RADIO" or "AUTONUMBER" hits
	 * only an identical string; anything unmatched falls to SINGLE_LINE_STRING. A null type throws
	 * NullPointerException in the String switch.
	 */
	public static String getDataCategory(String type){
		switch (type) {
			case "SINGLE_LINE":
			case "RADIO":
			case "DROPDOWN":
			case "NAME":
			case "ADDRESS":
			case "EMAIL":
			case "URL":
				type="SINGLE_LINE_STRING";
				break;
			case "NUMBER":
			case "DECIMAL":
			case "AUTONUMBER":
			case "PERCENT":
			case "CURRENCY":
				type="NUMBER";
				break;
			// Dates and times share the NUMBER category with the numeric types.
			case "DATE":
			case "DATE_TIME":
			case "TIME":
				type="NUMBER";
				break;
			case "PHONE_NUMBER":
				type="PHONE_NUMBER";
				break;
			case "MULTILINE":
			case "MULTI_LINE":
				type="MULTI_LINE_STRING";
				break;
			default:
				type="SINGLE_LINE_STRING";
				break;
		}
		return type;
	}

}
