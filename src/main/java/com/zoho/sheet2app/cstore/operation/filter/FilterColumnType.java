package com.zoho.sheet2app.cstore.operation.filter;

/**
 * <code>FilterColumnType</code> is a list of predefined static column types for filtering data in a column. 
 * Column types are used to extract the data and the respective comparator is called to filter data according to the column type.
 */
public class FilterColumnType {
	
	/**
	 * These ids are matched against the colType stored with each criterion. Changing a value
	 * changes how existing criteria are parsed and compared.
	 */
	final public static int TEXT			= 0;
	final public static int NUMBER			= 1;
	final public static int DATE			= 2;
	final public static int DATE_TIME		= 3;
	final public static int TIME			= 4;

}
