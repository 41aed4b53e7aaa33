package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Worksheet of the commercial spreadsheet library: a replacement
 * written on Apache POI, with only the members this project calls. Tables, pivot tables and charts
 * are read from xlsx files only; a sheet read from text has none of the sheet objects.
 */

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.formula.BaseFormulaEvaluator;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.EvaluationException;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.OperandResolver;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.usermodel.ConditionalFormatting;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPivotTable;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCfRule;

public class Worksheet {

	final Workbook wb;
	private final String name;
	final Cells cells = new Cells(this);
	/** The POI sheet: the one read from the file, or the one made to evaluate formulas; may be null. */
	org.apache.poi.ss.usermodel.Sheet poi;
	private List<CellRangeAddress> merged;
	private List<Validation> validations;
	private ListObjectCollection tables;

	Worksheet(Workbook wb, String name, org.apache.poi.ss.usermodel.Sheet poi) {
		this.wb = wb;
		this.name = name;
		this.poi = poi;
	}

	public Cells getCells() {
		return cells;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return wb.worksheets.list.indexOf(this);
	}

	public Workbook getWorkbook() {
		return wb;
	}

	public boolean isProtected() {
		return poi != null && poi.getProtect();
	}

	/**
	 * Evaluates a formula ("=" optional) in this sheet's context: a Double for a number, a String
	 * for text or an error, a Boolean, or null for an empty result.
	 */
	public Object calculateFormula(String formula) {
		org.apache.poi.ss.usermodel.Sheet sheet = formulaSheet();
		BaseFormulaEvaluator evaluator = (BaseFormulaEvaluator) wb.poi.getCreationHelper().createFormulaEvaluator();
		evaluator.setIgnoreMissingWorkbooks(true);
		ValueEval value = evaluator._getWorkbookEvaluator().evaluate(formula.startsWith("=") ? formula.substring(1) : formula, new CellReference(sheet.getSheetName(), 0, 0, false, false));
		try {
			value = OperandResolver.getSingleValue(value, 0, 0);
		}
		catch (EvaluationException e) {
			value = e.getErrorEval();
		}
		if (value instanceof NumberEval) {
			return ((NumberEval) value).getNumberValue();
		}
		if (value instanceof StringEval) {
			return ((StringEval) value).getStringValue();
		}
		if (value instanceof BoolEval) {
			return ((BoolEval) value).getBooleanValue();
		}
		if (value instanceof ErrorEval) {
			return ((ErrorEval) value).getErrorString();
		}
		return null;
	}

	public ListObjectCollection getListObjects() {
		if (tables == null) {
			List<ListObject> list = new ArrayList<>();
			if (poi instanceof XSSFSheet) {
				for (XSSFTable table : ((XSSFSheet) poi).getTables()) {
					list.add(new ListObject(table));
				}
			}
			tables = new ListObjectCollection(list);
		}
		return tables;
	}

	public PivotTableCollection getPivotTables() {
		// Each call builds a new collection from the xlsx pivot table parts, unlike Aspose.Cells,
		// where getPivotTables returns the one collection the sheet keeps.
		List<PivotTable> list = new ArrayList<>();
		if (poi instanceof XSSFSheet) {
			for (XSSFPivotTable pivot : ((XSSFSheet) poi).getPivotTables()) {
				list.add(new PivotTable(CellArea.of(CellRangeAddress.valueOf(pivot.getCTPivotTableDefinition().getLocation().getRef()))));
			}
		}
		return new PivotTableCollection(list);
	}

	public ChartCollection getCharts() {
		// Each call builds a new collection from the sheet's drawing, unlike Aspose.Cells, where
		// getCharts returns the one collection the sheet keeps and charts are added to.
		List<Chart> list = new ArrayList<>();
		XSSFDrawing drawing = poi instanceof XSSFSheet ? ((XSSFSheet) poi).getDrawingPatriarch() : null;
		if (drawing != null) {
			for (XSSFChart chart : drawing.getCharts()) {
				list.add(new Chart(chart));
			}
		}
		return new ChartCollection(list);
	}

	public ConditionalFormattingCollection getConditionalFormattings() {
		// Each call builds a new collection from the POI sheet, unlike Aspose.Cells, where
		// getConditionalFormattings returns the one collection the sheet keeps.
		List<FormatConditionCollection> blocks = new ArrayList<>();
		if (poi != null) {
			SheetConditionalFormatting formats = poi.getSheetConditionalFormatting();
			for (int i = 0; i < formats.getNumConditionalFormattings(); i++) {
				ConditionalFormatting format = formats.getConditionalFormattingAt(i);
				List<FormatCondition> rules = new ArrayList<>();
				for (int k = 0; k < format.getNumberOfRules(); k++) {
					// the time period of a rule is only in the xlsx rule itself
					CTCfRule ct = poi instanceof XSSFSheet ? ((XSSFSheet) poi).getCTWorksheet().getConditionalFormattingArray(i).getCfRuleArray(k) : null;
					rules.add(new FormatCondition(format.getRule(k), ct));
				}
				blocks.add(new FormatConditionCollection(format.getFormattingRanges(), rules));
			}
		}
		return new ConditionalFormattingCollection(blocks);
	}

	CellRangeAddress mergedAt(int row, int column) {
		if (merged == null) {
			merged = poi != null ? poi.getMergedRegions() : new ArrayList<>();
		}
		for (CellRangeAddress area : merged) {
			if (area.isInRange(row, column)) {
				return area;
			}
		}
		return null;
	}

	List<Validation> validations() {
		if (validations == null) {
			validations = new ArrayList<>();
			if (poi != null) {
				for (DataValidation validation : poi.getDataValidations()) {
					validations.add(new Validation(this, validation));
				}
			}
		}
		return validations;
	}

	/** The POI sheet formulas are evaluated in; a sheet not read through POI gets one holding its values. */
	org.apache.poi.ss.usermodel.Sheet formulaSheet() {
		if (poi == null) {
			if (wb.poi == null) {
				wb.poi = new XSSFWorkbook();
			}
			poi = wb.poi.createSheet(name);
			for (Row row : cells.rows.values()) {
				org.apache.poi.ss.usermodel.Row target = poi.createRow(row.index);
				for (Cell cell : row.list) {
					if (cell == null) {
						continue;
					}
					if (cell.type == Cell.NUMBER || cell.type == Cell.DATE) {
						target.createCell(cell.column).setCellValue(cell.getDoubleValue());
					}
					else if (cell.type == Cell.TEXT) {
						target.createCell(cell.column).setCellValue((String) cell.getValue());
					}
					else if (cell.type == Cell.BOOLEAN) {
						target.createCell(cell.column).setCellValue((Boolean) cell.getValue());
					}
				}
			}
		}
		return poi;
	}
}
