package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.LoadFilter of the commercial spreadsheet library. This
 * replacement always reads every part of a file, so the filter's bit mask selects nothing.
 */

public class LoadFilter {

	public LoadFilter(int loadDataFilterOptions) {
	}
}
