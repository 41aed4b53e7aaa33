package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Cells of the commercial spreadsheet library: a replacement
 * written for this project (cells of a sheet read through Apache POI or commons-csv), with only
 * the members it calls. Row and column indexes are 0-based.
 */

import java.util.TreeMap;

public class Cells {

	final Worksheet sheet;
	final TreeMap<Integer, Row> rows = new TreeMap<>();
	int count;

	Cells(Worksheet sheet) {
		this.sheet = sheet;
	}

	Cell create(int row, int column) {
		return rows.computeIfAbsent(row, r -> new Row(this, r)).get(column);
	}

	/** The cell at (row, column), or null when there is none; creates nothing. */
	public Cell checkCell(int row, int column) {
		Row r = rows.get(row);
		return r != null ? r.cell(column) : null;
	}

	public Row checkRow(int row) {
		return rows.get(row);
	}

	/** The cell at (row, column), created blank when there is none. */
	public Cell get(int row, int column) {
		return create(row, column);
	}

	/** Number of cells, blank ones included. */
	public int getCount() {
		return count;
	}

	/** The cell of the leftmost column (the topmost one there), or null on an empty sheet. */
	public Cell getFirstCell() {
		return edgeCell(true);
	}

	/** The cell of the rightmost column (the topmost one there), or null on an empty sheet. */
	public Cell getLastCell() {
		return edgeCell(false);
	}

	public int getMinDataRow() {
		return dataBounds()[0];
	}

	public int getMaxDataRow() {
		return dataBounds()[1];
	}

	public int getMinDataColumn() {
		return dataBounds()[2];
	}

	public int getMaxDataColumn() {
		return dataBounds()[3];
	}

	private Cell edgeCell(boolean first) {
		Cell found = null;
		for (Row row : rows.values()) {
			for (Cell cell : row.list) {
				if (cell != null && (found == null || (first ? cell.column < found.column : cell.column > found.column))) {
					found = cell;
				}
			}
		}
		return found;
	}

	/** First and last row, first and last column of the cells holding a value; -1 when none. */
	private int[] dataBounds() {
		int[] b = {-1, -1, -1, -1};
		for (Row row : rows.values()) {
			for (Cell cell : row.list) {
				if (cell != null && cell.type != Cell.BLANK) {
					if (b[0] < 0) {
						b[0] = cell.row;
						b[2] = cell.column;
						b[3] = cell.column;
					}
					b[1] = cell.row;
					b[2] = Math.min(b[2], cell.column);
					b[3] = Math.max(b[3], cell.column);
				}
			}
		}
		return b;
	}
}
