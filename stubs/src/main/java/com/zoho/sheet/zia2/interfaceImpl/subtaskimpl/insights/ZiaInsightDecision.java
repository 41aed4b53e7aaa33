/*
 * Stand-in for the chart-insight engine's third step (com.zoho.sheet.zia2), which no registry
 * serves. Picks each suggestion's chart and title: a count over at most five categories is a pie,
 * over more a bar chart; a sum is a column chart; two numbers a scatter.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants.ZiaChartType;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.List;

public class ZiaInsightDecision {

	private final ZiaHolder holder;

	public ZiaInsightDecision(ZiaHolder holder) {
		this.holder = holder;
	}

	public void execute() throws Exception {
		List<ZiaColumnDataHolder> columns = holder.getConversionHolder().getColumns();
		for (InsightSuggestion suggestion : holder.getSuggestions()) {
			ZiaColumnDataHolder value = columns.get((Integer) suggestion.getValueColumns().get(0));
			if (suggestion.getChartType() == ZiaChartType.SCATTER) {
				ZiaColumnDataHolder other = columns.get((Integer) suggestion.getValueColumns().get(1));
				suggestion.setVisualizationType("SCATTER");
				suggestion.setTitle(other.getHeaderName() + " vs " + value.getHeaderName());
				continue;
			}
			ZiaColumnDataHolder category = columns.get((Integer) suggestion.getCategoricalColumns().get(0));
			if ("COUNT".equals(suggestion.getAggregatedOperation().get(0))) {
				suggestion.setVisualizationType(category.getUniqueValuesCount(false) <= 5 ? "PIE" : "BAR");
				suggestion.setTitle("Count of " + category.getHeaderName());
			} else {
				suggestion.setVisualizationType("COLUMN");
				suggestion.setTitle("Sum of " + value.getHeaderName() + " by " + category.getHeaderName());
			}
		}
	}
}
