package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ReferredArea of the commercial spreadsheet library: a
 * replacement written for this project, one cell or range a formula refers to (a single cell has
 * its end equal to its start).
 */

public class ReferredArea {

	private final String sheetName;
	private final int startRow;
	private final int startColumn;
	private final int endRow;
	private final int endColumn;

	ReferredArea(String sheetName, int startRow, int startColumn, int endRow, int endColumn) {
		this.sheetName = sheetName;
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endRow = endRow;
		this.endColumn = endColumn;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public String getSheetName() {
		return sheetName;
	}
}
