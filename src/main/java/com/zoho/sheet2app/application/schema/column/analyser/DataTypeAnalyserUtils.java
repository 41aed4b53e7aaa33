/*
 * Static checks for deciding whether a cell's text is a whole number, decimal, phone number or
 * date. Numeric checks cap strings at 19 characters and decimal values at a magnitude of 1E19.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

import com.zoho.sheet2app.cstore.column.validator.DateConversion;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;
import com.zoho.sheet2app.validator.ValidatorUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTypeAnalyserUtils {
	public static final int MAX_NO_OF_DIGITS = 19;
	public static final String NUMBER_REGEX = "^[0-9\\.eE\\+-]+$";
	public static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER_REGEX);

	/**
	 * Matches up to 20 digits, a required dot, then only zeros: "12.00" and "12." match, while
	 * "12" and "12.5" do not.
	 */
	public static final String NUMBER_WITH_DECIMAL_REGEX = "^[0-9]{0,20}\\.[0]{0,127}$";
	public static final Pattern NUMBER_WITH_DECIMAL_PATTERN = Pattern.compile(NUMBER_WITH_DECIMAL_REGEX);

	public static boolean isNumberWithDecimal(String value) {
		Matcher m = NUMBER_WITH_DECIMAL_PATTERN.matcher(value);
		return m.matches();
	}

	public static boolean isValidNumericString(String value) {
		if (value == null || value.length() > MAX_NO_OF_DIGITS) {
			return false;
		}
		try {
			Long.parseLong(value);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isValidDecimalString(String value) {
		if (value == null || value.length() > MAX_NO_OF_DIGITS) {
			return false;
		}
		try {
			double d = Double.parseDouble(value);
			// Exponent input is judged by the length of Double's own text: "1e5" becomes
			// "100000.0", which is 8 characters.
			if (value.contains("e") || value.contains("E")) {
				return String.valueOf(d).length() <= MAX_NO_OF_DIGITS;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static String getValidDecimalString(String value, boolean stripTrailingZeroes) {
		if (value != null) {
			try {
				Double d = Double.valueOf(value);
				if (d > 1E19 || d < -1E19) {
					return null;
				}
				// Built from the original text rather than the double, so digits are kept as
				// written; with stripping, "1.500" gives "1.5", and "1E+3" gives "1000" either
				// way.
				BigDecimal bigDecValue = new BigDecimal(value);
				if (stripTrailingZeroes) {
					bigDecValue = bigDecValue.stripTrailingZeros();
				}
				return bigDecValue.toPlainString();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static boolean isValidPhoneNumber(String phoneNumber) {
		return ValidatorUtils.isValidPhoneNumberFormat(phoneNumber);
	}

	public static boolean isValidDateTime(String value) {
		return DateConversion.isDateOrDateTime(value) == 1 ;
	}

	public static boolean isPhoneNumberHeader(String value) {
		return HeaderAnalyserUtils.doesHeaderMatchDataType(value, "PHONE_NUMBER");
	}

}
