/*
 * Validates a text cell by mode: multiline values by length only, multi-value lists by email or
 * phone format only, and single values by maximum length first and then format.
 */
package com.zoho.sheet2app.cstore.column.validator;

import com.zoho.sheet2app.cstore.column.properties.TextProperties;

public class TextValidator {

	public static boolean validate(TextProperties properties, String cellValue) {
		if (properties.isMultiline()) {
			return cellValue.length() <= properties.getMaxMultilineLength();
		}
		else if (properties.isMultipleValue()) {
			// The pieces are not trimmed, and no length limit applies to a multi-value cell, so
			// without the email or phone flag any list passes.
			String[] cellValues = cellValue.split(",");
			if (properties.isEmail()) {
				return com.zoho.sheet2app.validator.ValidatorUtils.containsMultipleEmail(cellValues);
			}
			else if (properties.isPhoneNumber()) {
				return com.zoho.sheet2app.validator.ValidatorUtils.containsMultiplePhoneNumber(cellValues);
			}
			return true;
		}
		else if (cellValue.length() <= properties.getMaxLength()) {
			if (properties.isEmail()) {
				return com.zoho.sheet2app.validator.ValidatorUtils.isValidEmail(cellValue);
			}
			else if (properties.isPhoneNumber()) {
				return com.zoho.sheet2app.validator.ValidatorUtils.isValidPhoneNumber(cellValue);
			}
			return true;
		}
		return false;
	}

}
