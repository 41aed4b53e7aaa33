package com.zoho.sheet2app.cstore.column.validator;

//Y - Year, M - Month, D - Date

public enum DateFormats {

	/**
	 * The name gives the token order, and validateDate reads it letter by letter.
	 */
	DMY, MDY, YDM, YMD, DYM, MYD;
	
}
