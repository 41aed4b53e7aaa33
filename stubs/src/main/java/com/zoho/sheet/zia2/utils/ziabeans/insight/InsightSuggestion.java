/*
 * Stand-in for the chart-insight engine's chart suggestion (com.zoho.sheet.zia2), which no registry
 * serves. Columns are given by their index among the analysed columns; no suggestion here carries a
 * filter.
 */
package com.zoho.sheet.zia2.utils.ziabeans.insight;

import com.zoho.sheet.zia2.utils.ZiaConstants;

import java.util.ArrayList;
import java.util.List;

public class InsightSuggestion {

	private final ZiaConstants.ZiaChartType chartType;
	private final List<Integer> categoricalColumns;
	private final List<Integer> valueColumns;
	private final List<String> aggregatedOperation = new ArrayList<>();
	private String visualizationType;
	private String title;

	/**
	 * @param aggregation "COUNT" or "SUM", or null for a chart of the values themselves
	 */
	public InsightSuggestion(ZiaConstants.ZiaChartType chartType, List<Integer> categoricalColumns, List<Integer> valueColumns, String aggregation) {
		this.chartType = chartType;
		this.categoricalColumns = categoricalColumns;
		this.valueColumns = valueColumns;
		if (aggregation != null) {
			aggregatedOperation.add(aggregation);
		}
	}

	public boolean isAggregatedChartSuggestion() {
		return !aggregatedOperation.isEmpty();
	}

	public List<String> getAggregatedOperation() {
		return aggregatedOperation;
	}

	public ZiaConstants.ZiaChartType getChartType() {
		return chartType;
	}

	public Object getFilter() {
		return null;
	}

	public List getValueColumns() {
		return valueColumns;
	}

	public List getCategoricalColumns() {
		return categoricalColumns;
	}

	public String getVisualizationType() {
		return visualizationType;
	}

	public void setVisualizationType(String visualizationType) {
		this.visualizationType = visualizationType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
