/*
 * Integer codes for comparison operators, including between and its negation. The values are
 * distinct but not in declaration order.
 */
package com.zoho.sheet2app.application.source.spreadsheet.constants;

public class OperatorConstants
{
	public static final int BETWEEN = 0;
	public static final int NOT_BETWEEN = 7;
	public static final int EQUAL_TO = 1;
	public static final int NOT_EQUAL_TO = 8;
	public static final int GREATER_THAN = 2;
	public static final int LESSER_THAN = 4;
	public static final int GREATER_THAN_EQUAL = 3;
	public static final int LESSER_THAN_EQUAL = 5;
	
}
