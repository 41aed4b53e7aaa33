package com.zoho.sheet2app.dashboard.reports.descriptors;

import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;

public class CalendarReportDescriptor extends TableReportDescriptor{
	
	/**
	 * -1 means no column has been set; neither setter checks the range, so callers must check for
	 * -1 before using it as an index.
	 */
	private int startDateColIndex = -1;//The column which contains the start date of an event
	private int endDateColIndex = -1; //The column which contains the end date of an event	
	/**
	 * Null until set; the value is stored as given, with no date format check.
	 */
	private String defaultDate;
	
	public CalendarReportDescriptor() {
		super(ReportTypes.CALENDAR);
	}
	
	public int getStartDateColIndex() {
		return startDateColIndex;
	}
	
	public int getEndDateColIndex() {
		return endDateColIndex;
	}

	 public void setStartDateColIndex(int startDateColIndex) {
		this.startDateColIndex = startDateColIndex;
	}
	
	 public void setEndDateColIndex(int endDateColIndex) {
		this.endDateColIndex = endDateColIndex;
	}
	
	 public void setDefaultDate(String defaultDate) {
		this.defaultDate = defaultDate;
	}
	
	public String getDefaultDate() {
		return defaultDate;
	}
	 

}
