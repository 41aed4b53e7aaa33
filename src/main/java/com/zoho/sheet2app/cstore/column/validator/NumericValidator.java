/*
 * Validates number, decimal and rating cell values, adding a character cap to the first two and a
 * 1 to 10 range to ratings.
 */
package com.zoho.sheet2app.cstore.column.validator;

import com.zoho.sheet2app.cstore.column.properties.DecimalProperties;
import com.zoho.sheet2app.cstore.column.properties.NumberProperties;
import com.zoho.sheet2app.cstore.column.properties.RatingProperties;

public class NumericValidator {

	public static boolean validate(NumberProperties properties, String cellValue) {
		boolean isVal = com.zoho.sheet2app.validator.ValidatorUtils.isValidNumber(cellValue);
		// A cap of zero means no limit, and the cap is compared with the whole string length, so a
		// sign counts: "-123" has length 4 and fails a cap of 3.
		if (isVal && properties.getMaximumNumberOfDigits() != 0) {
			int noOfDigits = properties.getMaximumNumberOfDigits();
			if (cellValue.length() > noOfDigits) {
				return false;
			}
		}
		return isVal;
	}
	
	public static boolean validate(DecimalProperties properties, String cellValue) {
		boolean isVal = com.zoho.sheet2app.validator.ValidatorUtils.isValidDecimal(cellValue);
		// The same rule applies here, and a decimal point also counts, so "1.25" is 4 characters.
		if (isVal && properties.getMaximumNumberOfDigits() != 0) {
			int noOfDigits = properties.getMaximumNumberOfDigits();
			if (cellValue.length() > noOfDigits) {
				return false;
			}
		}
		return isVal;
	}
	
	public static boolean validate(RatingProperties properties, String cellValue) {
		boolean isVal = com.zoho.sheet2app.validator.ValidatorUtils.isValidNumber(cellValue);
		// The range includes 10 and excludes 0, so "10" passes while "0" and "11" fail.
		if (isVal && Integer.parseInt(cellValue) <= 10 && Integer.parseInt(cellValue) > 0) {
			return true;
		}
		return false;
	}

}
