/*
 * Static checks that decide whether a cell string fits a column type: phone number, whole or
 * decimal number, email, currency, URL, date, date-time, time, percent, and single- or multi-line
 * text. It also has small string helpers for quotes and tokens. Blank input is handled method by
 * method: isValidNumber, isValidEmail, isValidDecimal and isValidDateTime accept it, while pattern
 * checks such as isValidCurrency and isValidPercent need a non-null value. Date and time checks
 * are handed to DateConversion and TimeConversion.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtils {
	private static final String ALPHA = ".*?[a-zA-Z].*";
	private static final Pattern NUMERIC = Pattern.compile(".*?[0-9].*?");
	private static final String PHONE_REGEX = "(\\d{0,3}+)(\\+\\s*+\\d+)*+(\\s*+\\-*+)(\\u0028(?=\\d+\\u0029)\\d++\\u0029\\s*)*+((?:\\-*\\s*(?=\\d+)\\d*)*?)";
	private static final Pattern NEGATIVE_NUMBER_PATTERN = Pattern.compile("^(-)+.*");
	private static final Pattern SPECIAL_CHARS = Pattern.compile("[^A-Za-z0-9\\s]");
	private static final Pattern ALPHA_PATTERN = Pattern.compile(ALPHA);
	private static final Pattern VALID_NUMBER = Pattern.compile(PHONE_REGEX);

	String decimalSeperator = "";
	static String validSymbols = "$£¥֏؋৳៛₡₹￦₪₫€₭₮₱₴₸₺₼₽₾";
	private static String textCurrency = "(-?[" + validSymbols + "]|[A-Z]{3})\\s*?(\\d+(?:[.,]\\d+)*?)" + "|" + "-?(\\d+(?:[.,]\\d+)*?)\\s?(["
			+ validSymbols + "]|[A-Z]{3})";
	private static Pattern currencyPattern = Pattern.compile(textCurrency);
	private static final Pattern PERCENT_REGEX_PATTERN = Pattern.compile("[0-9]+[0-9.]*%");
	private static final Pattern ALPHA_SPACE = Pattern.compile("[A-Za-z\\s]+");
	public static final String SINGLE_QUOTE = "'";
	public static final String DOUBLE_QUOTE = "\"";

	public static boolean isValidPhoneNumberFormat(String phoneNumber) {
		final int minLength = 7;
		final int maxLength = 17;
		// Any ASCII letter, or a leading minus, rules out a phone number before the digits are
		// counted.
		Matcher m = ALPHA_PATTERN.matcher(phoneNumber);
		Matcher m1 = NEGATIVE_NUMBER_PATTERN.matcher(phoneNumber);
		if (m.matches()) {
			return false;
		}
		if (m1.matches()) {
			return false;
		}
		int len = phoneNumber.replaceAll("\\D", "").length();
		// check if its greater than minlength and less than max length
		if (len > minLength && len < maxLength) {
			m = VALID_NUMBER.matcher(phoneNumber);
			// check if the string matches the regex
			return m.matches();
		}

		return false;
	}

	public static boolean isValidPhoneNumber(String value) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// an empty region code only accepts numbers in international format
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(value, "");
			// A number that maps to no region gives null here and counts as invalid.
			String code = phoneUtil.getRegionCodeForNumber(phoneNumber);
			return (code != null ? true : false);
		}
		catch (NumberParseException e) {
			return false;
		}

	}

	public static boolean isValidNumber(String value) {
		if (value == null || value.trim().length() == 0)
			return true;
		try {
			// Only whole numbers within the long range pass, so "12.5" and "9223372036854775808"
			// both fail.
			new Long(value); // throws a NumberFormatException
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isValidSingleLine(String value) {
		// Newlines are not checked here; isValidMultiLine looks at them, and a 256-character line
		// passes only that check.
		return (value != null && value.length() <= 255);
	}

	public static boolean isValidDate(String value) {
		return (DateConversion.isDateOrDateTime(value) == 0 ? true : false);
	}

	public static boolean isValidEmail(String value) {
		if (value == null || value.trim().length() == 0)
			return true;
		// Requires a first character that is a letter, mark, digit or underscore, a domain part of
		// 4 to 256 characters (checked by the lookahead) and a final label of 2 to 22 letters. The
		// pattern is compiled on every call.
		Pattern pattern = Pattern.compile(
				"^[\\p{L}\\p{M}\\p{N}\\_]([\\p{L}\\p{M}\\p{N}\\_\\+\\-\\.\\'\\&\\!]*)@(?=.{4,256}$)(([\\p{L}\\p{N}\\p{M}]+)(([\\-\\_]*[\\p{L}\\p{M}\\p{N}])*)[\\.])+[\\p{L}\\p{M}]{2,22}$");
		Matcher matcher = pattern.matcher(value.trim());
		return matcher.matches();
	}

	public static boolean isValidCurrency(String value) {
		Matcher m = currencyPattern.matcher(value);
		if (m.matches()) {
			String symbol;
			// Group 1 holds a leading symbol (with an optional minus) or code, as in "-$12.50";
			// otherwise the trailing one is in group 4, as in "12 USD".
			if (m.group(1) != null) {
				symbol = m.group(1).replace("-", "");
			}
			else {
				symbol = m.group(4);
			}
			// validSymbols holds no ASCII letters, so three-letter codes pass only through
			// CurrencyFormats.currencyCodes.
			if ((validSymbols.contains(symbol)) || (CurrencyFormats.currencyCodes.contains(symbol))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidDecimal(String value) {
		if (value == null || value.trim().length() == 0)
			return true;
		try {
			// Letters are rejected first because Double parsing would also accept "NaN",
			// "Infinity", exponents such as "1e5" and suffixes such as "2d".
			if (ALPHA_PATTERN.matcher(value).matches())
				return false;
			new Double(value); // throws a NumberFormatException
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isURL(String value) {
		if (value != null) {
			try {
				new URL(value);
			}
			catch (MalformedURLException e) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidTime(String value) {
		return TimeConversion.isValidTime(value);
	}

	public static boolean isValidDateTime(String value, String format) {
		if (value == null || value.trim().length() == 0)
			return true;
		String dtFormat = (format != null) ? format : "dd-MMM-yyyy HH:mm:ss";
		try {
			DateFormat dtf = new SimpleDateFormat(dtFormat);
			// If the strict parse succeeds, the text must survive a round trip unchanged, so a
			// one-digit day fails a "dd" pattern without reaching the fallback.
			dtf.parse(value);
			dtf.setLenient(false);
			Date d = dtf.parse(value);
			String newVal = dtf.format(d);
			return newVal.equals(value);
		}
		catch (Exception e) {
			// Any parse exception retries the value as a plain date with the same format, or with
			// "dd-MMM-yyyy" when the format is null.
			return isValidDate(value, format);
		}
	}

	public static boolean isValidDate(String value, String format) {
		String dtFormat = (format != null) ? format : "dd-MMM-yyyy";
		try {
			DateFormat df = new SimpleDateFormat(dtFormat);
			df.setLenient(false);
			// A null value or text that doesn't fit the pattern throws and returns false.
			Date d = df.parse(value);
			String newVal = df.format(d);
			return newVal.equals(value);
		}
		catch (Exception e) {
			return false;
		}
	}

	public static boolean isValidPercent(String value) {
		// "12.5%" passes, while ".5%", "-3%" and "12 %" do not.
		Matcher m = PERCENT_REGEX_PATTERN.matcher(value);
		if (m.matches()) {
			return true;
		}
		return false;
	}

	public static boolean isValidMultiLine(String value) {
		return (value != null && (value.length() > 255 || value.contains("\n")));
	}

	public static boolean isValidText(String value) {
		return (value != null);
	}

	public static boolean isAlphaSpace(String value) {
		Matcher m = ALPHA_SPACE.matcher(value);
		return m.matches();
	}

	public static boolean containsNumber(String value) {
		Matcher m = NUMERIC.matcher(value);
		return m.matches();
	}

	public static boolean beginsAndEndsWith(String value, String character) {
		return (value.startsWith(character) && value.endsWith(character));
	}

	public static String replaceStartAndEnd(String value, String character) {
		// The character is used as a regex, so metacharacters such as "." or "$" keep their
		// special meaning. Only one occurrence is removed from each end, so "''x''" becomes "'x'".
		value = value.replaceAll("^" + character, "");
		value = value.replaceAll(character + "$", "");
		return value;
	}

	public static boolean isValidPhoneFormat(String phoneNumer) {
		// Non-alphanumerics become spaces and the pieces are counted after a single-space split.
		// So "555-123-4567" gives 3 and passes, "(555)1234567" gives 2 and fails, and doubled
		// separators add empty pieces that also count.
		phoneNumer = SPECIAL_CHARS.matcher(phoneNumer).replaceAll(" ");
		phoneNumer = phoneNumer.trim();
		return (phoneNumer.split(" ").length >= 3);
	}
}
