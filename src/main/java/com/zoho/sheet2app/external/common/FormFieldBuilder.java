/*
 * Holds one column's form-field settings. getFormFieldFromApplicationJSON reads them from an
 * application JSON object and getAsJSON writes them back out. The factory copies each optional key
 * it finds onto the protected fields. getAsJSON emits the common keys, plus only those
 * type-specific keys that fit the stored type name. Default sentinel values mark settings that
 * were never given, and those settings are left out of the output.
 */
package com.zoho.sheet2app.external.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormFieldBuilder {

	private static final Logger LOGGER = Logger.getLogger(FormFieldBuilder.class.getName());

	private final String columnName;
	private final String m_type;
	private final int m_columnId;
	protected boolean isrequired = false;;
	protected boolean isunique = false;;

	protected long maxLength = -1; // if value = -1, don't consider
	/**
	 * Integer.MIN_VALUE marks a start that was never set. noOfDecimals is written only when it is
	 * above 0. symbol defaults to USD.
	 */
	protected int start = Integer.MIN_VALUE;
	protected int noOfDecimals = -1;
	protected String initial = null;
	protected String formula = null;
	protected String symbol = "USD";
	protected String format = null;
    
	protected JSONObject lookup = null;
	protected JSONArray token = null;
	protected JSONArray choices = null;

	public FormFieldBuilder(int id, String fieldType, String cname) {
		m_type = fieldType;
		m_columnId = id;
		columnName = cname;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * Returns the field type string given at construction, not the column name.
	 */
	public String getFieldName() {
		return m_type;
	}

	public int getColumnId() {
		return m_columnId;
	}

	public void setRequired() {
		isrequired = true;
	}

	public boolean isRequired() {
		return isrequired;
	}

	public void setUnique() {
		isunique = true;
	}

	public boolean isUnique() {
		return isunique;
	}

	static FormFieldBuilder getFormFieldFromApplicationJSON(JSONObject appjson, int col, String columnname) {

		LOGGER.log(Level.INFO, "Creating Form Field columnName = {0}, col={1},JSON={2}",
				new Object[] { columnname, col, appjson });

		// Name, address, lookup and subform types are collapsed to SINGLE_LINE. Builders made here
		// therefore never reach the lookup branch of getAsJSON; that branch serves only builders
		// constructed directly.
		String type = appjson.getString("typeName");
		switch (type) {
			case "NAME":
			case "ADDRESS":
			case "SINGLE_SELECT_LOOKUP":
			case "MULTI_SELECT_LOOKUP":
			case "SUBFORM":
				type = "SINGLE_LINE";
				break;
		}
		FormFieldBuilder ffb = new FormFieldBuilder(col, type, columnname);

		if (appjson.has("format")) {
			ffb.format = appjson.getString("format");
		}
		if (appjson.has("required")) {
			ffb.isrequired = appjson.getBoolean("required");
		}
		if (appjson.has("unique")) {
			ffb.isunique = appjson.getBoolean("unique");
		}
		if (appjson.has("maxLength")) {
			ffb.maxLength = appjson.getInt("maxLength");
		}
		if (appjson.has("start")) {
			ffb.start = appjson.getInt("start");
		}
		if (appjson.has("formula")) {
			ffb.formula = appjson.getString("formula");
			if (appjson.has("tokens")) {
				// optJSONArray returns null when tokens holds a string. That string is then parsed
				// as a JSON array, and a string that does not parse throws JSONException. Tokens
				// are read only when a formula is present.
				ffb.token = appjson.optJSONArray("tokens");
				if (ffb.token == null) {
					// If the tokens are not in Array format, we're trying to convert it
					ffb.token = new JSONArray(appjson.getString("tokens"));
				}

			}
		}
		if (appjson.has("initial")) {
			ffb.initial = appjson.getString("initial");
		}
		if (appjson.has("symbol")) {
			ffb.symbol = appjson.getString("symbol");
		}
		if (appjson.has("values")) {
			ffb.choices = appjson.getJSONArray("values");
		}
		if (appjson.has("noOfDecimals")) {
			ffb.noOfDecimals = appjson.getInt("noOfDecimals");
		}
		if (appjson.has("lookUp")) {
			ffb.lookup = appjson.getJSONObject("lookUp");
		}
		return ffb;
	}

	JSONObject getAsJSON() {

		JSONObject result = new JSONObject();

		result.put("typeName", m_type);
		result.put("col", m_columnId);
		result.put("displayName", columnName);
		
		if (null != initial) {
			result.put("initial", initial);
		}
		if (isunique) {
			result.put("unique", true);
		}
		if (isrequired) {
			result.put("required", true);
		}
		if (maxLength != -1) {
			result.put("maxLength", maxLength);
		}
		
		// The keys common to all types are already written; this switch adds only the keys that
		// apply to the stored type.
		switch (m_type) {
			case "AUTO_NUMBER":
				if (start != Integer.MIN_VALUE) {
					result.put("start", start);
				}
				break;
			case "FORMULA":
				if (token != null && token.length() > 0) {
					result.put("tokens", token);
				}
				if (formula != null && !formula.isEmpty()) {
					result.put("formula", formula);
				}
				break;
			case "CURRENCY":
				// No break here: CURRENCY writes its symbol and then falls through to the decimal
				// handling it shares with PERCENT and DECIMAL.
				result.put("symbol", symbol);
			case "PERCENT":
			case "DECIMAL":
				if (noOfDecimals > 0) {
					result.put("noOfDecimals", noOfDecimals);
				}
				break;
			case "DECISION_BOX":
				if (isunique) {
					result.put("unique", true);
				}
				if (maxLength != -1) {
					result.put("maxLength", maxLength);
				}
				break;
			case "DROP_DOWN":
			case "RADIO_BUTTON" :  
			case "MULTI_SELECT_CHECKBOX":
			case "MULTI_SELECT_LIST" :
				if (choices != null && choices.length() > 0) {
					result.put("values", choices);
				}
				break;
			case "SINGLE_SELECT_LOOKUP":
			case "MULTI_SELECT_LOOKUP":
				if (lookup != null && lookup.length() > 0) {
					// Requires lookUp to hold colNo and a range object with sid, tid and
					// dependants; any missing key throws JSONException.
					JSONObject range = lookup.getJSONObject("range");
					result.put("sid", range.getInt("sid"));
					result.put("tid", range.getInt("tid"));
					result.put("colNo", lookup.getInt("colNo"));
					result.put("dependants", range.getJSONArray("dependants"));
				}
				break;
		}
		return result;
	}

}
