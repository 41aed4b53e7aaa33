package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ChartCollection of the commercial spreadsheet library: a
 * replacement written for this project, the charts of a sheet.
 */

import java.util.Iterator;
import java.util.List;

public class ChartCollection implements Iterable<Chart> {

	private final List<Chart> charts;

	ChartCollection(List<Chart> charts) {
		this.charts = charts;
	}

	@Override
	public Iterator<Chart> iterator() {
		return charts.iterator();
	}
}
