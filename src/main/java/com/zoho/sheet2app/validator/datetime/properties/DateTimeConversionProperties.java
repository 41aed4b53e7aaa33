/*
 * Holds the settings for one date or time conversion: output pattern, input format, strictness,
 * millisecond handling and a pivot year. It also keeps a map of year parsers keyed by digit count,
 * built from that pivot year. setPivotYear rebuilds the map, so getFormatter always reflects the
 * current pivot year.
 */
package com.zoho.sheet2app.validator.datetime.properties;

import com.zoho.sheet2app.validator.datetime.DateFormats;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.HashMap;

/**
 * This class is used as compact common interface for available properties of a date-time conversion
 */
public class DateTimeConversionProperties {

	private String outputFormat;
	private DateFormats inputFormat;

	private boolean includeMilliSeconds = true;
	/**
	 * Defaults to the current year when the object is created and is the base for resolving short
	 * years.
	 */
	private int pivotYear = LocalDate.now().getYear();
	private boolean isStrict = false;
	private int convertedValues = 0;

	/**
	 * Built from the default pivot year at construction and rebuilt by setPivotYear.
	 */
	private HashMap<Integer, DateTimeFormatter> formatter = initializeFormatterMap(pivotYear);

	/**
	 * Creates a custom DateTimeFormatters for various length of year for configured
	 * pivot year
	 * 
	 * @param pivotYear - Configured Pivot Year
	 * @return - Returns Map of length of year and Dates TimeFormatter of same
	 *         length of year
	 */
	private static HashMap<Integer, DateTimeFormatter> initializeFormatterMap(int pivotYear) {
		HashMap<Integer, DateTimeFormatter> formatter = new HashMap<Integer, DateTimeFormatter>();
		for (int i = 1; i <= 4; i++) {
			if (i == 3) {
				DateTimeFormatter YEAR_FORMATTER = new DateTimeFormatterBuilder().optionalStart()
						.appendPattern("uuu").optionalEnd().optionalStart()
						.appendValueReduced(ChronoField.YEAR, i, i, pivotYear).optionalEnd().toFormatter();
				formatter.put(i, YEAR_FORMATTER);
			} else {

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
		this.formatter = initializeFormatterMap(pivotYear);
	}

	public boolean isStrict() {
		return isStrict;
	}

	public void setStrict(boolean isStrict) {
		this.isStrict = isStrict;
	}

	/**
	 * Lengths without an entry fall back to the two-digit formatter.
	 */
	public DateTimeFormatter getFormatter(int length) {
		if (formatter.containsKey(length)) {
			return formatter.get(length);
		}
		return formatter.get(2);
	}

	public int getConvertedValues() {
		return convertedValues;
	}

	public void setConvertedValues(int convertedValues) {
		this.convertedValues = convertedValues;
	}
}
