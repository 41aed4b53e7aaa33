/*
 * String identifiers for field types, and for the subparts of composite name and address fields,
 * kept as constants so every caller compares against the same spelling. Most values are lowercase,
 * and some use underscores between words. Only static final fields are declared, so the class is
 * never instantiated.
 */
package com.zoho.sheet2app.external.creator.deluge;

public class DelugeTypeConstants {

    public static final String TEXT = "text";
    public static final String TEXTAREA = "textarea";
    public static final String EMAIL = "email";
    public static final String RICHTEXT = "richtext";
    public static final String DATE = "date";
    public static final String DATETIME = "datetime";
    public static final String TIME = "time";
    public static final String PICKLIST = "picklist";
    public static final String RADIOBUTTONS = "radiobuttons";
    public static final String CHECKBOXES = "checkboxes";
    public static final String LIST = "list";
    public static final String NUMBER = "number";
    public static final String DECIMAL = "decimal";
    public static final String PERCENTAGE = "percentage";
    /**
     * Uppercase, unlike its neighbours, so a case-sensitive comparison must use this constant
     * rather than a lowercased type string.
     */
    public static final String USD = "USD";
    public static final String URL = "url";
    public static final String CHECKBOX = "checkbox";
    public static final String AUTONUMBER = "autonumber";
    public static final String FORMULA = "formula";
    /**
     * The name type and the four keys after it for its subparts, prefix, first name, last name and
     * suffix.
     */
    public static final String NAME = "name";
    public static final String PREFIX = "prefix";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String SUFFIX = "suffix";
    /**
     * The address type and the keys after it for its subparts, including latitude and longitude.
     */
    public static final String ADDRESS = "address";
    public static final String ADDRESS_LINE1 = "address_line_1";
    public static final String ADDRESS_LINE2 = "address_line_2";
    public static final String DISTRICT_CITY = "district_city";
    public static final String STATE_PROVINCE = "state_province";
    /**
     * Mixed case with a capital C, so any exact key match has to use this spelling.
     */
    public static final String POSTAL_CODE = "postal_Code";
    public static final String COUNTRY = "country";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * Written as one word without an underscore, unlike the address subpart keys above.
     */
    public static final String PHONENUMBER = "phonenumber";   
    public static final String GRID = "grid";
    public static final String INTEGRATION = "integration";
}
