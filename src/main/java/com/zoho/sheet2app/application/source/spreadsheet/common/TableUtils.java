/*
 * Finds table-shaped regions in an Aspose Cells worksheet and converts sheet metadata into the
 * application's rule objects. identifyTableRanges is the entry point. It reads the inserted
 * list-object tables first, then splits the used area into blocks of rows separated by blank rows
 * (findNextNonEmptyRow). getTableInRange trims each block to its occupied columns and rows and
 * skips ranges that overlap a pivot table. filterTables drops any detected range that overlaps an
 * inserted table, and the inserted tables are appended at the end. The other static helpers pick
 * header rows, read data validation and conditional formatting as rules with English hint text,
 * format colors as hex, and resolve table names and structured references; they share no state
 * apart from the logger.
 */
package com.zoho.sheet2app.application.source.spreadsheet.common;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.Cells;
import com.aspose.cells.Color;
import com.aspose.cells.ConditionalFormattingCollection;
import com.aspose.cells.DateTime;
import com.aspose.cells.Font;
import com.aspose.cells.FormatCondition;
import com.aspose.cells.FormatConditionCollection;
import com.aspose.cells.ListColumn;
import com.aspose.cells.ListColumnCollection;
import com.aspose.cells.ListObject;
import com.aspose.cells.ListObjectCollection;
import com.aspose.cells.PivotTable;
import com.aspose.cells.PivotTableCollection;
import com.aspose.cells.Range;
import com.aspose.cells.Row;
import com.aspose.cells.Style;
import com.aspose.cells.Validation;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.zoho.sheet2app.application.schema.column.properties.entities.ConditionalFormatRule;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookConnection;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookParserError;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookParserException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class TableUtils {

	private static final Logger LOGGER = Logger.getLogger(TableUtils.class.getName());
	
	/**
	 * Returns detected ranges first and the sheet's inserted tables last. A sheet with no cells or
	 * only one data row gives an empty list. Any exception is logged and rethrown unchanged.
	 */
	public static List<RangePoints> identifyTableRanges(Worksheet sheet, boolean useBlankRowSeparator, int maxNoOfColumns) throws Exception {

		List<RangePoints> tables;
		
		tables = new ArrayList<RangePoints>();
		Cells cObj = sheet.getCells();
		if(cObj == null || cObj.getCount() == 0) {
			return tables;
		}
		
		try {
			int sheetIndex = sheet.getIndex();
			String sheetName = sheet.getName();

			List<RangePoints> insertedTables = getInsertedTablesInSheet(sheet);

			int startRow = cObj.getMinDataRow();//first non-empty row
			int startCol = cObj.getMinDataColumn();//first non-empty column
			int endRow = cObj.getMaxDataRow();//last non-empty row
			int endCol = cObj.getMaxDataColumn();//last non-empty column

			//checks whether columns count exceeded the maximum limit
			if(endCol - startCol + 1 > maxNoOfColumns) {
				throw new WorkbookParserException("Maximum number of columns exceeded " + (endCol - startCol + 1), WorkbookParserError.MAXIMUM_COLUMNS_EXCEEDED);
			}			

			// sheet is empty or has a single row
			if((startRow == -1) || (startRow == endRow)) {
				return tables;
			}

			ArrayList<Integer> noOfinstance = null;
			
			//check whether sheet has blank row separators
			if(useBlankRowSeparator) {
				noOfinstance = findNextNonEmptyRow(cObj, startRow, endRow); 
			}
			//if there are blank row separators
			if(noOfinstance != null) {
				int size = noOfinstance.size();
				// The list holds start/end pairs, so it is read two entries at a time; a trailing
				// unpaired entry is ignored.
				for(int i=0;i<size-1;i+=2) {
					List<RangePoints> detectedTables = getTableInRange(sheet, sheetIndex, sheetName, cObj, noOfinstance.get(i), startCol, noOfinstance.get(i+1), endCol);
					if(detectedTables != null) {
						tables.addAll(filterTables(detectedTables,insertedTables));
					}
				}
			}
			//sheet does not have blank row separators or not using blank row separators
			else {
				List<RangePoints> detectedTables = getTableInRange(sheet, sheetIndex, sheetName, cObj, startRow, startCol, endRow, endCol);
				if(detectedTables != null) {
					tables.addAll(filterTables(detectedTables,insertedTables));
				}
			}			
			tables.addAll(insertedTables);
			return tables;
		}
		catch(Exception e) {
			LOGGER.info("Exception in identifying table ranges::"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * A detected range is kept only if it neither matches nor intersects any inserted table, so
	 * inserted tables take precedence over detected ranges. With no inserted tables, the input
	 * list is returned as is.
	 */
	private static List<RangePoints> filterTables(List<RangePoints> detectedTables, List<RangePoints> insertedTables) {
		
		if(insertedTables != null && insertedTables.size() > 0) {
			List<RangePoints> filteredList = new ArrayList<RangePoints>();
			for (RangePoints range : detectedTables) {
				boolean rangeRequired = true;
				for (RangePoints insertedRange : insertedTables) {
					if(range.isSame(insertedRange) || insertedRange.isIntersect(range)) {
						rangeRequired = false;
						break;
					}
				}
				if(rangeRequired)
					filteredList.add(range);
			}
			return filteredList;
		}
		return detectedTables;
	}
	
	/**
	 * Returns a flat list of [start, end] row pairs, one pair per block of consecutive non-blank
	 * rows between sr and er. For example, data in rows 0-2 and 4-6 with row 3 blank gives [0, 2,
	 * 4, 6]. A blank row that lies inside a merged range keeps the current block open instead of
	 * closing it.
	 */
	private static ArrayList<Integer> findNextNonEmptyRow(Cells cObj, int sr,
			int er) {
		int i = 0;
		int lastNonEmptyRow = -1;
		int start = -1;
		if(cObj != null) {
			ArrayList<Integer> nextNonEmptyRow = new ArrayList<Integer>();
			for(i=sr;i<=er;i++) {
				if(!isBlankRow(cObj,i)) {
					// A row starts a new block when it does not directly follow the last non-empty
					// row; inside a block, each row extends the block without adding an entry.
					if((i == 0) || (i != (lastNonEmptyRow + 1))) {
						nextNonEmptyRow.add(new Integer(i));
						start = i;
					}
					lastNonEmptyRow = i;
				}
				else {
					// getRowSpan returns -1 for a missing row or a row with no merged cells, and
					// only then does the blank row end the block.
					int rowspan = getRowSpan(cObj,i);
					if(rowspan != -1 && start != -1) {
						// Jumping by rowspan - 1 puts i on the last row of the merge, and the
						// loop's i++ then moves past it. For example, at row 11 with 3 merged rows
						// remaining, i becomes 13.
						if(rowspan > 1) {
							i = i + rowspan;
							i--;
						}
						lastNonEmptyRow = i;
					}
					else {
						if(start != -1) {
							// The block ends on the row before this blank one.
							nextNonEmptyRow.add(new Integer(i-1));
							start = -1;
						}
					}
				}
			}
			// A block still open at the end of the scan is closed at er.
			if(start != -1) {
				nextNonEmptyRow.add(new Integer(er));
			}
			return nextNonEmptyRow;
		}
		return null;
	}

	/**
	 * Returns the first row in the inclusive range whose cell shows non-whitespace text, or -1 if
	 * the column is empty there. Cells holding only spaces count as empty.
	 */
	static int firstNonEmptyCellInColumn(Cells cObj, int colIndex, int startRowIndex, int endRowIndex) {
		int row = startRowIndex;
		while (row <= endRowIndex) {
			Cell cell = cObj.checkCell(row, colIndex);
			if((cell != null) && cell.getDisplayStringValue().trim().length() != 0) {
				return row;
			}			
			row++;
		}
		return -1;
	}

	//checks if the row is empty then trims it until a nonempty row is found
	private static int trimTrailingEmptyRows(Cells cObj, int sr, int sc, int er, int ec) {
		int r;
		for(r = er;isEmptySubRow(cObj,r,sc,ec) && (r >= sr);r--);
		return r;
	}
	
	//checks if all the columns in the row has empty cells
	private static boolean isEmptySubRow(Cells cObj, int row, int sc, int ec) {
		
		int i;
		for(i=sc; i<=ec; i++) {
			if(cObj != null) {
				Cell cell = cObj.checkCell(row,i);
				if(cell != null && !cell.getDisplayStringValue().equals("")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Converts each list object (inserted table) into an InsertedTableRangePoints that carries the
	 * table's display name. Any exception stops the scan and returns the tables collected so far.
	 */
	private static List<RangePoints> getInsertedTablesInSheet(Worksheet sheet) {
		List<RangePoints> tables = new ArrayList<RangePoints>();
		try {
			ListObjectCollection listObjectCollection = sheet.getListObjects();
			Iterator iter = listObjectCollection.iterator();
			ListObject listObject;
			while (iter.hasNext()) {
				listObject = (ListObject) iter.next();
				int startRow = listObject.getStartRow();
				int startCol = listObject.getStartColumn();
				int endRow = listObject.getEndRow();
				int endCol = listObject.getEndColumn();
				InsertedTableRangePoints insertedTable = new InsertedTableRangePoints(sheet.getName(), startRow, startCol, endRow, endCol);
				insertedTable.setRangeName(listObject.getDisplayName());
				tables.add(insertedTable);
			}
		}
		catch(Exception e) {
		}
		return tables;
	}	
	
	/**
	 * Returns the table's column names in column order, or an empty list for a null table.
	 */
	public static List<String> getInsertedTableHeader(ListObject table) {
		List<String> headers = new ArrayList<String>();
		if(table != null) {
			ListColumnCollection columns = table.getListColumns();
			Iterator itr = columns.iterator();
			ListColumn column;
			while (itr.hasNext()) {
				column = (ListColumn)itr.next();
				headers.add(column.getName());
			}
		}
		return headers;
	}

/**
 * Returns null for a one-row block so the caller can skip it. Otherwise it returns the ranges
 * found, and the list may be empty.
 */
private static List<RangePoints> getTableInRange(Worksheet sheet, int sheetIndex, String sheetName, Cells cObj,
			int sr, int sc, int er, int ec) {
		
		if(sr == er) {//finding table only in a row - not proper, may be a single header, so return null
			return null;
		}
				
		List<RangePoints> tables = new ArrayList<RangePoints>();
		int startRowOfCol;
		boolean isEmptyCol;
		int startColOfNewSubTable;
		int rowIndex;
		int lastEmptySubCol;
		int adjustedStartCol = sc;
		int adjustedEndCol = ec;
		
		// Narrows sc and ec inward to the first and last columns that have visible content within
		// rows sr to er.
		while ((firstNonEmptyCellInColumn(cObj, adjustedStartCol, sr, er) == -1)
				&& (adjustedStartCol <= ec))
			adjustedStartCol++;
		sc = adjustedStartCol;
		while ((firstNonEmptyCellInColumn(cObj, adjustedEndCol, sr, er) == -1)
				&& (adjustedEndCol >= sc))
			adjustedEndCol--;
		ec = adjustedEndCol;
		
		try {
			lastEmptySubCol = -1;//for empty columns in-between other columns
			startColOfNewSubTable = sc;//column where the new subtable starts
			int newEndRow = -1;
			rowIndex = -1;
			// startRowOfCol is set to sr on every pass. Ranges are therefore emitted when the loop
			// reaches the last column, spanning from startColOfNewSubTable (or the current column
			// if that is -1) to ec.
			for(int currCol = sc;currCol <= ec;currCol++) {
				startRowOfCol = sr;
				if(currCol == sc) {
					rowIndex = startRowOfCol;
				}
				isEmptyCol = startRowOfCol == -1;
				boolean isLastCol = currCol == ec;
				if(!isEmptyCol && !isLastCol) {
					if(startColOfNewSubTable == -1) {
						startColOfNewSubTable = currCol;
						rowIndex = startRowOfCol;
					}
				}
				else {
					// A run of consecutive empty columns is skipped here so it does not produce
					// extra ranges.
					if((lastEmptySubCol != -1) && (currCol == (lastEmptySubCol + 1)) && (isEmptyCol || !isLastCol)) {//if both last column and previous column are empty then means 2 or more empty columns -- continue to next column
						lastEmptySubCol = currCol;
						continue;
					}
					{
						int tsc = -1;
						int tec = -1;
						if(!isLastCol) { // the current column is empty
							tsc = startColOfNewSubTable;
							tec = currCol - 1;
							newEndRow = trimTrailingEmptyRows(cObj,rowIndex,startColOfNewSubTable,er,currCol - 1);
						}
						else {// last column
							if(startColOfNewSubTable == -1) {// single column
								tsc = currCol;
								rowIndex = startRowOfCol;
								newEndRow = trimTrailingEmptyRows(cObj,rowIndex,currCol,er,currCol);
							}
							else {// more than one column
								tsc = startColOfNewSubTable;
								newEndRow = trimTrailingEmptyRows(cObj,rowIndex,startColOfNewSubTable,er,currCol);
							}
							tec = currCol;
						}
						// The start row is never above sr, and the end row comes from trimming
						// trailing rows that are empty across tsc..tec.
						RangePoints table = new RangePoints(sheet.getName(),Math.max(sr, rowIndex),tsc,newEndRow,tec);
						int startRow = table.getStartRow();
						int startCol = table.getStartCol();
						int endRow = table.getEndRow();
						int endCol = table.getEndCol();
						// A range needs at least two rows, a header and one data row, to be kept.
						if(endRow > startRow) {
							if(isPivotTable(sheet,startRow,startCol,endRow,endCol)) {    //a range intersecting a pivot table is not added
							} else {
								// Skips leading title rows. For example, for block rows 5-20 where
								// row 5 is a title merged across all columns, startr becomes 6 and
								// the table starts at row 6.
								int startr = checkForMergedRows(cObj,startRow,endRow,startCol,endCol);
								if(startr != rowIndex && startr < endRow) {
									table.setStartRow(startr);
								}
								tables.add(table);
							}
							startColOfNewSubTable = -1;
							rowIndex = -1;
						}
					}
					lastEmptySubCol = currCol;
				}
			}
		} catch(Exception e) {
			LOGGER.info("Exception in finding table in range::"+e.getMessage());
		}
		return tables;
	}		

	/**
	 * A row that does not exist in the cell collection counts as blank.
	 */
	private static boolean isBlankRow(Cells cObj, int index) {

		Row row = cObj.checkRow(index);

		if(row == null || (row != null && row.isBlank())) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Returns the largest number of merged rows still remaining from rowindex downward, or -1 if
	 * the row is missing or has no merged cells. For example, a merge covering rows 10-13 (4 rows)
	 * seen from row 11 gives 4 - (11 - 10) = 3.
	 */
	private static int getRowSpan(Cells cObj,int rowindex) {
		Row row = cObj.checkRow(rowindex);
		int sc = -1;
		int ec = -1;
		Cell cObj1;
		if(row == null) {
			return -1;
		}
		// The scan covers the column span of the whole cell collection, not just the current
		// block.
		int maxCol = cObj.getLastCell().getColumn();
		int minCol = cObj.getFirstCell().getColumn();
		ec = maxCol;
		sc = minCol;
		int maxRow = -1;
		int currCol;
		for(currCol=sc;currCol<=ec;currCol++) {
			cObj1 = row.get(currCol);
			if(cObj1!= null && cObj1.isMerged()) {
				Range range = cObj1.getMergedRange();
				int firstRowOfRange = range.getFirstRow();
				int colspan = range.getColumnCount();
				int rowspan = range.getRowCount();
				
				int adjustedRowIndex = rowindex - firstRowOfRange;
				rowspan -= adjustedRowIndex;
				
				// Jumps past the merged range's columns so the same merged area is not measured
				// again.
				currCol += colspan;
				if(rowspan > maxRow) {
					maxRow = rowspan;
				}
			}
		}
		return maxRow;
	}		
	
	/**
	 * Looks at five rows starting at sr and picks the row with the most non-empty cells of type 8.
	 * A row with any non-empty cell of another type scores 0. Because the comparison is strict, a
	 * tie keeps the earlier row. If no row scores above 0, the result is sr.
	 */
	static int getBestHeaderRow(Cells cObj, int sr, int sc, int ec) {
		int NUMBER_OF_ROWS = 5;
		String value;
		int col;
		
		int maxLabelsCnt = 0;
		int noOfLabels;
		int bestHeaderRow = sr;
		
		if((ec - sc) <= 0) {//single column, default first row header assuming sr,sc does not point an empty row/col
			return bestHeaderRow;
		}
		
		int startRowIndex = sr;
		int row = startRowIndex;
		int noOfRows = 0;
		while(noOfRows < NUMBER_OF_ROWS) {
			noOfLabels = 0;
			for(col = sc; col <= ec;col++) {
				Cell cell = cObj.checkCell(row, col);
				if(cell != null) {
					value = cell.getDisplayStringValue();
					if(value != null && value.trim().length() != 0) {
						if(cell.getType() != 8) {//a non-label value disqualifies the row
							noOfLabels = 0;
							break;
						}
						noOfLabels++;
					}
				}
			}
			if(noOfLabels > maxLabelsCnt) {
				maxLabelsCnt = noOfLabels;
				bestHeaderRow = row;
			}			
			noOfRows++;
			row = row + 1;
		}
		return bestHeaderRow;
	}	
	
	/**
	 * Uses an inclusive rectangle overlap test against each pivot table's TableRange1. For
	 * example, rows 2-10, columns 0-3 overlap a pivot at rows 8-15, columns 3-6, because they
	 * share row 8-10 and column 3.
	 */
	public static boolean isPivotTable(Worksheet sheet, int sr, int sc, int er, int ec)	{
		
		PivotTableCollection ptc = sheet.getPivotTables();
		PivotTable pt;
		CellArea table;
		Iterator itc;
		
		if(ptc == null || ptc.getCount() == 0) {//no pivot tables in sheet
			return false;
		}
		itc = ptc.iterator();
		while (itc.hasNext()) {
			pt = (PivotTable)itc.next();
			if(pt != null) {
				table = pt.getTableRange1();
				if(sc <= table.EndColumn && er >= table.StartRow && ec >= table.StartColumn && sr <= table.EndRow) {
					return true;
				}
			}
		}
		return false;
	}		
	
	/**
	 * Advances sr past rows that isMergedRow accepts. The er >= sr check stops the walk once sr
	 * goes beyond er, which bounds the loop on a fully empty block.
	 */
	public static int checkForMergedRows(Cells cObj, int sr, int er, int sc, int ec) {
		while(isMergedRow(cObj,sr,sc,ec)) {
			if(er >= sr) {
				sr++;//if cells in the row are merged then increment the row and check for next row
			} else {
				break;
			}
		}
		return sr;
	}

	/**
	 * Treats a row as merged when every cell from sc to ec is missing, merged, or shows an empty
	 * string, so a wholly empty row also qualifies.
	 */
	public static boolean isMergedRow(Cells cObj, int sr, int sc, int ec) {
		int count = 0;
		for(int i = sc; i <= ec;i++) {
			Cell cell = cObj.get(sr, i);
			if (cell == null) {
				count++;
			} else if (cell.isMerged()) {
				count++;
			} else if (cell.getDisplayStringValue().equals("")) {
				count++;
			}
		}
		if (count == ec-sc+1) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * The font flag takes precedence over foreground; background is used only when both flags are
	 * false. The signed bytes are written as unsigned hex by String.format, so an R value of -1
	 * becomes "ff". The channel order in the output is red, green, blue.
	 */
	public static String getColorCodeFromStyle(Style style,boolean font,boolean foreground) {
		Color color = null;
		String colorCode = null;
		if (font) {
			Font fontstyle = style.getFont();
			color = fontstyle.getColor();
		} else if(foreground) {
			color = style.getForegroundColor();
		} else {
			color = style.getBackgroundColor();
		}
		byte r = color.getR();
		byte b = color.getB();
		byte g = color.getG();
		colorCode = String.format("#%02x%02x%02x", r, g, b);
		return colorCode;
	}	
	
	/**
	 * Returns a populated rule only when the validation covers the column's rows and its type
	 * suits colType. Otherwise, or if any exception occurs, it returns an empty ValidationRule and
	 * never returns null.
	 */
	public static ValidationRule getValidationForColumn(WorkbookConnection connection, Validation validation,int colType,int sr, int er) {
		
		ValidationRule validationRule = new ValidationRule();
		boolean columnHasValidation = false;
		try {
			if (validation != null) {
				CellArea[] al = validation.getAreas();
				for (int i = 0; i < al.length; i++) {
					CellArea ca = al[i];
					// Row sr is treated as the header, so an area counts when it starts on or
					// before the first data row sr + 1 and reaches at least to er.
					if (((sr + 1) >= ca.StartRow) && er <= ca.EndRow) {
						columnHasValidation = true;
						break;
					}
				}
				if (columnHasValidation) {
					int type = validation.getType();
					// Allowed pairs are colType 2 with validation type 1 or 2, colType 8 with type
					// 6, and colType 4 with type 4 or 5. Type 3 is always rejected.
					if ((type != 3)
					&& (((colType == 2)
							&& ((type == 1) || (type == 2))) || ((colType == 8) && (type == 6))
							|| ((colType == 4) && ((type == 4) || (type == 5))))) {
						validationRule.setType(type);
						validationRule.setOperator(validation.getOperator());
						String val1 = null;
						String val2 = null;
						Object v1 = validation.getValue1();
						Object v2 = validation.getValue2();
						if((type == 4) || (type == 5)) {
							// Type 4 values are formatted with the connection's default date
							// format and type 5 values with its default date-time format.
							String format = (type == 4) ? connection.getDefaultDateFormat():connection.getDefaultDateTimeFormat();
							SimpleDateFormat toFormat = new SimpleDateFormat(format);
							Date date1 = null;
							Date date2 = null;
							if(v1 != null) {
								date1 = ((DateTime)v1).toDate();
								val1 = toFormat.format(date1);
							}
							// val2 is filled only when val1 is present, so a rule can carry one
							// value without the other.
							if(v1 != null && v2 != null ) {
								date2 = ((DateTime)v2).toDate();
								val2 = toFormat.format(date2);
							}
						} else {
							if(v1 != null) {
								val1 = v1.toString();
							}
							if(v1 != null && v2 != null) {
								val2 = v2.toString();
							}
						}						
						validationRule.setVal1(val1);
						validationRule.setVal2(val2);
						
						int alertStyle = validation.getAlertStyle();
						boolean stop = false;
						if(alertStyle == 1) {//Stop alert style
							stop = true;
						}
						validationRule.setStop(stop);
						validationRule.setHintMsg(validation.getInputMessage());//hint text
						validationRule.setErrMsg(validation.getErrorMessage());
						return validationRule;
					}
				}
			}
		}
		catch(Exception e) {
		}
		return validationRule;
	}
	
	/**
	 * Checks every conditional-format collection in the sheet. If any of a collection's areas
	 * covers column col from row sr or sr + 1 through at least er, every condition in that
	 * collection becomes a rule. A collection with several matching areas adds its rules once per
	 * matching area.
	 */
	public static ArrayList<ConditionalFormatRule> getConditionalFormatForCol(Worksheet ws, int sr, int er, int col,int sc, int ec, int cellValuetype) {

		ArrayList<ConditionalFormatRule> rules = new ArrayList<ConditionalFormatRule>();

		ConditionalFormattingCollection cfs = ws.getConditionalFormattings();
		int cfsCount = cfs.getCount();
		for (int i = 0; i < cfsCount; i++) {
			FormatConditionCollection fcs = cfs.get(i);
			int fcsRangeCount = fcs.getRangeCount();
			int fcsCount = fcs.getCount();

			for (int j = 0; j < fcsRangeCount; j++) {

				CellArea ca = fcs.getCellArea(j);
				int startRow = ca.StartRow;
				int startCol = ca.StartColumn;
				int endRow = ca.EndRow;
				int endCol = ca.EndColumn;
				if ((((sr == startRow) || ((sr + 1) == startRow))
						&& (startCol == col) && (endCol == col) && (endRow == er))
						|| ((((sr >= startRow) || ((sr + 1) == startRow)) && (er <= endRow)) && 
								((col == startCol && col == endCol)  || (col >= startCol && col <= endCol)))) {
					for (int k = 0; k < fcsCount; k++) {
						ConditionalFormatRule conditionalFormatRule = new ConditionalFormatRule();
						FormatCondition fc = fcs.get(k);
						int type =  fc.getType();

						int timePeriod = fc.getTimePeriod();
						conditionalFormatRule.setTimePeriod(timePeriod);

						int operator = fc.getOperator();
						conditionalFormatRule.setType(type);
						conditionalFormatRule.setOperator(operator);

						String formula1 = fc.getFormula1();
						String formula2 = fc.getFormula2();
						conditionalFormatRule.setFormula1(formula1 == null ? "":formula1);
						conditionalFormatRule.setFormula2(formula2 == null ? "":formula2);

						String text = fc.getText();
						conditionalFormatRule.setText(text == null ? "" : text);

						String hintText = getHintText(type, operator, text, formula1, formula2,cellValuetype,timePeriod);
						// getHintText returns null for unsupported condition types, and such
						// conditions are skipped entirely.
						if(hintText != null ) {
							conditionalFormatRule.setHintText(hintText);
							Style cellStyle = fc.getStyle();
							Font fontStyle = cellStyle.getFont();

							if (cellStyle.isModified(16777216)) {
								conditionalFormatRule.setBgColor(getColorCodeFromStyle(cellStyle,false,false));
							}
							// Because the font flag is true, this call always reads the font
							// color, and the foreground argument has no effect.
							String cf_font_color = getColorCodeFromStyle(cellStyle,true,true);
							if (cellStyle.isModified(3)) {
								conditionalFormatRule.setFontColor(cf_font_color);
							}
							boolean isBold = fontStyle.isBold();
							boolean isItalics = fontStyle.isItalic();
							boolean isStrikeThrough = fontStyle.isStrikeout();
							int isUnderlined = fontStyle.getUnderline();
							conditionalFormatRule.setBold(isBold);
							conditionalFormatRule.setItalics(isItalics);
							conditionalFormatRule.setStrikethrough(isStrikeThrough);
							conditionalFormatRule.setUnderlined(isUnderlined);
							rules.add(conditionalFormatRule);
						}
					}
				}
			}
		}		
		return rules;
	}

	/**
	 * Handles types 0, 8-13 and 16 and returns null for any other type. Type 16 uses the hint form
	 * of the time-period text.
	 */
	public static String getHintText(int type, int operator, String text, String formula1, String formula2,int cellValuetype,int timePeriod) {

		String hint = null;
		switch (type) {
		case 0:
			hint= getCellValueHint(operator,text,formula1,formula2,cellValuetype);
			break;
		case 8:
			hint= "Cell values containing '" + text + "'.";
			break;
		case 9:
			hint= "Cell values  not containing '" + text + "'.";
			break;
		case 10:
			hint= "Cell values  starting with '" + text + "'.";
			break;
		case 11:
			hint= "Cell values  ending with '" + text + "'.";
			break;			
		case 12:
			hint= "Cell values that are blank.";
			break;
		case 13:
			hint= "Cell values that are not blank.";
			break;
		case 16:
			hint= getDateCFConditions(cellValuetype, timePeriod, "", true);
			break;	
		default:
			break;
		}
		return hint;
	}

	/**
	 * Strips everything up to and including the first '=' from each formula, so "=10" becomes 10.
	 * For cellValuetype 4, each formula is evaluated through TEXT in a scratch workbook using the
	 * pattern dd-MMM-yyyy and wrapped in single quotes. Operators not listed give null.
	 */
	public static String getCellValueHint(int operator, String text, String formula1, String formula2,int cellValuetype) {

		String hint = null;
		if(formula1 != null && formula1.contains("=")) {
			formula1 = formula1.substring(formula1.indexOf('=')+1);
		}
		if(formula2 != null && formula2.contains("=")) {
			formula2 = formula2.substring(formula2.indexOf('=')+1);
		}
		if(cellValuetype == 4) {
			Worksheet ws = new Workbook().getWorksheets().add("temp");
			if(formula1 != null) {
				formula1 = (String) ws.calculateFormula("=TEXT("+formula1+",\"dd-MMM-yyyy\")");
				formula1 = "'"+formula1+"'";
			}
			if(formula2 != null) {
				formula2 = (String) ws.calculateFormula("=TEXT("+formula2+",\"dd-MMM-yyyy\")");
				formula2 = "'"+formula2+"'";
			}			
		}
		switch (operator) {
		case 0:
			hint= "Cell values between '" + formula1 + "' and '" + formula2 + "'.";
			break;
		case 1:
			hint= "Cell values equal to '" + formula1 + "'.";
			break;
		case 2:
			hint= "Cell values greater than '" + formula1 + "'.";
			break;
		case 3:
			hint= "Cell values greater than or equal to'" + formula1 + "'.";
			break;
		case 4:
			hint= "Cell values less than '" + formula1 + "'.";
			break;
		case 5:
			hint= "Cell values lesser than or equal to'" + formula1 + "'.";
			break;
		case 8:
			hint= "Cell values not equal to '" + formula1 + "'.";
			break;
		default:
			break;
		}
		return hint;
	}	

	/**
	 * Builds both an expression using fieldDelugeName and an English hint for time periods 0-9,
	 * and returns the hint when returnHint is true. The expression form is returned only when
	 * returnHint is false and cellValuetype is 4. Any other time period gives null.
	 */
	private static String getDateCFConditions(int cellValuetype, int timePeriod,
			String fieldDelugeName, boolean returnHint) {

		if(!returnHint && cellValuetype != 4) {
			return null;
		}
		StringBuilder sb = new StringBuilder();

		StringBuilder hint = new StringBuilder();
		switch (timePeriod) {
		case 0:
			sb.append("(" + fieldDelugeName + " == today)");			
			hint.append("Cell value that equals to Today.");
			break;
		case 1:
			sb.append("(" + fieldDelugeName
					+ " == yesterday)");	
			hint.append("Cell value that equals to Yesterday.");
			break;
		case 2:
			sb.append("(" + fieldDelugeName
					+ " == tomorrow)");
			hint.append("Cell value that equals to Tomorrow.");
			break;
		case 3:
			sb.append("(" + fieldDelugeName
					+ " in last 7 days)");
			hint.append("Cell value that equals to the any date value in last 7 days.");
			break;
		case 4:
			sb.append("(" + fieldDelugeName
					+ " in this month)");
			hint.append("Cell value that equals to the any date value in this month.");
			break;
		case 5:
			sb.append("(" + fieldDelugeName
					+ " in last month)");
			hint.append("Cell value that equals to the any date value in last month.");
			break;
		case 6:
			sb.append("(" + fieldDelugeName
					+ " in next month)");	
			hint.append("Cell value that equals to the any date value in next month.");
			break;
		case 7:
			sb.append("(" + fieldDelugeName
					+ " in this week)");
			hint.append("Cell value that equals to the any date value in this week.");
			break;
		case 8:
			sb.append("(" + fieldDelugeName
					+ " in last week)");	
			hint.append("Cell value that equals to the any date value in last week.");
			break;
		case 9:
			sb.append("(" + fieldDelugeName
					+ " in next week)");	
			hint.append("Cell value that equals to the any date value in next week.");
			break;
		default:
			return null;
		}
		if(returnHint) {
			return hint.toString();
		}
		return sb.toString();
	}


	/**
	 * Looks for an exact, case-sensitive name match among the workbook's named ranges and tables
	 * and returns null if none matches.
	 */
	public static Range getReferenceForTableName(Workbook wb, String tablename) {

		Range[] ranges = wb.getWorksheets().getNamedRangesAndTables();
		if(ranges == null) {
			return null;
		}
		int len = ranges.length;
		for(int i=0; i<len; i++) {
			if(ranges[i].getName().equals(tablename)) {
				return ranges[i];
			}
		}
		return null;
	}

	/**
	 * Returns the column label inside a bracketed structured reference, for example "[@[Unit
	 * Price]]" gives "Unit Price". A single quote acts as an escape and is dropped, except when it
	 * follows another quote, so "a'#b" gives "a#b". Input not wrapped in brackets gives an empty
	 * string.
	 */
	public static String getLabelFromStructuralReference(String reference) {

		StringBuffer label = new StringBuffer();
		if((reference.charAt(0) == '[') && (reference.charAt(reference.length()-1) == ']')) {
			String sref = reference.substring(1, reference.length()-1);//trim the first and last brace
			if(sref.trim().startsWith("@")) {
				sref = sref.substring(sref.indexOf('@')+1);
				if((sref.charAt(0) == '[') && (sref.charAt(sref.length()-1) == ']')) {
					sref = sref.substring(1, sref.length()-1);
				}
			}
			int len = sref.length();
			for(int i=0;i<len;i++) {
				char ch = sref.charAt(i);
				if(ch == '\'') {
					if((i == 0) || (sref.charAt(i-1) != '\'')) {
						continue;
					}
				}
				label.append(ch);
			}
		}
		return label.toString();
	}

	/**
	 * Returns the index of the first header equal to colname (case-sensitive), or -1 if there is
	 * none.
	 */
	public static int getTableColumnIndex(List<String> headers, String colname) {

		int len = headers.size();
		for(int i=0; i<len; i++) {
			if(headers.get(i).equals(colname)) {
				return i;
			}
		}
		return -1;
	}	
	
}
