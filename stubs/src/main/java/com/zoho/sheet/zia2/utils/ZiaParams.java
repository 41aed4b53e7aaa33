/*
 * Stand-in for the chart-insight engine's request settings (com.zoho.sheet.zia2), which no registry
 * serves. The engine here reads neither setting: its titles are in English and it takes the rows
 * from the conversion holder.
 */
package com.zoho.sheet.zia2.utils;

import java.util.List;
import java.util.Locale;

public class ZiaParams {

	private Locale locale;
	private List<ZiaRange> tableRanges;

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setTableRanges(List<ZiaRange> tableRanges) {
		this.tableRanges = tableRanges;
	}
}
