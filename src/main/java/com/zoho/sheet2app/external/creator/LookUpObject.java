/*
 * Value holder for one lookup option made of a key, a row id and a display name, with a JSON round
 * trip. toJSON and toLookupObject use the same three property names. Equality ignores rowId, so
 * sets of these objects keep one entry per key and display name pair.
 */
package com.zoho.sheet2app.external.creator;

import org.json.JSONObject;

public class LookUpObject {
    
	private static final String DISPLAY_NAME = "displayName";
	private static final String ROW_ID = "rowId";
	private static final String KEY = "key";
	private String displayName;
	private long rowId;
	private String key;
	
	public LookUpObject(){}
	
	public LookUpObject(String key, long rowId, String displayName) {
		this.displayName = displayName;
		this.rowId = rowId;
		this.key = key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Two objects are equal when displayName and key match, whatever their rowId. Both fields must
	 * be non-null on this object.
	 */
	@Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        LookUpObject temp = (LookUpObject) object;
        return this.displayName.equals(temp.getDisplayName()) && this.key.equals(temp.getKey());
    }

	/**
	 * Hashes displayName only, which stays consistent with equals because equal objects share a
	 * displayName.
	 */
	@Override
	public int hashCode() {
		return this.displayName.hashCode();
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put(DISPLAY_NAME, displayName);
		json.put(ROW_ID, rowId);
		json.put(KEY, key);
		return json;

	}

	/**
	 * Reverses toJSON. A missing property throws JSONException from the getter.
	 */
	public static LookUpObject toLookupObject(JSONObject json) {
		LookUpObject lookup = new LookUpObject();
		lookup.setDisplayName(json.getString(DISPLAY_NAME));
		lookup.setRowId(json.getLong(ROW_ID));
		lookup.setKey(json.getString(KEY));
		return lookup;
	}
}
