/*
 * Holds the settings for DateConversion's convert methods: the output pattern, the input token
 * order, strict mode, whether milliseconds are kept, and a pivot year. From the pivot year it
 * builds a map of year parsers keyed by digit count. getYear picks a parser by token length, and
 * two-digit years resolve into the hundred-year window starting at the pivot.
 */
package com.zoho.sheet2app.cstore.column.validator;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.HashMap;

public class DateTimeConversionProperties {
	
	private String outputFormat = "dd-MMM-yyyy";
	private DateFormats inputFormat;
	private boolean includeMilliSeconds = true;
	/**
	 * Fields initialise in the order they are declared, so the formatter map below is built with
	 * this current-year pivot.
	 */
	private int pivotYear = LocalDate.now().getYear();
	private boolean isStrict = false;
	private int convertedValues = 0;	
	private HashMap<Integer, DateTimeFormatter> formatter = initializeFormatterMap(pivotYear);
	
	
	private static HashMap<Integer, DateTimeFormatter> initializeFormatterMap(int pivotYear){
		
		HashMap<Integer, DateTimeFormatter> formatter = new HashMap<Integer, DateTimeFormatter>();
		
		for(int i=1;i<=4;i++){
			// Width 3 gets its own formatter with an optional three-letter year pattern in place
			// of the four-letter one.
			if(i==3){
				//3 digit formatter
				DateTimeFormatter YEAR_FORMATTER =new DateTimeFormatterBuilder().optionalStart()
	             .appendPattern("uuu").optionalEnd().optionalStart()
	             .appendValueReduced(ChronoField.YEAR, i, i, pivotYear)
	             .optionalEnd().toFormatter();
				formatter.put(i,YEAR_FORMATTER);
			}
			else{
				// Each entry first tries a full year and otherwise reads i digits relative to the
				// pivot. With a pivot of 1950 and width 2, "07" parses as 2007 and "85" as 1985.
				DateTimeFormatter YEAR_FORMATTER =new DateTimeFormatterBuilder().optionalStart()
	             .appendPattern("uuuu").optionalEnd().optionalStart()
	             .appendValueReduced(ChronoField.YEAR, i, i, pivotYear)
	             .optionalEnd().toFormatter();
				formatter.put(i,YEAR_FORMATTER);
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
	public boolean isIncludeMilliSeconds(){
		return includeMilliSeconds;
	}
	public void setIncludeMilliSeconds(boolean includeMilliSeconds){
		this.includeMilliSeconds = includeMilliSeconds;
	}
	
	public int getPivotYear() {
		return pivotYear;
	}

	public void setPivotYear(int pivotYear) {
		this.pivotYear = pivotYear;
		// The formatters fix the pivot when they are built, so the map must be rebuilt whenever
		// the pivot changes.
		this.formatter = initializeFormatterMap(pivotYear);
	}

	public boolean isStrict() {
		return isStrict;
	}

	public void setStrict(boolean isStrict) {
		this.isStrict = isStrict;
	}
	
	public DateTimeFormatter getFormatter(int length){
		// Lengths with no entry, such as 0 or 5, fall back to the two-digit formatter.
		if(formatter.containsKey(length)){
			return formatter.get(length);
		}
		else{
			return formatter.get(2);
		}
	}


	public int getConvertedValues() {
		return convertedValues;
	}


	/**
	 * Stored as given; nothing in this class changes it.
	 */
	public void setConvertedValues(int convertedValues) {
		this.convertedValues = convertedValues;
	}
	
}
