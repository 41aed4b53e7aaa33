/*
 * Stand-in for the chart-insight engine's result (com.zoho.sheet.zia2), which no registry serves:
 * the suggestions by kind, a list (possibly empty) for every kind once the engine has run.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZiaResponseHelper {

	private final Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> insightSuggestions = new EnumMap<>(ZiaConstants.RecommendationType.class);

	public Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> getInsightSuggestions() {
		return insightSuggestions;
	}
}
