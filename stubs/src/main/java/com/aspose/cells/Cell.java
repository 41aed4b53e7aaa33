package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Cell of the commercial spreadsheet library: a replacement written
 * on Apache POI, with only the members this project calls. Type codes: 1 blank, 2 number, 4 date
 * or time, 8 text, 16 boolean, 32 error; a formula cell has the type of its cached result.
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.ExternSheetReferenceToken;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Pxg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Cell {

	static final int BLANK = 1;
	static final int NUMBER = 2;
	static final int DATE = 4;
	static final int TEXT = 8;
	static final int BOOLEAN = 16;
	static final int ERROR = 32;

	final Worksheet sheet;
	final int row;
	final int column;
	int type = BLANK;
	/** Double, DateTime, String (text or error text), Boolean, or null when blank. */
	private Object value;
	private double number;
	private short formatIndex;
	private String formatString = "General";
	/** Index of the cell style in the POI workbook, -1 for a cell read from text. */
	private int styleIndex = -1;
	private String formula;

	Cell(Worksheet sheet, int row, int column) {
		this.sheet = sheet;
		this.row = row;
		this.column = column;
	}

	void setFormat(short index, String format) {
		formatIndex = index;
		formatString = format != null ? format : "General";
	}

	/** A number under a date format (and within the date range) becomes a date cell. */
	void setNumber(double d) {
		number = d;
		if (DateUtil.isADateFormat(formatIndex, formatString) && DateUtil.isValidExcelDate(d)) {
			type = DATE;
			value = new DateTime(DateUtil.getJavaDate(d, sheet.wb.date1904));
		}
		else {
			type = NUMBER;
			value = d;
		}
	}

	void setString(String s) {
		type = TEXT;
		value = s;
	}

	void setBoolean(boolean b) {
		type = BOOLEAN;
		value = b;
	}

	void setError(String error) {
		type = ERROR;
		value = error;
	}

	void read(org.apache.poi.ss.usermodel.Cell cell) {
		CellStyle style = cell.getCellStyle();
		styleIndex = style.getIndex();
		setFormat(style.getDataFormat(), style.getDataFormatString());
		CellType t = cell.getCellType();
		if (t == CellType.FORMULA) {
			formula = "=" + cell.getCellFormula();
			t = cell.getCachedFormulaResultType();
		}
		switch (t) {
			case NUMERIC:
				setNumber(cell.getNumericCellValue());
				break;
			case STRING:
				setString(cell.getStringCellValue());
				break;
			case BOOLEAN:
				setBoolean(cell.getBooleanCellValue());
				break;
			case ERROR:
				setError(FormulaError.forInt(cell.getErrorCellValue()).getString());
				break;
			default:
				break;
		}
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getStringValue() {
		return getDisplayStringValue();
	}

	/** The value with no number format: numbers and dates as plain numbers ("1234.5", "45296"). */
	public String getStringValueWithoutFormat() {
		if (type != NUMBER && type != DATE) {
			return getDisplayStringValue();
		}
		double a = Math.abs(number);
		if (number == Math.rint(number) && a < 1e15) {
			return Long.toString((long) number);
		}
		return a >= 1e-5 && a < 1e15 ? BigDecimal.valueOf(number).toPlainString() : Double.toString(number);
	}

	/** The text as shown under the cell's number format. */
	public String getDisplayStringValue() {
		switch (type) {
			case BLANK:
				return "";
			case NUMBER:
			case DATE:
				return sheet.wb.formatter.formatRawCellContents(number, formatIndex, formatString, sheet.wb.date1904);
			case BOOLEAN:
				return (Boolean) value ? "TRUE" : "FALSE";
			default:
				return (String) value;
		}
	}

	public double getDoubleValue() {
		return type == NUMBER || type == DATE ? number : Double.parseDouble(getDisplayStringValue());
	}

	public DateTime getDateTimeValue() {
		return type == DATE ? (DateTime) value : new DateTime(DateUtil.getJavaDate(getDoubleValue(), sheet.wb.date1904));
	}

	/** The formula with a leading "=", or null. */
	public String getFormula() {
		return formula;
	}

	public boolean isMerged() {
		return sheet.mergedAt(row, column) != null;
	}

	public Range getMergedRange() {
		CellRangeAddress area = sheet.mergedAt(row, column);
		return area != null ? new Range(sheet, null, area, null) : null;
	}

	public Style getDisplayStyle() {
		org.apache.poi.ss.usermodel.Workbook book = sheet.wb.poi;
		if (styleIndex < 0 || book == null) {
			return new Style(formatIndex, formatString, new Font(false, false, false, 0, Color.of(null)), Color.of(null), Color.of(null));
		}
		return Style.of(book, book.getCellStyleAt(styleIndex));
	}

	/** The data validation whose areas hold this cell, or null. */
	public Validation getValidation() {
		for (Validation validation : sheet.validations()) {
			if (validation.contains(row, column)) {
				return validation;
			}
		}
		return null;
	}

	/** The table (list object) that holds this cell, or null. */
	public ListObject getTable() {
		for (ListObject table : sheet.getListObjects()) {
			if (table.contains(row, column)) {
				return table;
			}
		}
		return null;
	}

	/** The cells and ranges the formula refers to, each with its sheet name. */
	public ReferredAreaCollection getPrecedents() {
		List<ReferredArea> areas = new ArrayList<>();
		if (formula != null) {
			org.apache.poi.ss.usermodel.Workbook book = sheet.wb.poi;
			FormulaParsingWorkbook parsing = book instanceof HSSFWorkbook ? HSSFEvaluationWorkbook.create((HSSFWorkbook) book) : XSSFEvaluationWorkbook.create((XSSFWorkbook) book);
			for (Ptg ptg : FormulaParser.parse(formula.substring(1), parsing, FormulaType.CELL, book.getSheetIndex(sheet.poi), row)) {
				String sheetName = sheet.getName();
				if (ptg instanceof Pxg) {
					sheetName = ((Pxg) ptg).getSheetName();
				}
				else if (ptg instanceof ExternSheetReferenceToken) {
					sheetName = ((FormulaRenderingWorkbook) parsing).getSheetFirstNameByExternSheet(((ExternSheetReferenceToken) ptg).getExternSheetIndex());
				}
				if (ptg instanceof RefPtgBase) {
					RefPtgBase ref = (RefPtgBase) ptg;
					areas.add(new ReferredArea(sheetName, ref.getRow(), ref.getColumn(), ref.getRow(), ref.getColumn()));
				}
				else if (ptg instanceof AreaPtgBase) {
					AreaPtgBase area = (AreaPtgBase) ptg;
					areas.add(new ReferredArea(sheetName, area.getFirstRow(), area.getFirstColumn(), area.getLastRow(), area.getLastColumn()));
				}
			}
		}
		return new ReferredAreaCollection(areas);
	}
}
