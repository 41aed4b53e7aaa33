/*
 * Scans a loaded workbook for table regions and the charts drawn over them, and reads single-cell
 * display values. getTablesMetaData visits each unprotected sheet and asks TableUtils for table
 * ranges using the connection's analyser settings. For sheets with at least one table, it turns
 * qualifying charts into JSON keyed by sheet index, relying on WorkbookQueryUtils to parse series
 * ranges and map chart type codes. The tables from all sheets go into one flat list, which is
 * passed with the chart map to SpreadSheetTable.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.CellsHelper;
import com.aspose.cells.Chart;
import com.aspose.cells.ChartCollection;
import com.aspose.cells.Series;
import com.aspose.cells.SeriesCollection;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.TableUtils;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It provides support methods to query a workbook document for user required information.
 *
 */
public class WorkbookQuery {

	private static final Logger LOGGER = Logger.getLogger(WorkbookQuery.class.getName());
	
		
	/**
	 * Gets the tables and the charts over them for every unprotected sheet of the workbook
	 * 
	 * @param connection connection to the workbook
	 * @return workbook meta object
	 */
	public static SpreadSheetTable getTablesMetaData(WorkbookConnection connection) throws Exception {		
		
		List<RangePoints> tables = new ArrayList<>();	
		HashMap<Integer, JSONArray> charts = new HashMap<>();		
		
		try {	
			
			Workbook wb = connection.getWorkbook();
			
			// A null workbook yields an empty table list and an empty chart map rather than an
			// error.
			if(wb != null) {
							
				WorksheetCollection wc = wb.getWorksheets();
				int size = wc.getCount();	
				
				for(int sheetIndex = 0; sheetIndex < size;  sheetIndex++) {
					Worksheet sheet = wc.get(sheetIndex);	
					
					if(sheet != null && !sheet.isProtected()) {
						List<RangePoints> tablesDetected = TableUtils.identifyTableRanges(sheet, connection.getAnalyserSettings().isBlankRowSeparator() , connection.getAnalyserSettings().getMaxNumberOfColumns());
							
							tables.addAll(tablesDetected);
						
						//Getting chartable Data
						if(!tablesDetected.isEmpty()) {
							
							ChartCollection chartCollection = sheet.getCharts();
							JSONArray chartsArray = new JSONArray();
							
							int index = 0;
							for(Object chartItem : chartCollection) {
								
								try {
								
									JSONObject chartObject = new JSONObject();
									
									// chartId is set before the chart is judged, but index
									// advances only when a chart is kept. Kept charts are
									// therefore numbered 0, 1, 2 and so on without gaps.
									chartObject.put("chartId", index);								
									
									Chart chart = (Chart) chartItem;
									
									SeriesCollection seriesCollection = chart.getNSeries();
									
									JSONArray ySeries = new JSONArray();
									
									// Every chart on the sheet is matched only against the first
									// table detected on that sheet.
									RangePoints tablesRange = tablesDetected.get(0);									
									
									for(int i = 0; i < seriesCollection.getCount(); i++) {
										
										Series series = seriesCollection.get(i);
										RangePoints yColRange = WorkbookQueryUtils.getRangePoint(series.getValues(), sheet.getName());
										// Only value ranges inside that table count, and each adds
										// its starting column to yCol.
										if(yColRange != null && yColRange.isContainedIn(tablesRange)) {
											ySeries.put(yColRange.getStartCol());
										}										
									}
									
									String categoryData = seriesCollection.getCategoryData();
									String secondCategoryData = seriesCollection.getSecondCategoryData();

									// Charts with a second category range are skipped entirely.
									if(!secondCategoryData.isEmpty()) {
										
										continue;
									}
									
									RangePoints categoryRangePoint = WorkbookQueryUtils.getRangePoint(categoryData,sheet.getName());
									if(categoryRangePoint!= null && categoryRangePoint.isContainedIn(tablesRange)) {
									
									chartObject.put("xCol", categoryRangePoint.getStartCol());
									
									chartObject.put("title", ((Chart) chartItem).getTitle().getText());
									
									chartObject.put("yCol", ySeries);
									
									ChartTypes chartType = WorkbookQueryUtils.getChartTypeName(((Chart) chartItem).getType());
									
									chartObject.put("chartType", chartType);
									
									// A chart is kept only when its category range lies inside the
									// table, its type code maps to a supported type, and it has at
									// most two y columns, zero included.
									if(chartType != null && ySeries.length()<= 2){
										chartsArray.put(chartObject);
										index++;										
									}
									
								}
								}
								catch(Exception e) {
									
									// A failure on one chart is logged, and the loop moves on to
									// the next chart.
									LOGGER.log(Level.SEVERE, "Error while reading chart from sheet",e);
								}								
							}	
							
							charts.put(sheetIndex,chartsArray);
						}
					}				
				}
			}	
		}
		catch(Exception e) {
			
			// Any other failure is logged and rethrown to the caller.
			LOGGER.info("Exception in getting table meta data"+ e.getMessage());
			throw e;
		}	
		
		return new SpreadSheetTable(tables, charts);
	}
	

	
	private static int getColumnIndex(final String cellRange) {
		
		// Only the start cell matters. Digits and $ signs are removed, so "$C$30885" yields the
		// letters "C" for the index lookup. Text without "!" gives -1.
		if(cellRange != null && cellRange.contains("!")) {
			
			String[] parts = cellRange.split("!");
			String range = parts[1]; // "$C$30885:$C$90884"
			String startCell = range.split(":")[0]; // "$C$30885"
			return CellsHelper.columnNameToIndex(startCell.replaceAll("\\d", "").replaceAll("\\$", ""));
		}
	
		return -1;
	}


	public static String getCellValue(WorkbookConnection connection, String sheetName, int row, int col) {
		
		// An empty string is returned when the sheet or the cell does not exist, so a missing cell
		// looks the same as a blank one.
		String value = "";
		
		WorksheetCollection wc = connection.getWorkbook().getWorksheets();
		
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
