package com.zoho.sheet2app.application.schema.smartSuggestions.properties;

import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDataObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDataObjectWithIndex;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDataObjectWithValue;
import com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SmartSuggestionsJSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Accumulates, per property name (entity type, date format and so on), the values that matched it.
 * The fetch flags decide whether each match keeps its value and row, only its row, or just a
 * count.
 */
public class SuggestionsDataTypeProperties {

	/**
	 * Every object in this map comes from createObject, so all of them are the same kind.
	 */
	private HashMap<String, ZiaDataObject> map = new HashMap<String, ZiaDataObject>();
	
	/* Properties to decide what values to be added */
	
	private boolean fetchRowId;
	
	/**
	 * fetchValue takes precedence over fetchRowId in both addValue and createObject.
	 */
	private boolean fetchValue;
	
	/* Entity type in which the column is categorized */
	
	private String entityType = "";
	
	/* The Basic type in which the column is categorized */
	
	private String basicType = "";
	
	/* Map contains the properties which are not included in SmartSuggestionsJson */
	private HashMap<String, Integer> otherProperties = new HashMap<String, Integer>();
	
	
	
	/* Object to contain values of phone numbers and numbers */
	
	private ZiaDataObject phoneAndNumber = null;
	
	/* Get entity type */
	
	public String getEntityType() {
		
		// Computed on first call from the most frequent entity type and then cached. If no entity
		// matched, it stays "" and is recomputed on the next call.
		if(entityType.length() == 0) {
			
			entityType = getMaxCount(getEntityMap(SmartSuggestionsJSON.entityTypes));	
		}
		
		return entityType;
	}

	/* Sets entity type */
	
	public void setEntityType(String type) {
		entityType = type;
	}

	/* Get basic Type */
	
	public String getBasicType() {
		
		// Cached the same way, from entity counts merged by basic category.
		if(basicType.length() == 0) {
			
			basicType = getMaxCount(getBasicMap());	
		}
		
		return basicType;
	}

	/* Constructor for initializing properties for what to be added */
	
	public SuggestionsDataTypeProperties(boolean fetchRows, boolean fetchValue, Set<String> set)	{

		 this.fetchRowId = fetchRows;
		 this.fetchValue = fetchValue;
				 		 
		 // Created here so phoneAndNumber is set from construction onwards.
		 phoneAndNumber = createObject(); 
	}
	
	/* Add column properties with string as indicator */
	
	public void addColumnProperty(String prop, int rowId, String value,boolean isPhoneAndNumber,boolean isAlphaNumeric)	{
		
		// The value is counted under prop first. Phone-like values are also kept in phoneAndNumber
		// so that standardizePhoneType can move them later.
		addColumnProperty(prop, rowId, value);
		
		/* Store phone numbers and numbers seperately in phone and number format for standardization ease */
		
		if(isPhoneAndNumber)
		{			
			addValue(rowId, value, phoneAndNumber);					
		}
		//property name
		setAddedProperty("alphanumeric", isAlphaNumeric);
	}
	
		
	/* Remove property */
	
	public void removeProperty(String type) {
		
		if(map.containsKey(type)) {
			map.remove(type);
		}
	}
	
	/* Change property */
	
	public void changeProperty(String oldProp, String newProp) {
		
		// Merges oldProp's matches into newProp when both exist, and otherwise renames the key.
		// Does nothing if oldProp is absent.
		if(map.containsKey(oldProp)) {
			
			ZiaDataObject oldValue = map.get(oldProp);
			
			if(map.containsKey(newProp)) {
			
				map.get(newProp).add(oldValue);
			}
			else {
				map.put(newProp, oldValue);
			}
			
			map.remove(oldProp);
		}
	}

	/*Standardization of phone numbers*/
	
	public void standardizePhoneType(boolean headerIsPhone)
	{	
		// When the header is not a phone header, all PHONE_NUMBER matches fold into SINGLE_LINE
		// and the phone key is dropped.
		if(!headerIsPhone)
		{
			if(!map.containsKey("PHONE_NUMBER")) {
				return;
			}
			
			ZiaDataObject stringObj = null;
			
			if(map.containsKey("SINGLE_LINE")) {
				stringObj = map.get("SINGLE_LINE");	
			}
			else {		
				stringObj = createObject();
			}
			
			stringObj.add(map.get("PHONE_NUMBER"));
			
			map.remove("PHONE_NUMBER");
			
			map.put("SINGLE_LINE", stringObj);
			
			return;
		}
		
		// When the header is a phone header, phone-like values join PHONE_NUMBER and are taken out
		// of NUMBER. NUMBER is dropped once it holds nothing.
		if(phoneAndNumber.getCount() == 0){
			
			return;
		}
	
		ZiaDataObject phoneObj = null;
		
		if(map.containsKey("PHONE_NUMBER")) {
			phoneObj = map.get("PHONE_NUMBER");
		}
		else {		
			phoneObj = createObject();
		}
		
		phoneObj.add(phoneAndNumber);
		
		map.put("PHONE_NUMBER", phoneObj);
				
		/*Standardize entity type of numbers in a phone number column */
		
		ZiaDataObject numberObj = map.get("NUMBER");
		
		numberObj.remove(phoneAndNumber);
		
		if(numberObj.getCount() <= 0) {
			map.remove("NUMBER");
		}				
	}
	
	public int getPhoneAndNumberSize()	{
		if(phoneAndNumber != null) {
			return phoneAndNumber.getCount();
		}
		return 0;
	}
	
	/* Add single column property into the HashMap */
	
	public void addColumnProperty(String prop, int rowId, String value)	{	
		
		ZiaDataObject obj = null;
		
		if(map.containsKey(prop)) {
			obj = map.get(prop);
		}
		else {		
			obj = createObject();
		}
		
		addValue(rowId, value, obj);
		
		// This put is needed for a newly created object; for an existing key it stores the same
		// object again.
		map.put(prop, obj);		
	}
	
	/**
	 * Stores the form that matches what createObject built for the same flags.
	 */
	private void addValue(int rowId, String value, ZiaDataObject obj)
	{
		if(fetchValue) {
			obj.add(value,rowId);
		}
		else if(fetchRowId) {
			obj.add(rowId);
		}
		else {		
			obj.add();
		}		
	}
	
	/* Create different Objects based on the Parameters */
	
	private ZiaDataObject createObject()	{
		
		ZiaDataObject obj = null;
		
		if(fetchValue) {
			obj = new ZiaDataObjectWithValue();
		}
		else if(fetchRowId) {			
			obj = new ZiaDataObjectWithIndex();
		}
		else {			
			obj = new ZiaDataObject();
		}
		
		return obj;
	}
	
	/* Check if HashMap contains a key */
	
	public boolean containsProperty(String prop) {
		return map.containsKey(prop);
	}
	
	/* Get the object of a single property */
	
	public ZiaDataObject getProperty(String value) {
		
		if(map.containsKey(value)) {
			return map.get(value);
		}
		return null;
	}
	
	/* Get the properties present for the given keys */
	
	public HashMap<String, ZiaDataObject> getProperties(Set<String> keys){
		
		HashMap<String, ZiaDataObject> mapToReturn = new HashMap<String, ZiaDataObject>();
		
		Iterator<String> keyIter = keys.iterator();
				
		while(keyIter.hasNext()) {
			
			String key = keyIter.next();
			
			if(map.containsKey(key)) {
				mapToReturn.put(key, map.get(key));
			}
		}			
		return mapToReturn;
	}
	
	/* Add column properties to HashMap */
	
	public void addColumnProperty(Set<String> props, int rowId, String value) {
		
		Iterator<String> propIter = props.iterator();
		while(propIter.hasNext()) {			
			 addColumnProperty(propIter.next(), rowId, value);
		}
	}
		
	/* Get property's occurence in the column */
	
	public int getCount(String prop) {
		
		int count = 0;
		
		if(map.containsKey(prop)) {			
			count = map.get(prop).getCount();
		}		
		return count;
	}	
	
	/* Get basic type from entity type */
	
	public static String getDataCategory(String type) {
		
		// Maps an entity type to its basic type, with unknown names falling back to "TEXT". For
		// example, "EMAIL" gives "TEXT" and "CURRENCY" gives "NUMBER".
		switch(type) 	{
		
			case "SINGLE_LINE" :
			case "RADIO" :
			case "DROPDOWN" :
			case "NAME" :
			case "ADDRESS" :
			case "EMAIL" :
			case "URL" :
			case "PHONE_NUMBER" :
			case "MULTILINE" :
			case "MULTI_LINE" :
			case "TEXT" :

					type = "TEXT";break;
			
			case "NUMBER" :
			case "AUTONUMBER" :
			case "PERCENT" :
			case "CURRENCY" :
					
					type = "NUMBER";break;
			case "DECIMAL" :
					
					type = "DECIMAL";break;
					
			case "DATE" :
					
					type = "DATE";break;
					
			case "DATE_TIME" :
					
					type = "DATE_TIME";break;
					
			case "TIME" :
					
					type = "TIME";break;
					
			case "missing" :
					
					type = "missing";break;
					
			case "BOOLEAN" :
					
					type = "BOOLEAN";break;
					
			default :
					
					type = "TEXT";break;
		}
		
		return type;
	}
	
	/* Get Basic Type for single type from entity map */
	
	public HashMap<String, ZiaDataObject> getBasicMap(HashMap<String, ZiaDataObject> entityMap) {
		
		HashMap<String, ZiaDataObject> basicMap = new HashMap<String, ZiaDataObject>();
		
		// Each category gets a new object holding the counts of its entities, so the entity
		// map's own objects are left unchanged.
		for(String k : entityMap.keySet())	{
			
			String basicType = getDataCategory(k);

			if(basicMap.containsKey(basicType)) {				
				basicMap.get(basicType).add(entityMap.get(k));
			}
			else {
				ZiaDataObject obj = createObject();
				obj.add(entityMap.get(k));
				basicMap.put(basicType, obj);
			}			
		}
		return basicMap;
	}
	

	/* Get the property of maximum occurence */
	
	public String getMaxCount(HashMap<String, ZiaDataObject> entityMap) {
		
		// On a tie, the key met first in HashMap order wins, and that order is unspecified. An
		// empty map, or one where every count is 0, gives "".
		int maxCount = 0;
		String maxType = "";
		
		for(String k : entityMap.keySet())
		{	
			ZiaDataObject obj = entityMap.get(k);

			int count = obj.getCount();
			
			if(count > maxCount)	{
				
				maxCount = count;
				maxType = k;				
			}			
		}		
		return maxType;
		
	}
	
	/* Get Entity Map consisting of all entities in which atleast one value has been categorized */	
	
	public HashMap<String, ZiaDataObject> getEntityMap(Set<String> entityTypes) {
		
		return getProperties(entityTypes);
	}
	
	/* Get Basic Map consisting of all Basic Types obtained from Entity Map */
	
	public HashMap<String, ZiaDataObject> getBasicMap() {
		
		return getBasicMap(getEntityMap(SmartSuggestionsJSON.entityTypes));
	}
	
	/* Get Date Format properties of a column */
	
	public HashMap<String, ZiaDataObject> getDateFormatMap(){
		
		return getProperties(SmartSuggestionsJSON.dateFormats);	
	}

	/* Get list of Invalid values in a column */
	
	public ZiaDataObject getInvalidValues(String dataType)
	{
		HashMap<String, ZiaDataObject> basicMap = getBasicMap();
		
		if(dataType == null || dataType.length() == 0) {
			dataType = getBasicType();
		}
		
		// Everything outside the chosen category is gathered into one new object.
		ZiaDataObject invalid = createObject();
		
		for(String k : basicMap.keySet())	{			
			if(!k.equals(dataType)) {
				invalid.add(basicMap.get(k));		
			}
		}
		return invalid;
	}
	
	/* Removes the values of every other format from each date format
	 
	   except the given one */
	
	public HashMap<String, ZiaDataObject> getDateFormatMap(String dateFormat){
		
		 HashMap<String, ZiaDataObject> stored = getDateFormatMap();
		 HashMap<String, ZiaDataObject> dateMap = new HashMap<String, ZiaDataObject>();
		 for(String k : stored.keySet()) {
			 dateMap.put(k, createObject());
			 dateMap.get(k).add(stored.get(k));
		 }
		
		Set<String> formats = dateMap.keySet();
		
		// For each pair of distinct formats, values matched by k are removed from j unless j is
		// the given format, so the given format keeps all its matches. The removal works on
		// copies and reads the stored objects, so map is left as it was.
		for(String k : formats) {		
			for(String j : formats) {		
				if(!j.equals(k)) {
				
					if(!j.equals(dateFormat)) {
					
						dateMap.get(j).remove(stored.get(k));
					}
				}
			}
		}		
		return dateMap;
	}

	public void setAddedProperty(String propName, boolean isProperty) 
	{
		// Only true calls are counted; with three added values of which two are alphanumeric,
		// getAddedProperty returns 2.
		int propCount = 0;
		if(isProperty)
		{
			if(otherProperties.containsKey(propName))
			{
				propCount = otherProperties.get(propName);
			}
			propCount++;
			otherProperties.put(propName, propCount);
		}
		
	}
	
	public int getAddedProperty(String propName)
	{
		int propCount = 0;
		
		// Names never set give 0.
		if(otherProperties.containsKey(propName))
		{
			propCount = otherProperties.get(propName);
		}
		
		return propCount;
	}
}
