/*
 * Stand-in for the chart-insight engine's cell range (com.zoho.sheet.zia2), which no registry
 * serves: 0-based, ends included.
 */
package com.zoho.sheet.zia2.utils;

public class ZiaRange {

	private final int startRow;
	private final int startCol;
	private final int endRow;
	private final int endCol;

	public ZiaRange(int startRow, int startCol, int endRow, int endCol) {
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}

	public int getStartRowIndex() {
		return startRow;
	}

	public int getStartColIndex() {
		return startCol;
	}

	public int getEndRowIndex() {
		return endRow;
	}

	public int getEndColIndex() {
		return endCol;
	}

	public int getRowSize() {
		return endRow - startRow + 1;
	}
}
