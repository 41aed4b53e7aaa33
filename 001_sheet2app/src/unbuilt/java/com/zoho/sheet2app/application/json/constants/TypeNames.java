/*
 * Defines the string codes for field types as public static constants, each holding a value equal
 * to its own name. The class has no behaviour, so it serves only as a shared vocabulary: changing
 * a value changes the string that every comparing caller must match.
 */
package com.zoho.sheet2app.application.json.constants;

public class TypeNames {

	public static final String SINGLE_LINE = "SINGLE_LINE";
	public static final String MULTI_LINE = "MULTI_LINE";
	public static final String NUMBER = "NUMBER";
	public static final String DECIMAL = "DECIMAL";
	public static final String DROP_DOWN = "DROP_DOWN";
	public static final String RADIO_BUTTON = "RADIO_BUTTON";
	public static final String CURRENCY = "CURRENCY";
	public static final String PERCENT = "PERCENT";
	/**
	 * DATE and DATE_TIME are the two codes SmartImportSuggestions compares a column's "typeName"
	 * against when it picks columns to analyse for date order.
	 */
	public static final String DATE = "DATE";
	public static final String DATE_TIME = "DATE_TIME";
	public static final String DECISION_BOX = "DECISION_BOX";
	public static final String AUTO_NUMBER = "AUTO_NUMBER";
	public static final String FORMULA = "FORMULA";
	public static final String EMAIL = "EMAIL";
	public static final String RICH_TEXT = "RICH_TEXT";
	public static final String TIME = "TIME";
	public static final String URL = "URL";
	public static final String SCIENTIFIC = "SCIENTIFIC";
	public static final String SINGLE_SELECT_LOOKUP = "SINGLE_SELECT_LOOKUP";
	public static final String MULTI_SELECT_LOOKUP = "MULTI_SELECT_LOOKUP";
	public static final String MULTI_SELECT_CHECKBOX = "MULTI_SELECT_CHECKBOX";
	public static final String MULTI_SELECT_LIST = "MULTI_SELECT_LIST";
	/**
	 * The part codes follow their whole-value codes: PREFIX through SUFFIX after NAME, and
	 * ADDRESS_LINE1 through LONGITUDE after ADDRESS. This grouping exists only in source order,
	 * since nothing here links a part to its parent.
	 */
	public static final String NAME = "NAME";
	public static final String PREFIX = "PREFIX";
	public static final String FIRST_NAME = "FIRST_NAME";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String SUFFIX = "SUFFIX";
	public static final String ADDRESS = "ADDRESS";
	public static final String ADDRESS_LINE1 = "ADDRESS_LINE1";
	public static final String ADDRESS_LINE2 = "ADDRESS_LINE2";
	public static final String DISTRICT_CITY = "DISTRICT_CITY";
	public static final String STATE_PROVINCE = "STATE_PROVINCE";
	public static final String POSTAL_CODE = "POSTAL_CODE";
	public static final String COUNTRY = "COUNTRY";
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	public static final String SUBFORM = "SUBFORM";
	public static final String IMAGE = "IMAGE";
	
}
