package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

/**
 * These are the enumerated date format used to validate the formats of date.
 */
public enum DateFormats {
	/**
	 * The letters give the field order: D is day, M is month, Y is year.
	 */
	DMY,
	MDY,
	YDM,
	YMD,
	DYM,
	MYD
}
