/*
 * Holds a column's dedup check results keyed by check name, such as INCONSISTENCIES or DUPLICATES.
 * Adding under an existing key replaces the earlier result, and the getter returns the live map.
 */
package com.zoho.sheet2app.dc.smartSuggestions.properties;

import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;

import java.util.HashMap;

public class SuggestionsDedupProperties {

	private HashMap<String, ZiaDeduplicateObject> dedupProperties;
	
	public SuggestionsDedupProperties()
	{
		dedupProperties = new HashMap<String, ZiaDeduplicateObject>();
	}
	
	public HashMap<String, ZiaDeduplicateObject> getDedupProperties() {
		return dedupProperties;
	}
	
	public void addDedupObj(String type, ZiaDeduplicateObject dedupObj)
	{
		dedupProperties.put(type, dedupObj);
	}
	
}
