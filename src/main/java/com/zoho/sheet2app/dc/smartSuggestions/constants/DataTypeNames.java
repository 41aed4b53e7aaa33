/*
 * Lists the column data types the suggestions code works with, each paired with a string equal to
 * its constant name. getValue returns that string, which other code uses as map keys and compares
 * against type names such as the most frequent entity type.
 */
package com.zoho.sheet2app.dc.smartSuggestions.constants;

public enum DataTypeNames {
	SINGLE_LINE("SINGLE_LINE"), MULTI_LINE("MULTI_LINE"), NUMBER("NUMBER"),
	DECIMAL("DECIMAL"), CURRENCY("CURRENCY"), PERCENT("PERCENT"),
	DATE("DATE"), DATE_TIME("DATE_TIME"),DROP_DOWN("DROP_DOWN"), FORMULA("FORMULA"),
	EMAIL("EMAIL"), URL("URL"), NAME("NAME"), ADDRESS("ADDRESS"), PHONE_NUMBER("PHONE_NUMBER"),
	TIME("TIME"), TEXT("TEXT"), RADIO_BUTTON("RADIO_BUTTON"), DECISION_BOX("DECISION_BOX"),
	RICH_TEXT("RICH_TEXT"), SINGLE_SELECT_LOOKUP("SINGLE_SELECT_LOOKUP"), MULTI_SELECT_LOOKUP("MULTI_SELECT_LOOKUP"),
	MULTI_SELECT_CHECKBOX("MULTI_SELECT_CHECKBOX"), MULTI_SELECT_LIST("MULTI_SELECT_LIST"), AUTO_NUMBER("AUTO_NUMBER"), IMAGE("IMAGE"), INTEGRATION("INTEGRATION");
	
	private final String value;
	
	DataTypeNames(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
