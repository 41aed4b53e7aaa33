/*
 * Holds option flags and two strings, an app name and a time zone, for a converter. The four
 * analyser and naming flags can be switched together with enableAll and disableAll, while
 * showAllKanban, appName and timezone change only through their own setters. Every flag starts
 * false and both strings start null until set.
 */
package com.zoho.sheet2app.external.creator.schema;

public class ZCRDBImplConverterProperties {
	private boolean isReportAnalyser;
	private boolean isChartAnalyser;
	private boolean isConstructNames;
	private boolean isPanelAnalyser;
	/**
	 * Not touched by enableAll or disableAll, so it keeps whatever setShowAllKanban last stored.
	 */
	private boolean showAllKanban;
	private String appName;
	private String timezone;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	public boolean isShowAllKanban() {
		return showAllKanban;
	}


	public void setShowAllKanban(boolean showAllKanban) {
		this.showAllKanban = showAllKanban;
	}

	
	public boolean isReportAnalyser() {
		return isReportAnalyser;
	}

	public void setReportAnalyser(boolean isReportAnalyser) {
		this.isReportAnalyser = isReportAnalyser;
	}

	public boolean isChartAnalyser() {
		return isChartAnalyser;
	}

	public void setChartAnalyser(boolean isChartAnalyser) {
		this.isChartAnalyser = isChartAnalyser;
	}

	public boolean isConstructNames() {
		return isConstructNames;
	}

	public void setConstructNames(boolean isConstructNames) {
		this.isConstructNames = isConstructNames;
	}

	
	public boolean isPanelAnalyser() {
		return isPanelAnalyser;
	}

	public void setPanelAnalyser(boolean isPanelAnalyser) {
		this.isPanelAnalyser = isPanelAnalyser;
	}

	/**
	 * Sets exactly the four analyser and naming flags to true and leaves showAllKanban, appName
	 * and timezone unchanged.
	 */
	public void enableAll() {
		this.isReportAnalyser = true;
		this.isChartAnalyser = true;
		this.isConstructNames = true;
		this.isPanelAnalyser = true;
	}
	
	/**
	 * The counterpart of enableAll: clears the same four flags and leaves showAllKanban and both
	 * strings as they were.
	 */
	public void disableAll() {
		this.isReportAnalyser = false;
		this.isChartAnalyser = false;
		this.isConstructNames = false;
		this.isPanelAnalyser = false;
	}
	
}
