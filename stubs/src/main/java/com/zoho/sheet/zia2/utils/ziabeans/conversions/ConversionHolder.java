/*
 * Stand-in for the chart-insight engine's table content (com.zoho.sheet.zia2), which no registry
 * serves: the columns analysed, in order (a column's index is its position), and the row count.
 */
package com.zoho.sheet.zia2.utils.ziabeans.conversions;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;

import java.util.ArrayList;
import java.util.List;

public class ConversionHolder {

	private final List<ZiaColumnDataHolder> columns;
	private final int rowSize;

	public ConversionHolder(ArrayList columns, int rowSize) {
		this.columns = new ArrayList<>((List<ZiaColumnDataHolder>) columns);
		this.rowSize = rowSize;
	}

	public List<ZiaColumnDataHolder> getColumns() {
		return columns;
	}

	public int getRowSize() {
		return rowSize;
	}
}
