package com.zoho.sheet2app.cstore.operation.filter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>FilterCriteriaBean</code> represents the filter criteria details of a filter column
 * Here the colId and filterId are integer ID's
 * filter condition and conjunction are valid filter condition ID's from the FilterConditions list
 * primaryvalue and secondary value pieces of information within the filterConditionID for filter input
 * Input for the corresponding column type from the user
 * This FilterCriteriaBean isValid variable marks the validity of the filter criteria
 * 
 */
public class FilterCriteriaBean {
	
	int colId;
	int conditionId;
	int conjunctionId;	
	String primaryValue = "";
	String secondaryValue = "";
	int columnTypeId;
	int filterId;
	boolean isvalid = false;

	
	public FilterCriteriaBean() {}
	
	/**
	 * Constructor with parameters
	 * @param col : id of the corresponding column in the filter
	 * @param condition :A filter condition ID from the FilterConditions.java class 
	 * @param conjunction :A filter conjunction ID from the FilterConjunction.java class 
	 * @param filterId : id of the filter
	 */
	public FilterCriteriaBean(int col, int condition, int conjunction, int filterId) {
		// Inputs default to empty and the column type to 0, which is FilterColumnType.TEXT.
		this(col, condition, conjunction, "", "", filterId, 0);
	}
	
	public FilterCriteriaBean(int col, int condition, int conjunction, String primaryvalue, String secondaryvalue, int filterId, int columntype) {
		this.colId = col;
		this.conditionId = condition;
		this.conjunctionId = conjunction;
		// Inputs are trimmed here, so every comparison sees trimmed values. A null passes through
		// unchanged.
		this.primaryValue = (primaryvalue != null ? primaryvalue.trim() : primaryvalue);
		this.secondaryValue = (secondaryvalue != null ? secondaryvalue.trim() : secondaryvalue);
		this.columnTypeId = columntype;
		this.filterId = filterId;
	}
	
	public static FilterCriteriaBean toFilterCriteriaBean(JSONObject json) {
		FilterCriteriaBean newobj = null;
		try {
			// Missing keys throw JSONException. Values that are not Integer, such as a Long or a
			// string, throw ClassCastException.
			int col = (Integer) json.get("col");
			// Missing v1 or v2 default to an empty string, so neither is null here.
			String primaryvalue = json.optString("v1", "");
			String secondaryvalue = json.optString("v2", "");
			int filterId = (Integer) json.get("fid");
			int conditionId = (Integer) json.get("condition");
			int conjunctionId = (Integer) json.get("conjunction");
			int colType = (Integer) json.get("colType");
			newobj = new FilterCriteriaBean(col, conditionId, conjunctionId, primaryvalue, (secondaryvalue == null ? "" : secondaryvalue), filterId, colType);
			
			if(json.has("valid")) {
				// Only the integer 1 marks the criterion valid. toJSON does not write this key, so
				// a round trip loses it.
				newobj.isvalid = (Integer) json.get("valid") == 1;
			}
			return newobj;
		}
		catch(Exception e) {
			// Errors are rethrown unchanged to the caller.
			throw e;
		}
	}
	
	public JSONObject toJSON() {
		JSONObject criteria = new JSONObject();
		try
		{
			criteria.put("col", this.colId);
			criteria.put("v1", this.primaryValue);
			criteria.put("v2", this.secondaryValue);
			criteria.put("fid", this.filterId);
			criteria.put("condition", this.conditionId);
			criteria.put("conjunction", this.conjunctionId);
			criteria.put("colType", this.columnTypeId);
			return criteria;
		}
		catch(JSONException e) {
			// Callers get null, not an exception, when a put fails.
			return null;
		}
	}
	
	@Override
	public String toString() {
		final String ret = "{ col:" + colId + " conditionId:" + conditionId + " conjunction:" + conjunctionId +" v1:" + primaryValue + " v2:" + secondaryValue + " isvalid:" + this.isvalid;
		return ret;
	}

	public int getColId() {
		return colId;
	}

	public int getConditionId() {
		return conditionId;
	}

	public int getConjunctionId() {
		return conjunctionId;
	}

	public String getPrimaryValue() {
		return primaryValue;
	}

	public String getSecondaryValue() {
		return secondaryValue;
	}

	public int getColumnTypeId() {
		return columnTypeId;
	}

	public int getFilterId() {
		return filterId;
	}
	
	public boolean isIsvalid() {
		return this.isvalid;
	}
	
}
