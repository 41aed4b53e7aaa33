/*
 * Stand-in for the chart-insight engine's second step (com.zoho.sheet.zia2), which no registry
 * serves. Proposes, for each categorical column, the count of its rows by category; for each
 * categorical and numerical column, the sum of the numbers by category; for each two numerical
 * columns next to each other, a scatter of one against the other.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights;

import com.zoho.sheet.zia2.utils.ZiaConstants.ZiaChartType;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.List;

public class ZiaInsightDecisionPreProcess {

	private final ZiaHolder holder;

	public ZiaInsightDecisionPreProcess(ZiaHolder holder) {
		this.holder = holder;
	}

	public void execute() throws Exception {
		List<Integer> numerical = holder.getNumericalColumns();
		for (Integer category : holder.getCategoricalColumns()) {
			holder.getSuggestions().add(new InsightSuggestion(ZiaChartType.AGGREGATED, List.of(category), List.of(category), "COUNT"));
			for (Integer number : numerical) {
				holder.getSuggestions().add(new InsightSuggestion(ZiaChartType.AGGREGATED, List.of(category), List.of(number), "SUM"));
			}
		}
		for (int i = 0; i + 1 < numerical.size(); i++) {
			holder.getSuggestions().add(new InsightSuggestion(ZiaChartType.SCATTER, List.of(), List.of(numerical.get(i), numerical.get(i + 1)), null));
		}
	}
}
