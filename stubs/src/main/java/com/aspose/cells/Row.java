package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Row of the commercial spreadsheet library: a replacement written
 * for this project, with only the members it calls.
 */

import java.util.Arrays;

public class Row {

	private final Cells cells;
	final int index;
	/** Cells by column index; null where there is none. */
	Cell[] list = new Cell[0];

	Row(Cells cells, int index) {
		this.cells = cells;
		this.index = index;
	}

	Cell cell(int column) {
		return column >= 0 && column < list.length ? list[column] : null;
	}

	/** The cell at the column, created blank when there is none. */
	public Cell get(int column) {
		if (column >= list.length) {
			list = Arrays.copyOf(list, Math.max(column + 1, list.length * 2));
		}
		if (list[column] == null) {
			list[column] = new Cell(cells.sheet, index, column);
			cells.count++;
		}
		return list[column];
	}

	/** True when no cell of the row holds a value. */
	public boolean isBlank() {
		for (Cell cell : list) {
			if (cell != null && cell.type != Cell.BLANK) {
				return false;
			}
		}
		return true;
	}
}
