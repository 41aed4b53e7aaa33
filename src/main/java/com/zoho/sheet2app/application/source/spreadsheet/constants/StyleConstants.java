/*
 * Integer codes for number-format styles: general, decimal, currency, percentage, scientific,
 * fraction, date, time, accounting and text.
 */
package com.zoho.sheet2app.application.source.spreadsheet.constants;

public class StyleConstants {

	/**
	 * Codes run from 0 to 22 and then resume from 37 to 49. Nothing is declared for 23 to 36, so
	 * code must not assume one contiguous range.
	 */
	public static final int GENERAL = 0;
	public static final int DECIMAL1 = 1;
	public static final int DECIMAL2 = 2;
	public static final int DECIMAL3 = 3;
	public static final int DECIMAL4 = 4;
	public static final int CURRENCY1 = 5;
	public static final int CURRENCY2 = 6;
	public static final int CURRENCY3 = 7;
	public static final int CURRENCY4 = 8;
	public static final int PERCENTAGE1 = 9;
	public static final int PERCENTAGE2 = 10;
	public static final int SCIENTIFIC1 = 11;
	public static final int FRACTION1 = 12;
	public static final int FRACTION2 = 13;
	/**
	 * DATE1 through TIME5, together with TIME6 through TIME8, are the keys that FormatStrings
	 * gives patterns to. TIME6 to TIME8 sit apart from the other time codes, at 45 to 47.
	 */
	public static final int DATE1 = 14;
	public static final int DATE2 = 15;
	public static final int DATE3 = 16;
	public static final int DATE4 = 17;
	public static final int TIME1 = 18;
	public static final int TIME2 = 19;
	public static final int TIME3 = 20;
	public static final int TIME4 = 21;
	public static final int TIME5 = 22;
	public static final int CURRENCY5 = 37;
	public static final int CURRENCY6 = 38;
	public static final int CURRENCY7 = 39;
	public static final int CURRENCY8 = 40;
	public static final int ACCOUNTING1 = 41;
	public static final int ACCOUNTING2 = 42;
	public static final int ACCOUNTING3 = 43;
	public static final int ACCOUNTING4 = 44;
	public static final int TIME6 = 45;
	public static final int TIME7 = 46;
	public static final int TIME8 = 47;
	public static final int SCIENTIFIC = 48;
	public static final int TEXT = 49;
}
