package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.FormatConditionCollection of the commercial spreadsheet library:
 * a replacement written for this project, one conditional-format block (its areas and rules).
 */

import java.util.List;

import org.apache.poi.ss.util.CellRangeAddress;

public class FormatConditionCollection {

	private final CellRangeAddress[] areas;
	private final List<FormatCondition> conditions;

	FormatConditionCollection(CellRangeAddress[] areas, List<FormatCondition> conditions) {
		this.areas = areas;
		this.conditions = conditions;
	}

	public FormatCondition get(int index) {
		return conditions.get(index);
	}

	public int getCount() {
		return conditions.size();
	}

	public int getRangeCount() {
		return areas.length;
	}

	public CellArea getCellArea(int index) {
		return CellArea.of(areas[index]);
	}
}
