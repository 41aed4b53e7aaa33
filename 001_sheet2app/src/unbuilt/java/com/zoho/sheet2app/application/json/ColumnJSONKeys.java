/*
 * Shared string keys used when column definitions are written as JSON, so producers and readers of
 * that JSON agree on names. ApplicationJSON uses several of them (col, typeName, required, unique,
 * lookUp, isStandardised, formula, tokens, refers, colName) and writes literal strings equal to
 * some others, such as maxLength, initial, values, start and format.
 */
package com.zoho.sheet2app.application.json;

public class ColumnJSONKeys
{
	/**
	 * Also used as the column key in validations, conditional formats, column formats and
	 * relations, not only in column definitions.
	 */
	public static final String COLUMN_INDEX_INT = "col";
	public static final String COLUMN_POSITION_INT = "colPosition";
	public static final String LINKING_TABLE_ID = "linkingTableId";
	public static final String TYPE_NAME_STR = "typeName";
	public static final String REQUIRED_BOOLEAN = "required";
	public static final String UNIQUE_BOOLEAN = "unique";
	public static final String MAX_LENGTH_INT = "maxLength";
	public static final String NO_OF_DECIMALS_INT = "noOfDecimals";
	public static final String VALUES_JSONARRAY = "values";
	public static final String SYMBOL_STR = "symbol";
	public static final String START_INT = "start";
	public static final String LOOKUP_JSON = "lookUp";
	public static final String INITIAL_STR = "initial";
	public static final String DATE_FORMAT_STR = "format";
	public static final String STANDARDISED = "isStandardised";
	public static final String FORMULA_STR = "formula";
	public static final String FORMULA_TOKENS_STR = "tokens";
	public static final String FORMULA_REFERS_ARR = "refers";
	public static final String EQUALS = "eq";
	public static final String VALUE_STR = "v";		
	public static final String CONVERTED_VALUE_STR = "cv";
	public static final String COL_NM_STR = "colName";
	public static final String SUBFIELDS_JSONARRAY = "subFields";
	public static final String VISIBILITY_BOOLEAN = "visibility";
	public static final String ALLOW_OTHER_CHOICE_BOOLEAN = "allowOtherChoice";
	public static final String TOKENS_ORDER = "tokensOrder";
}
