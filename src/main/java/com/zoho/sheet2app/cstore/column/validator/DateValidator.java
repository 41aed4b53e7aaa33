/*
 * Picks one check for a date column's cell value: date-time with the column format when hasTime is
 * set, even if isTime is also set; otherwise time-only with no format; otherwise date with the
 * format.
 */
package com.zoho.sheet2app.cstore.column.validator;

import com.zoho.sheet2app.cstore.column.properties.DateProperties;

public class DateValidator {

	public static boolean validate(DateProperties properties, String value) {
		if (properties.isHasTime()) {
			return com.zoho.sheet2app.validator.ValidatorUtils.isValidDateTime(value, properties.getFormat());
		}
		else if (properties.isTime()) {
			return com.zoho.sheet2app.validator.ValidatorUtils.isValidTime(value);
		}
		return com.zoho.sheet2app.validator.ValidatorUtils.isValidDate(value, properties.getFormat());
	}

}
