/*
 * Lists the six kinds of report a descriptor can be typed as.
 */
package com.zoho.sheet2app.dashboard.reports.types;

public enum ReportTypes {
	KANBAN,
	CALENDAR,
	TIMELINE,
	MAP,
	LIST,
	SHEET;
}
