package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Title of the commercial spreadsheet library: a replacement
 * written for this project, a chart title.
 */

public class Title {

	private final String text;

	Title(String text) {
		this.text = text;
	}

	/** The title text, or null when the chart shows no written title. */
	public String getText() {
		return text;
	}
}
