package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.PivotTable of the commercial spreadsheet library: a replacement
 * written on Apache POI's xlsx pivot tables, with only the member this project calls.
 */

public class PivotTable {

	private final CellArea location;

	PivotTable(CellArea location) {
		this.location = location;
	}

	/** The area the pivot table takes on its sheet. */
	public CellArea getTableRange1() {
		return location;
	}
}
