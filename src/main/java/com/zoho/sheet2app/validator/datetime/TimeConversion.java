/*
 * Parses clock-time text such as "9:05 PM" or "13:45:10.250" into a LocalTime inside a TimeObject,
 * derives a DateTimeFormatter pattern from a sample, and reformats times. In parseTime,
 * delimitTime matches TIME_PATTERN, records the AM/PM mode on the TimeObject and splits the text
 * into tokens. getDelimitedTimeTokens then pairs tokens with timeLabels by position and
 * range-checks them, and validateTime builds the LocalTime. Rejection travels as null, and
 * parseTime, getTimeFormat and convertTime catch the NullPointerException this causes.
 */
package com.zoho.sheet2app.validator.datetime;

import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;
import com.zoho.sheet2app.validator.datetime.properties.TimeObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeConversion {

	/**
	 * Token position i takes label i (hour, minutes, seconds, fraction), and the four entries also
	 * cap how many tokens are accepted.
	 */
	private static ArrayList<String> timeLabels = new ArrayList<>();

	/**
	 * The 'delimit' group keeps the separator of the last repeated field, so "10:30.5" captures
	 * '.'. In "10:30:15.5" the ".5" falls to the fraction part instead, so ':' is captured.
	 */
	private static final String TIME_REGEX = "(\\d{1,2})((?:(?<delimit>[:.])\\s*\\d{1,2}){0,2})\\s*(?:[.]\\s*\\d+)*?\\s*(?<format>AM|PM|am|pm)?$";

	private static final Pattern TIME_PATTERN = Pattern.compile(TIME_REGEX);

	static {
		ArrayList<String> aList = new ArrayList<>();
		aList.add("HH");
		aList.add("mm");
		aList.add("ss");
		aList.add("s");
		timeLabels = aList;

	}

	public static boolean isValidTime(String value) {
		TimeObject obj = parseTime(value, true);
		return obj != null;
	}

	public static TimeObject isValidTimeValue(String value) {
		return parseTime(value, true);
	}

	/**
	 * Return the numeric time token values keyed by their time label
	 * 
	 * @param timeTokens - separated time tokens
	 * @param obj        - TimeObject with initial values
	 * @return HashMap<String, Integer>, or null when a token is invalid
	 */
	private static HashMap<String, Integer> getDelimitedTimeTokens(ArrayList<String> timeTokens, TimeObject obj) {
		HashMap<String, Integer> delimitedTimeTokens = new HashMap<String, Integer>();
		// More tokens would make timeLabels.get(i) throw an IndexOutOfBoundsException, which
		// parseTime does not catch.
		if (timeTokens.size() > 4) {
			return null;
		}
		try {
			for (int i = 0; i < timeTokens.size(); i++) {
				String token = timeLabels.get(i);
				// A non-numeric token comes back null, and unboxing it for the validators throws
				// the NullPointerException caught below.
				Integer tokenValue = getNumericValue(timeTokens.get(i));
				switch (token) {
				case "HH":
					if (validateHour(tokenValue, obj.isInternationlTime())) {
						delimitedTimeTokens.put(token, tokenValue);
					} else {
						return null;
					}
					break;
				case "mm":
					if (validateMinuteAndSecond(tokenValue)) {
						delimitedTimeTokens.put(token, tokenValue);
					} else {
						return null;
					}
					break;
				case "ss":
					if (validateMinuteAndSecond(tokenValue)) {
						// isSecond and isMilli are set as side effects on the caller's TimeObject,
						// recording which fields the text contained.
						obj.setIsSecond(true);
						delimitedTimeTokens.put(token, tokenValue);
					} else {
						return null;
					}
					break;
				case "s":
					if (validateMilliSecond(tokenValue)) {
						obj.setIsMilli(true);
						// The fraction is scaled by its digit count, so ".5" gives 500 ms.
						String fraction = timeTokens.get(i).trim();
						// Longer fractions are cut to milliseconds: "0456" parses to 456, passes
						// the range check, and 456 / 10 gives 45.
						delimitedTimeTokens.put(token, fraction.length() <= 3 ? tokenValue * (int) Math.pow(10, 3 - fraction.length())
								: tokenValue / (int) Math.pow(10, fraction.length() - 3));
					} else {
						return null;
					}
					break;
				}
			}
		} catch (NullPointerException e) {
			return null;
		}

		return delimitedTimeTokens;

	}

	/**
	 * Build a LocalTime from the separated time tokens
	 * 
	 * @param timeTokens - separated time tokens
	 * @param obj        - TimeObject with initial values
	 * @return LocalTime, or null when the tokens are not a valid time
	 */
	private static LocalTime validateTime(ArrayList<String> timeTokens, TimeObject obj) {
		try {
			HashMap<String, Integer> delimitedTimeTokens = getDelimitedTimeTokens(timeTokens, obj);
			// A rejected value reaches here as a null list or map and fails with a
			// NullPointerException, caught below. Minutes, seconds and milliseconds that are not
			// present default to 0.
			return getLocalTime(
					getHour(delimitedTimeTokens.get(timeLabels.get(0)), obj.isInternationlTime(), obj.isAM()),
					delimitedTimeTokens.getOrDefault(timeLabels.get(1), 0),
					delimitedTimeTokens.getOrDefault(timeLabels.get(2), 0),
					delimitedTimeTokens.getOrDefault(timeLabels.get(3), 0));
		} catch (NullPointerException e) {
			return null;
		}
	}

	private static LocalTime getLocalTime(int hr, int min, int sec, int milli) {
		return LocalTime.of(hr, min, sec).plus(milli, ChronoUnit.MILLIS);
	}

	private static Integer getNumericValue(String token) {
		int tokenValue;
		try {
			tokenValue = Integer.parseInt(token.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return tokenValue;
	}

	/**
	 * Replaces each token's text in the value with its pattern letters: "9:05 PM" becomes "9:05
	 * a", then "hh:05 a", then "hh:mm a".
	 */
	public static String getTimeFormat(String value) {
		try {
			value = value.trim();
			String format = value;
			TimeObject obj = new TimeObject();
			ArrayList<String> timeTokens = delimitTime(value, obj, true);
			if(timeTokens == null) {
				return "";
			}
			if (!obj.isInternationlTime()) {
				format = format.replaceAll("AM|PM|am|pm", "a");
			}
			// This is null when a token is out of range; containsKey then throws and the catch
			// returns an empty string.
			HashMap<String, Integer> delimitedTimeTokens = getDelimitedTimeTokens(timeTokens, obj);
			for (int i = 0; i < timeLabels.size(); i++) {
				String label = timeLabels.get(i);
				if (delimitedTimeTokens.containsKey(label)) {
					// replaceFirst treats the token as a regex. A fraction keeps its digit count,
					// so "250" becomes "SSS".
					format = format.replaceFirst(timeTokens.get(i).trim(),
							"s".equals(label) ? timeTokens.get(i).trim().replaceAll("\\d", "S")
									: getRepresentation(label, obj.isInternationlTime()));
				}
			}

			return format;
		} catch (Exception e) {
			return "";
		}
	}

	private static String getRepresentation(String timeLabel, boolean isInternationalTime) {
		switch (timeLabel) {
		case "HH":
			if (isInternationalTime) {
				return "HH";
			} else {
				return "hh";
			}
		case "mm":
			return "mm";
		case "ss":
			return "ss";
		case "s":
			return "S";
		case "am":
		case "pm":
			return "a";
		}
		return "";
	}

	/**
	 * Every 'Z' is dropped so that "10:30Z" still matches, and the AM/PM suffix is stripped from
	 * this local copy before splitting.
	 */
	private static ArrayList<String> delimitTime(String value, TimeObject obj, boolean isStrict) {
		value = value.replace("Z", "");
		Matcher m = TIME_PATTERN.matcher(value);
		if (m.matches()) {
			String timeZone = m.group("format");
			if (timeZone != null) {
				obj.setInternationlTime(false);
				value = value.replaceAll("AM|PM|am|pm", "");
				timeZone = timeZone.toLowerCase();
				if (timeZone.equals("am")) {
					obj.setAM(true);
				} else {
					obj.setAM(false);
				}
			}
			String delimiter = m.group("delimit");
			// Strict mode rejects a bare hour such as "9", and in 24-hour mode a '.' separator, so
			// "10.30" fails while "10.30 pm" passes.
			if(delimiter == null && isStrict) {
				return null;
			}
			else if (".".equals(delimiter) && isStrict && obj.isInternationlTime()) {
				return null;
			}
			return splitTimeValue(value);
		}
		return null;
	}

	/**
	 * Parse a time string into a TimeObject
	 * 
	 * @param value    - time string
	 * @param isStrict - whether a delimiter is required
	 * @return TimeObject, or null when the value is not a valid time
	 */
	public static TimeObject parseTime(String value, boolean isStrict) {
		try {
			value = value.trim();

			TimeObject obj = new TimeObject();
			ArrayList<String> timeTokens = delimitTime(value, obj, isStrict);
			LocalTime time = validateTime(timeTokens, obj);
			obj.setTime(time);
			if (time == null) {
				obj = null;
			}
			return obj;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Splits on ':' and then on '.', so "10:30:15.250" gives "10", "30", "15", "250"; tokens may
	 * keep spaces, which getNumericValue trims.
	 */
	private static ArrayList<String> splitTimeValue(String value) {

		String[] timeTokenArray = value.split(":");
		ArrayList<String> timeTokens = new ArrayList<>();
		for (int i = 0; i < timeTokenArray.length; i++) {
			String val = timeTokenArray[i];
			String[] temp_val = val.split("\\.");
			for (int j = 0; j < temp_val.length; j++) {
				timeTokens.add(temp_val[j]);
			}
		}
		return timeTokens;
	}

	private static boolean validateHour(int tokenValue, boolean isInternationaTime) {
		if (isInternationaTime) {
			if (tokenValue >= 0 && tokenValue < 24) {
				return true;
			} else {
				return false;
			}
		} else {
			if (tokenValue > 0 && tokenValue <= 12) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 12 AM gives 0, 12 PM stays 12, and any other PM hour adds 12, so 9 PM gives 21.
	 */
	private static int getHour(int tokenValue, boolean isInternationalTime, boolean isAM) {
		if (isInternationalTime) {
			return tokenValue;
		}
		else if (isAM) {
			if (tokenValue == 12) {
				return 0;
			}
			return tokenValue;
		}
		else {
			if (tokenValue == 12) {
				return 12;
			}
			return 12 + tokenValue;
		}
	}

	private static boolean validateMinuteAndSecond(int tokenValue) {
		if (tokenValue >= 0 && tokenValue < 60) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the raw fraction integer before scaling, so a fraction of four or more digits passes
	 * only while its value is below 1000.
	 */
	private static boolean validateMilliSecond(int tokenValue) {
		if (tokenValue >= 0 && tokenValue < 1000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The fraction is dropped unless milliseconds are wanted. A rejected value leaves time null,
	 * and the NullPointerException that follows makes the result null.
	 */
	public static String convertTime(String inputTime, DateTimeConversionProperties props) {
		TimeObject time;
		String outputTime = "";
		try {
			time = parseTime(inputTime, props.isStrict());
			if (!props.isIncludeMilliSeconds()) {
				time.setTime(time.getTime().truncatedTo(ChronoUnit.SECONDS));
			}
			outputTime = convertTimeFormat(time.getTime(), props.getOutputFormat());
		} catch (NullPointerException e) {
			outputTime = null;
		}
		return outputTime;
	}

	public static String convertTimeFormat(LocalTime time, String outputFormat) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(outputFormat);
		return formatter.format(time);
	}
}
