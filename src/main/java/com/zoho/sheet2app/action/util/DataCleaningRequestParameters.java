/*
 * Names of HTTP request parameters and of keys inside request JSON used by the data-cleaning
 * actions, kept in one place so every reader spells them the same way. The suffix on a constant
 * name (INT, BOOLEAN, STRING, JSON, ARRAY, LIST) is not part of the key; only the string value is
 * looked up.
 */
package com.zoho.sheet2app.action.util;

/**
 * This class contains the request parameter names.
 */
public class DataCleaningRequestParameters {

	public static final String ACTION_INT = "action";
	public static final String REDIS_KEY_STRING = "jkey";
	/**
	 * SECTION_INDEX_INT, TABLE_INDEX_INT and COL_INT are also read with getInt inside the lookup
	 * source JSON by getLookupColumnProperties, so changing them changes what that JSON must
	 * contain.
	 */
	public static final String SECTION_INDEX_INT = "sid";
	public static final String TABLE_INDEX_INT = "tid";
	public static final String COL_INT = "col";
	/**
	 * ROW_INT is also the single-index key in the objects parsed by getIndexesArray; the range
	 * form there uses literal "sr" and "er" keys that are not listed here.
	 */
	public static final String ROW_INT = "row";
	public static final String HEADER_INDEX_INT = "headerIndex";
	/**
	 * VALUE is also the key of each cell's text in the columns array that createReplaceRowsMap
	 * reads with getString.
	 */
	public static final String VALUE = "v";
	public static final String SHOW_BOOLEAN = "show";
	public static final String SORT_ORDER_INT = "sortOrder";
	public static final String TYPE_NAME_STRING = "typeName";
	public static final String START_INT = "start";
	public static final String END_INT = "end";
	public static final String CLUSTER_LEVEL_INT = "level";
	public static final String REPLACE_VALUE = "rv";
	public static final String CELL_VALUE = "cv";
	public static final String MATCH_CASE_BOOLEAN = "matchCase";
	public static final String WHOLE_WORD_BOOLEAN = "wholeWord";
	public static final String FIND_FIRST_BOOLEAN = "findFirst";
	public static final String REPLACE_CELLS_JSON = "replaceCellsJSON";
	public static final String REPLACE_CELLS_BY_ID_JSON = "replaceCellsByIdJSON";
	public static final String ROW_INDEXES_ARRAY = "rowsId";
	public static final String COL_INDEXES_ARRAY = "colsId";
	public static final String REMOVE_ROWS_ARRAY = "removeRows";
	public static final String DELIMITER_ARRAY = "delimiter";
	public static final String MERGE_COLUMNS_LIST = "columnsList";
	public static final String TEXT_CASE_STRING = "case";
	/**
	 * createReplaceRowsMap, documented as parsing this parameter, expects an array of objects
	 * shaped {rowId, columns:[{col, v}]}.
	 */
	public static final String REPLACE_ROWS_IN_SPECIFIC_COLUMNS_JSON = "replaceRows";
	/**
	 * These separate keys let one request carry a section, table and column for the main form, the
	 * subform and a subset at once, without clashing with sid, tid and col.
	 */
	public static final String SECTION_INDEX_MAINFORM_INT = "sid_u";
	public static final String TABLE_INDEX_MAINFORM_INT = "tid_u";
	public static final String COLUMN_INDEX_MAINFORM_INT = "colId_u";
	public static final String SECTION_INDEX_SUBFORM_INT = "sid_d";
	public static final String TABLE_INDEX_SUBFORM_INT = "tid_d";
	public static final String COLUMN_INDEX_SUBFORM_INT = "colId_d";
	public static final String SECTION_INDEX_SUBSET_INT = "sid_subset";
	public static final String TABLE_INDEX_SUBSET_INT = "tid_subset";
	public static final String COLUMN_INDEX_SUBSET_INT = "col_subset";
	public static final String FILTER_CRITERIA_JSON = "criteria";
	/**
	 * getColumnPropertiesForRequest passes DATE_FORMAT to getDateFormat as the date order.
	 * VALIDATION_JSON holds a JSON string whose SOURCE_JSON object gives the lookup's parent
	 * section, table and column.
	 */
	public static final String DATE_FORMAT = "format";
	public static final String VALIDATION_JSON = "dvJSON";
	public static final String SOURCE_JSON = "source";
	public static final String DEDUP_TYPE = "dedupType";
	public static final String DEDUP_METHOD = "dedupMethod";
	public static final String PHONE_NUMBER_COUNTRY_CODE = "countryCode";
	public static final String STATE_NAME_COL_INT = "stateCol";
	public static final String DEDUP_COL_LIST = "dedupColumnList";
	public static final String PIVOT_YEAR = "pivotYear";
	public static final String IS_ACCESS = "isAccess";
    public static final String LEADING_ONLY = "leadingOnly";
    public static final String TRAILING_ONLY = "trailingOnly";
    public static final String IS_ENVIRONMENT_ENABLED = "isEnvironmentEnabled";
}
