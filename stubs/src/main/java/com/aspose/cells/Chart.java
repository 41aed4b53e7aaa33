package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Chart of the commercial spreadsheet library: a replacement
 * written on Apache POI's xlsx charts, with only the members this project calls. Type codes:
 * 0/1/2 area (standard, stacked, 100%), 6/7/8 bar, 14/15/16 column, 35 doughnut, 37 line,
 * 44 pie, 60 scatter; -1 for any other kind (3-D, radar, surface, bubble, stacked line...).
 */

import java.util.List;

import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.BarGrouping;
import org.apache.poi.xddf.usermodel.chart.Grouping;
import org.apache.poi.xddf.usermodel.chart.XDDFAreaChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDoughnutChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFLineChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFPieChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFScatterChartData;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class Chart {

	private final SeriesCollection series;
	private final Title title;
	private final int type;

	Chart(XSSFChart chart) {
		List<XDDFChartData> groups = chart.getChartSeries();
		series = new SeriesCollection(groups);
		XSSFRichTextString text = chart.getTitleText();
		title = new Title(text != null ? text.getString() : null);
		type = groups.isEmpty() ? -1 : typeOf(groups.get(0));
	}

	private static int typeOf(XDDFChartData data) {
		if (data instanceof XDDFAreaChartData) {
			Grouping grouping = ((XDDFAreaChartData) data).getGrouping();
			return grouping == Grouping.STACKED ? 1 : grouping == Grouping.PERCENT_STACKED ? 2 : 0;
		}
		if (data instanceof XDDFBarChartData) {
			XDDFBarChartData bar = (XDDFBarChartData) data;
			BarGrouping grouping = bar.getBarGrouping();
			return (bar.getBarDirection() == BarDirection.BAR ? 6 : 14) + (grouping == BarGrouping.STACKED ? 1 : grouping == BarGrouping.PERCENT_STACKED ? 2 : 0);
		}
		if (data instanceof XDDFDoughnutChartData) {
			return 35;
		}
		if (data instanceof XDDFLineChartData) {
			// A stacked or 100% stacked line chart gets -1 here, as do radar, surface, bubble and
			// 3-D charts, whereas the library gives each of these kinds its own type code.
			return ((XDDFLineChartData) data).getGrouping() == Grouping.STANDARD ? 37 : -1;
		}
		if (data instanceof XDDFPieChartData) {
			return 44;
		}
		return data instanceof XDDFScatterChartData ? 60 : -1;
	}

	public SeriesCollection getNSeries() {
		return series;
	}

	public Title getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
