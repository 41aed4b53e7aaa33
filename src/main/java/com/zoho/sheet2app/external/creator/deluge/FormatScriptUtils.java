/*
 * Builds Deluge formatting script text from spreadsheet column formats and conditional formats,
 * plus readable hint strings for the same rules. getFormatScript emits one "New Formatting" block
 * per usable column format and per accepted conditional rule. Each rule goes through updateCFNode,
 * which checks isCFAllowed and builds the condition with getCondition, itself delegating to
 * getCellValueConditions or getDateCFConditions; it then adds the fields line and the format line
 * from appendStyle. A null from any of these helpers drops only that rule's block. Date operands
 * become text by evaluating an Aspose TEXT formula on a scratch worksheet, and getHintText and
 * getCellValueHint map the same type and operator codes to descriptions instead of script.
 */
package com.zoho.sheet2app.external.creator.deluge;

import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormatScriptUtils {

	public enum CFTypes { STRINGTYPE, NUMERICTYPE, DATETYPE, OTHERTYPES }
	
	/**
	 * Column formats are written first, then conditional formats, all into sbuf. delugeFields maps
	 * a sheet column index to the field name placed in fields = [...], and fieldTypes gives each
	 * column's typeName. A null columnFormats or conditionalFormats array is simply skipped.
	 */
	public static String getFormatScript(JSONArray conditionalFormats, LinkedHashMap<Integer, String> delugeFields, JSONArray fieldTypes, JSONArray columnFormats, String dateFormatSet)
			throws JSONException {

		StringBuffer sb = new StringBuffer();
		// sb holds one conditional block while it is built. It is copied into sbuf only after
		// updateCFNode returns text, so a rejected rule leaves nothing in the output.
		StringBuffer sbuf = new StringBuffer();
		// Formatting section for the columns which has formatting applied. 
		if (columnFormats != null) {
			for (int k = 0; k < columnFormats.length(); k++) {
				JSONObject formatStyle = columnFormats.getJSONObject(k);
				int columnID = formatStyle.getInt("col");
				// A column with no matching entry in fieldTypes gets position -1 and produces no
				// block.
				int position = getPositionOfField(fieldTypes, columnID);
				if(position != -1) {
					JSONObject type = fieldTypes.getJSONObject(position);
	
					String typeName = type.optString("typeName", null);
					// NAME and ADDRESS columns get no block. A missing typeName becomes null, so
					// it passes this test.
					if (!"NAME".equals(typeName) && !"ADDRESS".equals(typeName)) {
						sbuf.append("\"New Formatting\"\n");
						sbuf.append("{\n");
						sbuf.append("fields = [" + delugeFields.get(columnID) + "]\n");
						String text = appendStyle(formatStyle);
						sbuf.append(text);
						sbuf.append("}\n");
					}
				}
			}
		}
		

		// Formatting section for conditional formatting applied to the columns.
		if (conditionalFormats != null) {
			for (int i = 0; i < conditionalFormats.length(); i++) {
				JSONObject cf = conditionalFormats.getJSONObject(i);
				String text = null;
				int col = -1;
				// Without a col key, col stays -1 and the field name is looked up under key -1.
				if (cf.has("col")) {
					col = cf.getInt("col");
				}
				String typeSet = cf.getString("typeSet");
				String typeDet = cf.getString("typeDetected");
				// The check uses typeSet, the type chosen for the field, rather than typeDetected.
				if ("NAME".equals(typeSet) || "ADDRESS".equals(typeSet)) {
					continue;
				}
				JSONArray cfArray = cf.getJSONArray("cfarray");
				for (int j = 0; j < cfArray.length(); j++) {

					// The block header is written before the rule is checked, so the setLength(0)
					// in both branches is what discards it when the rule is rejected.
					sb.append("\"New Formatting\"\n");
					sb.append("{\n");

					JSONObject conditionalFormat = cfArray.getJSONObject(j);
					text = updateCFNode(conditionalFormat, col, delugeFields, typeSet, typeDet, dateFormatSet);
					if (text != null) {
						sb.append(text);
						sb.append("}\n");
						sbuf.append(sb.toString());
						sb.setLength(0);
					} else {
						sb.setLength(0);
					}
				}
			}
		}
		return sbuf.toString();
	}

	/**
	 * Every rule key is read with a get method, so a rule missing text, type, operator, formula1,
	 * formula2 or timeperiod throws JSONException rather than being skipped. On success the result
	 * is the condition line, then the fields line, then the format line.
	 */
	private static String updateCFNode(JSONObject cfObject, int col, LinkedHashMap<Integer, String> delugeFields, String typeSet, String typeDet, String dateformat) throws JSONException {

		StringBuilder sb = new StringBuilder();
		String text = cfObject.getString("text");
		int type = cfObject.getInt("type");
		int operator = cfObject.getInt("operator");
		String formula1 = cfObject.getString("formula1");
		String formula2 = cfObject.getString("formula2");
		int timeperiod = cfObject.getInt("timeperiod");

		if (isCFAllowed(typeSet, type, operator)) {
			String condition = getCondition(typeSet, type, operator, text, formula1, formula2, delugeFields.get(col), timeperiod, dateformat);
			if (condition == null) {
				return null;
			}
			sb.append(condition);
			sb.append("fields = [" + delugeFields.get(col) + "]\n");
			String format = appendStyle(cfObject.getJSONObject("style"));
			sb.append(format);
		} else {
			return null;
		}

		return sb.toString();
	}

	/**
	 * type selects the kind of rule: 0 compares the cell value; 8 to 11 are contains, not
	 * contains, starts with and ends with; 12 and 13 test for null; 16 is a date period. An
	 * unknown type still yields "condition = " followed by a newline.
	 */
	private static String getCondition(String typeSet, int type, int operator, String text, String formula1, String formula2, String fieldDelugeName, int timePeriod, String dateformat)
			throws JSONException {
		
		StringBuilder sb = new StringBuilder();
		
		// Text made of exactly two double quotes is left alone. Otherwise each doubled quote
		// collapses to one, so He said ""hi"" becomes He said "hi".
		if (text.equals("\"\"")) {
			text = "\"\"";
		} else {
			text = text.replaceAll("\"\"", "\"");
		}

		text = ConstructDS.escapeSpecialChars(text);
		sb.append("condition = ");
		switch (type) {
		case 0:
			String returnVal = getCellValueConditions(typeSet, operator, text, formula1, formula2, fieldDelugeName, dateformat);
			if (returnVal == null) {
				return null;
			}
			sb.append(returnVal);
			break;
		case 8:
			sb.append("(" + fieldDelugeName + ".contains(\"" + text + "\"))");
			break;
		case 9:
			sb.append("(!" + fieldDelugeName + ".contains(\"" + text + "\"))");
			break;
		case 10:
			sb.append("(" + fieldDelugeName + ".startsWith(\"" + text + "\"))");
			break;
		case 11:
			sb.append("(" + fieldDelugeName + ".endsWith(\"" + text + "\"))");
			break;
		case 12:
			sb.append("((" + fieldDelugeName + " is null))");
			break;
		case 13:
			sb.append("((" + fieldDelugeName + " is not null))");
			break;
		case 16:
			// Passing false asks for the script form. It returns null for fields that are not DATE
			// or DATE_TIME, which drops the rule.
			String DateCFCondition = getDateCFConditions(typeSet, timePeriod, fieldDelugeName, false);
			if (DateCFCondition == null) {
				return null;
			}
			sb.append(DateCFCondition);
			break;
		default:
			break;
		}
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Builds both the script condition and the hint for timePeriod, then returns one of them
	 * according to returnHint. The DATE/DATE_TIME check applies only to script output, so hints
	 * are produced for any type. A timePeriod outside 0 to 9 gives null in either mode.
	 */
	private static String getDateCFConditions(String typeSet, int timePeriod, String fieldDelugeName, boolean returnHint) throws JSONException {

		if (!returnHint && !typeSet.equals("DATE") && !typeSet.equals("DATE_TIME")) {
			return null;
		} else {

		
			StringBuilder sb = new StringBuilder();
			StringBuilder hint = new StringBuilder();
	
			switch (timePeriod) {
	
			case 0:
				sb.append("(" + fieldDelugeName + " == today)");
				hint.append("Cell value that equals to Today.");
				break;
			case 1:
				sb.append("(" + fieldDelugeName + " == yesterday)");
				hint.append("Cell value that equals to Yesterday.");
				break;
			case 2:
				sb.append("(" + fieldDelugeName + " == tomorrow)");
				hint.append("Cell value that equals to Tomorrow.");
				break;
			case 3:
				sb.append("(" + fieldDelugeName + " in last 7 days)");
				hint.append("Cell value that equals to the any date value in last 7 days.");
				break;
			case 4:
				sb.append("(" + fieldDelugeName + " in this month)");
				hint.append("Cell value that equals to the any date value in this month.");
				break;
			case 5:
				sb.append("(" + fieldDelugeName + " in last month)");
				hint.append("Cell value that equals to the any date value in last month.");
				break;
			case 6:
				sb.append("(" + fieldDelugeName + " in next month)");
				hint.append("Cell value that equals to the any date value in next month.");
				break;
			case 7:
				sb.append("(" + fieldDelugeName + " in this week)");
				hint.append("Cell value that equals to the any date value in this week.");
				break;
			case 8:
				sb.append("(" + fieldDelugeName + " in last week)");
				hint.append("Cell value that equals to the any date value in last week.");
				break;
			case 9:
				sb.append("(" + fieldDelugeName + " in next week)");
				hint.append("Cell value that equals to the any date value in next week.");
				break;
			default:
				return null;
			}
	
			if (returnHint) {
				return hint.toString();
			} else {
				return sb.toString();
			}
		}
	}

	private static String getCellValueConditions(String typeSet, int operator, String text, String formula1, String formula2, String fieldDelugeName, String dateFormatSet)
			throws JSONException {
		StringBuilder sb = new StringBuilder();
		boolean dateType = false;
		// Everything up to and including the first '=' is dropped: "=42" becomes "42" and "=A1=B1"
		// becomes "A1=B1".
		if (formula1 != null && formula1.contains("=")) {
			formula1 = formula1.substring(formula1.indexOf('=') + 1);
		}

		if (formula2 != null && formula2.contains("=")) {
			formula2 = formula2.substring(formula2.indexOf('=') + 1);
		}

		if (typeSet.equals("DATE") || typeSet.equals("DATE_TIME")) {
			dateType = true;
			// Each call creates a new workbook to get a scratch sheet for calculateFormula. TEXT
			// renders the operand with dateFormatSet, and the result is then wrapped in single
			// quotes for the Deluge comparison.
			Worksheet ws = new Workbook().getWorksheets().add("temp");
			if (formula1 != null) {
				try {
					formula1 = (String)ws.calculateFormula("=TEXT(" + formula1 + ",\"" + dateFormatSet + "\")");
				}
				catch (Exception e) {
					return null;
				}
				formula1 = "'" + formula1 + "'";
				
			}
			if (formula2 != null) {
				try {
					formula2 = (String)ws.calculateFormula("=TEXT(" + formula2 + ",\"" + dateFormatSet + "\")");
				} 
				catch (Exception e) {
					return null;
				}
				formula2 = "'" + formula2 + "'";
			}
		}

		// Outside date and time types, formula1 is checked for numeric form. Numeric field types
		// reject a non-number, while other types turn it into a quoted string literal, so abc
		// becomes "abc". Only formula1 gets this treatment.
		if (!typeSet.equals("DATE") && !typeSet.equals("DATE_TIME") && !typeSet.equals("TIME")) {

			// Non-numeric values are quoted as string literals
			try {
				new Double(formula1);
			} 
			catch (Exception e) {
				if(typeSet.equals("NUMBER") || typeSet.equals("DECIMAL") || typeSet.equals("CURRENCY") || typeSet.equals("PERCENT") || typeSet.equals("AUTO_NUMBER")) {
					return null;
				}
				formula1 = ConstructDS.escapeSpecialChars(formula1);
				formula1 = "\"" + formula1 + "\"";
			}
			
		}
		Double arg1;
		Double arg2;
		Double firstOp;
		switch (operator) {

		// For between, the bounds may arrive in either order: firstOp takes the larger one and the
		// other becomes the lower bound. With formula1 10 and formula2 3, firstOp is 10 and the
		// output is ((f <=10 && f >= 3)). Whole-number types print ints and reject fractional
		// bounds such as 2.5, while other types print doubles such as 10.0.
		case 0:
			if (!dateType) {
				try {
					arg1 = Double.parseDouble(formula1);
					arg2 = Double.parseDouble(formula2);
				} catch (NumberFormatException e) {
					return null;
				}
				firstOp = (arg1 < arg2) ? arg2 : arg1;

				if (typeSet.equals("AUTO_NUMBER") || typeSet.equals("NUMBER")) {
					if ((arg1 % 1 != 0) || (arg2 % 1 != 0)) {
						return null;
					}
					sb.append("((" + fieldDelugeName + " <=" + firstOp.intValue() + " && " + fieldDelugeName + " >= " + ((firstOp == arg2) ? arg1.intValue() : arg2.intValue()) + "))");
				} else {
					sb.append("((" + fieldDelugeName + " <=" + firstOp + " && " + fieldDelugeName + " >= " + ((firstOp == arg2) ? arg1 : arg2) + "))");
				}
			} else {
				// Date bounds are used in the order given, with formula1 as the lower bound; both
				// are the quoted strings built above.
				sb.append("((" + fieldDelugeName + " >=" + formula1 + " && " + fieldDelugeName + " <= " + formula2 + "))");
			}
			break;
		case 1:
			// All remaining operators use only formula1. Operators 6, 7 and any unknown code leave
			// the builder empty, and the empty string, not null, is returned.
			sb.append("(" + fieldDelugeName + " == " + formula1 + ")");
			break;
		case 2:
			sb.append("(" + fieldDelugeName + " > " + formula1 + ")");
			break;
		case 3:
			sb.append("(" + fieldDelugeName + " >= " + formula1 + ")");
			break;
		case 4:
			sb.append("(" + fieldDelugeName + " < " + formula1 + ")");
			break;
		case 5:
			sb.append("(" + fieldDelugeName + " <= " + formula1 + ")");
			break;
		
		case 8:
			sb.append("(" + fieldDelugeName + " != " + formula1 + ")");
			break;
		default:
			break;
		}
		return sb.toString();
	}

	/**
	 * Produces a single format="..." line of CSS-like declarations. Absent keys default to off or
	 * empty, so an empty style object gives format="".
	 */
	private static String appendStyle(JSONObject style) throws JSONException {
		StringBuffer sb = new StringBuffer();
		boolean isstrikethrough = false;
		if (style.has("isstrikethrough")) {
			isstrikethrough = style.getBoolean("isstrikethrough");
		}

		boolean isbold = false;
		if (style.has("isbold")) {
			isbold = style.getBoolean("isbold");
		}

		int isunderlined = 0;
		if (style.has("isunderlined")) {
			isunderlined = style.getInt("isunderlined");
		}

		String fontcolor = "";
		if (style.has("fontcolor")) {
			fontcolor = style.getString("fontcolor");
		}

		boolean isitalics = false;
		if (style.has("isitalics")) {
			isitalics = style.getBoolean("isitalics");
		}

		String bgcolor = "";
		if (style.has("bgcolor")) {
			bgcolor = style.getString("bgcolor");
		}

		boolean tdflag = false;

		sb.append("format=\"");
		if (isbold) {
			sb.append("font-weight:bold;");
		}

		if (isitalics) {
			sb.append("font-style:italic;");
		}

		// Underline and strike-through share one text-decoration declaration: both together give
		// text-decoration:underline line-through;. The closing semicolon for underline alone is
		// added only after the strike-through branch decides.
		if (isunderlined != 0) {
			sb.append("text-decoration:underline");
			tdflag = true;
		}
		if (isstrikethrough) {
			if (tdflag) {
				sb.append(" line-through;");
			} else {
				sb.append("text-decoration:line-through;");
			}
		} else {
			if (tdflag) {
				sb.append(';');
			}
		}
		// Colours are trimmed but otherwise copied as given; an empty colour adds nothing.
		if (fontcolor.length() > 0) {
			sb.append("color:" + fontcolor.trim() + ";");
		}
		if (bgcolor.length() > 0) {
			sb.append("background-color:" + bgcolor.trim() + ";");
		}
	
		sb.append("\"\n");
		return sb.toString();
	}

	/**
	 * Acts as an allow-list keyed by field type name. Text-like types accept types 0 and 8 to 11
	 * with operators 0, 1 or 8, except cell-value between, and accept the null tests only for
	 * DROP_DOWN and RADIO_BUTTON. Numeric types accept types 0, 12 and 13 with operators 0 to 5 or
	 * 8. Date and time types accept types 0, 12, 13 and 16 with operators 0, 1, 2, 4 or 8.
	 * DECISION_BOX accepts only cell-value equal or not equal, and any other name is refused.
	 */
	public static boolean isCFAllowed(String name, int type, int op) throws JSONException {

		
		if (name.equals("SINGLE_LINE") || name.equals("MULTI_LINE") || name.equals("DROP_DOWN") || name.equals("RADIO_BUTTON") ||
				name.equals("EMAIL") || name.equals("RICH_TEXT") || name.equals("URL") || name.equals("MULTI_SELECT_CHECKBOX") || name.equals("MULTI_SELECT_LIST")) {

			if (type == 0 && op == 0) {
				return false;
			}
			if(type == 12 || type == 13) {
				if(name.equals("DROP_DOWN") || name.equals("RADIO_BUTTON")) {
					return true;
				}
				return false;
			}
			if (type == 8 || type == 9 || type == 10 || type == 11 || type == 0 || type == 12 || type == 13) {
				if (op == 1 || op == 0 || op == 8) {
					return true;
				}
			}

		} else if (name.equals("NUMBER") || name.equals("DECIMAL") || name.equals("CURRENCY") || name.equals("PERCENT") || name.equals("AUTO_NUMBER")) {

			if (type == 0 || type == 12 || type == 13) {
				if (op == 0 || op == 1 || op == 8 || op == 2 || op == 4 || op == 3 || op == 5) {
					return true;
				}
			}
		} else if (name.equals("DATE") || name.equals("DATE_TIME") || name.equals("TIME")) {

			if ((type == 0) || type == 12 || type == 13 || type == 16) {
				if (op == 0 || op == 1 || op == 8 || op==2 || op == 4) {
					return true;
				}
			}
		} else if (name.equals("DECISION_BOX")) {

			if (type == 0) {
				if (op == 1 || op == 8) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}


	/**
	 * Returns null for type codes it does not describe. For type 16 it passes an empty field name
	 * and asks for the hint, so a hint comes back whatever typeDet is.
	 */
	public static String getHintText(int type, int operator, String text, String formula1, String formula2, String typeDet, int timePeriod)
			throws JSONException {

		String hint = null;

		switch (type) {
		case 0:
			hint = getCellValueHint(operator, text, formula1, formula2, typeDet);
			break;
		case 8:
			hint = "Cell values containing '" + text + "'.";
			break;
		case 9:
			hint = "Cell values  not containing '" + text + "'.";
			break;
		case 10:
			hint = "Cell values  starting with '" + text + "'.";
			break;
		case 11:
			hint = "Cell values  ending with '" + text + "'.";
			break;
		case 12:
			hint = "Cell values that are blank.";
			break;
		case 13:
			hint = "Cell values that are not blank.";
			break;
		case 16:
			hint = getDateCFConditions(typeDet, timePeriod, "", true);
			break;
		default:
			break;
		}
		return hint;
	}

	/**
	 * Strips operands up to the first '=' in the same way as getCellValueConditions, but always
	 * formats date operands as dd-MMM-yyyy. Errors from formula evaluation are not caught here,
	 * and an unknown operator gives null.
	 */
	public static String getCellValueHint(int operator, String text, String formula1, String formula2, String typeDet) throws JSONException {
		String sb = null;
		if (formula1 != null && formula1.contains("=")) {
			formula1 = formula1.substring(formula1.indexOf('=') + 1);
		}

		if (formula2 != null && formula2.contains("=")) {
			formula2 = formula2.substring(formula2.indexOf('=') + 1);
		}

		if (typeDet.equals("DATE") || typeDet.equals("DATE_TIME")) {
			Worksheet ws = new Workbook().getWorksheets().add("temp");
			if (formula1 != null) {
				formula1 = (String)ws.calculateFormula("=TEXT(" + formula1 + ",\"dd-MMM-yyyy\")");
				formula1 = "'" + formula1 + "'";
			}
			if (formula2 != null) {
				formula2 = (String)ws.calculateFormula("=TEXT(" + formula2 + ",\"dd-MMM-yyyy\")");
				formula2 = "'" + formula2 + "'";
			}
		}

		switch (operator) {

		case 0:
			sb = "Cell values between '" + formula1 + "' and '" + formula2 + "'.";
			break;
		case 1:
			sb = "Cell values equal to '" + formula1 + "'.";
			break;
		case 2:
			sb = "Cell values greater than '" + formula1 + "'.";
			break;
		case 3:
			sb = "Cell values greater than or equal to'" + formula1 + "'.";
			break;
		case 4:
			sb = "Cell values less than '" + formula1 + "'.";
			break;
		case 5:
			sb = "Cell values lesser than or equal to'" + formula1 + "'.";
			break;
		case 8:
			sb = "Cell values not equal to '" + formula1 + "'.";
			break;
		default:
			break;
		}
		return sb;
	}

	/**
	 * Scans for the first entry whose col equals colID. It returns -1 when nothing matches, or
	 * when an entry checked before a match has no readable col, because the JSONException ends the
	 * scan.
	 */
	private static int getPositionOfField(JSONArray fields, int colID) {
		
		try {
			for (int i = 0; i < fields.length(); i++) {
				JSONObject type = fields.getJSONObject(i);
				if (type.getInt("col") == colID) {
					return i;
				}
			}
			return -1;
		}
		catch(JSONException e) {
			return -1;
		}
	}
}
