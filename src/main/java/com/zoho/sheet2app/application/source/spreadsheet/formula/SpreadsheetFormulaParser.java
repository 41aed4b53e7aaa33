/*
 * Parses spreadsheet formula text with a Jep instance that uses the spreadsheet function table and
 * has no power operator. It then hands the parse tree to a fresh FormulaPrintVisitor that rewrites
 * it. One overload rewrites against a row, a column, a table range and a header array, and returns
 * the new text with its tokens. The other rewrites against a JSON key map and returns only the
 * text. Both return null when the formula fails to parse.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula;

import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.OperatorTable;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadsheetFormulaParser {
	private Jep jep;
	private static final Logger LOGGER = Logger.getLogger(SpreadsheetFormulaParser.class.getName());
	private boolean isSubstitute;

	public SpreadsheetFormulaParser(boolean isSubstitute) {
		this.isSubstitute = isSubstitute;
		jep = new Jep();
		jep.setComponent(new SpreadsheetFunctionTable());
		OperatorTable tab = jep.getOperatorTable();
		// With the power operator removed, '^' no longer parses as an operator, while the power
		// function registered in the table stays callable.
		tab.removeOperator(tab.getPower());
	}

	public JSONObject replaceVariables(String formula, int row, int col, RangePoints table, JSONArray header) {
		JSONObject parsedformula = null;
		Node node = null;
		try {
			node = jep.parse(formula);
		} catch (ParseException e) {
			return null;
		} 
		if (node != null) {
			try {
				FormulaPrintVisitor visitor = new FormulaPrintVisitor(isSubstitute);
				String formulaStr = visitor.toString(node, row, col, table, header);
				JSONArray formulaTokens = visitor.getTokens();
				parsedformula = new JSONObject();
				parsedformula.put("formula", formulaStr).put("tokens", formulaTokens);
			} catch (Exception e) {
				return null;
			}
		}
		return parsedformula;
	}

	public String replaceVariables(String formula, JSONObject keys) {
		String parsedformula = null;
		Node node = null;
		try {
			node = jep.parse(formula);
		} catch (ParseException e) {
			return null;
		}
		if (node != null) {
			FormulaPrintVisitor visitor = new FormulaPrintVisitor(isSubstitute);
			parsedformula = visitor.toString(node, keys);
		}
		return parsedformula;
	}
}
