/*
 * Reads the cell range of one detected spreadsheet table and turns it into JSON arrays of cell
 * objects. Each cell object holds a display value under "v" and, for date columns, a reformatted
 * value under "cv". The constructor resolves the worksheet and the inclusive row and column bounds
 * once, and every read goes through getCellData. The cstore flag picks the output shape: row
 * arrays with blank rows dropped, or one array per column with row ids.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.DateTime;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableRowsImporter {

	private Worksheet sheet;
	/**
	 * startRow through endCol are inclusive sheet indexes copied from the table, which is why
	 * every loop below uses <=.
	 */
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;
	private Cells cells;
	private WorkbookConnection connection;
	private SpreadsheetTableImpl tableImpl;
	/**
	 * Defaults to false, so output is row-major unless setCstore(true) is called before
	 * getRecords.
	 */
	private boolean cstore;
	

	public TableRowsImporter(WorkbookConnection connection, TableImpl table) {
		this.connection = connection;
		WorksheetCollection wc = connection.getWorkbook().getWorksheets();
		// The cast requires a SpreadsheetTableImpl; any other TableImpl fails here with
		// ClassCastException.
		this.tableImpl = ((SpreadsheetTableImpl) table);
		this.sheet = wc.get(tableImpl.getSheetName());
		this.startRow = tableImpl.getStartRow();
		this.endRow = tableImpl.getEndRow();
		this.startCol = tableImpl.getStartColumn();
		this.endCol = tableImpl.getEndColumn();
		this.cells = sheet.getCells();
	}

	public JSONArray getRecords(int rowIndex, int count) {
		if(cstore) {
			return getColumnRecords(rowIndex, count);
		}
		// rowIndex is relative to the table's first row: with startRow 5, rowIndex 0 and count 3,
		// sheet rows 5 to 7 are read. er is clamped, so a chunk past the end returns fewer rows or
		// an empty array.
		int sr = startRow + rowIndex;
		int er = sr + count - 1;
		if (er > endRow) {
			er = endRow;
		}
		JSONArray tableData = new JSONArray();
		for (int row = sr; row <= er; row++) {
			JSONArray rowData = new JSONArray();
			int emptyCount = 0;
			for (int col = startCol; col <= endCol; col++) {
				JSONObject cellData = getCellData(row, col);
				if(cellData.getString("v").length() == 0) {
					emptyCount += 1;
				}
				rowData.put(cellData);
			}
			// A row is kept unless every column's "v" was empty, so blank rows vanish and the
			// result can be shorter than count.
			if (emptyCount != endCol - startCol + 1) {
				tableData.put(rowData);
			}
		}
		return tableData;
	}
	
	public JSONArray getColumnRecords(int rowIndex, int count) {
		int sr = startRow + rowIndex;
		int er = sr + count - 1;
		if (er > endRow) {
			er = endRow;
		}
		JSONArray tableData = new JSONArray();
		for (int col = startCol; col <= endCol; col++) {
			JSONArray colData = new JSONArray();
			for (int row = sr; row <= er; row++) {	
				JSONObject cellData = getCellData(row, col);
				// "id" is the row's offset from the table start: sheet row 7 with startRow 5 gives
				// 2. Blank rows are kept here, so every column array has the same length.
				cellData.put("id", row - startRow);
				colData.put(cellData);
			}
			tableData.put(colData);
		}
		return tableData;
	}

	

	// Cell type codes are Aspose's CellValueType values: 1 and 32 are blank, 2 numeric, 4 date/time, 8 string
	@SuppressWarnings("deprecation")
	public JSONObject getCellData(int row, int col) {
		JSONObject cellData = new JSONObject();
		String v = "";
		Cell cell = cells.checkCell(row, col);
		if (cell == null || cell.getType() == 1
				|| cell.getType() == 32) {
			// blank cells keep an empty value
		} else if (cell.getType() == 2) {
			v = cell.getStringValueWithoutFormat();
			// Scientific or fractional text is replaced by the double cast to long, which drops
			// the fraction toward zero: 3.7 becomes "3" and 1.5E10 becomes "15000000000".
			if(v.contains("E") || DataTypeAnalyserUtils.isNumberWithDecimal(v)) 
			{
				double numericValue = cell.getDoubleValue();
				long wholeNumberValue = (long) numericValue;
				v = String.valueOf(wholeNumberValue);
			}


		} else if (cell.getType() == 4) {
			// Properties are looked up by the cell's offset from startCol, so the table's column
			// list must line up with the range's columns.
			int colIndex = col - startCol;
			ColumnImpl column = (ColumnImpl) tableImpl.getColumn(colIndex);
			ColumnProperties properties = column.getProperties();
			Object val = cell.getValue();
			if(properties instanceof DateColumnProperties) {
				DateType dateType = ((DateColumnProperties) properties).getDateType();
				String format = dateType == DateType.DATE ? tableImpl.getDatabase().getParseDateFormat()
						: (dateType == DateType.DATE_TIME) ? tableImpl.getDatabase().getParseDateTimeFormat()
								: tableImpl.getDatabase().getParseTimeFormat();;
				if(val != null && val instanceof DateTime) {
					DateTime dateVal = (DateTime) val;
					// For CSV/TSV input only TIME columns get "cv" from a DateTime value; other
					// date types keep just the display string.
					if(!connection.isCSVOrTSV() || dateType == DateType.TIME ) {
						Date date = dateVal.toDate();
						SimpleDateFormat toFormat = new SimpleDateFormat(format);
						String formattedDate = toFormat.format(date);
						cellData.put("cv", formattedDate);
					}
				} else {
					try {
						// A non-DateTime value is read as a day number N and mapped to 1 Jan 1900
						// plus N-1 days: N=3 gives days=-3, then minusDays(-2), which is 3 Jan
						// 1900. A null or non-integer value throws into the empty catch, and "cv"
						// stays unset.
						long days = -Long.parseLong(val.toString());
						LocalDate date = LocalDate.of(1900, 1, 1).minusDays(days+1);
						Date dateobj = Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
						SimpleDateFormat toFormat = new SimpleDateFormat(format);
						String formattedDate = toFormat.format(dateobj);
						cellData.put("cv", formattedDate);
					} catch(Exception e) {}
				} 
			}
			// "v" is set from the display string whether or not "cv" was produced.
			v = cell.getDisplayStringValue();
		} else {
			int colIndex = col - startCol;
			ColumnImpl column = (ColumnImpl) tableImpl.getColumn(colIndex);
			ColumnProperties properties = column.getProperties();
			DataType dataType = properties.getType();
			// CSV/TSV files are loaded with numeric conversion off, so numbers arrive as strings.
			// In NUMBER or DECIMAL columns they are normalised by getValidDecimalString, and kept
			// raw when it returns null.
			if(connection.isCSVOrTSV() && cell.getType() == 8 && (dataType == DataType.NUMBER || dataType == DataType.DECIMAL)) {
				v = cell.getStringValueWithoutFormat();
				String formattedValue = DataTypeAnalyserUtils.getValidDecimalString(v, true);
				if(formattedValue != null) {
					v = formattedValue;
				}
			} else {
				Object value = cell.getValue();
				if (value != null) {
					v = value.toString();
				}
			}


		}
		cellData.put("v", v);
		return cellData;
	}

	public JSONArray getLastRecord() {
		// Offset endRow - startRow with count 1 reads only the last row, so the result is empty if
		// that row is blank.
		return getRecords(endRow - startRow, 1);
	}

	public boolean isCstore() {
		return cstore;
	}

	public void setCstore(boolean cstore) {
		this.cstore = cstore;
	}

}
