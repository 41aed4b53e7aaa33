/*
 * Translates Creator field types in two steps: a numeric type code to its type name, and a type
 * name to a broader DataCategory. Both lookup tables are static and are filled once when the class
 * loads, so getTypeName and getCategory need no setup.
 */
package com.zoho.sheet2app.external.creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FormFieldTypeMap
{
	private static HashMap<Integer, String> fieldTypeMap = new HashMap<Integer, String>();
	private static HashMap<DataCategory, ArrayList<String>> categoryMap = new HashMap<DataCategory, ArrayList<String>>();
	
	static
	{
		initFieldTypeMap();
		initCategoryMap();
	}
	
	public static void initFieldTypeMap()
	{
		// Codes are not contiguous: 19, 21 to 26, 28 and 31 to 33 have no entry, and getTypeName
		// returns null for these or any other unmapped code.
		fieldTypeMap.put(1, "SINGLE_LINE");
		fieldTypeMap.put(2, "MULTI_LINE");
		fieldTypeMap.put(3, "EMAIL");
		fieldTypeMap.put(4, "RICH_TEXT");
		fieldTypeMap.put(5, "NUMBER");
		fieldTypeMap.put(6, "DECIMAL");
		fieldTypeMap.put(7, "PERCENT");
		fieldTypeMap.put(8, "CURRENCY");
		fieldTypeMap.put(9, "AUTO_NUMBER");
		fieldTypeMap.put(10, "DATE");
		fieldTypeMap.put(11, "DATE_TIME");
		fieldTypeMap.put(12, "DROP_DOWN");
		fieldTypeMap.put(13, "RADIO_BUTTON");
		fieldTypeMap.put(14, "MULTI_SELECT_LIST");
		fieldTypeMap.put(15, "MULTI_SELECT_CHECKBOX");
		fieldTypeMap.put(16, "DECISION_BOX");
		fieldTypeMap.put(17, "URL");
		fieldTypeMap.put(18, "IMAGE");
		fieldTypeMap.put(20, "FORMULA");
		fieldTypeMap.put(29, "NAME");
		fieldTypeMap.put(30, "ADDRESS");
		fieldTypeMap.put(27, "PHONE_NUMBER");
		fieldTypeMap.put(34, "TIME");
	}
	
	public static void initCategoryMap()
	{
		// No type name appears in more than one list, so the result of getCategory does not depend
		// on the HashMap's iteration order.
		ArrayList<String> text = new ArrayList<String>();
		text.add("SINGLE_LINE");
		text.add("DROP_DOWN");
		text.add("RADIO_BUTTON");
		text.add("MULTI_SELECT_LIST");
		// SINGLE_SELECT_LOOKUP has no numeric code in fieldTypeMap, so it can only reach
		// getCategory as a name passed in directly by a caller.
		text.add("SINGLE_SELECT_LOOKUP");
		text.add("NAME");
		text.add("PHONE_NUMBER");
		text.add("EMAIL");
		text.add("URL");
		categoryMap.put(DataCategory.TEXT, text);
		
		ArrayList<String> longText = new ArrayList<String>();
		longText.add("MULTI_LINE");
		longText.add("RICH_TEXT");
		longText.add("ADDRESS");
		categoryMap.put(DataCategory.LONG_TEXT, longText);
		
		ArrayList<String> number = new ArrayList<String>();
		number.add("AUTO_NUMBER");
		number.add("NUMBER");
		categoryMap.put(DataCategory.NUMBER, number);
		
		ArrayList<String> decimal = new ArrayList<String>();
		decimal.add("DECIMAL");
		decimal.add("PERCENT");
		decimal.add("CURRENCY");
		categoryMap.put(DataCategory.DECIMAL, decimal);
		
		ArrayList<String> date = new ArrayList<String>();
		date.add("DATE");
		categoryMap.put(DataCategory.DATE, date);
		
		ArrayList<String> dateTime = new ArrayList<String>();
		dateTime.add("DATE_TIME");
		categoryMap.put(DataCategory.DATE_TIME, dateTime);
		
		ArrayList<String> time = new ArrayList<String>();
		time.add("TIME");
		categoryMap.put(DataCategory.TIME, time);
	}
	
	
	public static String getTypeName(int type)
	{
		return fieldTypeMap.get(type);
	}
	
	
	public static DataCategory getCategory(String type)
	{
		Map.Entry<DataCategory, ArrayList<String>> entry = null;
		
		// Scans each category list until one contains the name; for example "CURRENCY" is found in
		// the DECIMAL list.
		for(Map.Entry<DataCategory, ArrayList<String>> e : categoryMap.entrySet())
		{
			entry = e;
			ArrayList<String> types = entry.getValue();
			
			if(types.contains(type))
			{
				return entry.getKey();
			}
		}
		
		// Names in no list, such as IMAGE, FORMULA, DECISION_BOX or a null name, fall through to
		// UNKNOWN.
		return DataCategory.UNKNOWN;
	}

}
