package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.PivotTableCollection of the commercial spreadsheet library: a
 * replacement written for this project, the pivot tables of a sheet.
 */

import java.util.Iterator;
import java.util.List;

public class PivotTableCollection implements Iterable<PivotTable> {

	private final List<PivotTable> pivots;

	PivotTableCollection(List<PivotTable> pivots) {
		this.pivots = pivots;
	}

	public int getCount() {
		return pivots.size();
	}

	@Override
	public Iterator<PivotTable> iterator() {
		return pivots.iterator();
	}
}
