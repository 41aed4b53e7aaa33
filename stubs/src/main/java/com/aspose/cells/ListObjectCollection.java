package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ListObjectCollection of the commercial spreadsheet library: a
 * replacement written for this project, the tables of a sheet.
 */

import java.util.Iterator;
import java.util.List;

public class ListObjectCollection implements Iterable<ListObject> {

	private final List<ListObject> tables;

	ListObjectCollection(List<ListObject> tables) {
		this.tables = tables;
	}

	@Override
	public Iterator<ListObject> iterator() {
		return tables.iterator();
	}
}
