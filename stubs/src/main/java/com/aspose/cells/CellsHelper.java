package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.CellsHelper of the commercial spreadsheet library: a replacement
 * written on Apache POI's cell references, with only the members this project calls.
 */

import org.apache.poi.ss.util.CellReference;

public class CellsHelper {

	/** "B2" gives {1, 1}: 0-based row and column. */
	public static int[] cellNameToIndex(String cellName) {
		CellReference ref = new CellReference(cellName);
		if (ref.getRow() < 0 || ref.getCol() < 0) {
			throw new IllegalArgumentException("Not a cell name: " + cellName);
		}
		return new int[] {ref.getRow(), ref.getCol()};
	}

	/** "C" gives 2. */
	public static int columnNameToIndex(String columnName) {
		return CellReference.convertColStringToIndex(columnName);
	}
}
