/*
 * Holds the settings for a date or time conversion: the output pattern, the input format, whether
 * milliseconds are kept, a strict flag and the pivot year for short years. The pivot year also
 * feeds a map of year parsers keyed by digit count. The map is built when the object is created
 * and rebuilt when the pivot changes, so getFormatter always matches the current pivot.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.HashMap;

public class DateTimeConversionProperties {

	private String outputFormat = "dd-MMM-yyyy";
	private DateFormats inputFormat;
	private boolean includeMilliSeconds = true;
	private int pivotYear = 1980;
	private boolean isStrict = false;
	/**
	 * Keys 1 to 3 are year digit counts, and any other count is served by the key 2 parser.
	 */
	private HashMap<Integer, DateTimeFormatter> formatter;
	{
		// Runs after the field initializers declared above it, so the map is first built for the
		// default pivot of 1980.
		formatter = initializeFormatterMap(pivotYear);
	}

	private static HashMap<Integer, DateTimeFormatter> initializeFormatterMap(int pivotYear) {
		HashMap<Integer, DateTimeFormatter> formatter = new HashMap<Integer, DateTimeFormatter>();
		for (int i = 1; i < 4; i++) {
			if (i == 3) {
				// Each parser first tries a full-width year and, failing that, a reduced year of
				// width i counted from the pivot. With pivot 1980 and width 2, reduced values fall
				// in 1980 to 2079, so "85" parses as 1985 and "45" as 2045.
				DateTimeFormatter YEAR_FORMATTER = new DateTimeFormatterBuilder().optionalStart()
				        .appendPattern("uuu").optionalEnd().optionalStart()
				        .appendValueReduced(ChronoField.YEAR, i, i, pivotYear).optionalEnd().toFormatter();
				formatter.put(i, YEAR_FORMATTER);

			}
			else {
				DateTimeFormatter YEAR_FORMATTER = new DateTimeFormatterBuilder().optionalStart()
				        .appendPattern("uuuu").optionalEnd().optionalStart()
				        .appendValueReduced(ChronoField.YEAR, i, i, pivotYear).optionalEnd().toFormatter();
				formatter.put(i, YEAR_FORMATTER);
			}

		}
		return formatter;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public DateFormats getInputFormat() {
		return inputFormat;
	}

	public void setInputFormat(DateFormats inputFormat) {
		this.inputFormat = inputFormat;
	}

	public boolean isIncludeMilliSeconds() {
		return includeMilliSeconds;
	}

	public void setIncludeMilliSeconds(boolean includeMilliSeconds) {
		this.includeMilliSeconds = includeMilliSeconds;
	}

	public int getPivotYear() {
		return pivotYear;
	}

	public void setPivotYear(int pivotYear) {
		this.pivotYear = pivotYear;
		// Rebuilding keeps the stored parsers in step with the new pivot; setting the field alone
		// would leave them on the old one.
		this.formatter = initializeFormatterMap(pivotYear);
	}

	public boolean isStrict() {
		return isStrict;
	}

	public void setStrict(boolean isStrict) {
		this.isStrict = isStrict;
	}

	public DateTimeFormatter getFormatter(int length) {
		// A four-digit year (length 4) has no key and gets the width-2 parser, whose leading
		// "uuuu" section reads it whole.
		if (formatter.containsKey(length)) {
			return formatter.get(length);
		}
		else {
			return formatter.get(2);
		}

	}
}
