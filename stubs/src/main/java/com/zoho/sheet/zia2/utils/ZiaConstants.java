/*
 * Stand-in for the chart-insight engine's constants (com.zoho.sheet.zia2), which no registry serves.
 */
package com.zoho.sheet.zia2.utils;

public class ZiaConstants {

	public enum ColumnType {
		UNDEFINED, CATEGORICAL, NUMERICAL
	}

	/**
	 * CHART: charts of one column; MIXED: charts of a numerical column by a categorical one; PIVOT:
	 * pivot tables, which this engine does not suggest.
	 */
	public enum RecommendationType {
		CHART, MIXED, PIVOT
	}

	public enum ZiaChartType {
		AGGREGATED, SCATTER, DATE_AGGREGATED
	}
}
