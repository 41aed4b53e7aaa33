/*
 * Reads from a WorkbookConnection's workbook. getTablesMetaData collects detected table ranges
 * from every unprotected sheet, and getCellValue fetches one cell's display text by sheet name.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class WorkbookQuery {
	
	private static final Logger LOGGER = Logger.getLogger(WorkbookQuery.class.getName());
	
	public static List<RangePoints> getTablesMetaData(WorkbookConnection connection) throws Exception {
		List<RangePoints> tables = new ArrayList<>();
		try {
			Workbook wb = connection.getWorkbook();
			if(wb != null) {
				// worksheets
				WorksheetCollection wc = wb.getWorksheets();
				int size = wc.getCount();
				// Sheets are visited in workbook order, so ranges come out in sheet order. A null
				// workbook yields an empty list.
				for (int i = 0; i < size; i++) {
					Worksheet sheet = wc.get(i);
					if(sheet != null && !sheet.isProtected()) {
						// Detection uses the connection's blank-row and maximum-column settings,
						// so those must be set before this call.
						List<RangePoints> tablesDetected = TableUtils.identifyTableRanges(sheet, connection.isBlankRowSeparator(), connection.getMaxNoOfColumns());
						tables.addAll(tablesDetected);
						
					}
				}
			}	
		} 
		
		catch(Exception e) {
			LOGGER.info("Exception in getting table meta data" + e.getMessage());
			throw e;
		}
		return tables;
	}
	
	public static String getCellValue(WorkbookConnection connection, String sheetName, int row, int col) {
		// Stays empty when the sheet or the cell does not exist.
		String value = "";
		WorksheetCollection wc= connection.getWorkbook().getWorksheets();
		if(wc != null) {
			Worksheet sheet = wc.get(sheetName);
			if(sheet != null) {
				Cells cells = sheet.getCells();
				if(cells != null) {
					Cell cell = cells.checkCell(row, col);
					if(cell != null) {
						value = cell.getDisplayStringValue();
					}
				}
			}
		}
		return value;
	}
	
	
}
