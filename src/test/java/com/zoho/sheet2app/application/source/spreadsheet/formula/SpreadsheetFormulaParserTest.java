/*
 * Converts sheet formulas with SpreadsheetFormulaParser.replaceVariables and checks both the
 * printed expression and the token list. Cells in the formula's own row and inside the table's
 * columns become ColN names. SUM and CONCATENATE expand to chains of plus. Structured references
 * resolve through the header passed in. A null result marks a parse error, and a result without a
 * formula marks a reference outside the row or sheet.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Converts sheet formulas as the column analyser does (SpreadsheetColumnAnalyserUtils
 * tokeniseCellFormula): the formula without its '=', the cell's zero-based row and column, the
 * table's range and, for an inserted table, its header.
 */
public class SpreadsheetFormulaParserTest {

	/** A table on Sheet1 over columns A..D; the formulas sit in row 2 (index 1), column E. */
	private static JSONObject convert(String formula, JSONArray header) throws Exception {
		RangePoints table = new RangePoints("Sheet1", 0, 0, 10, 3);
		// Row 1 and column 4 are the formula cell's own zero-based position, so A2 through C2
		// reference the same row and become Col1 to Col3.
		return new SpreadsheetFormulaParser(false).replaceVariables(formula, 1, 4, table, header);
	}

	private static String appExpression(String formula) throws Exception {
		JSONObject parsed = convert(formula, null);
		return (parsed == null) ? null : parsed.optString("formula", null);
	}

	@Test
	public void printsSheetFormulasAsAppExpressions() throws Exception {
		assertEquals("Col1+Col2*Col3", appExpression("A2+B2*C2"));
		assertEquals("(Col1+Col2)*Col3", appExpression("(A2 + B2) * $C$2"));
		assertEquals("Col1-(Col2-Col3)/2.5", appExpression("A2-(B2-C2)/2.5"));
		assertEquals("IF(Col1>10,\"big\",\"small\")", appExpression("IF(A2>10,\"big\",\"small\")"));
		// A same-row range expands to a parenthesised sum of its cells, and the prefix naming the
		// table's own sheet is dropped.
		assertEquals("(Col1+Col2+Col3)", appExpression("SUM(Sheet1!A2:C2)"));
		assertEquals("(Col1+\" \"+Col2)", appExpression("CONCATENATE(A2,\" \",B2)"));
		// Structured references map by position in the header: Price is column 0, hence Col1, and
		// Qty is column 1, hence Col2.
		assertEquals("Col1*Col2", convert("[@Price]*Table1[[#This Row],[Qty]]",
				new JSONArray().put("Price").put("Qty")).getString("formula"));

		JSONArray tokens = convert("A2+1", null).getJSONArray("tokens");
		// A variable token carries its zero-based col, so Col1 is column 0; operator and constant
		// tokens carry only their text.
		JSONArray expected = new JSONArray("[{\"type\":\"VARIABLE\",\"value\":\"Col1\",\"col\":0},"
				+ "{\"type\":\"OPERATOR\",\"value\":\"+\"},{\"type\":\"CONSTANT\",\"value\":\"1\"}]");
		assertTrue(tokens.toString(), expected.similar(tokens));
	}

	@Test
	public void refusesWhatTheAppCannotExpress() throws Exception {
		// Parse errors: an unknown function, and ^ since the parser drops the power operator.
		assertNull(convert("FOO(A2)", null));
		assertNull(convert("A2^2", null));
		// A cell of another row or sheet leaves the result without a formula.
		assertFalse(convert("A3+B2", null).has("formula"));
		assertFalse(convert("Sheet2!A2*2", null).has("formula"));
	}
}
