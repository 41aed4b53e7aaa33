package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ReferredAreaCollection of the commercial spreadsheet library: a
 * replacement written for this project, the precedents of a formula.
 */

import java.util.Iterator;
import java.util.List;

public class ReferredAreaCollection implements Iterable<ReferredArea> {

	private final List<ReferredArea> areas;

	ReferredAreaCollection(List<ReferredArea> areas) {
		this.areas = areas;
	}

	@Override
	public Iterator<ReferredArea> iterator() {
		return areas.iterator();
	}
}
