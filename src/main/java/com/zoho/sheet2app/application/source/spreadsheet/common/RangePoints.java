/*
 * Holds a sheet name and inclusive, non-negative row and column bounds of a cell block, and
 * compares two blocks for equality, overlap and containment. Both constructors reject bad input
 * with a plain Exception, so callers must catch it. The setters and addStartRow change bounds
 * without repeating those checks.
 */
package com.zoho.sheet2app.application.source.spreadsheet.common;

import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;

public class RangePoints {
	private String sheetName;
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;

	public RangePoints(String sheetName, int startRow, int startCol, int endRow, int endCol) throws Exception {
		this.sheetName = sheetName;
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
		// endRow needs no check of its own: startRow >= 0 and startRow <= endRow already force it
		// to be non-negative.
		if (this.sheetName == null || this.startRow < 0 || this.startCol < 0 || this.endCol < 0 || this.startRow > this.endRow || this.startCol > this.endCol)
			throw new Exception();
	}
	
	/**
	 * Copies the sheet name and bounds from the table's getters and applies the same checks as the
	 * other constructor.
	 */
	public RangePoints(SpreadsheetTableImpl table) throws Exception {
		this.sheetName = table.getSheetName();
		this.startRow = table.getStartRow();
		this.startCol = table.getStartColumn();
		this.endRow = table.getEndRow();
		this.endCol = table.getEndColumn();
		if (this.sheetName == null || this.startRow < 0 || this.startCol < 0 || this.endCol < 0 || this.startRow > this.endRow || this.startCol > this.endCol)
			throw new Exception();
	}

	public boolean isSame(RangePoints rangePoints) {
		// The same instance matches at once; otherwise the sheet name and all four bounds must be
		// equal, and a null argument throws NullPointerException.
		if (rangePoints == this)
			return true;
		return (this.sheetName.equals(rangePoints.getSheetName())) && (this.startRow == rangePoints.getStartRow()) && (this.startCol == rangePoints.getStartCol())
				&& (this.endRow == rangePoints.getEndRow()) && (this.endCol == rangePoints.getEndCol());
	}

	public boolean isIntersect(RangePoints rangePoints) {
		// Bounds are inclusive, so columns 0-2 and 2-5 overlap in column 2. Only the bounds are
		// compared here, not the sheet names.
		if ((rangePoints.getStartCol() > this.getEndCol()) || (this.getStartCol() > rangePoints.getEndCol()))
			return false;

		if ((this.getStartRow() > rangePoints.getEndRow()) || (rangePoints.getStartRow() > this.getEndRow()))
			return false;

		return true;
	}

	public boolean isContainedIn(RangePoints rangePoints) {
		// True when this block lies wholly inside the argument on the same sheet; an identical
		// block counts as contained.
		return (this.sheetName.equals(rangePoints.getSheetName())) && (this.getStartRow() >= rangePoints.getStartRow()) && (this.getEndRow() <= rangePoints.getEndRow())
				&& (this.startCol >= rangePoints.getStartCol()) && (this.endCol <= rangePoints.getEndCol());
	}

	public void addStartRow(int add) {
		this.startRow += add;
	}

	@Override
	public String toString() {
		// Example: sheet Sheet1 with rows 0-3 and columns 0-2 prints Sheet1:[0,0,3,2].
		return this.sheetName + ":" + "[" + this.startRow + "," + this.startCol + "," + this.endRow + "," + this.endCol + "]";
	}

	public int getStartRow() {
		return this.startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return this.endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getStartCol() {
		return this.startCol;
	}

	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}

	public int getEndCol() {
		return this.endCol;
	}

	public void setEndCol(int endCol) {
		this.endCol = endCol;
	}

	public String getSheetName() {
		return this.sheetName;
	}
}
