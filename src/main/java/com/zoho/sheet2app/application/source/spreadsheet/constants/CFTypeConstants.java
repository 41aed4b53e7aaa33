/*
 * Integer codes for condition types: text tests, a cell-value group, blank and non-blank tests,
 * and a date test. The values are not contiguous.
 */
package com.zoho.sheet2app.application.source.spreadsheet.constants;

public class CFTypeConstants 
{
	public static final int CONTAINS = 8;
	public static final int NOT_CONTAINS= 9;
	public static final int BEGINS_WITH= 10;
	public static final int ENDS_WITH=11;
	
	public static final int CELL_VALUE_CFS = 0;
	
	public static final int CELL_VALUE_BLANK = 12;
	public static final int CELL_VALUE_NOT_BLANK = 13;
	
	public static final int DATE_CF = 16;
}
