package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses and checks dates whose day, month and year come in any of the six DateFormats orders.
 * Public methods report failure as null, false or -1, and rely on catching the
 * NullPointerException that input which does not match produces.
 */
public class DateConversion {

	/**
	 * Enum constants initialized for date formats
	 */
	private static Set<String> formats = new HashSet<>();
	static {
		Set<String> aSet = new HashSet<>();
		aSet.add(DateFormats.DMY.name());
		aSet.add(DateFormats.DYM.name());
		aSet.add(DateFormats.MDY.name());
		aSet.add(DateFormats.MYD.name());
		aSet.add(DateFormats.YDM.name());
		aSet.add(DateFormats.YMD.name());
		formats = Collections.unmodifiableSet(aSet);
	}

	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/*
	 * Regex to validate the date time stamp
	 */
	private static final String DATE_TIME_FORMAT = "(?:(?:\\d+\\s*([\\.\\s-\\/])\\s*\\d+\\s*\\1\\s*\\d+)|" + "(?:\\d+([\\s-])[A-Za-z]+\\2\\d+)|(?:[A-za-z\\s]+\\d+,\\s*\\d+))" + "(?<time>[\\s\\d+:A-Za-z\\.]*)";

	/*
	 * Regex to validate the date
	 */

	private static final String DATE_FORMAT = "(?:(?:\\d+\\s*([\\.\\s-\\/])\\s*\\d+\\s*\\1\\s*\\d+)|" + "(?:\\d+([\\s-])[A-Za-z]+\\2\\d+)|(?:[A-za-z\\s]+\\d+,\\s*\\d+))";

	/**
	 * Each date shape must match in full. Numbers use one repeated separator ("12/05/2020", not
	 * "12/05-2020"). A number-word-number date uses one space or hyphen ("12-May-2020"). Words may
	 * be followed by "d, y" ("May 12, 2020"). The named group time takes the trailing letters,
	 * digits, spaces, colons and dots.
	 */
	private static final Pattern DATE_TIME_PATTERN = Pattern.compile(DATE_TIME_FORMAT);

	private static final Pattern DATE_PATTERN = Pattern.compile(DATE_FORMAT);

	private static final String DATE_KEY = "date";

	private static final String TIME_KEY = "time";

	/**
	 * format is an order name such as "DMY". A string that does not match DATE_PATTERN gives null
	 * tokens, and the resulting NullPointerException is caught as false.
	 */
	public static boolean isValidDate(String date, String format) {
		try {

			LocalDate parsedDate = validateDate(delimitDate(date), format, null);
			return parsedDate != null;
		} catch (NullPointerException e) {
			return false;
		}
	}

	public static boolean isValidDateTime(String date, String format) {
		try {

			HashMap<String, String> dateTimeMap = delimitDateTime(date);
			String time = validateTime(dateTimeMap.get(TIME_KEY));
			LocalDate parsedDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)), format, null);
			return parsedDate != null && time != null;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Returns 1 for a date with a valid time and 0 for a date with no time part. Returns -1
	 * otherwise, including when a time part fails validation.
	 */
	public static int isDateOrDateTime(String inputDate) {
		try {
			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);
			String validTime = validateTime(dateTimeMap.get(TIME_KEY));
			LocalDate validDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)));
			if (validTime != null && validDate != null) {
				return 1;
			} else if (validDate != null && dateTimeMap.get(TIME_KEY).length() == 0) {
				return 0;
			} else {
				return -1;
			}
		} catch (NullPointerException e) {
			return -1;
		}
	}

	/**
	 * This function is used to parse the date and return
	 * Date Object
	 * 
	 * @param inputDate
	 * @return
	 */
	public static DateObject parseDate(String inputDate) {
		try {
			String time = null;
			Set<String> dateFormats = new HashSet<>();
			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);
			TimeObject timeObj = TimeConversion.isValidTimeValue(dateTimeMap.get(TIME_KEY));
			if (timeObj != null) {
				time = dateTimeMap.get(TIME_KEY);
			}
			DateObject date = new DateObject();
			dateFormats = getValidDateFormats(delimit(dateTimeMap.get(DATE_KEY)));
			date.setFormats(dateFormats);
			// The result is null when no order fits, or when text follows the date but is not a
			// valid time.
			if (dateFormats != null && dateFormats.size() > 0) {

				if (time != null) {

					date.setSeconds(timeObj.isHasSecond());
					date.setIsDateTime(true);

					// Any "T" anywhere in the input marks a timestamp.
					if (inputDate.contains("T") || inputDate.contains("T")) {

						date.setTimeStamp(true);
					}
				}

				else if (dateTimeMap.get(TIME_KEY).length() == 0) {

					date.setIsDateTime(false);
				}

				else {
					date = null;
				}
			}

			else {

				date = null;

			}

			return date;
		} catch (NullPointerException e) {
			return null;
		}

	}

	/**
	 * This method is to check inputDate satisfies the date format mentioned in regex
	 * 
	 * @param value
	 * @return
	 */

	private static boolean checkDateFormat(String value) {

		Matcher m = DATE_PATTERN.matcher(value);
		return m.matches();

	}

	/**
	 * this method is to delimit the date in data string
	 * 
	 * @param date
	 * @return
	 */
	private static String[] delimitDate(String date) {
		String[] dateTokens;
		if (checkDateFormat(date)) {
			dateTokens = delimit(date);
			return dateTokens;
		} else {
			return null;
		}
	}

	/**
	 * This separates date and time from dateTimeStamp and returns HashMap text as
	 * key and value as date and time respectively
	 * 
	 * @param inputDate
	 * @return
	 */
	private static HashMap<String, String> delimitDateTime(String inputDate) {

		// "2020-05-12T10:30" gives time "10:30" and date "2020-05-12T". delimit also splits on T,
		// so the trailing T adds no token. Null when the input does not match.
		Matcher m = DATE_TIME_PATTERN.matcher(inputDate);

		if (m.matches()) {
			String time = "";
			HashMap<String, String> dateTime = new HashMap<String, String>();
			if (m.group(TIME_KEY).length() != 0) {

				time = m.group(TIME_KEY);
				time = time.replace("T", "");
				inputDate = inputDate.replace(time, "");
			}
			dateTime.put(DATE_KEY, inputDate.trim());
			dateTime.put(TIME_KEY, time.trim());
			return dateTime;
		} else
			return null;

	}

	/**
	 * Method to convert the date from one format to another
	 * 
	 * 
	 * @param inputDate
	 * @param props,    properties regarding date conversion, e.g input format and
	 *                  out format
	 * @return outputDate, date as String in the outputFormat
	 */

	public static String convertDate(String inputDate, DateTimeConversionProperties props) {
		String[] dateTokens;
		String outputDate = "";
		try {
			dateTokens = delimitDate(inputDate);
			// Outside strict mode, input that does not match DATE_PATTERN is still split and
			// tried. In strict mode it ends as null.
			if (dateTokens == null && !props.isStrict()) {
				dateTokens = delimit(inputDate);
			}
			LocalDate parsedDate = validateDate(dateTokens, props.getInputFormat().toString(), props);
			outputDate = convertDateFormat(parsedDate, props.getOutputFormat());
		} catch (NullPointerException e) {
			outputDate = null;
		}
		return outputDate;
	}

	/**
	 * Method to convert the date Time from one format to another
	 * 
	 * @param inputDate
	 * @param props
	 * @return outputDate, date Time as string in the outputFormat
	 */
	public static String convertDateTime(String inputDate, DateTimeConversionProperties props) {
		String outputDate = "";
		try {
			HashMap<String, String> dateTimeMap = delimitDateTime(inputDate);
			LocalDate parsedDate = validateDate(delimit(dateTimeMap.get(DATE_KEY)), props.getInputFormat().toString(), props);
			LocalTime parsedTime = TimeConversion.parseTime(dateTimeMap.get(TIME_KEY), props.isStrict()).getTime();
			if (!props.isIncludeMilliSeconds()) {
				// Milliseconds should be truncated/trimmed
				parsedTime = parsedTime.truncatedTo(ChronoUnit.SECONDS);
			}
			LocalDateTime parsedDateTime = parsedDate.atTime(parsedTime);
			outputDate = convertDateTimeFormat(parsedDateTime, props.getOutputFormat());
		} catch (NullPointerException e) {
			outputDate = null;
		}

		return outputDate;
	}

	/**
	 * Method to return the date with expected output format
	 * 
	 * 
	 * @param correctDate
	 * @param outputFormat
	 * @return result , date as string in expected format
	 */
	private static String convertDateFormat(LocalDate correctDate, String outputFormat) {
		// An invalid pattern throws from ofPattern to the caller. A pattern needing fields a
		// LocalDate lacks, such as "HH", falls back to ISO form, e.g. 2020-05-12.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);
		String result = "";
		try {
			result = formatter.format(correctDate);
		} catch (Exception e) {
			result = correctDate.toString();
		}
		return result;

	}

	/**
	 * Method to return the dateTime with expected format
	 * 
	 * @param correctDateTime
	 * @param outputFormat
	 * @return
	 */
	public static String convertDateTimeFormat(LocalDateTime correctDateTime, String outputFormat) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);
		String result = "";
		try {
			result = formatter.format(correctDateTime);
		} catch (Exception e) {
			result = correctDateTime.toString();
		}
		return result;

	}

	private static String validateTime(String time) {

		if (ValidatorUtils.isValidTime(time)) {

			return time;
		}

		return null;

	}

	/**
	 * This split the date into date ,month and year using delimiter from date
	 * string
	 * 
	 * @param temp
	 * @return
	 */
	private static String[] delimit(String temp) {
		// Runs of separators followed by a space collapse to one space, so "May 12, 2020" splits
		// into "May", "12", "2020".
		temp = StringUtils.normalizeSpace(temp);
		temp = temp.replaceAll("[,.\\/-]+\\s", " ");
		String regex = "[\\s,.\\/-]|(?<=\\d)T";
		return temp.split(regex);
	}

	/**
	 * This iterates through all the valid enum formats and returns a Set of
	 * formats, which suits the date.
	 * 
	 * @param dateTokens
	 * @return
	 */

	private static Set<String> getValidDateFormats(String[] dateTokens) {
		// Returns every order that yields a real date, or an empty set if none does. "05/12/2020"
		// gives DMY and MDY, because the other orders put 2020 in the day or month.
		Set<String> validFormats = new HashSet<String>();

		for (Iterator<String> iter = formats.iterator(); iter.hasNext();) {
			String format = iter.next();
			LocalDate parsedDate = validateDate(dateTokens, format, null);
			if (parsedDate != null) {
				validFormats.add(format);
			}
		}

		return validFormats;
	}

	/**
	 * This iterates through all the possible enum formats and returns a
	 * LocalDate of the first format which suits the date.
	 * 
	 * @param dateTokens
	 * @return
	 */
	private static LocalDate validateDate(String[] dateTokens) {
		// HashSet order is unspecified, so for "05/12/2020" either 5 December or 12 May may come
		// back.
		for (Iterator<String> iter = formats.iterator(); iter.hasNext();) {
			String format = iter.next();
			LocalDate parsedDate = validateDate(dateTokens, format, null);
			if (parsedDate != null) {
				return parsedDate;
			}

		}
		return null;
	}

	/**
	 * This checks the given date in given format which is matching the expected
	 * values like day of month, month and year with separating delimiters.
	 * 
	 * @param delimitedDate
	 * @param inputFormat
	 * @param props
	 * @return
	 */
	private static LocalDate validateDate(String[] delimitedDate, String inputFormat, DateTimeConversionProperties props) {

		// With no props, or with strict props, exactly three tokens are required. Lenient
		// conversion may pass two, leaving the year to default.
		if (delimitedDate.length != 3 && (props == null || props.isStrict())) {
			return null;
		}

		// The order name is read one letter at a time, and each token goes to the next unfilled
		// field. "DMY" with 12, 05, 2020 gives day 12, month 5, year 2020.
		String[] delimitedFormat = inputFormat.split("");
		boolean dateFlag = true;
		boolean monthFlag = true;
		boolean yearFlag = true;

		int date = 0;
		int month = 0;
		int year = 0;
		int index = 0;
		for (int i = 0, len = delimitedDate.length; i < len; i++) {
			boolean parsedCurrToken = false;
			String currDateToken = delimitedDate[i].trim();
			while (!parsedCurrToken) {
				if (index >= delimitedFormat.length) {
					return null;
				}
				String token = delimitedFormat[index].trim().toLowerCase();
				switch (token) {
					case "d":
					case "dd":
						if (dateFlag) {
							try {
								date = Integer.parseInt(currDateToken);
							} catch (Exception e) {
								date = 0;
							}
							dateFlag = false;
							parsedCurrToken = true;
						} else {
							//Never parse a token twice
							index++;
						}
						break;

					case "m":
					case "mm":
						if (monthFlag) {
							month = getMonth(currDateToken);
							monthFlag = false;
							parsedCurrToken = true;
						} else {
							index++;
						}
						break;

					case "y":
					case "yy":
					case "yyyy":
						if (yearFlag) {
							try {
								year = getYear(currDateToken, props);
							} catch (NumberFormatException e) {
								// -1 marks a bad year, and validateDate(int, int, int) rejects
								// negative years.
								year = -1;
							}
							yearFlag = false;
							parsedCurrToken = true;
						} else {
							index++;
						}
						break;

					default:
						break;
				}
			}
		}
		if (yearFlag) {
			year = getDefaultYear(); // If year is not present ex: "Dd Mm"
		}
		//Now date contains day, month and year is present!
		if (validateDate(date, month, year)) {
			return getFormattedDate(date, month, year);
		} else {
			return null;
		}
	}

	/**
	 * This iterates through the string to find the year. The length of the string
	 * depends on whether the format is yy or yyyy
	 * 
	 * @param year
	 * @param props
	 * @return
	 */
	private static int getYear(String year, DateTimeConversionProperties props) {
		// Strict mode always uses the two-digit formatter. Otherwise a single digit is padded, "7"
		// to "07", and the formatter is chosen by length. Without props the digits are taken as
		// they stand, so "20" is year 20.
		try {
			if (props != null) {
				if (props.isStrict()) {
					Year parsedYear = Year.parse(year, props.getFormatter(2));
					return parsedYear.getValue();
				} else {
					if (year.length() == 1) {
						String prependZero = "0";
						year = prependZero.concat(year);
					}
					Year parsedYear = Year.parse(year, props.getFormatter(year.length()));
					return parsedYear.getValue();
				}
			} else {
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

	/**
	 * This return the present year from today's date. This is to validate the date
	 * which has only Day and month in it along with delimiter.
	 * 
	 * @return
	 */
	private static int getDefaultYear() {
		// Depends on the clock: 29 February without a year is valid only in a leap year.
		int year = LocalDate.now().getYear();
		return year;
	}

	/**
	 * This returns the numeric value of the month. A numeric value of up to two
	 * digits is returned as it is, otherwise the month number matched against the
	 * month names is returned, or 0 if none matches.
	 * 
	 * @param month
	 * @return
	 */
	private static int getMonth(String month) {

		// Only one or two digits count as a number, so "13" passes here and fails later, while
		// "005" goes to name matching and gives 0. Names match as case-insensitive substrings, so
		// "September" gives 9.
		if (month.matches("[0-9]+") && month.length() <= 2) {
			int monthInt = Integer.parseInt(month);
			return monthInt;

		} else {

			for (int i = 0; i < MONTHS.length; i++) {

				String monthName = MONTHS[i];
				if (month.toLowerCase().contains(monthName.toLowerCase())) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * This is the main validation of date and returns validity of the input date
	 * object to to checks parameter and returns true validity or else false.
	 * 
	 * @param date
	 * @param month
	 * @param year
	 * @return
	 */
	private static boolean validateDate(int date, int month, int year) {
		// Year 0 is accepted. Only -1 and other negative years are refused.
		if (year >= 0) {
			int daysInMonth = getNoOfDays(month, year);
			return isValidDateValue(date, daysInMonth);
		} else {
			return false;
		}
	}

	/**
	 * this return the date in LocalDate Object format using date ,month and year
	 * 
	 * @param day
	 * @param month
	 * @param year
	 * @return
	 */
	private static LocalDate getFormattedDate(int day, int month, int year) {
		LocalDate date = LocalDate.of(year, month, day);
		return date;
	}

	/**
	 * this verify date value validity
	 * 
	 * @param date
	 * @param daysInMonth
	 * @return
	 */
	private static boolean isValidDateValue(int date, int daysInMonth) {

		if (daysInMonth > 0) {

			if (date > daysInMonth || date <= 0)
				return false;
			else
				return true;
		} else {
			return false;
		}
	}

	/**
	 * This verify number of days in a month as given month value
	 * 
	 * @param month
	 * @param year
	 * @return
	 */
	private static int getNoOfDays(int month, int year) {
		switch (month) {

			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				return 31;
			case 2:
				if (isLeapYear(year))
					return 29;
				else
					return 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 0;
		}
	}

	/**
	 * This check the given year and decides whether this is a leap year or not and
	 * return true or false accordingly.
	 * 
	 * @param year
	 * @return
	 */
	private static boolean isLeapYear(int year) {
		if (year % 400 == 0)
			return true;
		else if (year % 100 == 0)
			return false;
		else
			return year % 4 == 0;

	}

}
