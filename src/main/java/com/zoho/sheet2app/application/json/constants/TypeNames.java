/*
 * String constants for the "typeName" field of column JSON, with each value spelled the same as
 * its constant. ZTApplicationJSON picks one of them for each column from its properties subtype,
 * its specific type and any lookup, and also uses SINGLE_LINE as the default.
 */
package com.zoho.sheet2app.application.json.constants;

public class TypeNames {

    /**
     * SINGLE_LINE is used for text, multi-line and rich-text columns, for unmatched types, and for
     * lookup columns when lookup tables are disabled.
     */
    public static final String SINGLE_LINE = "SINGLE_LINE";

    public static final String MULTI_LINE = "MULTI_LINE";

    /**
     * NUMBER comes only from the generic DataType fallback. Number and auto-number properties map
     * to DECIMAL instead.
     */
    public static final String NUMBER = "NUMBER";
    public static final String DECIMAL = "DECIMAL";


    /**
     * Drop-down and radio-button string columns both map to DROP_DOWN.
     */
    public static final String DROP_DOWN="DROP_DOWN";
    public static final String RADIO_BUTTON="RADIO_BUTTON";
    public static final String CURRENCY="CURRENCY";
    public static final String PERCENT="PERCENT";
    public static final String DATE="DATE";
    public static final String DATE_TIME="DATE_TIME";
    /**
     * DECISION_BOX is what BOOLEAN columns become in the generic fallback.
     */
    public static final String DECISION_BOX="DECISION_BOX";
    public static final String AUTO_NUMBER="AUTO_NUMBER";
    public static final String FORMULA = "FORMULA";
    public static final String EMAIL = "EMAIL";
    public static final String RICH_TEXT = "RICH_TEXT";
    /**
     * TIME is chosen only for the DateType.TIME variant. Every other date variant becomes DATE.
     */
    public static final String TIME = "TIME";

    public static final String URL = "URL";
    public static final String SCIENTIFIC = "SCIENTIFIC";
    public static final String SINGLE_SELECT_LOOKUP = "SINGLE_SELECT_LOOKUP";
    /**
     * Every lookup column gets MULTI_SELECT_LOOKUP when lookup tables are enabled.
     */
    public static final String MULTI_SELECT_LOOKUP = "MULTI_SELECT_LOOKUP";
    public static final String MULTI_SELECT_CHECKBOX = "MULTI_SELECT_CHECKBOX";
    /**
     * Both multi-select list and multi-select checkbox string columns map to MULTI_SELECT_LIST.
     */
    public static final String MULTI_SELECT_LIST = "MULTI_SELECT_LIST";
    public static final String NAME = "NAME";
    public static final String PREFIX = "PREFIX";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String SUFFIX = "SUFFIX";
    /**
     * ADDRESS is chosen for address string columns.
     */
    public static final String ADDRESS = "ADDRESS";

    public static final String ADDRESS_LINE1 = "ADDRESS_LINE1";
    public static final String ADDRESS_LINE2 = "ADDRESS_LINE2";
    public static final String DISTRICT_CITY = "DISTRICT_CITY";
    public static final String STATE_PROVINCE = "STATE_PROVINCE";
    public static final String POSTAL_CODE = "POSTAL_CODE";
    public static final String COUNTRY = "COUNTRY";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    /**
     * PHONE_NUMBER is chosen for phone-number string columns.
     */
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String SUBFORM = "SUBFORM";
    public static final String IMAGE = "IMAGE";
    public static final String COLLABORATOR = "COLLABORATOR";
    public static final String RATING = "RATING";
}
