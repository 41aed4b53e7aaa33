/*
 * Infers the data type and display properties of one spreadsheet table column and stores the
 * result on that column. The constructor first runs _iterate, which scans up to
 * MAX_ROWS_TO_ANALYSE cells of the column and counts their type codes. On the first rows it also
 * records display styles, a repeated formula, validation and conditional formatting into fields.
 * _getSpreadsheetColumnProperties then reads those fields, runs value analysers over the column's
 * actual values, and builds the ColumnProperties. List validation and VLOOKUP formulas can also
 * link this column to columns of other tables in the same database.
 */
package com.zoho.sheet2app.application.source.spreadsheet.column.analyser;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.Cells;
import com.aspose.cells.Range;
import com.aspose.cells.Style;
import com.aspose.cells.Validation;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.application.schema.column.analyser.NumericColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.analyser.StringColumnAnalyser;
import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.entities.ColumnFormat;
import com.zoho.sheet2app.application.schema.column.properties.entities.ConditionalFormatRule;
import com.zoho.sheet2app.application.schema.column.properties.entities.ValidationRule;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookConnection;
import com.zoho.sheet2app.application.source.spreadsheet.common.CellUtils;
import com.zoho.sheet2app.application.source.spreadsheet.common.FormulaParser;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.TableUtils;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetColumnImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SpreadsheetColumnAnalyser {
	private Worksheet sheet;
	private int startRow;
	private int endRow;
	private int columnIndex;
	/**
	 * Cell type code mapped to the number of scanned cells with that code; codes 1 and 32 are
	 * never added, and the scan stops once a second distinct code appears.
	 */
	private HashMap<Integer, Integer> columnTypes = new HashMap<>();
	/**
	 * Count of cells per font style; getColumnStyleFormat applies a style only when its count
	 * equals the row count of the table range.
	 */
	private HashMap<FontStyle, Integer> columnStyles = new HashMap<>();
	/**
	 * Holds at most one colour: addStyle keeps the first colour seen and only increments that one,
	 * so different later colours are dropped.
	 */
	private HashMap<String, Integer> bgColorMap = new HashMap<>();
	private HashMap<String, Integer> fontColorMap = new HashMap<>();
	/**
	 * Category chosen by _getCategory, or TEXT when a rich-text cell is met; it stays null when
	 * the row range is empty.
	 */
	private DataType type;
	/**
	 * Set only by list validation (DROPDOWN or RADIO_BUTTON), together with source, which holds
	 * the listed values.
	 */
	private StringType stringType;
	private List<String> source;
	private boolean isRichText;

	private NumericType numericType;
	/**
	 * Set after the first cell with type code 2, so the numeric display style comes from that cell
	 * alone.
	 */
	private boolean numericDisplayStyleAnalysed = false;
	private String currency;
	
	private DateType dateType;
	private boolean dateDisplayStyleAnalysed = false;
	private String dateFormat; 
	
	private boolean validationAnalysed = false;
	private ValidationRule validationRule;
	
	/**
	 * Tokenised formula from the first data row, kept only if the second row does not carry a
	 * different formula string.
	 */
	private JSONObject formula;
	
	private boolean formatAnalysed = false;
	private ArrayList<ConditionalFormatRule> conditionalFormatRules;
	
	private boolean isLookup;
	private ColumnImpl lookupColumn;
	private WorkbookConnection connection;
	
	private SpreadsheetColumnImpl columnImpl;
	private SpreadsheetTableImpl tableImpl;
	/**
	 * Upper bound on the number of rows that _iterate scans, counted from startRow.
	 */
	static final int MAX_ROWS_TO_ANALYSE = 10000;

	/**
	 * Reads the table bounds, skipping one row when the first row is a header, and then analyses.
	 * The order is required: _iterate fills type, stringType, numericType, dateType, validation
	 * and formula, and the property step reads them.
	 */
	public SpreadsheetColumnAnalyser(WorkbookConnection connection, SpreadsheetColumnImpl column) throws Exception {
		this.connection = connection;
		
		WorksheetCollection wc = connection.getWorkbook().getWorksheets();
		SpreadsheetTableImpl table = (SpreadsheetTableImpl) column.getTable();
		
		this.sheet = wc.get(table.getSheetName());
		this.startRow = table.getStartRow();
		this.startRow = table.isFirstRowHeader()?startRow+1:startRow;
		this.endRow = table.getEndRow();
		this.columnIndex = column.getSheetColumnIndex();
		this.columnImpl = column;
		tableImpl = (SpreadsheetTableImpl) columnImpl.getTable();
		
		_iterate();
		Iterator<Value> columnIterator = getActualValueColumnIterator();
		_getSpreadsheetColumnProperties(columnIterator);
	}
	
	/**
	 * Passes the offset 1 when the table's first row is a header, the same condition that moves
	 * startRow down by one in the constructor.
	 */
	private Iterator<Value> getActualValueColumnIterator() throws Exception {
		if (tableImpl.isFirstRowHeader()) {
			return columnImpl.actualValueIterator(1);
		} else {
			return columnImpl.actualValueIterator();
		}
	}

	/**
	 * Scans cells from startRow, stopping at a rich-text cell or at a second distinct type code.
	 * The first cell of a kind sets the numeric or date display fields. The first one or two rows
	 * set formula, validation and conditional formats. The category is then set by _getCategory.
	 */
	private void _iterate() {
		Cells cells = sheet.getCells();
		int start = this.startRow;
		int end = this.endRow;
		// The cap is a count of rows from start. With start=9995 and end=20000, rows 9995..19994
		// are read.
		end = (end > start + MAX_ROWS_TO_ANALYSE - 1) ? start + MAX_ROWS_TO_ANALYSE - 1 : end;
		
		// An empty range returns before _getCategory, leaving type null; the property step then
		// falls back to single-line text.
		if (start > end) {
			return;
		}
		for (int row = start; row <= end; row++) {
			// checkCell returns null for a cell that does not exist, so blank rows are skipped and
			// do not count.
			Cell cell = cells.checkCell(row, this.columnIndex);
			if (cell == null) {
				continue;
			}
			if (cell.isRichText()) {
				isRichText = true;
				this.type = DataType.TEXT;
				break;
			}
			// addType returns the number of distinct codes seen. Reaching 2 ends the scan, and
			// _getCategory then sees more than one code.
			int count=addType(cell.getType());
			if (count > 1) {
				break;
			}
			if (!numericDisplayStyleAnalysed && cell.getType() == 2) {
				analyseNumericDisplayStyle(cell.getDisplayStyle());
				numericDisplayStyleAnalysed = true;
			}
			// DATE_TIME is tested before TIME, so a display string that passes both checks becomes
			// DATE_TIME.
			if (!dateDisplayStyleAnalysed && cell.getType() == 4 && cell.getDisplayStringValue() != null) {
				this.dateType = getDateType(cell.getDisplayStringValue()); 
				dateDisplayStyleAnalysed = true;
			}
			try {
				// When the connection is set to data and type only, formulas, validation and
				// formats are never analysed.
				if(!connection.isOnlyDataAndType()) {
					// The second row only confirms the first row's formula. If it has no formula,
					// or analyseFormula returns null for it, the first row's formula is kept. If
					// its "formula" string differs, no formula is kept.
					if ((row == start || row == start + 1) && cell.getFormula() != null) {
						if (row == start) {
							formula = analyseFormula(cell);
						} else if (row == start + 1 && formula != null) {
							JSONObject secondFormula = analyseFormula(cell);
							if (secondFormula != null) {
								if (!formula.getString("formula").equals(secondFormula.getString("formula"))) {
									formula = null;
								}
							}
						}
					}
					// Validation is read only from the first data row. Type code 3 takes the list
					// path, which may set a dropdown, radio-button source or lookup; other codes
					// become a ValidationRule over the full startRow..endRow span.
					if (row == start && !validationAnalysed && cell.getValidation() != null) {
						if(cell.getValidation() != null && cell.getValidation().getType() == 3)
						{
							this.analyseListValidation(cell.getValidation());
						}
						else
						{
						 validationRule = getValidation(cell.getValidation(), cell.getType(), this.startRow,
						 this.endRow);
						}
						validationAnalysed = true;
					}
					if (row == start && !formatAnalysed) {
						this.conditionalFormatRules = getConditionalFormatRules(cell.getType());
						formatAnalysed = true;
					}
				}
			} catch (Exception e) {
				// ignored
			}
		}
		_getCategory();
	}
	
	private static DateType getDateType(String value) {
		if (DataTypeAnalyserUtils.isValidDateTime(value)) {
			return DateType.DATE_TIME;
		} else if (DataTypeAnalyserUtils.isValidTime(value)) {
			return DateType.TIME;
		} else {
			return DateType.DATE;
		}
	}

	/**
	 * With two or more recorded codes the column is treated as TEXT. The returned MIXED is not
	 * stored. Otherwise the most frequent code is mapped to a DataType; with no codes, maxType
	 * stays -1 and is still passed on.
	 */
	private DataType _getCategory() {
		int max = 0;
		int maxType = -1;
		if (columnTypes.size() > 1) {
			this.type = DataType.TEXT;
			return DataType.MIXED;
		}
		for (Map.Entry<Integer,Integer> entry : this.columnTypes.entrySet()) {
			if (entry.getValue() > max) {
				max = entry.getValue();
				maxType = entry.getKey();
			}
		}
		this.type = SpreadsheetColumnAnalyserUtils.getType(maxType);

		return this.type;
	}

	/**
	 * Builds properties by category. For TEXT the order is rich text, then list-validation type,
	 * then value analysis. For numbers, a currency or percent display style wins over value
	 * analysis. Dates need dateType from a date cell. Any case left without properties becomes
	 * SINGLE_LINE text; sheet-only extras are attached last.
	 */
	private void _getSpreadsheetColumnProperties(Iterator<Value> columnIterator) throws Exception {
		ColumnProperties properties = null;
		if (type == DataType.TEXT) {
			if(isRichText)
			{
				properties = new StringColumnProperties(StringType.RICH_TEXT);
			}
			else if (this.stringType != null) {
				properties = new StringColumnProperties(this.stringType);
				// List columns with fixed choices are marked as possible children; other string
				// types set here are marked as possible parents.
				if(StringType.DROPDOWN.equals(this.stringType) || StringType.RADIO_BUTTON.equals(this.stringType))
				{
					columnImpl.setPossibleChild(true);
				}
				else
				{
					columnImpl.setPossibleParent(true);
				}
			} else {
				StringColumnAnalyser strAnalyser = new StringColumnAnalyser(columnIterator);
				
				// Numeric-looking text counts as numbers only for CSV or TSV sources, while
				// date-looking text is checked for every source. Numeric wins over date, date over
				// boolean, and boolean over plain string.
				if (connection.isCSVOrTSV()) {
					strAnalyser.setAnalyseNumericText(true);
				}
				strAnalyser.setAnalyseDateText(true);

				StringType stringType = strAnalyser.getType();

				if (strAnalyser.getNumericType() != null) {
					NumericType numberType = strAnalyser.getNumericType();
					// A numeric type other than NUMBER or DECIMAL leaves properties null here, and
					// it ends up as SINGLE_LINE text.
					if (numberType == NumericType.NUMBER) {
						properties = new NumberColumnProperties(numberType);
					} else if (numberType == NumericType.DECIMAL) {
						properties = new DecimalColumnProperties(numberType);
						((DecimalColumnProperties)properties).setNoOfDecimals(strAnalyser.getNoOfDecimals());
					}
				} else if (strAnalyser.getDateType() != null) {
					DateType dateType = strAnalyser.getDateType();
					properties = new DateColumnProperties(dateType, null);
				} else if (strAnalyser.getBooleanType() == BooleanType.DECISION_BOX) {
					properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
				} else {
					properties = new StringColumnProperties(stringType);
					if (strAnalyser.getInitialValue() != null) {
						properties.setInitialValue(strAnalyser.getInitialValue());
					}
				}
			}
			// source is only set together with stringType, so properties here is the
			// StringColumnProperties built from that type.
			if (this.source != null) {
				((StringColumnProperties) properties).setSource(new HashSet<String>(source));
			}
		} else if (type == DataType.NUMBER || type == DataType.DECIMAL) {
			NumericColumnAnalyser numAnalyser = new NumericColumnAnalyser(columnIterator);
			NumericType numericType = numAnalyser.getType();
			
			// numericType comes from the first numeric cell's display style, while the local
			// numericType comes from the values. Example: a first cell shown with a currency code
			// gives CURRENCY with that code and the analyser's decimal count.
			if (this.numericType == NumericType.CURRENCY) {
				DecimalColumnProperties temp = new DecimalColumnProperties(this.numericType);
				temp.setCurrencyCode(currency);
				temp.setNoOfDecimals(numAnalyser.getNoOfDecimals());
				properties = temp;
			} else if (this.numericType == NumericType.PERCENT) {
				DecimalColumnProperties temp = new DecimalColumnProperties(this.numericType);
				temp.setNoOfDecimals(numAnalyser.getNoOfDecimals());
				properties = temp;
			} else if (numericType != null) {
				if (numAnalyser.isAutoNumber()) {
					NumberColumnProperties numProperties = new NumberColumnProperties(NumericType.AUTO_NUMBER);
					numProperties.setAutoNumber(true);
					numProperties.setStartNumber(numProperties.getStartNumber());
					properties = numProperties;
				} else if (numAnalyser.isWholeNumber()) {
					// Whole-number columns are marked as possible parents, since their values can
					// act as keys for lookups.
					columnImpl.setPossibleParent(true);
					properties = new NumberColumnProperties(NumericType.NUMBER);
				} else {
					if (numAnalyser.getNoOfDecimals() > 0) {
						DecimalColumnProperties decProperties = new DecimalColumnProperties(numAnalyser.getType());
						decProperties.setNoOfDecimals(numAnalyser.getNoOfDecimals());
						properties = decProperties;
					} else {
						NumberColumnProperties numProperties = new NumberColumnProperties(numAnalyser.getType());
						properties = numProperties;
					}
				}
			} else {
				properties = new ColumnProperties(this.type);
			}
		} else if ((type == DataType.DATE || type == DataType.DATE_TIME || type == DataType.TIME) && dateType != null) {
			properties = new DateColumnProperties(this.dateType, this.dateFormat);
			((DateColumnProperties) properties).setStandardised(true);
		} else if (this.type == DataType.BOOLEAN) {
			properties = new BooleanColumnProperties(BooleanType.DECISION_BOX);
		}
		if(properties == null)
		{
			properties = new StringColumnProperties(StringType.SINGLE_LINE);
		}
		// Formats, lookups, validation, conditional formats and formula exist only in workbooks,
		// so CSV and TSV columns skip them.
		if(!connection.isCSVOrTSV())
		{
			if (this.columnStyles.size() > 0) {
				properties.setColumnFormat(this.getColumnStyleFormat());
			}
			if (this.isLookup) {
				columnImpl.setLookupColumn(this.lookupColumn);
			}
			if (this.validationRule != null) {
				properties.setValidationRule(this.validationRule);
			}
			if (this.conditionalFormatRules != null) {
				properties.setFormatRules(this.conditionalFormatRules);
			}
			if (this.formula != null) {
				properties.setFormula(this.formula.toString());
			} 
		}
		columnImpl.setProperties(properties);
	}

	/**
	 * A font style is set only when every row in startRow..endRow counted it. Example: startRow 1
	 * and endRow 10 need a count of 10. A colour is set when its map holds one entry.
	 */
	private ColumnFormat getColumnStyleFormat() {
		ColumnFormat format = new ColumnFormat();
		for (Map.Entry<FontStyle,Integer> entry : this.columnStyles.entrySet()) {
			int count = entry.getValue();		
			if (count == (this.endRow - this.startRow + 1)) {
				if (entry.getKey() == FontStyle.Bold) {
					format.setBold(true);
				} else if (entry.getKey() == FontStyle.Italic) {
					format.setItalics(true);
				} else if (entry.getKey() == FontStyle.Underlined) {
					format.setUnderlined(true);
				} else if (entry.getKey() == FontStyle.Strikethrough) {
					format.setStrikeThrough(true);
				}
			}
		}
		if (bgColorMap.size() == 1) {
			format.setBgColor(bgColorMap.keySet().iterator().next());
		}
		if (this.fontColorMap.size() == 1) {
			format.setFontColor(this.fontColorMap.keySet().iterator().next());
		}
		return format;

	}
	/**
	 * Only validations whose areas span the table's startRow..endRow are used. A formula starting
	 * with "=" is resolved as a named range or a plain reference and linked to a matching column.
	 * Otherwise it is read as a literal list of choices.
	 */
	private void analyseListValidation(Validation validation) {
		try{
			if(validation != null)
			{
				CellArea[] al  =validation.getAreas();
				int index = 0;
				CellArea ca;
				boolean columnHasDvList= false;
				for (index = 0; index < al.length; index++)
				{
					ca = al[index];
					if ((this.startRow >= ca.StartRow) && (this.endRow <= ca.EndRow)) 
					{
						columnHasDvList = true;
						break;
					}
				}
				if (columnHasDvList)
				{
					String srcArea = validation.getFormula1();
					if (srcArea != null)
					{
						if((srcArea.startsWith("="))) // Handles DV with resolved range(either Name Range or Range)
						{
							// The leading "=" is stripped before the name lookup. A named range's
							// refersTo also starts with "=", so it is stripped too.
							Range namedRange = sheet.getWorkbook().getWorksheets().getRangeByName(srcArea.substring(1));
							RangePoints srcAreaRange = null;
							if (namedRange !=null) {
								srcAreaRange = CellUtils.getCellRange(this.sheet.getName(), namedRange.getRefersTo().substring(1));
							} else if((srcArea.charAt(0)=='=') && srcArea.indexOf('+') ==-1){
								srcAreaRange = CellUtils.getCellRange(this.sheet.getName(), srcArea.substring(1));	
							}
							ColumnImpl columnRef = getColumnReference(columnImpl.getTable(), srcAreaRange);
							if (columnRef != null) {
								this.isLookup = true;
								this.lookupColumn = columnRef;
							}
						}
						else // DV with list data
						{
							List<String> listVals = SpreadsheetColumnAnalyserUtils.getStaticListSourceValues(srcArea);
							if(listVals != null)
							{
								// More than three choices gives DROPDOWN, otherwise RADIO_BUTTON.
								// Example: four values give DROPDOWN; three give RADIO_BUTTON.
								if(listVals.size() > 3)
								{
									this.stringType = StringType.DROPDOWN;
								}
								else
								{
									this.stringType = StringType.RADIO_BUTTON;
								}
								this.source = listVals;
								return;
							}
						}
					}
				}
			}
		}
		catch(Exception e) 
		{
			
		}
		
	}
	/**
	 * Finds a column of another table on the range's sheet whose sheet column equals the range's
	 * only column. The range must end at the table's end row and start at its start row or one
	 * below, the latter covering a header row. Example: table rows 0..50 matches range rows 1..50.
	 */
	private ColumnImpl getColumnReference(TableImpl currentTable, RangePoints range) {
		
		if (range == null || range.getStartCol() != range.getEndCol()) {
			return null;
		}
		int rangeSR = range.getStartRow();
		int rangeER = range.getEndRow();
		int rangeCol = range.getStartCol();
		Iterator<TableImpl> tableItr = columnImpl.getTable().getDatabase().iterator();
		TableImpl tableImpl;
		while (tableItr.hasNext()) {
			tableImpl = tableItr.next();
			
			
			SpreadsheetTableImpl table = (SpreadsheetTableImpl) tableImpl;
			
			if (!table.getSheetName().equals(range.getSheetName())) {
				continue;
			}
		
			if (currentTable == table) {
				continue;
			}

			int tableSR = table.getStartRow();
			int tableER = table.getEndRow();
			List<ColumnImpl> columns = table.getColumns();
			Iterator<ColumnImpl> itr = columns.iterator();
			while (itr.hasNext()) {
				SpreadsheetColumnImpl currColumn = (SpreadsheetColumnImpl) itr.next();
				if ((rangeSR == tableSR || rangeSR == tableSR+1) && rangeER == tableER
						&& rangeCol == currColumn.getSheetColumnIndex()) {
					return currColumn;
				}

			}
		}
		return null;
	}
	/**
	 * Matches a table whose range equals the given range, or equals it after the start row moves
	 * down by one for a header. Failing that, it tests isContainedIn on those shifted points. Any
	 * exception gives null.
	 */
	private TableImpl getTableReference(RangePoints range) {
		try {
			Iterator<TableImpl> tableItr = columnImpl.getTable().getDatabase().iterator();
			TableImpl table;
			RangePoints tableRangePoints;
			while (tableItr.hasNext()) {
				table = tableItr.next();
				tableRangePoints = new RangePoints((SpreadsheetTableImpl) table);
				if (tableRangePoints.isSame(range)) {
					return table;
				}

				// addStartRow changes tableRangePoints in place, so the isContainedIn check below
				// uses the shifted start row.
				tableRangePoints.addStartRow(1); // when header is present
				if (tableRangePoints.isSame(range)) {
					return table;
				}
				if (tableRangePoints.isContainedIn(range)) {
					return table;
				}

			}
		} catch (Exception e) {
			// ignored;
		}
		return null;
	}

	/**
	 * Codes 1 and 32 are not counted but still return the current number of distinct codes, so
	 * they never stop the scan.
	 */
	private int addType(Integer type) {
		
		if (type == 1 || type == 32) {
			return columnTypes.size();
		}
		int count = 1;
		if (columnTypes.containsKey(type)) {
			count = columnTypes.get(type);
			 count++;
		}
		columnTypes.put(type, count);
		return columnTypes.size();
	}
	

	/**
	 * Records font and background colours and font styles for one cell; the colour maps keep only
	 * the first colour met.
	 */
	private void addStyle(Style style) {
		if (style != null) {
			String fontColor = TableUtils.getColorCodeFromStyle(style, true, true);
			if (fontColor != null) {
				if (!fontColorMap.containsKey(fontColor)) {
					if (fontColorMap.size() == 0) {
						fontColorMap.put(fontColor, 1);
					}
				} else {
					fontColorMap.put(fontColor, fontColorMap.get(fontColor) + 1);
				}
			}
			
			String bgColor = TableUtils.getColorCodeFromStyle(style,false,true);
			if (bgColor != null) {
				if (!bgColorMap.containsKey(bgColor)) {	
					if (bgColorMap.size() == 0) {
						bgColorMap.put(bgColor, 1);
					}
					
				} else {
					bgColorMap.put(bgColor, bgColorMap.get(bgColor) + 1);
				}
			}
			addFontStyle(style);

		}
	}

	/**
	 * A currency code found in the style overrides whatever numeric type the style gave, making
	 * the column CURRENCY.
	 */
	private void analyseNumericDisplayStyle(Style displayStyle) {
		if (displayStyle != null) {
			this.numericType = SpreadsheetColumnAnalyserUtils.getNumericDisplayStyle(displayStyle);
			this.currency = SpreadsheetColumnAnalyserUtils.getCurrencyCode(displayStyle);
			if (this.currency != null) {
				numericType = NumericType.CURRENCY;
			}
		}
	}
	private void analyseDateDisplayStyle(Style displayStyle) {		
		this.dateType = SpreadsheetColumnAnalyserUtils.getDateDisplayStyle(displayStyle);
		this.dateFormat = SpreadsheetColumnAnalyserUtils.getDateFormat(displayStyle);
	}
	
	private void addFontStyle(Style style) {
		Set<FontStyle> fontStyles = SpreadsheetColumnAnalyserUtils.getFontStyle(style.getFont());
		if(fontStyles != null)
		{
			for(FontStyle fontStyle: fontStyles)
			{
				int count = 1;
				if (this.columnStyles.containsKey(fontStyle)) {
					count = this.columnStyles.get(fontStyle);
					count++;
				}
				this.columnStyles.put(fontStyle, count);
			}
		}
		
	}

	/**
	 * The first character (the leading "=") is removed before tokenising. A VLOOKUP is handled as
	 * a lookup relation and yields no formula, so such columns never get a formula property. Any
	 * failure also yields null.
	 */
	private JSONObject analyseFormula(Cell cell) {
		try {
			String formula = cell.getFormula();
				
			if (formula == null) {
				return null;
			}
				formula = formula.substring(1);
				List<String> args = FormulaParser.getFormulaTokens(formula, "VLOOKUP");
				if ((args != null) && (args.size() != 0)){
					analyseVlookupFormula(cell,args);
					return null;
				}
			TableImpl tableImpl = (TableImpl) this.columnImpl.getTable();
			if (tableImpl == null) {
				return null;
			}
			RangePoints currentTable = new RangePoints((SpreadsheetTableImpl) tableImpl);
			return SpreadsheetColumnAnalyserUtils.tokeniseCellFormula(currentTable, cell);
		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * Links a column filled by VLOOKUP to the table it reads. args[0] is the lookup value, args[1]
	 * the table reference and args[2] the 1-based result column. The lookup value's column gets
	 * the parent table's first column as lookup target, and this column becomes a dependant. All
	 * failures after the index step end silently.
	 */
	private void analyseVlookupFormula(Cell cell,List<String> args ) {
		 int column = -1;
		 try{
			 column= Integer.parseInt(args.get(2));
		 }catch(NumberFormatException e)
		 {
			 // A non-literal column argument is evaluated on the first worksheet, and the result
			 // is cast to Double.
			 Worksheet ws = connection.getWorkbook().getWorksheets().get(0); //TO DO check for sheet-Specific dv
			 Double val = (Double)ws.calculateFormula(args.get(2));
			 column =  val.intValue();
		 }
		 if(column == -1)
		 {
			 return;
		 }	 	 
		 int startColumn =  tableImpl.getStartColumn();
		 int endColumn = tableImpl.getEndColumn();
		 int currentColumnIndex = cell.getColumn() - startColumn; 
		 RangePoints lookupcell = CellUtils.getCellRange(this.sheet.getName() , args.get (0));
		 int lookupColumnIndex = -1; 
		 // A lookup value counts only when it is a single cell in the table's columns on the same
		 // row as the formula cell. Its index is relative to the table's first column. Example:
		 // table starting at column 2, lookup cell in column 4, index 2.
		 if ((lookupcell != null) && (lookupcell.getStartRow() == lookupcell.getEndRow() ) && (lookupcell.getStartCol() == lookupcell.getEndCol()) && (lookupcell.getStartCol() >= startColumn) && (lookupcell.getStartCol() <= endColumn )&& (lookupcell.getStartRow() == cell.getRow())) {
			 lookupColumnIndex = (lookupcell.getStartCol()-startColumn);
		 }
		 else if (cell.getTable() != null) {  //structure reference Used
			 String hlabel = TableUtils.getLabelFromStructuralReference(args.get(0));
			 lookupColumnIndex = TableUtils.getTableColumnIndex(TableUtils.getInsertedTableHeader(cell.getTable()), hlabel);
	
		 }
		 if(lookupColumnIndex == -1)
		 {
			 return;
		 };
		try {
				String reference = args.get(1);
				String sheetNm = sheet.getName();
				// The reference is tried as a defined name, then as a table name, and finally as a
				// plain cell range.
				Range tablerange = connection.getWorkbook().getWorksheets().getRangeByName(reference);
				if (tablerange == null) {
					tablerange =TableUtils.getReferenceForTableName(connection.getWorkbook(), reference);
				}
				RangePoints tableReferencePoints=null;
				int SR = -1;
				int SC = -1;
				int ER = -1;
				int EC = -1;
				if (tablerange != null) 
				{
					SR = tablerange.getFirstRow();
					SC = tablerange.getFirstColumn();
					// End bounds are derived from counts. Example: first row 5 with 10 rows gives
					// end row 14.
					ER = SR + tablerange.getRowCount() - 1;
					EC = SC + tablerange.getColumnCount() - 1;
					sheetNm = tablerange.getWorksheet().getName();
					if(sheetNm == null) {
						sheetNm = sheet.getName();
					}
					tableReferencePoints = new RangePoints(sheetNm,SR,SC,ER,EC);
				
				} else {
					RangePoints srcAreaRange = CellUtils.getCellRange(this.sheet.getName(), reference);
					tableReferencePoints = srcAreaRange;
					
				}
			 	
			 TableImpl parentTableReference =	getTableReference(tableReferencePoints);
			if (parentTableReference != null) 
			{
					ColumnImpl parentColumnReference = (ColumnImpl)parentTableReference.getColumn(0);
					ColumnImpl lookupColumnReference = ( ColumnImpl)columnImpl.getTable().getColumn(lookupColumnIndex);
					Relationship relationship = lookupColumnReference.setLookupColumn(parentColumnReference);

					if(relationship != null)
					{
						// VLOOKUP's column index is 1-based and table columns are 0-based, so
						// index 3 maps to parent column 2.
						Relationship dependant = new Relationship(columnImpl.getTable().getColumn(currentColumnIndex), parentTableReference.getColumn(column-1)); 
						relationship.addDependants(dependant);
					}
					
			}
		}catch(Exception e)
		{
			
		}
	}
	
	private ValidationRule getValidation(Validation validation, int cellType, int sr, int er) {
		return TableUtils.getValidationForColumn(this.connection, validation, cellType, sr, er);
	}
	/**
	 * Conditional formats are read over the full startRow..endRow span and the table's column
	 * bounds, not limited by the scan cap.
	 */
	private ArrayList<ConditionalFormatRule> getConditionalFormatRules(int cellValuetype) {
		return TableUtils.getConditionalFormatForCol(this.sheet, this.startRow, this.endRow,
				this.columnImpl.getSheetColumnIndex(), this.tableImpl.getStartColumn(),
				this.tableImpl.getEndColumn(), cellValuetype);
	}


}
