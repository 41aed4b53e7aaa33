package com.zoho.sheet2app.cstore.operation.filter;

/**
 * <code>FilterConditions</code> represents the list of predefined conditions for various types of filters. 
 * The condition to be performed on the data is retrieved according to this list.
 */
public class FilterConditions {
	/**
	 * These ids are written to JSON by FilterCriteriaBean.toJSON. Renumbering them changes what
	 * existing JSON criteria mean.
	 */
	final public static int CONTAINS	= 1;
	final public static int NOT_CONTAINS= 2;
	final public static int EMPTY       = 3;
	final public static int NOT_EMPTY   = 4;
	final public static int STARTS_WITH	= 5;
	final public static int ENDS_WITH   = 6;
	final public static int EQUAL       = 7;
	final public static int NOT_EQUAL   = 8;
	final public static int GREATER_THAN= 9;
	final public static int LESSER_THAN = 10;
	final public static int IN_BETWEEN  = 11;
	final public static int NOT_BETWEEN = 12;
	final public static int GREATER_THAN_EQ  = 13;
	final public static int LESSER_THAN_EQ   = 14;

}
