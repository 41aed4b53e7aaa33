/*
 * Stand-in for the chart-insight engine's last step (com.zoho.sheet.zia2), which no registry serves.
 * Files the suggestions by kind: charts of one column (counts) and scatters under CHART, numbers by
 * category (sums) under MIXED; PIVOT stays empty.
 */
package com.zoho.sheet.zia2.interfaceImpl.taskimpl;

import com.zoho.sheet.zia2.utils.ZiaConstants.RecommendationType;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZiaInsightSegregation {

	private final ZiaHolder holder;

	public ZiaInsightSegregation(ZiaHolder holder) {
		this.holder = holder;
	}

	public void execute() throws Exception {
		Map<RecommendationType, List<InsightSuggestion>> byKind = holder.getResponseHelper().getInsightSuggestions();
		for (RecommendationType kind : RecommendationType.values()) {
			byKind.put(kind, new ArrayList<>());
		}
		for (InsightSuggestion suggestion : holder.getSuggestions()) {
			boolean isSum = suggestion.isAggregatedChartSuggestion() && "SUM".equals(suggestion.getAggregatedOperation().get(0));
			byKind.get(isSum ? RecommendationType.MIXED : RecommendationType.CHART).add(suggestion);
		}
	}
}
