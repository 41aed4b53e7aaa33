/*
 * Stand-in for the chart-insight engine's first step (com.zoho.sheet.zia2), which no registry
 * serves. Sorts the analysed columns: a column of numbers, amounts or percentages is numerical; a
 * column of other values is categorical when its values repeat and there are at most
 * MAX_CATEGORIES of them. Other columns are left out of the charts.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

import java.util.List;

public class ZiaBotRecommendation {

	private static final int MAX_CATEGORIES = 20;
	private final ZiaHolder holder;

	public ZiaBotRecommendation(ZiaHolder holder) {
		this.holder = holder;
	}

	public void execute() throws Exception {
		List<ZiaColumnDataHolder> columns = holder.getConversionHolder().getColumns();
		for (int i = 0; i < columns.size(); i++) {
			ZiaColumnDataHolder column = columns.get(i);
			ZiaConversionEssentials content = column.getConversionEssentials();
			int categories = column.getUniqueValuesCount(false);
			if (content.getContentCount() > 0 && content.isNumerical()) {
				column.setColumnType(ZiaConstants.ColumnType.NUMERICAL);
				holder.getNumericalColumns().add(i);
			} else if (categories > 1 && categories <= MAX_CATEGORIES && categories < content.getContentCount()) {
				column.setColumnType(ZiaConstants.ColumnType.CATEGORICAL);
				holder.getCategoricalColumns().add(i);
			}
		}
	}
}
