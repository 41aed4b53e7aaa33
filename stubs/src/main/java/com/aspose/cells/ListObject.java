package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.ListObject of the commercial spreadsheet library: a replacement
 * written on Apache POI's xlsx tables, with only the members this project calls. Bounds are
 * 0-based, inclusive, header row included.
 */

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFTableColumn;

public class ListObject {

	final XSSFTable table;

	ListObject(XSSFTable table) {
		this.table = table;
	}

	boolean contains(int row, int column) {
		return row >= getStartRow() && row <= getEndRow() && column >= getStartColumn() && column <= getEndColumn();
	}

	public String getDisplayName() {
		return table.getDisplayName();
	}

	public int getStartRow() {
		return table.getStartRowIndex();
	}

	public int getStartColumn() {
		return table.getStartColIndex();
	}

	public int getEndRow() {
		return table.getEndRowIndex();
	}

	public int getEndColumn() {
		return table.getEndColIndex();
	}

	public ListColumnCollection getListColumns() {
		List<ListColumn> columns = new ArrayList<>();
		for (XSSFTableColumn column : table.getColumns()) {
			columns.add(new ListColumn(column.getName()));
		}
		return new ListColumnCollection(columns);
	}
}
