package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ListColumn of the commercial spreadsheet library: a replacement
 * written for this project, one column of a table.
 */

public class ListColumn {

	private final String name;

	ListColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
