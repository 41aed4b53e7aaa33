/*
 * Stand-in for the chart-insight engine's shared state (com.zoho.sheet.zia2), which no registry
 * serves. The steps run on one holder in order: ZiaBotRecommendation sorts the columns into
 * categorical and numerical, ZiaInsightDecisionPreProcess proposes charts of them,
 * ZiaInsightDecision picks each chart's look and title, ZiaInsightSegregation files them by kind
 * in the response helper.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.List;

public class ZiaHolder {

	private final ZiaParams params;
	private ZiaTableDataHolder tableDataHolder;
	private ConversionHolder conversionHolder;
	private final List<Integer> categoricalColumns = new ArrayList<>();
	private final List<Integer> numericalColumns = new ArrayList<>();
	private final List<InsightSuggestion> suggestions = new ArrayList<>();
	private final ZiaResponseHelper responseHelper = new ZiaResponseHelper();

	public ZiaHolder(ZiaParams params) {
		this.params = params;
	}

	public void setTableDataHolder(ZiaTableDataHolder tableDataHolder) {
		this.tableDataHolder = tableDataHolder;
	}

	public void setConversionHolder(ConversionHolder conversionHolder) {
		this.conversionHolder = conversionHolder;
	}

	public ConversionHolder getConversionHolder() {
		return conversionHolder;
	}

	public List<Integer> getCategoricalColumns() {
		return categoricalColumns;
	}

	public List<Integer> getNumericalColumns() {
		return numericalColumns;
	}

	public List<InsightSuggestion> getSuggestions() {
		return suggestions;
	}

	public ZiaResponseHelper getResponseHelper() {
		return responseHelper;
	}
}
