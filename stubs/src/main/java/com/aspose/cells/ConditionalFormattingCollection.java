package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ConditionalFormattingCollection of the commercial spreadsheet
 * library: a replacement written for this project, the conditional-format blocks of a sheet.
 */

import java.util.List;

public class ConditionalFormattingCollection {

	private final List<FormatConditionCollection> blocks;

	ConditionalFormattingCollection(List<FormatConditionCollection> blocks) {
		this.blocks = blocks;
	}

	public FormatConditionCollection get(int index) {
		return blocks.get(index);
	}

	public int getCount() {
		return blocks.size();
	}
}
