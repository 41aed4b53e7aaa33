/*
 * Key names written for each column in the application JSON; "col", "typeName" and "required" pass
 * through transformKeyName before use, and the formula keys are also read from the stored formula
 * JSON.
 */
package com.zoho.sheet2app.application.json;

public class ColumnJSONKeys 
{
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
  	/**
  	 * Its value is the object built by getLookupJSON.
  	 */
  	public static final String LOOKUP_JSON = "lookUp";
  	/**
  	 * columnJSON writes this key both from the string branch and from the general initial value.
  	 */
  	public static final String INITIAL_STR = "initial";
  	public static final String DATE_FORMAT_STR = "format";
  	public static final String STANDARDISED = "isStandardised";
  	public static final String FORMULA_STR = "formula";
  	/**
  	 * Read as an array from the stored formula but written to the column as a string.
  	 */
  	public static final String FORMULA_TOKENS_STR = "tokens";
  	/**
  	 * Holds the column ids a formula refers to; isNestedFormula looks each one up in its table.
  	 */
  	public static final String FORMULA_REFERS_ARR = "refers";
   	public static final String EQUALS = "eq";
   	
   	public static final String VALUE_STR = "v";
   	public static final String CONVERTED_VALUE_STR = "cv";
   	
   	public static final String COL_NM_STR = "colName";
  	
  	public static final String SUBFIELDS_JSONARRAY = "subFields";
  	public static final String VISIBILITY_BOOLEAN = "visibility";
  	public static final String ALLOW_OTHER_CHOICE_BOOLEAN = "allowOtherChoice";
  	     

   	public static final String TOKENS_ORDER = "tokensOrder";
   	
   	public static final String UNIQUE_VALUE_COUNT = "uniqueCount";
   	
   	public static final String PERSONAL_DATA = "pii";
   	public static final String ENCRYPTED = "encrypted";
   	public static final String MULTIPLE_VALUES = "multipleValues";
    public static final String ELECTRONICALLY_PROTECTED_HEALTH_INFORMATION = "ephi";
   	public static final String TIME_FORMAT = "timeFormat";
    public static final String TABLE_ID = "table_id";  			
   	public static final String DATE_FORMAT = "dateFormat";
}
