/*
 * Converts chart metadata into the forms the workbook query uses. A chart type code becomes a
 * supported ChartTypes value or null, and a sheet-qualified range string becomes a RangePoints.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.CellsHelper;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;

public class WorkbookQueryUtils {
	
	// Maps a spreadsheet chart type code to a supported chart type; null when the type is not supported
	public static ChartTypes getChartTypeName(int chartType) {
		
		// Only codes 0, 1, 2, 6, 7, 8, 14, 15, 16, 35, 37, 44, 60 and 74 map to a type, and 1 and
		// 2 both give STACKED_AREA. Every other code, including negatives and values above 81,
		// returns null, which makes the caller drop the chart.
		switch(chartType) {
		
			case 0:
				return ChartTypes.AREA;
			case 1:
				return ChartTypes.STACKED_AREA;
			case 2:
				return ChartTypes.STACKED_AREA;
			case 3:
				return null;
			case 4:
				return null;
			case 5:
				return null;
			case 6:
				return ChartTypes.BAR;
			case 7:
				return ChartTypes.STACKED_BAR;
			case 8:
				return ChartTypes.STACKED_PERCENTAGE_BAR;
			case 9:
				return null;
			case 10:
				return null;
			case 11:
				return null;
			case 12:
				return null;
			case 13:
				return null;
			case 14:
				return ChartTypes.COLUMN;
			case 15:
				return ChartTypes.STACKED_COLUMN;
			case 16:
				return ChartTypes.STACKED_PERCENTAGE_COLUMN;
			case 17:
				return null;
			case 18:
				return null;
			case 19:
				return null;
			case 20:
				return null;
			case 21:
				return null;
			case 22:
				return null;
			case 23:
				return null;
			case 24:
				return null;
			case 25:
				return null;
			case 26:
				return null;
			case 27:
				return null;
			case 28:
				return null;
			case 29:
				return null;
			case 30:
				return null;
			case 31:
				return null;
			case 32:
				return null;
			case 33:
				return null;
			case 34:
				return null;
			case 35:
				return ChartTypes.DONUT;
			case 36:
				return null;
			case 37:
				return ChartTypes.LINE;
			case 38:
				return null;
			case 39:
				return null;
			case 40:
				return null;
			case 41:
				return null;
			case 42:
				return null;
			case 43:
				return null;
			case 44:
				return ChartTypes.PIE;
			case 45:
				return null;
			case 46:
				return null;
			case 47:
				return null;
			case 48:
				return null;
			case 49:
				return null;
			case 50:
				return null;
			case 51:
				return null;
			case 52:
				return null;
			case 53:
				return null;
			case 54:
				return null;
			case 55:
				return null;
			case 56:
				return null;
			case 57:
				return null;
			case 58:
				return null;
			case 59:
				return null;
			case 60:
				return ChartTypes.SCATTER;
			case 61:
				return null;
			case 62:
				return null;
			case 63:
				return null;
			case 64:
				return null;
			case 65:
				return null;
			case 66:
				return null;
			case 67:
				return null;
			case 68:
				return null;
			case 69:
				return null;
			case 70:
				return null;
			case 71:
				return null;
			case 72:
				return null;
			case 73:
				return null;
			case 74:
				return ChartTypes.FUNNEL;
			case 75:
				return null;
			case 76:
				return null;
			case 77:
				return null;
			case 78:
				return null;
			case 79:
				return null;
			case 80:
				return null;
			case 81:
				return null;
			default:	
				return null;
		}
	}

	public static RangePoints getRangePoint(String rangeString, String sheetName) throws Exception {
        // Text such as "Sheet1!$B$2:$D$10" is split on "!", its $ signs are removed, and the rest
        // is split on ":". That gives start cell B2 and end cell D10, whose row and column indices
        // build the range. Text without "!" returns null.
        if (rangeString != null && rangeString.contains("!")) {
        	try {
				String[] parts = rangeString.split("!");
				
				
				String[] cellRangeParts = getCellRangeParts(parts);
				
				int endRow = CellsHelper.cellNameToIndex(cellRangeParts[1])[0];
				
				int endCol = CellsHelper.cellNameToIndex(cellRangeParts[1])[1];
				
				int startRow = CellsHelper.cellNameToIndex(cellRangeParts[0])[0];
				
				int startCol = CellsHelper.cellNameToIndex(cellRangeParts[0])[1];
				
				// The range carries the sheetName argument, not the sheet named in the text.
				return new RangePoints(sheetName, startRow, startCol, endRow, endCol);
			} catch (Exception e) {
				return null;
			}									
        }
        return null;
    }
	
	

	private static String[] getCellRangeParts(String[] parts) {
		// Only the part after the first "!" is used, so any further "!" segments are ignored.
		String cellRange = parts[1].replace("$", "");
		String[] cellRangeParts = cellRange.split(":");
		return cellRangeParts;
	}
	
}
