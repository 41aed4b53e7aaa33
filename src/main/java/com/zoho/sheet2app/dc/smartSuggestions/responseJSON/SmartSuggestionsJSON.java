package com.zoho.sheet2app.dc.smartSuggestions.responseJSON;

import com.zoho.sheet2app.dc.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DateFormats;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsDedupProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDataObject;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDataObjectWithIndex;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDataObjectWithValue;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It's a JSON Representation object class which stores JSON of the data
 * 
 */

public class SmartSuggestionsJSON {
	private boolean fetchRows;
	private boolean fetchValues;
	private SuggestionsParams params;
	/**
	 * Holds the toString of every DataTypeNames constant. Used to select the entity properties of
	 * a column.
	 */
	public static Set<String> entityTypes = new HashSet<>();
	public static Set<String> dateFormats = new HashSet<>();

	static {
		Set<String> aSet = new HashSet<>();
		for (DataTypeNames t : DataTypeNames.values()) {
			aSet.add(t.toString());
		}
		entityTypes = aSet;

		Set<String> bSet = new HashSet<>();
		for (DateFormats df : DateFormats.values()) {
			bSet.add(df.toString());
		}
		dateFormats = Collections.unmodifiableSet(bSet);
	}

	/**
	 * Constructs JSON from data representation object receiving params from the
	 * user
	 * 
	 * @param params - [SuggestionsParams] To access whether Row id and value to be
	 *               fetched
	 */
	public SmartSuggestionsJSON(SuggestionsParams params) {
		this.params = params;
		this.fetchRows = params.getFetchRowIds();
		this.fetchValues = params.getFetchValues();
	}

	/**
	 * Constructs JSON from data representation object with property name
	 * 
	 * @param propName - [String] property name as String
	 * @param obj      - [ZiaDataObject] For fetching the data
	 * @return - [JSONObject] For constructing JSONObject from the data
	 */
	public JSONObject getJSON(String propName, ZiaDataObject obj) {
		ZiaDataObjectWithIndex typeData;
		ZiaDataObjectWithValue valueTypeData;
		JSONObject resp = new JSONObject();
		// A zero count yields an empty object, which adds no keys when fragments are merged.
		if (obj.getCount() > 0) {
			// fetchValues takes precedence over fetchRows. The object must have been built with
			// the same flags, or the casts throw ClassCastException.
			if (fetchValues) {
				valueTypeData = (ZiaDataObjectWithValue) obj;

				resp.put("typeName", propName);
				resp.put("count", valueTypeData.getCount());

				HashMap<String, Set<Integer>> innerMap = valueTypeData.getValue();
				JSONArray typeDataArray = new JSONArray();

				for (String val : innerMap.keySet()) {
					JSONObject innerObject = new JSONObject();
					// org.json turns the Set into a JSON array.
					innerObject.put("rows", innerMap.get(val));
					innerObject.put("value", val);
					typeDataArray.put(innerObject);
				}
				resp.put("typeData", typeDataArray);

			} else if (fetchRows) {
				typeData = (ZiaDataObjectWithIndex) obj;
				resp.put("typeName", propName);
				resp.put("count", typeData.getCount());
				resp.put("rows", typeData.getValue());

			} else {
				ZiaDataObject plainTypeData = obj;
				// Plain mode writes {propName: count} instead of typeName/count fields.
				resp.put(propName, plainTypeData.getCount());
			}
		}
		return resp;
	}

	/**
	 * Builds a single-key fragment. Fragments are later merged into one object by
	 * constructJSON(JSONArray).
	 */
	private JSONObject constructJSON(String prop, String value) {
		JSONObject resp = new JSONObject();
		resp.put(prop, value);
		return resp;
	}

	public JSONObject constructJSON(SuggestionsDataTypeProperties col, String prop) {
		if (col.containsProperty(prop)) {
			return getJSON(prop, col.getProperty(prop));
		}
		return new JSONObject();
	}

	private JSONObject constructJSONAddedProperty(SuggestionsDataTypeProperties col, String prop) {
		int count = col.getAddedProperty(prop);
		// Zero counts give an empty fragment; nonzero counts are written as strings.
		if (count > 0) {
			return constructJSON(prop, Integer.toString(count));
		}
		return new JSONObject();
	}

	private JSONArray constructJSONColumn(SuggestionsDataTypeProperties col, int rowCount) throws Exception {
		// Collects fragments in order. The merge lets a later fragment overwrite an earlier one
		// with the same key.
		JSONArray response = new JSONArray();

		if (this.params.getMissingValues()) {
			response.put(constructJSON(col, "missing"));
		}

		response.put(constructJSON(col, "htmlEscapes"));
		response.put(constructJSONAddedProperty(col, "hasDoubleQuotes"));
		response.put(constructJSONAddedProperty(col, "hasSingleQuotes"));

		HashMap<String, ZiaDataObject> entityMap = col.getProperties(entityTypes);
		response.put(constructJSON("entityMap", entityMap));

		String dt = col.getEntityTypeByCount();
		if (dt.equals(DataTypeNames.DATE.getValue()) || (dt.equals(DataTypeNames.DATE_TIME.getValue()))) {
			HashMap<String, ZiaDataObject> dateFormatMap = col.getDateFormatMap();
			String dateFormat = col.getMaxCount(dateFormatMap);
			// True if any value has a time stamp, or if the most common format covers fewer than
			// all date values.
			boolean isMultipleDateFormat = col.getAddedProperty("hasTimeStamp") > 0
					|| containsMultipleDateFormats(dateFormatMap, dateFormat, col.getCount(dt));
			response.put(constructJSON("multipleDateFormats", String.valueOf(isMultipleDateFormat)));
			response.put(constructJSON("suggestedDateFormat", dateFormat));
		}

		if (dt.equals(DataTypeNames.TIME.getValue())) {
			// For TIME this key carries the hasMilliSeeconds count as a string, not a boolean.
			response.put(constructJSON("multipleDateFormats", String.valueOf(col.getAddedProperty("hasMilliSeeconds"))));
		}

		if (dt.equals(DataTypeNames.PHONE_NUMBER.getValue())) {
			// For example, 10 phone numbers with 7 having a country code give 3.
			int invalidCodeCount = col.getCount(DataTypeNames.PHONE_NUMBER.getValue())
					- col.getAddedProperty("hasCountryCode");
			response.put(constructJSON("invalidCountryCode", String.valueOf(invalidCodeCount)));
		}

		if (this.params.isIncludeColumnType()) {
			response.put(constructJSON("suggestedDataType", dt));
		}
		// Empty when nothing is mismatched against the basic type.
		response.put(getJSON("mismatched", col.getInvalidValues(col.getBasicType())));

		return response;
	}

	public JSONArray constructJSON(ArrayList<SuggestionsColumnProperties> props, int rowCount) throws Exception {
		JSONArray response = new JSONArray();
		for (int i = 0; i < props.size(); i++) {
			response.put(constructJSON(props.get(i), rowCount));
		}
		return response;
	}

	private JSONArray constructJSON(SuggestionsDedupProperties prop) {
		JSONArray response = new JSONArray();
		HashMap<String, ZiaDeduplicateObject> dedupResponse = prop.getDedupProperties();
		for (String k : dedupResponse.keySet()) {
			ZiaDeduplicateObject obj = dedupResponse.get(k);
			// Dedup objects with no count are left out.
			if (obj.getCount() > 0) {
				response.put(constructJSON(k, obj));
			}
		}
		return response;
	}

	private JSONObject constructJSON(SuggestionsColumnProperties props, int rowCount) throws Exception {

		// If both flags are set, ADDRESS wins because it is set last. Both run before the column
		// fragments are built.
		if (props.isPerson()) {
			props.getDataProperties().setEntityType(DataTypeNames.NAME.getValue());
		}
		if (props.isAddress()) {
			props.getDataProperties().setEntityType(DataTypeNames.ADDRESS.getValue());
		}

		JSONArray response = constructJSONColumn(props.getDataProperties(), rowCount);
		JSONArray dedupArray = constructJSON(props.getDedupProperties());

		// Dedup fragments follow the column fragments, so they win on a key clash. colId is added
		// last.
		for (int i = 0; i < dedupArray.length(); i++) {
			response.put(dedupArray.getJSONObject(i));
		}

		response.put(constructJSON("colId", Integer.toString(props.getColumn())));

		return constructJSON(response);
	}

	/**
	 * Flattens the fragments into one object. Later keys overwrite earlier ones, and empty
	 * fragments add nothing.
	 */
	private JSONObject constructJSON(JSONArray arr) {
		JSONObject resp = new JSONObject();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			for (String k : obj.keySet()) {
				resp.put(k, obj.get(k));
			}
		}
		return resp;
	}

	private boolean containsMultipleDateFormats(HashMap<String, ZiaDataObject> dateformat, String suggestedDateFormat,
			int rowCount) {
		// True only with more than one format, the suggested one present, and its count below
		// rowCount. For example, 6 of 8 date values in the top format gives true.
		if (dateformat.size() > 1 && dateformat.containsKey(suggestedDateFormat)) {
			int count = dateformat.get(suggestedDateFormat).getCount();
			if (count < rowCount) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constructs JSON by getting data representation object of the same type and
	 * different names
	 * 
	 * @param prop - [String] Property Name
	 * @param map  - HashMap with key value pair where key represents the data type
	 *             and value represents the corresponding object
	 * @return - [JSONObject] For constructing JSONObject from the data
	 */
	public JSONObject constructJSON(String prop, HashMap<String, ZiaDataObject> map) {
		JSONObject resp = new JSONObject();
		JSONArray entityArray = new JSONArray();
		for (String k : map.keySet()) {
			entityArray.put(getJSON(k, map.get(k)));
		}
		resp.put(prop, entityArray);
		return resp;
	}

	/**
	 * 
	 * @param datatypeByCount - [String] Suggestions by count
	 * @param columnType      - [String] Suggested data type
	 * @return - [JSONObject] For constructing JSONObject from the data
	 */
	public static JSONObject getSuggestedType(String datatypeByCount, String columnType) {
		JSONObject resp = new JSONObject();
		resp.put("byCount", datatypeByCount).put("byData", columnType);
		return resp;
	}

	/**
	 * Constructs JSONObject with property name and its representation object which
	 * contains all the data based on the properties to be fetched
	 * 
	 * @param propName   - [String] property name as String
	 * @param dedupObj - [ZiaDeduplicateObject] For fetching the representation of
	 *                   the data
	 * @return JSONObject containing below parameters
	 *         <ul>
	 *         <li>typeName: representing property name as String</li>
	 *         <li>typeData: representing values, rowId and count based on the properties
	 *         to be fetched</li>
	 *         <li>count: representing count of the particular dataset of the property</li>
	 *         </ul>
	 */
	public JSONObject constructJSON(String propName, ZiaDeduplicateObject dedupObj) {
		if (dedupObj != null) {
			return constructJSON(propName, dedupObj.get(), dedupObj.isDistTimeOutFlag(), dedupObj.getCount());
		}
		return null;
	}

	/**
	 * Constructs JSON
	 * 
	 * @param propName - [String] property name as String
	 * @param set      - Set containing data representation object [ZiaDataObject]
	 *                 which contains all the data based on the properties to be
	 *                 fetched
	 * @return JSONObject containing below parameters
	 *         <ul>
	 *         <li>typeName: representing property name as String</li>
	 *         <li>typeData: representing values, rowId and count based on the properties
	 *         to be fetched</li>
	 *         <li>count: representing count of the particular dataset of the property</li>
	 *         </ul>
	 */
	private JSONObject constructJSON(String propName, Set<ZiaDataObject> set, boolean isDistTimeOutFlag, int count) {
		JSONArray array;
		JSONObject resp = new JSONObject();
		Iterator<ZiaDataObject> setIter = set.iterator();

		// countValue is fixed here. Later changes to count inside the loops do not reach the
		// output.
		String countValue = Integer.toString(count);

		if (count > 0) {
			// Only the inconsistencies property is marked with "+" after a timeout, for example
			// "12+".
			if (isDistTimeOutFlag && propName.equals("inconsistencies")) {
				countValue = countValue.concat("+");
			}
			if (fetchValues) {
				array = new JSONArray();
				while (setIter.hasNext()) {
					ZiaDataObjectWithValue typeData = (ZiaDataObjectWithValue) setIter.next();
					HashMap<String, Set<Integer>> map = typeData.getValue();
					JSONArray innerArray = new JSONArray();
					for (String val : map.keySet()) {
						JSONObject innerObject = new JSONObject();
						innerObject.put("rows", map.get(val));
						innerObject.put("value", val);
						count = count + map.get(val).size();
						innerArray.put(innerObject);
					}
					// Each duplicate group becomes its own inner array of value/rows objects.
					array.put(innerArray);
				}
				resp.put("typeData", array);
				resp.put("count", countValue);
				resp.put("typeName", propName);
			} else if (fetchRows) {
				array = new JSONArray();
				while (setIter.hasNext()) {
					ZiaDataObjectWithIndex typeData = (ZiaDataObjectWithIndex) setIter.next();
					array.put(typeData.getValue());
					count = count + typeData.getCount();

				}
				resp.put("typeData", array);
				resp.put("count", countValue);
				resp.put("typeName", propName);
			} else {
				// Plain mode writes {propName: count} as a string.
				resp.put(propName, countValue);
			}
		}

		return resp;
	}

}
