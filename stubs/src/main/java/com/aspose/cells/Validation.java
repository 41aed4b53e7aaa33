package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Validation of the commercial spreadsheet library: a replacement
 * written on Apache POI's data validations, with only the members this project calls. Codes:
 * type 0 any, 1 whole number, 2 decimal, 3 list, 4 date, 5 time, 6 text length, 7 custom;
 * operator as FormatCondition (0 between, 1 equal, 2 greater, 3 greater or equal, 4 less,
 * 5 less or equal, 6 not between, 8 not equal); alert style 1 stop, 2 warning, 3 information.
 */

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;

public class Validation {

	/** Operator codes by POI OperatorType (between, not between, =, <>, >, <, >=, <=). */
	private static final int[] OPERATORS = {0, 6, 1, 8, 2, 4, 3, 5};

	private final Worksheet sheet;
	private final DataValidation validation;
	private final DataValidationConstraint constraint;

	Validation(Worksheet sheet, DataValidation validation) {
		this.sheet = sheet;
		this.validation = validation;
		this.constraint = validation.getValidationConstraint();
	}

	boolean contains(int row, int column) {
		for (CellRangeAddress area : validation.getRegions().getCellRangeAddresses()) {
			if (area.isInRange(row, column)) {
				return true;
			}
		}
		return false;
	}

	public int getType() {
		return constraint.getValidationType();
	}

	public int getOperator() {
		return OPERATORS[constraint.getOperator()];
	}

	public int getAlertStyle() {
		return validation.getErrorStyle() + 1;
	}

	public CellArea[] getAreas() {
		CellRangeAddress[] areas = validation.getRegions().getCellRangeAddresses();
		CellArea[] result = new CellArea[areas.length];
		for (int i = 0; i < areas.length; i++) {
			result[i] = CellArea.of(areas[i]);
		}
		return result;
	}

	/** A literal list as "a,b,c"; otherwise the formula with a leading "=" ("=$A$1:$A$9", "=MyList"). */
	public String getFormula1() {
		String[] list = constraint.getExplicitListValues();
		if (list != null) {
			return String.join(",", list);
		}
		String formula = operand(true);
		return formula != null ? "=" + formula : null;
	}

	public Object getValue1() {
		return value(operand(true));
	}

	public Object getValue2() {
		return value(operand(false));
	}

	public String getInputMessage() {
		return validation.getPromptBoxText();
	}

	public String getErrorMessage() {
		return validation.getErrorBoxText();
	}

	/** The operand's formula; an xls file may hold a number in place of it. */
	private String operand(boolean first) {
		if (constraint instanceof DVConstraint) {
			Double number = first ? ((DVConstraint) constraint).getValue1() : ((DVConstraint) constraint).getValue2();
			if (number != null) {
				return number.toString();
			}
		}
		return first ? constraint.getFormula1() : constraint.getFormula2();
	}

	/**
	 * The operand evaluated on the sheet: a DateTime for date and time rules, a Long for a whole
	 * number, else a Double; a String when it is no number.
	 */
	private Object value(String formula) {
		if (formula == null) {
			return null;
		}
		Object value;
		try {
			value = Double.valueOf(formula);
		}
		catch (NumberFormatException e) {
			value = sheet.calculateFormula(formula);
		}
		if (!(value instanceof Double)) {
			return value;
		}
		double d = (Double) value;
		int type = getType();
		if (type == DataValidationConstraint.ValidationType.DATE || type == DataValidationConstraint.ValidationType.TIME) {
			return new DateTime(DateUtil.getJavaDate(d, sheet.wb.date1904));
		}
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : value;
	}
}
