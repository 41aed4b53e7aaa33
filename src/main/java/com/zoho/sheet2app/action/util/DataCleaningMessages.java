/*
 * String keys for data-cleaning error messages, and each value is the same as its constant name.
 * getInvalidDataMessage in DataCleaningRequestUtils passes the INVALID_* keys and a locale to
 * MessageResourcesUtil.getErrorMessage. For the date, date-time and time keys, it then replaces
 * "{0}" in the returned text with the expected date format.
 */
package com.zoho.sheet2app.action.util;

public class DataCleaningMessages {

	public static final String NO_MAX_OCCURRENCE = "NO_MAX_OCCURRENCE";
	public static final String INVALID_FILL_VALUE = "INVALID_FILL_VALUE";
	public static final String MAX_ADDRESS_SPLIT_EXCEEDED = "MAX_ADDRESS_SPLIT_EXCEEDED";
	public static final String INVALID_NUMBER_VALUE = "INVALID_NUMBER_VALUE";
	public static final String INVALID_DECIMAL_VALUE = "INVALID_DECIMAL_VALUE";
	public static final String INVALID_DATE_VALUE = "INVALID_DATE_VALUE";
	public static final String INVALID_DATE_TIME_VALUE = "INVALID_DATE_TIME_VALUE";
	public static final String INVALID_TIME_VALUE = "INVALID_TIME_VALUE";
	public static final String INVALID_EMAIL_VALUE = "INVALID_EMAIL_VALUE";
	public static final String INVALID_BOOLEAN_VALUE = "INVALID_BOOLEAN_VALUE";
	public static final String INVALID_SINGLE_LINE_VALUE = "INVALID_SINGLE_LINE_VALUE";
	public static final String INVALID_PHONE_NUMBER_VALUE = "INVALID_PHONE_NUMBER_VALUE";
	public static final String INVALID_LOOKUP_VALUE = "INVALID_LOOKUP_VALUE";
    public static final String INVALID_FILL_VALUE_SUFFIX = "INVALID_FILL_VALUE_SUFFIX";
    public static final String INVALID_DATE_CONNECTOR = "INVALID_DATE_CONNECTOR";
}
