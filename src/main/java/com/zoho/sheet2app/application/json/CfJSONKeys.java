/*
 * Short key names for a conditional format rule in the column JSON; getColumnFormatJSON reuses the
 * font flag and colour keys for plain column formats.
 */
package com.zoho.sheet2app.application.json;

public class CfJSONKeys {
	
	public static final String CF_ARRAY = "cfarray";
	public static final String FORMULA1 = "formula1";
	public static final String FORMULA2 = "formula2";
	public static final String TEXT = "text";
	public static final String TYPE = "type";
	public static final String HINT = "hint";
	public static final String TIMEPERIOD = "timeperiod";
	public static final String OPERATOR = "operator";
	public static final String STYLE = "style";
	public static final String IS_BOLD = "isbold";
	public static final String IS_ITALICS = "isitalics";
	public static final String IS_STRIKETHROUGH = "isstrikethrough";
	public static final String IS_UNDERLINED = "isunderlined";
	public static final String FONT_COLOR = "fontcolor";
	public static final String BG_COLOR = "bgcolor";
}
