package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ListColumnCollection of the commercial spreadsheet library: a
 * replacement written for this project, the columns of a table in order.
 */

import java.util.Iterator;
import java.util.List;

public class ListColumnCollection implements Iterable<ListColumn> {

	private final List<ListColumn> columns;

	ListColumnCollection(List<ListColumn> columns) {
		this.columns = columns;
	}

	@Override
	public Iterator<ListColumn> iterator() {
		return columns.iterator();
	}
}
