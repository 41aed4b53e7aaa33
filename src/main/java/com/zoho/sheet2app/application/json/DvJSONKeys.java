/*
 * Short key names for a column's data validation rule, filled in by getDataValidationJSON.
 */
package com.zoho.sheet2app.application.json;

public class DvJSONKeys 
{
	public static final String OPR_INT = "opr";
	public static final String TYPE_INT = "type";
	public static final String COL_INT = "col";
	public static final String HINT_MSG_STR = "hmsg";
	public static final String ERR_MSG_STR = "msg";
	public static final String STOP_BOOL = "stop";
	public static final String VAL1_STR = "val1";
	public static final String VAL2_STR = "val2";
	
}
