package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.SeriesCollection of the commercial spreadsheet library: a
 * replacement written on Apache POI's chart data, with only the members this project calls.
 */

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;

public class SeriesCollection {

	private final List<Series> series = new ArrayList<>();
	private String categoryData = "";
	private String secondCategoryData = "";

	SeriesCollection(List<XDDFChartData> groups) {
		XDDFCategoryAxis firstAxis = null;
		for (XDDFChartData group : groups) {
			for (int i = 0; i < group.getSeriesCount(); i++) {
				XDDFChartData.Series s = group.getSeries(i);
				series.add(new Series(reference(s.getValuesData())));
				if (series.size() == 1) {
					firstAxis = group.getCategoryAxis();
					categoryData = reference(s.getCategoryData());
				}
				else if (secondCategoryData.isEmpty() && firstAxis != null && group.getCategoryAxis() != null && group.getCategoryAxis().getId() != firstAxis.getId()) {
					// a series plotted on a second category axis
					secondCategoryData = reference(s.getCategoryData());
				}
			}
		}
	}

	private static String reference(XDDFDataSource<?> data) {
		String ref = data != null ? data.getDataRangeReference() : null;
		return ref != null ? ref : "";
	}

	public Series get(int index) {
		return series.get(index);
	}

	public int getCount() {
		return series.size();
	}

	/** The category reference of the first series, e.g. "Sheet1!$A$2:$A$10"; "" when none. */
	public String getCategoryData() {
		return categoryData;
	}

	/** The category reference on a second category axis; "" when there is none. */
	public String getSecondCategoryData() {
		return secondCategoryData;
	}
}
