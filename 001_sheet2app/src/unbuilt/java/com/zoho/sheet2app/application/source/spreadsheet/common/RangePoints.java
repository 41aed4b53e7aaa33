/*
 * Holds a rectangular cell range on a named sheet and compares ranges for equality, overlap and
 * containment. Both constructors throw a plain Exception for a null sheet name or a negative start
 * row, start column or end column; the end row is not checked. The setters and addStartRow change
 * bounds later without checking them again.
 */
package com.zoho.sheet2app.application.source.spreadsheet.common;

import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;

public class RangePoints {
    /**
     * Bounds are inclusive, as the <= comparisons in isIntersect and isContainedIn treat them.
     */
    private int startRow;
    private int endRow;
    private int startCol;
    private int endCol;
    private String sheetName;
    
    public RangePoints(String sheetName,int startRow, int startCol, int endRow, int endCol) throws Exception {
    	this.sheetName = sheetName;
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
		if (this.sheetName == null || this.startRow < 0 || this.startCol < 0 || this.endCol < 0)  {
			throw new Exception();
		}
	}

	/**
	 * Copies the table's sheet and bounds and applies the same checks as the other constructor.
	 */
	public RangePoints(SpreadsheetTableImpl table) throws Exception {
		this.sheetName = table.getSheetName();
		this.startRow = table.getStartRow();
		this.startCol = table.getStartColumn();
		this.endRow = table.getEndRow();
		this.endCol = table.getEndColumn();
		if (this.sheetName == null || this.startRow < 0 || this.startCol < 0 || this.endCol < 0)  {
			throw new Exception();
		}
	}
	
	/**
	 * Returns true at once for the same object; otherwise the sheet name and all four bounds must
	 * match, and a null argument throws.
	 */
	public boolean isSame(RangePoints rangePoints) {
		
		if(rangePoints == this) {
			return true;
		}
		
		return this.sheetName.equals(rangePoints.getSheetName()) && 
				this.startRow == rangePoints.getStartRow() &&
				this.startCol == rangePoints.getStartCol() &&
				this.endRow == rangePoints.getEndRow() &&
				this.endCol == rangePoints.getEndCol();
	}
	
	/**
	 * Compares only row and column bounds, not sheet names. Rows 0-4, columns 0-2 and rows 4-6,
	 * columns 2-3 intersect because both hold cell (4,2).
	 */
	public boolean isIntersect(RangePoints rangePoints) {
		if( ( (rangePoints.getStartCol() <= this.getEndCol() && this.getStartCol() <= rangePoints.getEndCol()) && 
         (this.getStartRow() <= rangePoints.getEndRow() && rangePoints.getStartRow() <= this.getEndRow())) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when this range lies wholly inside the argument on the same sheet, so any range is
	 * contained in itself.
	 */
	public boolean isContainedIn(RangePoints rangePoints) {
		return this.sheetName.equals(rangePoints.getSheetName()) &&
				this.getStartRow() >= rangePoints.getStartRow() &&
				this.getEndRow() <= rangePoints.getEndRow() &&
				this.startCol >= rangePoints.getStartCol() &&
				this.endCol <= rangePoints.getEndCol();
	}
	
	/**
	 * Moves only the start row and leaves endRow as it is; a negative add can push startRow below
	 * zero.
	 */
	public void addStartRow(int add) {
		this.startRow += add;
	}
	
	@Override
	public String toString() {
		return this.sheetName+":["+this.startRow+","+this.startCol+","+this.endRow+","+this.endCol+"]";
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getStartCol() {
		return startCol;
	}

	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}

	public int getEndCol() {
		return endCol;
	}

	public void setEndCol(int endCol) {
		this.endCol = endCol;
	}

	public String getSheetName() {
		return sheetName;
	}
}
