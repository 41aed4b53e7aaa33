/*
 * Holds the string names used as map keys and tags across the suggestions code. In the shown code,
 * INCONSISTENCIES and DUPLICATES key the dedup results, while IS_ALPHANUMERIC and IS_NOT_ENGLISH
 * key per-flag counters in the data-type profile.
 */
package com.zoho.sheet2app.dc.smartSuggestions.constants;

public class SuggestionsTagNames {

	public final static String INCONSISTENCIES = "inconsistencies"; // Mispelling
	public final static String MISSING = "missing";
	public final static String MISMATCHED = "mismatched";
	public final static String SUGGESTED_DATATYPE = "suggestedDataType";
	public final static String HTML_ENCODING = "htmlEscapes";
	public final static String MERGE = "mergeColumns";
	public final static String INVALID_PHONE_CONTRYCODE = "invalidCountryCode";
	public final static String DATE_FORMAT = "suggestedDateFormat"; 
	public final static String MUTLIPLE_DATE_FORMAT = "multipleDateFormats";
	public final static String MERGE_NAMES = "mergeNameColumns";
	public final static String DATATYPE_PROP = "typeProperties";
	public final static String EXACT_MATCH = "exactMatch";
	public final static String SIMILAR_MATCH = "similarMatch";
	public final static String ENTITY_MAP = "entityMap";
	public final static String CID = "colId";
	public final static String TABLE_PROPS = "tableProperties";
	/**
	 * Key for duplicate-check results in SuggestionsDedupProperties.
	 */
	public final static String DUPLICATES = "duplicates";
	public final static String VALUE = "value";
	public final static String ROWS = "rows";
	public final static String TYPE_NAME = "typeName";
	public final static String TYPE_DATA = "typeData";
	public final static String COUNT = "count";
	public final static String HAS_MILLISECONDS = "hasMilliSeeconds";
	public final static String HAS_COUNTRY_CODE = "hasCountryCode";
	public final static String HAS_TIMESTAMP = "hasTimeStamp";
	/**
	 * Counter key incremented once for each value added with the alphanumeric flag set; the column
	 * analyser reads it to decide on inconsistency checks.
	 */
	public final static String IS_ALPHANUMERIC = "alphanumeric";
	/**
	 * Counter key whose value the column analyser reads; any count above zero disables
	 * inconsistency checks.
	 */
	public final static String IS_NOT_ENGLISH = "notEnglish";
	public final static String ENCLOSED_BY_SINGLE_QUOTES = "hasSingleQuotes";
	public final static String ENCLOSED_BY_DOUBLE_QUOTES = "hasDoubleQuotes";
	public final static String DATATYPE_BY_COUNT = "byCount";
	public final static String DATATYPE_BY_DATA = "byData";
}
