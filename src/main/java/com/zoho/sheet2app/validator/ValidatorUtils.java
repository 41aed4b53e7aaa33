/*
 * Static string checks that decide whether a cell value reads as a number, decimal, currency,
 * percent, date, time, email, URL, phone number, boolean or text. Most rely on precompiled
 * patterns held in static fields, while date, time and phone parsing are handed to DateConversion,
 * TimeConversion and libphonenumber. The null-guarded checks treat null or blank input as valid,
 * but the pattern-only checks pass the value straight to a matcher and so throw on null. The
 * containsMultiple methods reuse the single-value checks and require every array element to pass.
 */
package com.zoho.sheet2app.validator;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.sheet2app.validator.datetime.DateConversion;
import com.zoho.sheet2app.validator.datetime.DateFormats;
import com.zoho.sheet2app.validator.datetime.TimeConversion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtils
{
	private static final String				ALPHA					= ".*?[a-zA-Z].*";
	private static final Pattern			NUMERIC					= Pattern.compile(".*?[0-9].*?");
	private static final String				PHONE_REGEX				= "(\\d{0,3}+)(\\+\\s*+\\d+)*+(\\s*+\\-*+)(\\u0028(?=\\d+\\u0029)\\d++\\u0029\\s*)*+((?:\\-*\\s*(?=\\d+)\\d*)*?)";
	private static final String				EMAIL_REGEX				= "^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$";
	private static final Pattern			EMAIL_PATTERN			= Pattern.compile(EMAIL_REGEX);
	private static final Pattern			NEGATIVE_NUMBER_PATTERN	= Pattern.compile("^(-)+.*");
	private static final Pattern			SPECIAL_CHARS			= Pattern.compile("[^A-Za-z0-9\\s]");
	private static final Pattern			ALPHA_PATTERN			= Pattern.compile(ALPHA);
	private static final Pattern			PHONE_PATTERN			= Pattern.compile( PHONE_REGEX );
	private static final String		VALID_CURRENCEY_SYMBOLS = "$£¥֏؋৳៛₡₹￦₪₫€₭₮₱₴₸₺₼₽₾";
	/**
	 * Two alternatives: a symbol or code before the amount fills groups 1 and 2, or an amount
	 * before the symbol or code fills groups 3 and 4. For example, "$12.50" sets group 1 to "$"
	 * and "12.50 USD" sets group 4 to "USD". Because [A-Z]{3} admits any three capitals,
	 * isValidCurrency checks the captured code again.
	 */
	private static final String		CURRENCY_REGEX			= "(-?["+VALID_CURRENCEY_SYMBOLS+"]|[A-Z]{3})\\s*?(\\d+(?:[.,]\\d+)*?)|-?(\\d+(?:[.,]\\d+)*?)\\s?(["+VALID_CURRENCEY_SYMBOLS+"]|[A-Z]{3})";
	private static final Pattern			CURRENCY_PATTERN		= Pattern.compile( CURRENCY_REGEX );
	private static final Pattern			PERCENT_PATTERN			= Pattern.compile("[0-9]+[0-9.]*%");
	private static final Pattern			ALPHA_SPACE				= Pattern.compile("[A-Za-z\\s]+");
	public static final String				SINGLE_QUOTE			= "'";
	public static final String				DOUBLE_QUOTE			= "\"";

	public static boolean beginsAndEndsWith(String value, String character)
	{
		return value.startsWith(character) && value.endsWith(character);
	}

	public static boolean containsNumber(String value)
	{
		Matcher m = NUMERIC.matcher(value);
		// matches() must cover the whole input, so the lazy wildcards around [0-9] make this true
		// whenever some digit is present, e.g. "ab3c".
		return m.matches();
	}

	public static DateFormats getDateFormat(String order)
	{
		try
		{
			if(order != null) {
				// valueOf throws for a name that is not a constant; that exception is swallowed,
				// so an unknown or null order falls back to DMY.
				return DateFormats.valueOf(order);
			}
		}
		catch (Exception e)
		{}
		return DateFormats.DMY;
	}

	public static boolean isAlphaSpace(String value)
	{
		Matcher m = ALPHA_SPACE.matcher(value);
		return m.matches();
	}

	public static boolean isURL(String value)
	{
		if(value !=null)  {
			try
			{
				new URL(value);
			}
			catch (MalformedURLException e)
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isValidBoolean(String value)
	{
		if(value == null || value.trim().length() == 0)
		{
			return true;
		}
		value = value.toLowerCase();
		return value.equals("true") || value.equals("false");
	}

	public static boolean isValidCurrency(String value)
	{
		Matcher m = CURRENCY_PATTERN.matcher(value);
		if( m.matches() )
		{
			String symbol;
			if(m.group(1) != null) {
				// Group 1 may carry the leading minus, e.g. "-€5" captures "-€", which is reduced
				// to "€" before the lookup.
				symbol = m.group(1).replace("-", "");
			}
			else {
				symbol = m.group(4);
			}
			// Single-character symbols are found in the symbol string; three-letter codes must be
			// listed in CurrencyFormats.currencyCodes, so "ABC 10" matches the regex but is
			// rejected here.
			if( VALID_CURRENCEY_SYMBOLS.contains( symbol ) || CurrencyFormats.currencyCodes.contains( symbol ) )  {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidDate(String value)
	{
		// A result of 0 is read as a plain date here, and 1 as a date-time in isValidDateTime.
		return DateConversion.isDateOrDateTime(value) == 0;
	}

	public static boolean isValidDate(String value, DateFormats format)
	{
		if(value == null || value.trim().length() == 0)
		{
			return true;
		}
		try
		{
			return DateConversion.isValidDate(value, format.toString());
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isValidDateTime(String value)
	{
		return DateConversion.isDateOrDateTime(value) == 1;
	}

	public static boolean isValidDateTime(String value, DateFormats format)
	{
		if(value == null || value.trim().length() == 0)
		{
			return true;
		}
		try
		{
			return DateConversion.isValidDateTime(value, format.toString());
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static boolean isValidDecimal(String value)
	{
		if(value == null || value.trim().length() == 0)
		{
			return true;
		}
		try
		{
			// Letters are rejected first because Double parsing also accepts "NaN", "Infinity",
			// exponents such as "1e5" and suffixes such as "1d".
			if(ALPHA_PATTERN.matcher(value).matches()) {
				return false;
			}
			new Double(value);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isValidEmail(String value)
	{
		if(value !=null) {
			Matcher matcher = EMAIL_PATTERN.matcher(value);
			return matcher.matches();
		}
		else
		{
			return false;
		}
	}

	public static boolean isValidMultiLine(String value)
	{
		// The 255-character limit mirrors isValidSingleLine, so text without a newline is either
		// single-line or multi-line, never both.
		return value != null && (value.length() > 255 || value.contains("\n"));
	}

	public static boolean isValidNumber(String value)
	{
		if(value == null || value.trim().length() == 0)
		{
			return true;
		}
		try
		{
			// Long parsing rejects fractions and out-of-range values, e.g. "1.5" or
			// "9223372036854775808".
			new Long(value);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isValidPercent(String value)
	{
		// Requires a leading digit and no sign, so "12.5%" passes while "-5%" and ".5%" fail.
		Matcher m = PERCENT_PATTERN.matcher(value);
		if(m.matches())
		{
			return true;
		}
		return false;
	}

	public static boolean isValidPhoneFormat(String phoneNumer)
	{
		// Each non-alphanumeric character becomes a space and empty tokens still count, e.g.
		// "(040) 123-4567" becomes "040  123 4567", which splits into 4 tokens.
		phoneNumer = SPECIAL_CHARS.matcher( phoneNumer ).replaceAll( " " );
		phoneNumer = phoneNumer.trim();
		return phoneNumer.split( " " ).length >= 3;
	}

	public static boolean isValidPhoneNumber(String value)
	{
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try
		{
			// With an empty default region, a number without a leading + country code fails to
			// parse and yields false; a parsed number passes only if libphonenumber maps it to a
			// region.
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(value, "");
			String code = phoneUtil.getRegionCodeForNumber(phoneNumber);
			return code != null;
		}
		catch (NumberParseException e)
		{
			return false;
		}
	}
	
	public static boolean isValidPhoneNumberFormat(String phoneNumber){
		int minLength = 7;
		int maxLength = 17;
		
		Matcher m = ALPHA_PATTERN.matcher( phoneNumber );
		Matcher m1 = NEGATIVE_NUMBER_PATTERN.matcher( phoneNumber );
		// Letters or a leading minus rule the value out before digits are counted.
		if( m.matches() ) {
			return false;
		}
		if( m1.matches() ) {
			return false;
		}
		int len = phoneNumber.replaceAll( "\\D", "" ).length();
		// Only 8 to 16 digits pass, e.g. "+1 (555) 123-4567" has 11 digits and goes on to the
		// pattern check.
		if(len > minLength && len < maxLength) {
			m = PHONE_PATTERN.matcher( phoneNumber );
			return m.matches();
		}
		return false;
	}

	public static boolean isValidPhoneNumberStructure(String phoneNumer)
	{
		// Uses the same token count as isValidPhoneFormat.
		phoneNumer = SPECIAL_CHARS.matcher( phoneNumer ).replaceAll( " " );
		phoneNumer = phoneNumer.trim();
		return phoneNumer.split( " " ).length >= 3;
	}

	public static boolean isValidSingleLine(String value)
	{
		return value != null && value.length() <= 255;
	}

	public static boolean isValidText(String value)
	{
		return value != null;
	}

	public static boolean isValidTime(String value)
	{
		return TimeConversion.isValidTime(value);
	}

	public static String replaceStartAndEnd(String value, String character)
	{
		// The character is used as part of a regex and removes one occurrence at each end, e.g.
		// "'abc'" becomes "abc".
		value = value.replaceAll("^" + character, "");
		value = value.replaceAll(character + "$", "");
		return value;
	}

	public static boolean containsMultipleEmail(String[] value)
	{
		int emailCount=0;
		for(String val: value)
		{
			if(isValidEmail(val))
			{
				emailCount++;
			}
		}
		// An empty array gives 0 == 0, so it counts as all emails.
		if (emailCount == value.length)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean containsMultiplePhoneNumber(String[] value)
	{
		int phoneCount=0;
		for(String val: value)
		{
			if(isValidPhoneNumberFormat(val))
			{
				phoneCount++;
			}
		}
		if (phoneCount == value.length)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean containsMultipleURL(String[] value)
	{
		int URLCount=0;
		for(String val: value)
		{
			if(isURL(val))
			{
				URLCount++;
			}
		}
		// Null elements count as URLs because isURL accepts null.
		if (URLCount == value.length)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}

}
