package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Series of the commercial spreadsheet library: a replacement
 * written for this project, one chart series.
 */

public class Series {

	private final String values;

	Series(String values) {
		this.values = values;
	}

	/** The reference of the values, e.g. "Sheet1!$C$2:$C$10"; "" when the values are literal. */
	public String getValues() {
		return values;
	}
}
