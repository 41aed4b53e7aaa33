package com.zoho.sheet2app.application.schema.smartSuggestions.properties;

import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;

import java.util.HashMap;

/**
 * Duplicate details for one column, keyed by type name. addDedupObj replaces any object already
 * stored under the same key.
 */
public class SuggestionsDedupProperties 
{
	
	/* HashMap contains occurence details of each column 
	
	   Example : { "00" => rows[2,3,4,11] },{ "smith" => rows[11,12] } */
	
	private HashMap<String,ZiaDeduplicateObject> dedupProperties = new HashMap<String,ZiaDeduplicateObject>();
	
	/* Get Dedup Properties of a column */
	
	public HashMap<String,ZiaDeduplicateObject> getDedupProperties(){
		
		// Returns the live map, so a caller's changes alter this object.
		return dedupProperties;
	}
	
	/* Add Dedup Object Properties */
	
	public void addDedupObj(String type,ZiaDeduplicateObject dedupObj)	{
		
		dedupProperties.put(type, dedupObj);
	}
}
