/*
 * Profiles a column by type. map links type or format names to ZiaDataObjects that count matching
 * values and, depending on the fetch flags, also keep row ids or values. Callers add values
 * through addColumnProperty, can move entries between keys with changeProperty or
 * standardizePhoneType, and then query the profile for the most frequent entity type, a broader
 * basic category, invalid values or date-format breakdowns. A separate counter map tallies boolean
 * flags per value. entityType and basicType are computed on first read and cached, so values added
 * after that read don't change the cached answer.
 */
package com.zoho.sheet2app.dc.smartSuggestions.properties;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.smartSuggestions.constants.SuggestionsTagNames;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDataObject;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDataObjectWithIndex;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDataObjectWithValue;
import com.zoho.sheet2app.dc.smartSuggestions.responseJSON.SmartSuggestionsJSON;
import com.zoho.sheet2app.dc.smartSuggestions.util.DataTypeValidatorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SuggestionsDataTypeProperties {
	public HashMap<String, ZiaDataObject> map = new HashMap<String, ZiaDataObject>();
	private boolean fetchRowId;
	private boolean fetchValue;
	private String entityType = "";
	private String basicType = "";
	/**
	 * Per-flag counts; a name has no entry until its flag is first true.
	 */
	private HashMap<String, Integer> otherProperties = new HashMap<String, Integer>();
	/**
	 * Tracks values flagged as both phone and number, apart from map, until standardizePhoneType
	 * folds them in.
	 */
	private ZiaDataObject phoneAndNumber = null;
	
	public String getEntityType()
	{
		// An empty string means not yet computed, so an empty result is recomputed on each later
		// call.
		if(entityType.length() == 0)
			entityType = DataTypeValidatorUtils.getDataType(getEntityMap(SmartSuggestionsJSON.entityTypes).keySet());
		return entityType;
	}
	
	public String getEntityTypeByCount()
	{
		// Not cached, unlike getEntityType; gives an empty string when no entity type has a
		// positive count.
		return getMaxCount(getEntityMap(SmartSuggestionsJSON.entityTypes));
	}
	
	public void setEntityType(String type)
	{
		this.entityType = type;
	}
	
	public String getBasicType()
	{
		if(basicType.length() == 0)
			basicType = getMaxCount(getBasicMap());
		return basicType;
	}
	
	public SuggestionsDataTypeProperties(boolean fetchRows, boolean fetchValue, Set<String> set)
	{
		this.fetchRowId = fetchRows;
		this.fetchValue = fetchValue;
		// The fetch flags must already be set, because createObject picks the object kind from
		// them.
		phoneAndNumber = createObject();
	}
	
	/**
	 * Records the value under prop, also in phoneAndNumber when flagged, and raises the
	 * alphanumeric counter only when isAlphaNumeric is true.
	 */
	public void addColumnProperty(String prop, int rowId, String value, boolean isPhoneAndNumber, boolean isAlphaNumeric)
	{
		addColumnProperty(prop, rowId, value);
		if(isPhoneAndNumber)
			addValue(rowId, value, phoneAndNumber);
		setAddedProperty(SuggestionsTagNames.IS_ALPHANUMERIC, isAlphaNumeric);
	}
	
	public void removeProperty(String type)
	{
		if(map.containsKey(type))
			map.remove(type);
	}
	
	/**
	 * Moves everything under oldProp to newProp, merging into an existing entry there; nothing
	 * happens when oldProp is absent.
	 */
	public void changeProperty(String oldProp, String newProp)
	{
		if(map.containsKey(oldProp))
		{
			ZiaDataObject oldValue = map.get(oldProp);
			if(map.containsKey(newProp))
				map.get(newProp).add(oldValue);
			else
				map.put(newProp, oldValue);
			map.remove(oldProp);
		}
	}
	

	/**
	 * Without a phone header, all PHONE_NUMBER entries merge into SINGLE_LINE. With one, the
	 * values flagged as both phone and number go into PHONE_NUMBER and are removed from NUMBER.
	 */
	public void standardizePhoneType(boolean headerIsPhone)
	{
		if(!headerIsPhone)
		{
			if(!map.containsKey(DataTypeNames.PHONE_NUMBER.getValue()))
				return;
			
			ZiaDataObject stringObj = null;
			if(map.containsKey(DataTypeNames.SINGLE_LINE.getValue()))
				stringObj = map.get(DataTypeNames.SINGLE_LINE.getValue());
			else
				stringObj = createObject();
			
			stringObj.add(map.get(DataTypeNames.PHONE_NUMBER.getValue()));
			map.remove(DataTypeNames.PHONE_NUMBER.getValue());
			map.put(DataTypeNames.SINGLE_LINE.getValue(), stringObj);
			return;
		}
		
		if(phoneAndNumber.getCount() == 0)
			return;
		
		ZiaDataObject phoneObj = null;
		if(map.containsKey(DataTypeNames.PHONE_NUMBER.getValue()))
			phoneObj = map.get(DataTypeNames.PHONE_NUMBER.getValue());
		else
			phoneObj = createObject();
		phoneObj.add(phoneAndNumber);
		map.put(DataTypeNames.PHONE_NUMBER.getValue(), phoneObj);
		ZiaDataObject numberObj = map.get(DataTypeNames.NUMBER.getValue());
		numberObj.remove(phoneAndNumber);
		// Dropping an emptied NUMBER keeps it from appearing in getMaxCount or other lookups with
		// a zero count.
		if(numberObj.getCount() <= 0)
		{
			map.remove(DataTypeNames.NUMBER.getValue());
		}
	}
	
	public void addColumnProperty(String prop, int rowId, String value)
	{
		ZiaDataObject obj = null;
		if(map.containsKey(prop))
			obj = map.get(prop);
		else
			obj = createObject();
			
		addValue(rowId, value, obj);
		map.put(prop, obj);
	}
	
	/**
	 * fetchValue takes priority: it stores value and row id, otherwise fetchRowId stores the row
	 * id alone, otherwise only the count grows.
	 */
	private void addValue(int rowId, String value, ZiaDataObject obj)
	{
		if(fetchValue)
			obj.add(value, Integer.valueOf(rowId));
		else if(fetchRowId)
			obj.add(rowId);
		else
			obj.add();
	}
	
	private ZiaDataObject createObject()
	{
		// Uses the same flag order as addValue, so each object gets the kind of add it is built
		// for.
		ZiaDataObject obj = null;
		if(fetchValue)
			obj = new ZiaDataObjectWithValue();
		else if(fetchRowId)
			obj = new ZiaDataObjectWithIndex();
		else
			obj = new ZiaDataObject();
		return obj;
	}
	
	public boolean containsProperty(String prop)
	{
		return map.containsKey(prop);
	}
	
	public ZiaDataObject getProperty(String value)
	{
		if(map.containsKey(value))
			return map.get(value);
		
		return null;
	}
	
	/**
	 * Keys absent from map are skipped, so the result holds only types actually seen; its entries
	 * are the same objects held in map.
	 */
	public HashMap<String, ZiaDataObject> getProperties(Set<String> keys)
	{
		HashMap<String, ZiaDataObject> mapToReturn = new HashMap<String, ZiaDataObject>();
		Iterator<String> keyIter = keys.iterator();
		while(keyIter.hasNext())
		{
			String key = keyIter.next();
			if(map.containsKey(key))
			{
				mapToReturn.put(key, map.get(key));
			}
		}
		
		return mapToReturn;
	}
	
	public void addColumnProperty(Set<String> props, int rowId, String value)
	{
		Iterator<String> propIter = props.iterator();
		while(propIter.hasNext())
		{
			addColumnProperty(propIter.next(), rowId, value);
		}
	}
	
	public int getCount(String prop)
	{
		int count = 0;
		if(map.containsKey(prop))
			count = map.get(prop).getCount();
		return count;
	}
	
	/**
	 * Folds a type name into a broad category. For example NUMBER and DECIMAL become DECIMAL,
	 * PERCENT and CURRENCY become NUMBER, and text-like names and any unknown name become
	 * SINGLE_LINE. A null name throws NullPointerException from the string switch.
	 */
	public static String getDataCategory(String type)
	{
		switch (type) {
		case "DECIMAL":
		case "NUMBER":
			type = "DECIMAL";
			break;
		case "MULTILINE":
		case "MULTI_LINE":
			type = DataTypeNames.MULTI_LINE.getValue();
			break;
		case "SINGLE_LINE":
		case "RADIO":
		case "DROPDOWN":
		case "NAME":
		case "ADDRESS":
		case "EMAIL":
		case "URL":
		case "PHONE_NUMBER":
		case "TEXT":
			type = DataTypeNames.SINGLE_LINE.toString();
			break;
		case "AUTONUMBER":
		case "PERCENT":
		case "CURRENCY":
			type = "NUMBER";
			break;
		case "DATE":
			type = "DATE";
			break;
		case "BOOLEAN":
			type = "BOOLEAN";
			break;
		case "TIME":
			type = "TIME";
			break;
		case "DATE_TIME":
			type = "DATE_TIME";
			break;
		case "missing":
			type = "missing";
			break;
		default:
			type = DataTypeNames.SINGLE_LINE.toString();
			break;
		}
		return type;
	}

	/**
	 * Entity entries that share a category are merged into fresh objects, so NUMBER and DECIMAL
	 * entries both end up in one DECIMAL object and entityMap's objects are left unchanged.
	 */
	public HashMap<String,ZiaDataObject> getBasicMap(HashMap<String, ZiaDataObject> entityMap)
	{
		HashMap<String, ZiaDataObject> basicMap = new HashMap<String, ZiaDataObject>();
		for(String k: entityMap.keySet())
		{
			String basicType = getDataCategory(k);
			if(basicMap.containsKey(basicType))
			{
				basicMap.get(basicType).add(entityMap.get(k));
			}
			else
			{
				ZiaDataObject obj = createObject();
				obj.add(entityMap.get(k));
				basicMap.put(basicType, obj);
			}
		}
		return basicMap;
	}
	
	/**
	 * Strict greater-than keeps the first key seen on a tie, and HashMap order decides which key
	 * comes first; with no positive count the result is an empty string.
	 */
	public String getMaxCount(HashMap<String, ZiaDataObject> entityMap)
	{
		int maxCount = 0;
		String maxType = "";
		for(String k: entityMap.keySet())
		{
			ZiaDataObject obj = entityMap.get(k);
			int count = obj.getCount();
			if(count > maxCount)
			{
				maxCount = count;
				maxType = k;
			}
		}
		return maxType;
	}
	
	public HashMap<String, ZiaDataObject> getEntityMap(Set<String> entityTypes)
	{
		return getProperties(entityTypes);
	}
	
	public HashMap<String, ZiaDataObject> getBasicMap()
	{
		return getBasicMap(getEntityMap(SmartSuggestionsJSON.entityTypes));
	}
	
	public HashMap<String, ZiaDataObject> getDateFormatMap()
	{
		return getProperties(SmartSuggestionsJSON.dateFormats);
	}
	
	
	/**
	 * A null or empty dataType falls back to getBasicType. The result collects every entity type
	 * that isn't valid for that type.
	 */
	public ZiaDataObject getInvalidValues(String dataType) 
	{
		HashMap<String, ZiaDataObject> basicMap = getEntityMap(SmartSuggestionsJSON.entityTypes);
		if(dataType == null || dataType.length() == 0)
			dataType = getBasicType();
		ZiaDataObject invalid = createObject();
		for(String k: basicMap.keySet())
		{
			if(!DataTypeValidatorUtils.isValidType(k, dataType))
			{
				invalid.add(basicMap.get(k));
			}
		}
		return invalid;
	}
	
	/**
	 * Every format other than dateFormat has each other format's entries removed from it, while
	 * dateFormat's own entry keeps all its values. The removal works on copies and reads the
	 * objects held in map, so map is left as it was.
	 */
	public HashMap<String, ZiaDataObject> getDateFormatMap(String dateFormat)
	{
		HashMap<String, ZiaDataObject> stored = getDateFormatMap();
		HashMap<String, ZiaDataObject> dateMap = new HashMap<String, ZiaDataObject>();
		for(String k : stored.keySet()) {
			dateMap.put(k, createObject());
			dateMap.get(k).add(stored.get(k));
		}
		Set<String> formats = dateMap.keySet();
		// Example with formats A and B and dateFormat A: when k is A, B has A's entries removed;
		// when k is B, j is A and is skipped, so A keeps values it shares with B.
		for(String k : formats) {
			for(String j : formats) {
				if(!j.equals(k) && !j.equals(dateFormat)) {
					dateMap.get(j).remove(stored.get(k));
				}
			}
		}
		return dateMap;
	}
	
	/**
	 * A false flag never creates the key, so its count reads as 0.
	 */
	public void setAddedProperty(String propName, boolean isProperty)
	{
		int propCount = 0;
		
		if(isProperty)
		{
			if(otherProperties.containsKey(propName))
				propCount = otherProperties.get(propName);
			propCount++;
			otherProperties.put(propName, propCount);
		}
		
	}
	
	/**
	 * Names never set read as 0.
	 */
	public int getAddedProperty(String propName)
	{
		int propCount = 0;
		
		if(otherProperties.containsKey(propName))
			propCount = otherProperties.get(propName);
		
		return propCount;
	}
}
