/*
 * Parses date and date-time text into day, month and year, checks the values, and either reformats
 * them, returns them as java.time values, or works out which day-month-year orders and format
 * patterns the text fits. delimitDateTime splits the text into a date part and a time part,
 * delimit cuts the date part into tokens, getDateTokens assigns each token to a day, month or year
 * slot by walking a three-letter order such as "DMY", and validateDate checks the ranges and
 * builds the LocalDate. Most failures travel as null or as a NullPointerException, which the
 * public methods catch and turn into null, false or -1. Inference methods try every order in the
 * fixed order set and keep or count those that give a valid date.
 */
package com.zoho.sheet2app.validator.datetime;

import com.zoho.sheet2app.validator.ValidatorUtils;
import com.zoho.sheet2app.validator.datetime.properties.DateObject;
import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;
import com.zoho.sheet2app.validator.datetime.properties.TimeObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state beyond constants set up at class load, so its static methods can be called in any
 * order.
 */
public class DateConversion {

	private static Set<String> formats = new HashSet<>();

	static {

		Set<String> aSet = new HashSet<>();

		aSet.add(DateFormats.DMY.name());
		aSet.add(DateFormats.DYM.name());
		aSet.add(DateFormats.MDY.name());
		aSet.add(DateFormats.MYD.name());
		aSet.add(DateFormats.YDM.name());
		aSet.add(DateFormats.YMD.name());

		// The wrapped set is read-only for the methods that iterate it; HashSet iteration order is
		// unspecified, and that order decides which order wins where the first valid one is taken.
		formats = Collections.unmodifiableSet(aSet);

	}

	/**
	 * Index plus one is the month number; getMonth matches a token that contains an abbreviation,
	 * ignoring case, so "September" and "sept" both give 9.
	 */
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Three date shapes: three numbers split by one repeated delimiter (back-reference \1), as
	 * "12/05/2023"; number, word, number split by one repeated space or dash, as "12-May-2023"; or
	 * leading text, a number, a comma and a number, as "May 12, 2023". The rest goes into the
	 * named group "time".
	 */
	private static final String DATE_TIME_FORMAT = "(?:(?:\\d+\\s*([\\.\\s-\\/])\\s*\\d+\\s*\\1\\s*\\d+)|(?:\\d+([\\s-])[A-Za-z]+\\2\\d+)|(?:[A-za-z\\s]+\\d+,\\s*\\d+))(?<time>[\\s\\d+:A-Za-z\\.]*)";
	/**
	 * Same date shapes with no time part; checkDateFormat uses it for strict splitting.
	 */
	private static final String DATE_FORMAT = "(?:(?:\\d+\\s*([\\.\\s-\\/])\\s*\\d+\\s*\\1\\s*\\d+)|(?:\\d+([\\s-])[A-Za-z]+\\2\\d+)|(?:[A-za-z\\s]+\\d+,\\s*\\d+))";

	private static final Pattern DATE_TIME_PATTERN = Pattern.compile(DATE_TIME_FORMAT);
	private static final Pattern DATE_PATTERN = Pattern.compile(DATE_FORMAT);

	private static final String DATE_KEY = "date";
	/**
	 * Must equal the named group in DATE_TIME_FORMAT, because delimitDateTime reads the group by
	 * this key.
	 */
	public static final String TIME_KEY = "time";

	/**
	 * These codes match the letters of the order names, which are split into single letters and
	 * compared with these codes.
	 */
	private static final String DATE_CODE = "D";
	private static final String MONTH_CODE = "M";
	private static final String YEAR_CODE = "Y";

	/****** APIs *******/

	public static String convertDate(String inputDate, DateTimeConversionProperties props) {

		String outputDate = "";

		try {

			String[] dateTokens;

			// Strict splitting gives null when the whole text is not one of the date shapes.
			String[] delimitedDateTokens = delimitDate(inputDate, true); // strict

			// Only in non-strict mode is a non-matching text split anyway, with empty tokens
			// dropped; in strict mode the null tokens make getDateTokens throw, and the catch
			// returns null.
			if (delimitedDateTokens == null && props.isStrict() == false) {
				delimitedDateTokens = delimit(inputDate);
				dateTokens = format(delimitedDateTokens);
			} else {
				dateTokens = delimitedDateTokens;
			}

			// An out-of-range date comes back as null here and is not caught until
			// convertDateFormat fails on it.
			LocalDate parsedDate = validateDate(dateTokens, props.getInputFormat().toString(), props);

			// With a null date, both the formatter and the toString fallback throw
			// NullPointerException, so convertDate returns null.
			outputDate = convertDateFormat(parsedDate, props.getOutputFormat());

			return outputDate;
		} catch (NullPointerException e) {
			outputDate = null;
		}

		return outputDate;
	}

	public static String convertDateTime(String inputDate, DateTimeConversionProperties props) {

		String outputDate = "";

		try {

			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);

			// In non-strict mode a date with no time text is given midnight, so it still parses as
			// a date-time.
			if (!props.isStrict() && (dateTimeMap.get(TIME_KEY).length() == 0 || dateTimeMap.get(TIME_KEY).length() == 0)) {
				dateTimeMap.put(TIME_KEY, LocalTime.of(0, 0, 0).toString());
			}

			LocalDate parsedDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)), props.getInputFormat().toString(), props);

			LocalTime parsedTime = TimeConversion.parseTime(dateTimeMap.get(TIME_KEY), props.isStrict()).getTime();

			// truncatedTo(MILLIS) keeps whole milliseconds and drops finer digits: 10:30:15.123456
			// becomes 10:30:15.123.
			if (props.isIncludeMilliSeconds() == false) {
				parsedTime = parsedTime.truncatedTo(ChronoUnit.MILLIS);
			}

			// A null date throws here, and the catch turns the result into null.
			LocalDateTime parsedDateTime = parsedDate.atTime(parsedTime);

			if (parsedDate != null) {
				outputDate = convertDateTimeFormat(parsedDateTime, props.getOutputFormat());
			}

		} catch (NullPointerException e) {
			outputDate = null;
		}

		return outputDate;
	}

	/**
	 * Parses the value as convertDateTime does, with the input order of props, and returns the
	 * date-time itself; null when it is not a valid date-time.
	 */
	public static LocalDateTime validateDateTime(String inputDate, DateTimeConversionProperties props) {

		try {

			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);

			if (!props.isStrict() && dateTimeMap.get(TIME_KEY).length() == 0) {
				dateTimeMap.put(TIME_KEY, LocalTime.of(0, 0, 0).toString());
			}

			LocalDate parsedDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)), props.getInputFormat().toString(), props);

			LocalTime parsedTime = TimeConversion.parseTime(dateTimeMap.get(TIME_KEY), props.isStrict()).getTime();

			// Unlike convertDateTime, no truncation is applied, so finer-than-millisecond digits
			// are kept.
			return parsedDate.atTime(parsedTime);
		} catch (NullPointerException e) {
			return null;
		}
	}

	/********** Format ************/

	public static String convertDateTimeFormat(LocalDateTime correctDateTime, String outputFormat) {

		// ofPattern is outside the try, so an invalid pattern throws to the caller; only a failure
		// while formatting falls back to the ISO text.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);

		String result = "";

		try {
			result = formatter.format(correctDateTime);
		} catch (Exception e) {
			result = correctDateTime.toString();
		}

		return result;
	}

	/************* Possible Formats **********/

	public static Set<String> getAllPossibleDateFormats(List<String> dates) {

		// Counts, for each pattern, how many dates it fits; each date adds at most one per pattern
		// because its patterns come as a set.
		HashMap<String, Integer> distributionMap = new HashMap<>();

		for (String date : dates) {

			Set<String> patterns = getDateTimeFormatPatterns(date);

			for (String pattern : patterns) {

				int count = 0;

				if (distributionMap.containsKey(pattern)) {
					count = distributionMap.get(pattern);
				}

				count = count + 1;

				distributionMap.put(pattern, count);
			}

		}

		Set<String> allPossiblePatterns = new HashSet<>();

		for (String k : distributionMap.keySet()) {
			// Keeps only patterns that fit every date: for "12/05/2023" and "25/05/2023" the first
			// fits day-first and month-first, the second only day-first, so only day-first is
			// kept. An empty list gives an empty set.
			if (dates.size() == distributionMap.get(k)) {
				allPossiblePatterns.add(k);
			}
		}

		return allPossiblePatterns;
	}

	public static String getDateFormat(List<String> dates) {

		HashMap<String, Integer> distributionMap = new HashMap<>();

		for (String date : dates) {

			Set<String> patterns = getDateTimeFormatPatterns(date);

			for (String pattern : patterns) {

				int count = 0;

				if (distributionMap.containsKey(pattern)) {
					count = distributionMap.get(pattern);
				}

				count = count + 1;

				distributionMap.put(pattern, count);
			}

		}

		String maxPattern = null;
		int maxCount = 0;

		// Returns the pattern that fits the most dates; ties go to whichever comes first in
		// HashMap iteration order, and an empty list gives null.
		for (String k : distributionMap.keySet()) {
			if (distributionMap.get(k) > maxCount) {
				maxCount = distributionMap.get(k);
				maxPattern = k;
			}
		}

		return maxPattern;
	}

	public static Set<String> getDateFormatPatterns(String date, boolean isStrict) {

		Set<String> sets = new HashSet<>();

		String[] dateTokens = delimitDate(date, isStrict);

		if (dateTokens == null) {
			return sets;
		}

		// The time pattern is empty, so each pattern gets a trailing space that
		// getValidDateFormats trims off.
		sets = getValidDateFormats(dateTokens, date, "");

		return sets;
	}

	public static Set<String> getDateOrders(String date, boolean isStrict) {

		Set<String> dateOrderSet = new HashSet<>();

		HashMap<String, String> dateTimeMap = delimitDateTime(date);

		if (dateTimeMap == null) {
			return dateOrderSet;
		}

		// Returns order names such as "DMY"; a date part that does not split into exactly three
		// tokens makes validateDate throw NullPointerException, which is not caught here.
		dateOrderSet = getValidDateOrders(delimit(dateTimeMap.get(DATE_KEY)));

		return dateOrderSet;
	}

	public static String getDateFormatPattern(String date, String dateOrder) {

		String[] dateTokens = delimitDate(date, false);

		// This result is not trimmed, so a pattern without a T ends with the space added before
		// the empty time pattern.
		return getValidDateFormat(dateOrder, dateTokens, date, "");

	}

	public static String getDateTimeFormatPattern(String date, String dateOrder) {

		HashMap<String, String> dateTimeMap = delimitDateTime(date);

		if (dateTimeMap == null) {
			return null;
		}

		// The time format is found first and appended to the date pattern built for the one given
		// order.
		String timeFormat = TimeConversion.getTimeFormat(dateTimeMap.get(TIME_KEY));

		String[] dateTokens = delimit(dateTimeMap.get(DATE_KEY));

		if (dateTokens != null) {
			return getValidDateFormat(dateOrder, dateTokens, dateTimeMap.get(DATE_KEY), timeFormat);
		}

		return null;
	}

	public static Set<String> getDateTimeFormatPatterns(String date) {

		Set<String> sets = new HashSet<>();

		HashMap<String, String> dateTimeMap = delimitDateTime(date);

		if (dateTimeMap == null) {
			return sets;
		}

		String timeFormat = TimeConversion.getTimeFormat(dateTimeMap.get(TIME_KEY));

		String[] dateTokens = delimit(dateTimeMap.get(DATE_KEY));

		if (dateTokens != null) {
			// Each order that gives a valid date contributes one trimmed pattern with the time
			// format appended.
			sets = getValidDateFormats(dateTokens, dateTimeMap.get(DATE_KEY), timeFormat);
		}

		return sets;
	}

	public static int isDateOrDateTime(String inputDate) {
		try {

			// Returns 1 when the time text passes ValidatorUtils.isValidTime and some order gives
			// a valid date, else 0 when the date is valid and the time text is empty, else -1; a
			// text that fails the date-time pattern reaches -1 through the caught exception.
			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);

			String validTime = validateTime(dateTimeMap.get(TIME_KEY));
			LocalDate validDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)));

			if (validTime != null && validDate != null) {
				return 1;
			} else if (validDate != null && dateTimeMap.get(DateConversion.TIME_KEY).length() == 0) {
				return 0;
			} else {
				return -1;
			}

		} catch (NullPointerException e) {
			return -1;
		}
	}

	public static boolean isValidDate(String date, String format) {

		try {

			// Uses strict splitting and no properties, so the text must be one date shape with
			// exactly three tokens, read in the given order.
			LocalDate parsedDate = validateDate(delimitDate(date, true), format, null);

			if (parsedDate == null) {
				return false;
			}

		} catch (NullPointerException e) {
			return false;
		}

		return true;
	}

	public static boolean isValidDateTime(String date, String format) {

		try {

			HashMap<String, String> dateTimeMap = delimitDateTime(date);

			// The time is checked with ValidatorUtils, and the date part is split non-strictly,
			// then read in the given order.
			String time = validateTime(dateTimeMap.get(DateConversion.TIME_KEY));

			LocalDate parsedDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)), format, null);

			if (parsedDate == null || time == null) {
				return false;
			}

		} catch (NullPointerException e) {
			return false;
		}

		return true;
	}

	public static DateObject parseDate(String inputDate) {
		
		try {

			String time = null;
			
			Set<String> dateFormats = new HashSet<>();
	
			
			// Null here, from a text outside the date-time shapes, leads to the caught exception
			// and a null result.
			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);
			
	
			TimeObject timeObj = TimeConversion.isValidTimeValue(dateTimeMap.get(DateConversion.TIME_KEY));
			
			if (timeObj != null) {
				time = dateTimeMap.get(DateConversion.TIME_KEY);
			}
			
			
			DateObject date = new DateObject();
	
				dateFormats = getValidDateOrders(delimit(dateTimeMap.get(DATE_KEY)));
				date.setFormats(dateFormats);
	
				// With no order giving a valid date, the result is null.
				if(dateFormats != null && dateFormats.size() > 0) {
				
				if (time != null) {
	
					date.setSeconds(timeObj.isSecond());
					date.setIsDateTime(true);
	
					// Any uppercase T in the input marks the value as a timestamp.
					if (inputDate.contains("T") || inputDate.contains("T")) {
						date.setTimeStamp(true);
					}
	
				} else if (dateTimeMap.get(TIME_KEY).length() == 0) {
	
					date.setIsDateTime(false);
	
				} else {
	
					// Time text that is present but not a valid time makes the whole value null.
					date = null;
	
				}
			} else {
				date = null;
			}
	
			return date;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/*********** Utils ****************/

	private static boolean checkDateFormat(String value) {

		Matcher m = DATE_PATTERN.matcher(value);

		// matches requires the whole text to be a date shape, so any trailing time text fails.
		return m.matches();
	}

	private static String convertDateFormat(LocalDate correctDate, String outputFormat) {

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);

		String result = "";

		try {
			// A null date makes both this call and the toString fallback throw, which convertDate
			// relies on to return null.
			result = formatter.format(correctDate);
		} catch (Exception e) {
			result = correctDate.toString();
		}

		return result;
	}

	private static String[] delimit(String temp) {

		// Trims and collapses whitespace runs to single spaces before splitting.
		temp = StringUtils.normalizeSpace(temp);

		// A delimiter run followed by a space becomes one space, so "May 12, 2023" becomes "May 12
		// 2023" and splits into "May", "12", "2023".
		temp = temp.replaceAll("[,.\\/-]+\\s", " "); // removing multiple delimiters

		// Uppercase 'T' after a digit is a separator so that ISO date text splits at it. String.split
		// drops trailing empty tokens, so "2023-05-12T" gives three tokens.
		String regex = "[\\s,.\\/-]|(?<=\\d)T";

		String[] split = temp.split(regex);

		return split;

	}
	
	private static String[] delimitDate(String date, boolean isStrict) {
		
		// Strict mode splits only text that matches DATE_FORMAT as a whole and returns null
		// otherwise; non-strict mode always splits.
		if (isStrict) {
		
			if (checkDateFormat(date)) {
				return delimit(date);
			} else {
				return null;
			}
		} else {
			
			return delimit(date);
			
		}
	}

	public static HashMap<String, String> delimitDateTime(String inputDate) {

		Matcher m = DATE_TIME_PATTERN.matcher(inputDate);

		if (m.matches()) {

			String time = "";

			HashMap<String, String> dateTime = new HashMap<String, String>();

			// The group always takes part because of its star, so it is an empty string rather
			// than null when there is no time.
			if (m.group(TIME_KEY).length() != 0) { // check for time

				time = m.group(TIME_KEY);
				// For "2023-05-12T10:30" the time text is "T10:30" and becomes "10:30"; removing
				// that from the input leaves "2023-05-12T", which delimit splits at the T.
				time = time.replace("T", ""); // check for 'T'

				// String.replace removes every occurrence of the time text from the input.
				inputDate = inputDate.replace(time, "");
			}

			dateTime.put(DATE_KEY, inputDate.trim());
			dateTime.put(TIME_KEY, time.trim());

			return dateTime;

		} else {
			return null;
		}
	}

	private static String[] format(String[] dateTokens) {

		ArrayList<String> formattedDateTokens = new ArrayList<>();

		for (int i = 0; i < dateTokens.length; i++) {

			String token = dateTokens[i];

			token = token.trim();

			token = token.replace("\\s*", "");

			// Drops empty tokens left by adjacent delimiters, so ["12", "", "05"] becomes ["12",
			// "05"].
			if (token.length() > 0) {
				formattedDateTokens.add(token);
			}
		}

		String[] formattedTokens = new String[formattedDateTokens.size()];

		return formattedDateTokens.toArray(formattedTokens);
	}

	private static HashMap<String, Integer> getDateTokens(String[] delimitedDate, String[] delimitedFormat,
			DateTimeConversionProperties props) {

		// Without properties or in strict mode exactly three tokens are needed; non-strict mode
		// also accepts fewer but not more, and a missing year is filled in later.
		if ((delimitedDate.length != 3)) {
			if (props == null || props.isStrict() == true) {
				return null;
			}
		}

		if (props != null) {
			if (!props.isStrict() && delimitedDate.length > 3) {
				return null;
			}
		}

		HashMap<String, Integer> tokenMap = new HashMap<String, Integer>();

		int index = 0;

		// Fewer than three tokens fill fewer slots: "12 May" read as DMY sets day 12 and month 5
		// only.
		int len = (delimitedDate.length <= 3) ? delimitedDate.length : 3;

		for (int i = 0; i < len; i++) {

			boolean parsedCurrToken = false;

			String currDateToken = delimitedDate[i].trim();

			// index is never reset and moves forward only past slots already filled, so token i
			// goes to order letter i: for "DMY", the second token skips the filled day slot and
			// takes the month.
			while (!parsedCurrToken) {

				String token = delimitedFormat[index].trim().toLowerCase();

				switch (token) {

				case "d":
				case "dd":

					if (!tokenMap.containsKey(DATE_CODE)) {
						try {
							tokenMap.put(DATE_CODE, Integer.parseInt(currDateToken));
						} catch (Exception e) {
							// An unparsable day becomes 0, which the day range check rejects.
							tokenMap.put(DATE_CODE, 0);
						}
						parsedCurrToken = true;
					} else {
						index = index + 1;
					}
					break;

				case "m":
				case "mm":

					if (!tokenMap.containsKey(MONTH_CODE)) {
						// An unknown month name gives 0, which getNoOfDays turns into zero days
						// and so an invalid date.
						tokenMap.put(MONTH_CODE, getMonth(currDateToken));
						parsedCurrToken = true;
					} else {
						index = index + 1;
					}
					break;

				case "y":
				case "yy":
				case "yyyy":

					if (!tokenMap.containsKey(YEAR_CODE)) {
						try {
							tokenMap.put(YEAR_CODE, getYear(currDateToken, props));
						} catch (NumberFormatException e) {
							// -1 is the marker that validateDate(int, int, int) rejects through
							// its year >= 0 check.
							tokenMap.put(YEAR_CODE, -1);
						}
						parsedCurrToken = true;
					} else {
						index = index + 1;
					}
					break;
				default:
					break;
				}
			}
		}

		return tokenMap;
	}

	private static int getDefaultYear() {
		// Reads the system clock in the default time zone, so a yearless date depends on when the
		// call runs.
		int year = LocalDate.now().getYear(); // default year
		return year;
	}

	private static LocalDate getFormattedDate(int day, int month, int year) {
		// LocalDate.of takes year, month, day, the reverse of this method's parameter order.
		LocalDate date = LocalDate.of(year, month, day);
		return date;
	}

	private static int getMonth(String month) {
		// A numeric month of one or two digits is parsed directly
		if (month.matches("[0-9]+") && month.length() <= 2) {
			int monthInt = Integer.parseInt(month);
			return monthInt;
		}

		// Only numbers of one or two digits take the numeric path, so "005" falls through to the
		// name search and gives 0.
		for (int i = 0; i < MONTHS.length; i++) {
			String monthName = MONTHS[i];
			if (month.toLowerCase().contains(monthName.toLowerCase())) {
				return i + 1;
			}
		}
		/* returns 0 when month is empty or month is not found in month array */
		return 0;
	}

	private static int getNoOfDays(int month, int year) {

		int noOfDays = 0;

		// A month outside 1 to 12 gives 0 days, so every day value fails isValidDateValue.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			noOfDays = 31;
			break;

		case 2:
			if (isLeapYear(year)) {
				noOfDays = 29;
			} else {
				noOfDays = 28;
			}
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			noOfDays = 30;
			break;

		default:
			break;

		}
		return noOfDays;
	}

	private static String getRepresentation(String val, String orderToken) {

		// The order letter picks the pattern letters; a numeric month gives "MM", a month name
		// "MMM", and a four-character year "yyyy", any other length "yy".
		switch (orderToken) {

		case DATE_CODE:
			return "dd";

		case MONTH_CODE:
			try {
				Integer.parseInt(val);
				return "MM";
			} catch (NumberFormatException e) {
				return "MMM";
			}

		case YEAR_CODE:
			if (val.length() == 4) {
				return "yyyy";
			} else {
				return "yy";
			}

		default:
			return "";
		}
	}

	private static String getValidDateFormat(String dateOrder, String[] dateTokens, String date, String timePattern) {

		String[] delimitedDateOrder = dateOrder.split("");

		// No properties are passed, so a date that does not split into exactly three tokens gives
		// null.
		HashMap<String, Integer> parsedDateTokens = getDateTokens(dateTokens, delimitedDateOrder, null);

		if (parsedDateTokens == null) { // invalid date configuration
			return null;
		}

		if (isValidDate(parsedDateTokens)) {
			String datePattern = date;

			// Each token is swapped once, left to right, so "12/05/2023" with "DMY" becomes
			// "dd/05/2023", then "dd/MM/2023", then "dd/MM/yyyy"; replaceFirst reads the token as
			// a regular expression.
			for (int i = 0; i < delimitedDateOrder.length; i++) {
				datePattern = datePattern.replaceFirst(dateTokens[i].trim(),
						getRepresentation(dateTokens[i], delimitedDateOrder[i]));
			}

			// A date part kept as "2023-05-12T" gives "yyyy-MM-ddT", so the time pattern is joined
			// with no space.
			if (datePattern.contains("T")) {
				datePattern = datePattern.concat(timePattern);
			} else {
				datePattern = datePattern.concat(" ").concat(timePattern);
			}

			return datePattern;
		}

		return null;
	}

	private static Set<String> getValidDateFormats(String[] dateTokens, String date, String timePattern) {

		Set<String> validFormats = new HashSet<>();

		Iterator<String> iter = formats.iterator();

		while (iter.hasNext()) {

			String format = iter.next();

			String datePattern = getValidDateFormat(format, dateTokens, date, timePattern);

			if (datePattern != null) {
				// Trimming removes the trailing space left when the time pattern is empty.
				validFormats.add(datePattern.trim());
			}
		}

		return validFormats;
	}

	private static Set<String> getValidDateOrders(String[] dateTokens) {

		Set<String> validFormats = new HashSet<>();

		Iterator<String> iter = formats.iterator();

		while (iter.hasNext()) {

			String format = iter.next();

			// A token count other than three throws NullPointerException from validateDate and
			// leaves this loop.
			LocalDate parsedDate = validateDate(dateTokens, format, null);

			if (parsedDate != null) {
				validFormats.add(format);
			}
		}

		return validFormats;
	}

	private static int getYear(String year, DateTimeConversionProperties props) {

		try {

			if (props != null) {

				if (props.isStrict()) {
					// Strict mode parses with the properties' two-width formatter; a parse failure
					// becomes -1 below.
					Year parsedYear = Year.parse(year, props.getFormatter(2));

					return parsedYear.getValue();
				} else { // this condition is to handle case when single no present in year and string
							// format is yyyy
					year = String.valueOf(Integer.parseInt(year));

					// Non-strict mode first drops leading zeros ("0023" becomes "23"), then pads a
					// single digit ("5" becomes "05") before picking the formatter by length.
					if (year.length() == 1) {
						String prependZero = "0";
						year = prependZero.concat(year);
					}

					Year parsedYear = Year.parse(year, props.getFormatter(year.length()));

					return parsedYear.getValue();
				}
			} else {
				// Without properties the year is taken as a plain number, so "23" means year 23.
				return Integer.parseInt(year);
			}

		} catch (DateTimeParseException e) {
			return -1;
		} catch (NullPointerException e) {
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean isLeapYear(int year) {
		/*
		 * leap if divisible by 400; otherwise not leap if divisible by 100; otherwise leap if divisible by 4
		 */

		if (year % 400 == 0) {
			// 2000 is leap here; 1900 is caught by the next check as not leap; 2024 is leap by the
			// check for 4.
			return true;
		} else if (year % 100 == 0) {
			return false;
		} else if (year % 4 == 0) {
			return true;
		}
		return false;
	}

	private static boolean isValidDate(HashMap<String, Integer> delimtedDateTokens) {
		// A missing slot becomes -1, which fails the year, month or day check.
		return validateDate(delimtedDateTokens.getOrDefault(DATE_CODE, -1), delimtedDateTokens.getOrDefault(MONTH_CODE, -1),
				delimtedDateTokens.getOrDefault(YEAR_CODE, -1));
	}

	private static boolean isValidDateValue(int date, int daysInMonth) {
		if (daysInMonth > 0) {
			// to check no. of days in a month is greater than or equal to the given date
			if (date <= daysInMonth && date > 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean validateDate(int date, int month, int year) {

		// Year 0 passes; only negative years, including the -1 failure marker, are rejected here.
		if (year >= 0) {

			int daysInMonth = getNoOfDays(month, year);

			return isValidDateValue(date, daysInMonth);
		}

		return false;
	}

	private static LocalDate validateDate(String[] dateTokens) {

		Iterator<String> iter = formats.iterator();

		while (iter.hasNext()) {

			String format = iter.next();

			// Returns the date from the first order, in set iteration order, that gives a valid
			// date; "05/06/2023" fits both DMY and MDY, so the order tried first decides.
			LocalDate parsedDate = validateDate(dateTokens, format, null);

			if (parsedDate != null) {
				return parsedDate;
			}
		}

		return null;
	}

	private static LocalDate validateDate(String[] delimitedDate, String inputFormat, DateTimeConversionProperties props) {

		HashMap<String, Integer> dateTokens = getDateTokens(delimitedDate, inputFormat.split(""), props);

		// A null token map throws NullPointerException here, which several public methods catch
		// and report as null, false or -1.
		if (dateTokens.containsKey(YEAR_CODE) == false) { // default year
			// A missing year, from non-strict parsing of two tokens, is filled with the current
			// year.
			dateTokens.put(YEAR_CODE, getDefaultYear());

		}

		if (isValidDate(dateTokens)) {
			return getFormattedDate(dateTokens.get(DATE_CODE), dateTokens.get(MONTH_CODE),
					dateTokens.get(YEAR_CODE));
		}

		return null;
	}

	private static String validateTime(String time) {

		// Hands back the same text when it is a valid time, otherwise null.
		if (ValidatorUtils.isValidTime(time)) {
			return time;
		}

		return null;
	}
}
