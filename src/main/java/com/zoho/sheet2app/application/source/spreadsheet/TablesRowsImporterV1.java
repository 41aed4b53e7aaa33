/*
 * Reads a rectangular table region from one worksheet and turns each cell into a CellValue, which
 * holds an optional converted date string and a raw text value. The constructor resolves the sheet
 * and the table's bounds once. getRecords then walks a slice of rows and calls getCellData for
 * every column between the bounds. getCellData branches on the cell's type code. For numeric and
 * date cells it consults the matching table column's properties and the database's parse formats.
 * Where a number's stored text and its displayed text differ in length, it reconciles the two.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.DateTime;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.schema.CellValue;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * {@link TablesRowsImporterV1} provides the functionality of fetching raw form of relevant
 * values from tables found from workbook data
 *
 */
public class TablesRowsImporterV1 {

	public static final Logger LOGGER = Logger.getLogger(TableRowsImporter.class.getName());

	private Worksheet sheet;

	private int startRow;
	private int endRow;

	private int startCol;
	private int endCol;

	private Cells cells;

	private WorkbookConnection connection;

	private SpreadsheetTableImpl tableImpl;

	/**
	 * Length threshold used for numbers. A value string longer than this, or with more decimal
	 * places, is compared with the displayed text to detect rounding.
	 */
	private static final int DEFAULT_LENGTH = 9;

	
	/**
	 * The table must be a SpreadsheetTableImpl, or the cast fails. Its sheet, bounds and cell
	 * store are cached so that each cell read needs no further lookups.
	 */
	public TablesRowsImporterV1(WorkbookConnection connection, TableImpl table) {

		this.connection = connection;

		WorksheetCollection wc = connection.getWorkbook().getWorksheets();

		tableImpl = (SpreadsheetTableImpl)table;

		sheet = wc.get(tableImpl.getSheetName());

		startRow = tableImpl.getStartRow();
		endRow = tableImpl.getEndRow();

		startCol = tableImpl.getStartColumn();
		endCol = tableImpl.getEndColumn();

		cells = sheet.getCells();
	}

	/**
	 * Gets the tabular reecords from spredsheet from the given start index for the given count,
	 * skipping rows whose cells are all empty
	 *
	 * @param rowIndex the start index
	 * @param count the number of rows
	 * @return the records as list as {@link CellValue}
	 */
	public List<ArrayList<CellValue>> getRecords(int rowIndex, int count) {

		// rowIndex counts from the table's first row, and the slice is clamped to endRow. For
		// example, startRow 5, rowIndex 0, count 10 and endRow 8 read sheet rows 5 to 8. A count
		// of zero or less makes sr exceed er and gives an empty list.
		int sr = startRow + rowIndex;//start row
		int er = sr + count - 1;//end row

		if(er > endRow) {

			er = endRow;
		}

		List<ArrayList<CellValue>> tableData = new ArrayList<>();

		for(int row = sr; row <= er; row++) {

			ArrayList<CellValue> rowData = new ArrayList<>();

			int emptyCount = 0;

			for(int col = startCol; col <= endCol; col++) {

				CellValue v = getCellData(row, col);

				if(v.getValue() == null || v.getValue().length() == 0) {

					emptyCount++;
				}

				rowData.add(v);
			}

			// A row is dropped only when every column was null or empty. The result can therefore
			// hold fewer than count rows, and list positions need not match sheet rows.
			if(emptyCount != endCol - startCol + 1) {
				tableData.add(rowData);
			}
		}	
		return tableData;
	}

	public CellValue getCellData(int row, int col) {
	
		// v holds the cell's raw text. cv holds date text formatted with the column's parse format
		// and stays null outside the date-column path.
		String v = null;
		String cv = null;
	
		Cell cell = cells.checkCell(row, col);
	
		// A missing cell, or type code 1 or 32, yields a CellValue with both parts null.
		if(cell == null || cell.getType() == 1 ||  cell.getType() == 32) {
			// nothing to read for these cells
		}
		else if(cell.getType() == 2) {
				
			v = cell.getStringValueWithoutFormat();
						
			// When the utility accepts the text, the double is cast to long, which drops any
			// fraction toward zero; for example, 12.9 becomes "12".
			if(DataTypeAnalyserUtils.isNumberWithDecimal(v)) {
	
				double numericValue = cell.getDoubleValue();
				
				long wholeNumberValue = (long) numericValue;
				
				v = String.valueOf(wholeNumberValue);

			}
			else {
				
				// Exponent-form text is expanded through BigDecimal, so 1.5E-7 becomes
				// "0.00000015". A result past the threshold is rounded to match the displayed text
				// when their lengths differ.
				if(v.contains("E")) {
					
					double numericValue = cell.getDoubleValue();
	
					v = BigDecimal.valueOf(numericValue).toPlainString();
					
					if(TableRowsImporter.getNumberOfDecimal(v, false) > DEFAULT_LENGTH || v.length() > DEFAULT_LENGTH) {
					
						String displayValue = cell.getDisplayStringValue();
					
						if(v.length() != displayValue.length()) {
							//This means the value is rounded in the sheet itself, so applying the rounding here
							v = TableRowsImporter.decimalRounding(v, displayValue, false);							
						}	
					}
				}
			else {
					
				// Subtracting startCol from the sheet column gives the table's column index, so
				// the table's columns must line up with startCol through endCol.
				int colIndex = col - startCol;
					
				ColumnImpl column = (ColumnImpl) this.tableImpl.getColumn(colIndex);

				Object properties = column.getProperties();

				DataType dataType = ((ColumnProperties)properties).getType();
						
				// Only DECIMAL columns from non-text workbooks are reconciled. CSV and TSV values,
				// and all other column types, keep the unformatted string.
				if(!connection.isCSVOrTSV() && (dataType == DataType.DECIMAL)){
			
					
					if(v.length() > DEFAULT_LENGTH) {
					
						if(properties instanceof DecimalColumnProperties) {

							properties = (DecimalColumnProperties)column.getProperties();

						}

						String dataTypeName = ((ColumnProperties)properties).getTypeName();

						boolean isPercent = dataTypeName.equals(NumericType.PERCENT.toString());

						String displayValue = cell.getDisplayStringValue();

						
						// Whitespace runs are removed so that spacing in the formatted text does
						// not count toward its length. For percent columns, one further character
						// is discounted before comparing.
						displayValue = displayValue.replaceAll("[^\\S]+", "");
			
					int displayValueLength = isPercent ? displayValue.length() - 1 : displayValue.length();
			
					if(v.length() != displayValueLength) {
						//This means the value is rounded in the sheet itself, so applying the rounding here
							v = TableRowsImporter.decimalRounding(v, displayValue, isPercent);							
					}
					}
					else {
					
						String displayValue = cell.getDisplayStringValue();
						
						// When a short value's length differs from the display, trailing zeros are
						// dropped but plain notation is kept: "2.50" becomes "2.5" and "100" stays
						// "100". v must parse as a BigDecimal here.
						if(v.length() != displayValue.length()) {
							//This means the value is rounded in the sheet itself, so applying the rounding here
							
							BigDecimal bigDecValue = new BigDecimal(v);
							bigDecValue = bigDecValue.stripTrailingZeros();
							v = bigDecValue.toPlainString();							
						}
					}
				}
			}
			
		}
	
		}
		else if(cell.getType() == 4) {
	
			int colIndex = col - startCol;
			
			ColumnImpl column = (ColumnImpl) this.tableImpl.getColumn(colIndex);
			
			ColumnProperties properties = column.getProperties();
	
			Object val = cell.getValue();
	
			if(properties instanceof DateColumnProperties) {
	
				DateType dateType = ((DateColumnProperties)properties).getDateType();
	
				// DATE selects the database's date format, DATE_TIME its date-time format, and any
				// other date type its time format.
				String format = dateType == DateType.DATE ? this.tableImpl.getDatabase().getParseDateFormat() : (dateType == DateType.DATE_TIME ? this.tableImpl.getDatabase().getParseDateTimeFormat() : this.tableImpl.getDatabase().getParseTimeFormat());
	
				if(val != null && val instanceof DateTime) {
	
					DateTime dateVal = (DateTime) val ;
	
					// For CSV or TSV workbooks, a DateTime value is formatted only in TIME
					// columns; other date types leave cv null.
					if(!connection.isCSVOrTSV() || dateType == DateType.TIME){
						
						Date date = dateVal.toDate();
						SimpleDateFormat toFormat = new SimpleDateFormat(format);				   
						cv = toFormat.format(date);
					}				   
				}
				else {
	
					// the value is taken as a serial day number counted from 1900-01-01
					try {
						// The value is read as a serial day count. Negating it and subtracting
						// days+1 from the base moves forward n-1 days, so serial 1 gives the base
						// day and serial 2 the day after. A null or non-integer value throws, the
						// exception is swallowed, and cv stays null.
						long days = -Long.parseLong(val.toString());
						LocalDate date = LocalDate.of(1900, 1, 1).minusDays(days + 1);
						java.util.Date dateobj = Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
						SimpleDateFormat toFormat = new SimpleDateFormat(format);
						cv = toFormat.format(dateobj);
					} catch (Exception e) {
						// left without a converted value
					}			
				}
			}

			v = cell.getDisplayStringValue(); 
		}
		else {
				
			int colIndex = col - startCol;
			
			ColumnImpl column = (ColumnImpl) this.tableImpl.getColumn(colIndex);
			
			ColumnProperties properties = column.getProperties();
			
			DataType dataType = properties.getType();
			
			// In text-loaded workbooks, NUMBER and DECIMAL cells with type code 8 are normalised
			// through getValidDecimalString; the raw string is kept when that returns null. Every
			// other cell falls back to its value's toString, or null when it has no value.
			if(connection.isCSVOrTSV() && cell.getType() == 8 && (dataType == DataType.NUMBER || dataType == DataType.DECIMAL)) {
				v = cell.getStringValueWithoutFormat();
				String formattedValue = DataTypeAnalyserUtils.getValidDecimalString(v, true);
				
				if(formattedValue != null) {
					
					v = formattedValue;	
				}
			}else {
				Object value = cell.getValue();
			
				if(value != null) {
					v = value.toString();
				}
			}	
		}	
	
		return new CellValue(cv, v);
	}

}
