/*
 * Parses clock-time text such as "9:05 PM" or "13:05:20.250" into a TimeObject and can reformat
 * it. parseTime checks the whole string against TIME_PATTERN, records any AM/PM suffix and splits
 * the rest on ':' and '.'. validateTime then maps the pieces by position to hour, minute, second
 * and fraction and builds a LocalTime. isValidTime and isValidTimeValue parse in strict mode,
 * while convertTime takes strictness, millisecond handling and the output pattern from
 * DateTimeConversionProperties. Failure is reported as null, often by catching the
 * NullPointerException that a rejected step causes.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeConversion {

	/**
	 * Position labels for the split tokens; its four entries set the largest token count
	 * validateTime accepts.
	 */
	private static ArrayList<String> timeLabels = new ArrayList<>();
	/**
	 * Matches an hour of one or two digits, up to two more parts joined by ':' or '.', an optional
	 * trailing fraction and an optional AM/PM suffix at the very end. The named group delimit
	 * keeps only the delimiter of the last repeated part.
	 */
	private static final String TIME_REGEX = "(\\d{1,2})((?:(?<delimit>[:.])\\s*\\d{1,2}){0,2})\\s*(?:[.]\\s*\\d+)*?\\s*(?<format>AM|PM|am|pm)?$";
	private static final Pattern TIME_PATTERN = Pattern.compile(TIME_REGEX);

	static {
		ArrayList<String> labelList = new ArrayList<>();
		labelList.add("HH");
		labelList.add("mm");
		labelList.add("ss");
		labelList.add("s");
		timeLabels = labelList;
	}

	public static boolean isValidTime(String value) {
		TimeObject obj = parseTime(value, true);
		return (obj != null);
	}

	public static TimeObject isValidTimeValue(String value) {
		return parseTime(value, true);
	}

	private static LocalTime validateTime(ArrayList<String> timeTokens, TimeObject obj) {
		// hours, minutes, second , milli second
		if (timeTokens.size() > 4)
			return null;
		int hour = 0;
		int min = 0;
		int sec = 0;
		int milli = 0;
		try {
			for (int i = 0; i < timeTokens.size(); i++) {
				String token = timeLabels.get(i);
				// A non-integer token gives null, whose unboxing in the checks below throws the
				// NullPointerException caught at the end, so the time is rejected.
				Integer tokenValue = getNumericValue(timeTokens.get(i));
				switch (token) {
					case "HH":
						// For "9:05 PM", the hour 9 passes the 1 to 12 check and becomes 21, and
						// the minute token "05 " trims to 5, giving 21:05.
						if (validateHour(tokenValue, obj.isInternationlTime())) {
							hour = getHour(tokenValue, obj.isInternationlTime(), obj.isAM());
						} else {
							return null;
						}
						break;
					case "mm":
						if (validateMinuteAndSecond(tokenValue)) {
							min = tokenValue;
						} else {
							return null;
						}
						break;
					case "ss":
						if (validateMinuteAndSecond(tokenValue)) {
							obj.setHasSecond(true);
							sec = tokenValue;
						} else {
							return null;
						}
						break;
					case "s":
						// The range check runs on the raw integer before scaling, so a fraction
						// such as "1234" is rejected, while "25" becomes 250 ms.
						if (validateMilliSecond(tokenValue)) {
							obj.setHasMilli(true);
							// The fraction is scaled by its digit count, so ".5" adds 500 ms.
							String fraction = timeTokens.get(i).trim();
							milli = fraction.length() <= 3 ? tokenValue * (int) Math.pow(10, 3 - fraction.length())
									: tokenValue / (int) Math.pow(10, fraction.length() - 3);
						} else {
							return null;
						}
						break;
				}
			}

			return getLocalTime(hour, min, sec, milli);

		} catch (NullPointerException e) {
			return null;
		}

	}

	private static LocalTime getLocalTime(int hr, int min, int sec, int milli) {
		return LocalTime.of(hr, min, sec).plus(milli, ChronoUnit.MILLIS);
	}

	private static Integer getNumericValue(String token) {
		int tokenValue = 0;
		try {
			tokenValue = Integer.parseInt(token.trim());
		} catch (NumberFormatException e) {
			return null;

		}
		return tokenValue;
	}

	public static TimeObject parseTime(String value, boolean isStrict) {
		try {
			TimeObject obj = null;
			value = value.trim();
			// Removing "Z" lets a value such as "10:30Z" parse as plain 10:30.
			value = value.replace("Z", "");
			Matcher m = TIME_PATTERN.matcher(value);
			if (m.matches()) {
				obj = new TimeObject();
				String timeZone = m.group("format");
				if (timeZone != null) {
					obj.setInternationlTime(false);
					// Stripping the suffix keeps it out of the last token, and trim later removes
					// the space it leaves.
					value = value.replaceAll("AM|PM|am|pm", "");
					timeZone = timeZone.toLowerCase();
					if (timeZone.equals("am")) {
						obj.setAM(true);
					} else {
						obj.setAM(false);
					}
				}
				String delimiter = m.group("delimit");
				// A bare hour such as "9 PM" captures no delimiter and is rejected.
				if (delimiter == null)
					return null;
				// Strict 24-hour input may not use '.' as its last delimiter, so "10.30" and
				// "10:30.15" are rejected, while "10.30 am" passes.
				if (delimiter.equals(".") && isStrict && obj.isInternationlTime())
					return null;
				ArrayList<String> timeTokens = splitTimeValue(value);

				LocalTime time = validateTime(timeTokens, obj);
				obj.setTime(time);
				// Rejected values give null rather than an object without a time.
				if (time == null)
					obj = null;

			}

			return obj;
		} catch (NullPointerException e) {
			// A null value fails at trim and ends here with null.
			return null;
		}
	}

	private static ArrayList<String> splitTimeValue(String value) {
		String[] timeTokenArray = value.split(":");
		ArrayList<String> timeTokens = new ArrayList<String>();
		for (int i = 0; i < timeTokenArray.length; i++) {
			String val = timeTokenArray[i];
			String temp_val[] = val.split("\\.");
			for (int j = 0; j < temp_val.length; j++) {
				timeTokens.add(temp_val[j]);
			}

		}
		return timeTokens;
	}

	private static boolean validateHour(int tokenValue, boolean isInternationaTime) {

		if (isInternationaTime) {
			if (tokenValue >= 0 && tokenValue < 24)
				return true;
			else
				return false;

		}
		else {
			if (tokenValue > 0 && tokenValue <= 12)
				return true;
			else
				return false;
		}
	}

	private static int getHour(int tokenValue, boolean isInternationalTime, boolean isAM) {
		if (isInternationalTime)
			return tokenValue;
		else if (isAM) {
			// 12 AM is midnight
			if (tokenValue == 12) {
				return 0;
			}
			return tokenValue;
		}
		else {
			// 12 PM is noon
			if (tokenValue == 12) {
				return 12;
			}
			return (12 + tokenValue);

		}
	}

	private static boolean validateMinuteAndSecond(int tokenValue) {
		if (tokenValue >= 0 && tokenValue < 60)
			return true;
		else
			return false;
	}

	private static boolean validateMilliSecond(int tokenValue) {
		if (tokenValue >= 0 && tokenValue < 1000)
			return true;
		else
			return false;
	}

	public static String convertTime(String inputTime, DateTimeConversionProperties props) {
		String outputTime = "";
		try {
			// An unparseable input leaves time null, so the next dereference throws and the method
			// returns null instead of a string.
			TimeObject time = parseTime(inputTime, props.isStrict());
			if (!props.isIncludeMilliSeconds()) {
				// Drops the fraction, so 10:15:30.250 becomes 10:15:30.
				time.setTime(time.getTime().truncatedTo(ChronoUnit.SECONDS));
			}
			outputTime = convertTimeFormat(time.getTime(), props.getOutputFormat());
		} catch (NullPointerException e) {
			outputTime = null;
		}
		return outputTime;
	}

	public static String convertTimeFormat(LocalTime time, String outputFormat) {
		// The pattern may use only time-of-day fields, since a LocalTime carries no date; a date
		// field makes format throw.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);
		return formatter.format(time);
	}

}
