package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.FormatCondition of the commercial spreadsheet library: a
 * replacement written on Apache POI's conditional-format rules, with only the members this
 * project calls. Codes:
 * type 0 cell value, 1 expression, 8 contains text, 9 not contains text, 10 begins with,
 * 11 ends with, 12 blanks, 13 no blanks, 16 time period, -1 any other kind;
 * operator 0 between, 1 equal, 2 greater, 3 greater or equal, 4 less, 5 less or equal,
 * 6 not between, 7 none, 8 not equal;
 * time period 0 today, 1 yesterday, 2 tomorrow, 3 last 7 days, 4 this month, 5 last month,
 * 6 next month, 7 this week, 8 last week, 9 next week, -1 none.
 */

import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.ConditionType;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCfRule;

public class FormatCondition {

	/** Operator codes by POI ComparisonOperator (none, between, not between, =, <>, >, <, >=, <=). */
	private static final int[] OPERATORS = {7, 0, 6, 1, 8, 2, 4, 3, 5};
	private static final List<String> PERIODS = Arrays.asList("today", "yesterday", "tomorrow", "last7Days", "thisMonth", "lastMonth", "nextMonth", "thisWeek", "lastWeek", "nextWeek");

	private final int type;
	private final int operator;
	private final int timePeriod;
	private final String formula1;
	private final String formula2;
	private final String text;
	private final Style style;

	/** ct is the xlsx rule (it alone holds the time period), null for xls. */
	FormatCondition(ConditionalFormattingRule rule, CTCfRule ct) {
		type = typeOf(rule);
		operator = OPERATORS[rule.getComparisonOperation()];
		timePeriod = ct != null && ct.isSetTimePeriod() ? PERIODS.indexOf(ct.getTimePeriod().toString()) : -1;
		formula1 = rule.getFormula1();
		formula2 = rule.getFormula2();
		text = rule.getText();
		style = Style.of(rule);
	}

	private static int typeOf(ConditionalFormattingRule rule) {
		ConditionType type = rule.getConditionType();
		if (type == ConditionType.CELL_VALUE_IS) {
			return 0;
		}
		if (type == ConditionType.FORMULA) {
			return 1;
		}
		if (type == ConditionType.FILTER && rule.getConditionFilterType() != null) {
			switch (rule.getConditionFilterType()) {
				case CONTAINS_TEXT:
					return 8;
				case NOT_CONTAINS_TEXT:
					return 9;
				case BEGINS_WITH:
					return 10;
				case ENDS_WITH:
					return 11;
				case CONTAINS_BLANKS:
					return 12;
				case NOT_CONTAINS_BLANKS:
					return 13;
				case TIME_PERIOD:
					return 16;
				default:
					break;
			}
		}
		return -1;
	}

	public int getType() {
		return type;
	}

	public int getOperator() {
		return operator;
	}

	public int getTimePeriod() {
		return timePeriod;
	}

	public String getFormula1() {
		return formula1;
	}

	public String getFormula2() {
		return formula2;
	}

	public String getText() {
		return text;
	}

	public Style getStyle() {
		return style;
	}
}
