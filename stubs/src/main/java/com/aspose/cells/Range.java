package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Range of the commercial spreadsheet library: a replacement
 * written on Apache POI (a merged region, defined name or table range), with only the members
 * this project calls.
 */

import org.apache.poi.ss.util.CellRangeAddress;

public class Range {

	private final Worksheet sheet;
	private final String name;
	private final CellRangeAddress area;
	private final String refersTo;

	/** refersTo is the defined name's formula with "="; null to write the reference out from the area. */
	Range(Worksheet sheet, String name, CellRangeAddress area, String refersTo) {
		this.sheet = sheet;
		this.name = name;
		this.area = area;
		this.refersTo = refersTo != null ? refersTo : "=" + area.formatAsString(sheet.getName(), true);
	}

	public int getFirstRow() {
		return area.getFirstRow();
	}

	public int getFirstColumn() {
		return area.getFirstColumn();
	}

	public int getRowCount() {
		return area.getLastRow() - area.getFirstRow() + 1;
	}

	public int getColumnCount() {
		return area.getLastColumn() - area.getFirstColumn() + 1;
	}

	public String getName() {
		return name;
	}

	/** The reference with a leading "=", e.g. "=Sheet1!$A$2:$A$9". */
	public String getRefersTo() {
		return refersTo;
	}

	public Worksheet getWorksheet() {
		return sheet;
	}
}
