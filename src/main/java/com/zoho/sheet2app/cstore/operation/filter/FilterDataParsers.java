package com.zoho.sheet2app.cstore.operation.filter;

import java.text.SimpleDateFormat;

/**
 * <code>FilterDataParsers</code> represents the parser for the various date formats the filter date inputs maybe associated with.
 * If the date format is set, or initialised explicitly, the filter dates will be compared on the basis of that date format.
 * 
 */
public class FilterDataParsers {

	/**
	 * Stays null until initialiseDateTimeParsers is called with a non-null format.
	 */
	private String dateFormat;
	
	/**
	 * These defaults use the same patterns FilterCriteria applies to filter inputs.
	 * SimpleDateFormat instances hold parse state, so one instance should not be used by
	 * concurrent threads.
	 */
	private SimpleDateFormat dateParser = new SimpleDateFormat("dd-MMM-yyyy");
	private SimpleDateFormat dateTime24Parser = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	private SimpleDateFormat dateTime12Parser = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa");
	private SimpleDateFormat timeParser = new SimpleDateFormat("HH:mm:ss");
	
	public FilterDataParsers() {}
	
	/**
	 * The date-time patterns append the time parts to the given format, so "dd/MM/yyyy" gives
	 * "dd/MM/yyyy HH:mm:ss". A null format keeps the current parsers.
	 */
	public void initialiseDateTimeParsers(String dateFormat) {
		if(dateFormat != null) {
			this.dateFormat = dateFormat;
			this.dateParser = new SimpleDateFormat(dateFormat);
			this.dateTime24Parser = new SimpleDateFormat(dateFormat + " HH:mm:ss");
			this.dateTime12Parser = new SimpleDateFormat(dateFormat + " hh:mm:ss aa");
			this.timeParser = new SimpleDateFormat("HH:mm:ss");
		}
	}
	
	public String getDateFormat() {
		return dateFormat;
	}
	
	public SimpleDateFormat getDateParser() {
		return dateParser;
	}
	
	public SimpleDateFormat getDateTime24Parser() {
		return dateTime24Parser;
	}
	
	public SimpleDateFormat getDateTime12Parser() {
		return dateTime12Parser;
	}
	
	public SimpleDateFormat getTimeParser() {
		return timeParser;
	}
}
