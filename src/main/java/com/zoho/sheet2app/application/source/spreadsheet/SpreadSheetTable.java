/*
 * Holds a list of range points together with a map from integer keys to JSON arrays of chart data.
 * The constructor stores both references as given, and the getters hand back those same objects.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SpreadSheetTable {

	private final List<RangePoints> tables;
	private final HashMap<Integer, JSONArray> charts;

	public SpreadSheetTable(List<RangePoints> tables, HashMap<Integer, JSONArray> charts) {
		this.tables = tables;
		this.charts = charts;
	}

	public List<RangePoints> getTables() {
		return tables;
	}

	public HashMap<Integer, JSONArray> getCharts() {
		return charts;
	}

}
