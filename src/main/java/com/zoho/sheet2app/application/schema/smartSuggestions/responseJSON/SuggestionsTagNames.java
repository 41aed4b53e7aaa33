/*
 * String constants used both as keys in the suggestions JSON and as property names looked up on
 * column data, so changing one changes the output key and the lookup together.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON;

public class SuggestionsTagNames {

    /**
     * The only dedup key whose count gets a "+" suffix when the time-out flag is set.
     */
    public static final String INCONSISTENCIES="inconsistencies";
    public static final String MISSING="missing";
    public static final String MISMATCHED="mismatched";
    public static final String SUGGESTED_DATATYPE="suggestedDataType";
    public static final String HTML_ENCODING="htmlEscapes";
    public static final String MERGE="mergeColumns";
    public static final String INVALID_PHONE_CONTRYCODE="invalidCountryCode";
    public static final String DATE_FORMAT="suggestedDateFormat";
    /**
     * Carries "true" or "false" for dates but the millisecond counter for times.
     */
    public static final String MUTLIPLE_DATE_FORMAT="multipleDateFormats";
    public static final String MERGE_NAMES="mergeNameColumns";
    public static final String DATATYPE_PROP="typeProperties";
    public static final String EXACT_MATCH="exactMatch";
    public static final String SIMILAR_MATCH="similarMatch";
    public static final String ENTITY_MAP="entityMap";
    public static final String CID="colId";
    public static final String TABLE_PROPS="tableProperties";
    public static final String DUPLICATES="duplicates";
    /**
     * Keys of the shaped objects that getJSON and the dedup builder produce when rows or values
     * are fetched.
     */
    public static final String VALUE="value";
    public static final String ROWS="rows";
    public static final String TYPE_NAME="typeName";
    public static final String TYPE_DATA="typeData";
    public static final String COUNT="count";

    /**
     * HAS_MILLISECONDS, HAS_COUNTRY_CODE, HAS_TIMESTAMP and the two quote keys are read through
     * getAddedProperty; only the quote keys also appear in the output under these strings.
     */
    public static final String HAS_MILLISECONDS ="hasMilliSeeconds";
    public static final String HAS_COUNTRY_CODE ="hasCountryCode";
    public static final String HAS_TIMESTAMP ="hasTimeStamp";
    public static final String IS_ALPHANUMERIC = "alphanumeric";
    public static final String IS_NOT_ENGLISH ="notEnglish";
    public static final String ENCLOSED_BY_SINGLE_QUOTES = "hasSingleQuotes";
    public static final String ENCLOSED_BY_DOUBLE_QUOTES = "hasDoubleQuotes";
    public static final String VALID_PHONE_FORMAT="validPhoneFormat";

}
