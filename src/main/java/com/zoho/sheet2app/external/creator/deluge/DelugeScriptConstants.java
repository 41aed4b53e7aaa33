/*
 * Shared constants for script and app generation: JSON key names, default and maximum lengths for
 * numbers, a success message, page names and a precompiled pattern for app names. The class has
 * only static final fields, so callers read the values directly and never create an instance.
 */
package com.zoho.sheet2app.external.creator.deluge;

import java.util.regex.Pattern;

public class DelugeScriptConstants {

    public static final String VALIDATIONS = "validations";
    public static final String NO_OF_BLANKS = "noOfBlanks";

    public static final String PRIMARY_COL = "primary_col";
    public static final String SUBFORM_PRIMARY_COL = "subform_primary_col";
    
    public static final String DISPLAY_NAME = "displayName";
    public static final String DELUGE_NAME = "delugeName";
    public static final String FORMNAME = "formName";
    public static final String FORM_DELUGE_NAME = "formDelugeName";
    public static final String REPORT_NAME = "reportName";
    public static final String REPORT_DELUGE_NAME = "reportDelugeName";
    public static final String SUCCESS_MSG = "Data Added Successfully!";
    public static final String SUBFORM_STR = "subform";
    public static final int DEFAULT_DECIMALS_COUNT = 2;
    public static final int DEFAULT_DIGITS_LENGTH = 10;
    public static final int MAX_DIGITS_LENGTH = 19;
    public static final int MAX_INITIAL_VAL_LEN = 100;

    /**
     * The ^ and $ anchors make the whole name match, one or more characters from this class:
     * letters, combining marks and digits in any script, hyphen, underscore, carriage return, tab,
     * form feed and a few listed symbols.
     */
    public static final String APP_NAME_REGEX = "^([0-9a-zA-Z\\p{L}\\p{M}\\p{N}\\-\\_\\r\\t\\f\\*\\@\\/\\!\\:\\|\\~|&]+)$";
    /**
     * Compiled once when the class loads, so repeated name checks reuse this Pattern instead of
     * recompiling the regex.
     */
    public static final Pattern APP_NAME_PATTERN = Pattern.compile(APP_NAME_REGEX);
      
    public static final String DASHBOARD  = "Dashboard";
    public static final String OVERVIEW = "Overview";
}
