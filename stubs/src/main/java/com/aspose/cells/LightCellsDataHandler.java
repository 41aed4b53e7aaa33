package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.LightCellsDataHandler of the commercial spreadsheet library: the
 * callbacks of a streaming load in this replacement. Per sheet startSheet, per row startRow then
 * processRow, per cell startCell then processCell, in file order; a false return ends the load.
 */

public interface LightCellsDataHandler {

	boolean startSheet(Worksheet sheet);

	boolean startRow(int rowIndex);

	boolean processRow(Row row);

	boolean startCell(int columnIndex);

	boolean processCell(Cell cell);
}
