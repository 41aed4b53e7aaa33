package com.zoho.sheet2app.validator.datetime;

/**
 * Orders of day, month and year within a date.
 *
 */

public enum DateFormats {

	/**
	 * Each letter is one field, read left to right: D day, M month, Y year.
	 */
	DMY, MDY, YDM, YMD, DYM, MYD;

}
