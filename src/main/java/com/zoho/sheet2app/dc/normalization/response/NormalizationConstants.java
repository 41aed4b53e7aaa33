/*
 * Holds the JSON key strings used when the normalized tables, their columns and their relations
 * are written out. Several constants share one string and so write the same field: SHEET_INDEX and
 * SECTION_INDEX_INT are both "sid", TABLE_INDEX and TABLE_INDEX_INT are both "tid", COL_ID and COL
 * are both "col", KEY and IS_KEY are both "key", COL_NAME and HEADER_NAME are both "name", and
 * RELATIONS and RELATIONS_JSONARRAY are both "relations".
 */
package com.zoho.sheet2app.dc.normalization.response;

public class NormalizationConstants {

	public final static String TABLE_NAME = "table";
	public final static String COL_ID = "col";
	public final static String KEYS = "keys";
	public final static String VALUES = "values";
	public final static String COL_NAME = "name";
	public final static String TYPE = "type";
	public final static String HEADER_NAME = "name";
	public final static String RELATIONS = "relations";
	/**
	 * Changing only this value splits the keys, because NormalizedApplicationJSON writes "sid"
	 * through SECTION_INDEX_INT for a table and through SHEET_INDEX inside a lookup range.
	 */
	public final static String SHEET_INDEX = "sid";
	public final static String TABLE_INDEX = "tid";
	public final static String KEY = "key";

	public final static String PARENT = "p";
	public final static String CHILD = "c";

	public final static String TABLES = "tables";
	public final static String ID = "id";
	public final static String KEYS_IDS = "keyIds";

	public final static String REPLACED_COLUMN = "replacedCol";

	public final static String NORMALIZED_TABLES = "normalizedTables";
	public final static String SECTION_INDEX_INT = "sid";
	public final static String TABLE_INDEX_INT = "tid";
	public final static String SHEET_NAME_STR = "sn";
	public final static String ALIAS_STR = "alias";
	public final static String RECORD_LEN_INT = "recordlength";
	public final static String TYPE_JSONARRAY = "type";
	public final static String HEADER_INDEX_INT = "headerIndex";
	public final static String RECORDS_JSONARRAY = "records";
	public final static String CELL_VALUE_STR = "v";
	public final static String CELL_CONVERTED_VALUE_STR = "cv";
	public final static String LAST_RECORD_JSONARRAY = "lastRecord";
	public final static String DV_JSONARRAY = "dv";
	public final static String CONDITIONAL_FORMATS_JSONARRAY = "conditionalFormats";
	public final static String COLUMN_FORMATS_JSONARRAY = "colFormats";

	public final static String IS_KEY = "key";
	public final static String COL = "col";
	public final static String COLUMN_INDEX_INT = "cid";
	public final static String COLUMN_NAME = "colName";

	public final static String DATA_JSONARRAY = "data";
	public final static String RELATIONS_JSONARRAY = "relations";
	public final static String COLUMN_INDEX = "colNo";
	public final static String RANGE = "range";
	/**
	 * SINGLE_SELECT and LOOKUP are written only in a column's lookup object, where single_select
	 * is always set to true.
	 */
	public final static String SINGLE_SELECT = "single_select";
	public final static String LOOKUP = "lookUp";
	public static final String ID_COL_NAME = "ID";

}
