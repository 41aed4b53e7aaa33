package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.WorksheetCollection of the commercial spreadsheet library: a
 * replacement written on Apache POI, with only the members this project calls.
 */

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFTable;

public class WorksheetCollection {

	private final Workbook wb;
	final List<Worksheet> list = new ArrayList<>();

	WorksheetCollection(Workbook wb) {
		this.wb = wb;
	}

	Worksheet add(String sheetName, org.apache.poi.ss.usermodel.Sheet poi) {
		Worksheet sheet = new Worksheet(wb, sheetName, poi);
		list.add(sheet);
		return sheet;
	}

	public Worksheet get(int index) {
		return list.get(index);
	}

	/** The sheet of that name (names compare ignoring case, as in spreadsheets), or null. */
	public Worksheet get(String sheetName) {
		for (Worksheet sheet : list) {
			if (sheet.getName().equalsIgnoreCase(sheetName)) {
				return sheet;
			}
		}
		return null;
	}

	public int getCount() {
		return list.size();
	}

	/** Appends an empty sheet. */
	public Worksheet add(String sheetName) {
		return add(sheetName, null);
	}

	/** Every defined name that refers to one rectangular range, then every table's range. */
	public Range[] getNamedRangesAndTables() {
		List<Range> ranges = new ArrayList<>();
		if (wb.poi != null) {
			for (Name name : wb.poi.getAllNames()) {
				Range range = rangeOf(name);
				if (range != null) {
					ranges.add(range);
				}
			}
		}
		for (Worksheet sheet : list) {
			for (ListObject table : sheet.getListObjects()) {
				XSSFTable t = table.table;
				ranges.add(new Range(sheet, t.getName(), new CellRangeAddress(t.getStartRowIndex(), t.getEndRowIndex(), t.getStartColIndex(), t.getEndColIndex()), null));
			}
		}
		return ranges.toArray(new Range[0]);
	}

	/** The defined name (compared ignoring case) as a range, or null. */
	public Range getRangeByName(String rangeName) {
		if (wb.poi != null) {
			for (Name name : wb.poi.getAllNames()) {
				if (name.getNameName().equalsIgnoreCase(rangeName)) {
					Range range = rangeOf(name);
					if (range != null) {
						return range;
					}
				}
			}
		}
		return null;
	}

	/** Null for a name of a constant, a formula, several areas or a broken reference. */
	private Range rangeOf(Name name) {
		try {
			String formula = name.getRefersToFormula();
			AreaReference area = new AreaReference(formula, wb.poi.getSpreadsheetVersion());
			Worksheet sheet = get(area.getFirstCell().getSheetName());
			if (sheet == null) {
				return null;
			}
			CellRangeAddress cells = new CellRangeAddress(area.getFirstCell().getRow(), area.getLastCell().getRow(), area.getFirstCell().getCol(), area.getLastCell().getCol());
			return new Range(sheet, name.getNameName(), cells, "=" + formula);
		}
		catch (RuntimeException e) {
			return null;
		}
	}
}
