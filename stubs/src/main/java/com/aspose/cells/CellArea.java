package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.CellArea of the commercial spreadsheet library: a replacement
 * written for this project. 0-based, inclusive bounds in public fields, as the callers read them.
 */

import org.apache.poi.ss.util.CellRangeAddressBase;

public class CellArea {

	public int StartRow;
	public int EndRow;
	public int StartColumn;
	public int EndColumn;

	static CellArea of(CellRangeAddressBase range) {
		CellArea area = new CellArea();
		area.StartRow = range.getFirstRow();
		area.EndRow = range.getLastRow();
		area.StartColumn = range.getFirstColumn();
		area.EndColumn = range.getLastColumn();
		return area;
	}
}
