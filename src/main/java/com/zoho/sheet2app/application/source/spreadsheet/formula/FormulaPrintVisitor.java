/*
 * Prints a parsed JEP formula tree back as an expression string and a token list, in one of two
 * modes. The five-argument toString resolves cell and table-header references inside a source
 * table to "Col<n>" names. The two-argument toString replaces "Col<n>" variables with names from a
 * keys object. Both walk the tree through the visit methods, flush any pending range through
 * appendRangeNode, return null if a visit set isError or threw JepException, and always call reset
 * so the instance can be reused. Range operands are buffered in firstRef and lastRef by
 * visit(ASTRangeNode) and later expanded column by column.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula;

import com.zoho.sheet2app.application.source.spreadsheet.common.CellUtils;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.jep.parser.ASTRangeNode;
import com.zoho.sheet2app.jep.parser.ASTTableVarNode;
import com.zoho.sheet2app.jep.parser.FormulaToken;
import com.zoho.sheet2app.jep.v320.JepException;
import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;
import com.zoho.sheet2app.jep.v320.PrintVisitor;
import com.zoho.sheet2app.jep.v320.parser.ASTConstant;
import com.zoho.sheet2app.jep.v320.parser.ASTFunNode;
import com.zoho.sheet2app.jep.v320.parser.ASTOpNode;
import com.zoho.sheet2app.jep.v320.parser.ASTVarNode;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormulaPrintVisitor extends PrintVisitor {

	/**
	 * True only during a five-argument toString given a table; it makes visit(ASTVarNode) resolve
	 * cell references instead of looking up keys.
	 */
	private boolean isReference = false;

	private RangePoints currtable = null;

	private JSONArray header = null;

	private int row = -1;

	/**
	 * Set once by the constructor and kept across reset; it enables rewriting SUBSTITUTE into
	 * replaceAll or replaceFirst.
	 */
	private boolean isSubstitute;

	/**
	 * Used in key mode: maps each variable name to an object with a "name" field and an optional
	 * "numeric" flag.
	 */
	JSONObject keys = null;

	/**
	 * Set when a variable cannot be resolved, so toString returns null instead of a partial
	 * string.
	 */
	private boolean isError = false;
	
	/**
	 * True while a range's children are visited, so their references record endpoints instead of
	 * printing.
	 */
	boolean atRangeNode = false;

	String columnPrefix = "Col";

	/**
	 * Pending range endpoints held as "Col<n>" names, consumed and cleared by appendRangeNode.
	 */
	String firstRef = null;

	String lastRef = null;

	private static final Logger LOGGER = Logger.getLogger(FormulaPrintVisitor.class.getName());

	public FormulaPrintVisitor(boolean isSubstitute) {
		this.isSubstitute = isSubstitute;
	}

	public void reset() {
		isReference = false;
		currtable = null;
		header = null;
		row = -1;
		keys = null;
		isError = false;
		atRangeNode = false;
		firstRef = null;
		lastRef = null;
	}

	/**
	 * Without a table, reference mode stays off and keys stay null, so any variable sets isError
	 * and the result is null.
	 */
	public String toString(Node node, int row, int col, RangePoints currtable, JSONArray header) {
		sb = new StringBuffer();
		if (currtable != null) {
			isReference = true;
			this.currtable = currtable;
			this.header = header;
			this.row = row;
		}
		try {
			node.jjtAccept(this, null);
			// Flushes a range left pending at the top level, joined with commas.
			appendRangeNode(',');
			if (isError) {
				sb = null;
			}
		} catch (JepException e) {
			LOGGER.log(Level.INFO, "Formula parse exception::", e);

			return null;
		} finally {
			reset();
		}
		if (sb == null) {
			return null;
		} else {
			return sb.toString();
		}
	}

	public String toString(Node node, JSONObject keys) {
		sb = new StringBuffer();
		try {
			isReference = false;
			this.keys = keys;
			node.jjtAccept(this, null);
			appendRangeNode(',');
			if (isError) {
				sb = null;
			}
		} catch (JepException e) {
			LOGGER.log(Level.INFO, "Formula parse exception::", e);
			return null;
		} finally {
			reset();
		}
		if (sb == null) {
			return null;
		} else {
			return sb.toString();
		}
	}

	/**
	 * SUM, AVERAGE and CONCATENATE become a parenthesised '+' chain, and AVERAGE is then divided
	 * by the argument count. count tallies arguments with ranges expanded: each iteration first
	 * flushes the previous child's range and adds its column count instead of 1, and the final
	 * flush adds its count minus 1. AVERAGE(A1:C1) in a table starting at column A prints
	 * "(Col1+Col2+Col3)/3". When the function declares a maximum through ArgumentsLimit and count
	 * exceeds it, JepException is thrown.
	 */
	@Override
	public Object visit(ASTFunNode node, Object data) throws JepException {
		String fnName = node.getName();
		PostfixMathCommandI pfmc = node.getPFMC();
		int noOfParameters = pfmc.getNumberOfParameters();
		int max_arguments = noOfParameters;
		boolean isSubstituteFnc = fnName.equalsIgnoreCase("substitute");
		if (pfmc instanceof ArgumentsLimit) {
			max_arguments = ((ArgumentsLimit) pfmc).getMaximumNumberAllowed();
		}
		int count = 0, num = 0;
		char opr = ',';
		int noOfChildren = node.jjtGetNumChildren();
		if (fnName.equalsIgnoreCase("sum") || fnName.equalsIgnoreCase("average")
				|| fnName.equalsIgnoreCase("concatenate")) {
			sb.append("(");
			addToken(FormulaToken.PARANTHESIS, "(");
			opr = '+';
		} else if (isSubstituteFnc && isSubstitute) {
			if (noOfChildren == 3) {
				sb.append("replaceAll").append("(");
				addToken(FormulaToken.FUNCTION, "replaceAll");
				addToken(FormulaToken.PARANTHESIS, "(");
			} else if (noOfChildren == 4) {
				sb.append("replaceFirst").append("(");
				addToken(FormulaToken.FUNCTION, "replaceFirst");
				addToken(FormulaToken.PARANTHESIS, "(");
			}
		} else {
			sb.append(fnName).append("(");
			addToken(FormulaToken.FUNCTION, fnName);
			addToken(FormulaToken.PARANTHESIS, "(");
		}
		for (int i = 0; i < noOfChildren; ++i) {
			num = appendRangeNode(opr);
			if (num != 0) {
				count += num;
			} else {
				count++;
			}
			// Clearing the endpoints drops a half-filled range, so it cannot merge with the next
			// argument's references.
			firstRef = null;
			lastRef = null;
			Node child = node.jjtGetChild(i);
			// A constant fourth SUBSTITUTE argument is not printed. Any value but 1 marks an
			// error, since replaceFirst handles only the first occurrence.
			if (isSubstituteFnc && (noOfChildren == 4) && (i == noOfChildren - 1)
					&& (child instanceof ASTConstant)) {
				ASTConstant constantnode = (ASTConstant) child;
				Object val = constantnode.getValue();
				if (val instanceof Number) {
					int occurrence = ((Number) val).intValue();
					if (occurrence != 1) {
						isError = true;
					}
				}
				break;
			}
			if (i > 0) { // Not first, so insert the separator string
				if (fnName.equalsIgnoreCase("sum") || fnName.equalsIgnoreCase("average")
						|| fnName.equalsIgnoreCase("concatenate")) {
					sb.append("+");
					addToken(FormulaToken.OPERATOR, "+");
				} else {
					sb.append(",");
					addToken(FormulaToken.SEPARATOR, ",");
				}
			}
			child.jjtAccept(this, null);
		}
		num = appendRangeNode(opr);
		if (num != 0) {
			count += num - 1;
		}


		// If a max number of arguments has been defined and this has exceeded the
		// number, throw an exception
		if ((max_arguments != -1) && (count > max_arguments)) {
			throw new JepException("Invalid number of arguments");
		}

		sb.append(")");
		addToken(FormulaToken.PARANTHESIS, ")");
		if (fnName.equalsIgnoreCase("average")) {
			sb.append("/" + count);
			addToken(FormulaToken.OPERATOR, "/");
			addToken(FormulaToken.CONSTANT, String.valueOf(count));
		}
		return data;
	}

	/**
	 * In reference mode the name is resolved on the table's sheet and must be on the same row and
	 * within the table's columns; a cell at column 4 of a table starting at column 2 prints "Col3"
	 * with token index 2. In key mode, keys must hold an object for the name with a "name" field,
	 * and an operand of '/', '*', '-' or '+' must carry "numeric": true. Every failure is caught
	 * here, logged and turned into isError, so toString returns null.
	 */
	@Override
	public Object visit(ASTVarNode node, Object data) throws JepException {
		try {
			String varname = node.getName();
			if (isReference) {
				String column = null;
				RangePoints cellref = CellUtils.getCellRange(currtable.getSheetName(), varname);
				int colId = -1;
				if (cellref == null) {
					throw new JepException("Unknown reference variable");
				} else if (cellref.getSheetName() != null && !cellref.getSheetName().equals(currtable.getSheetName())) {
					throw new JepException("Formula contains different sheet reference");
				} else if (!(cellref.getStartCol() < currtable.getStartCol()
						|| cellref.getStartCol() > currtable.getEndCol() || cellref.getStartRow() != row)) {
					colId = cellref.getStartCol() - currtable.getStartCol() + 1;
					column = columnPrefix + colId;
					// Inside a range the first reference becomes firstRef, and every later one
					// overwrites lastRef.
					if (atRangeNode) {
						if (firstRef == null)
							firstRef = column;
						else
							lastRef = column;
					} else {
						sb.append(column);
						addToken(FormulaToken.VARIABLE, column, colId - 1);
					}
				} else {
					throw new JepException("Formula refers cells in a different row/outside source table");
				}
			} else {
				if (!varname.startsWith(columnPrefix)) {
					new JepException("Invalid variable name" + varname);
				}
				if (keys == null || !keys.has(varname)) {
					throw new JepException("Variable keys not provided");
				}
				JSONObject variableInfoJSON = keys.getJSONObject(varname);
				Object binaryParent = node.jjtGetParent();
				if (binaryParent != null && binaryParent instanceof ASTOpNode) {
					ASTOpNode binaryOpr = (ASTOpNode) binaryParent;
					if (binaryOpr != null) {
						String oprSym = binaryOpr.getName();
						if (((binaryOpr.getOperator().isBinary() && oprSym.equals("/")) || oprSym.equals("*")
								|| oprSym.equals("-") || oprSym.equals("+"))
								&& (!variableInfoJSON.has("numeric") || !variableInfoJSON.getBoolean("numeric"))) {
							throw new JepException("Arithmetic operators(/,*,-,+) allowed only for numeric");
						}
					}
				}
				sb.append(variableInfoJSON.getString("name"));
				addToken(FormulaToken.VARIABLE, variableInfoJSON.getString("name"));
			}
		} catch (Exception e) {
			isError = true;
			LOGGER.log(Level.SEVERE, "Exception while parsing variable node", e);
		}
		return data;
	}

	/**
	 * A table reference resolves by exact header match to Col(i+1), with no header list it throws,
	 * and an unmatched name sets isError.
	 */
	public Object visit(ASTTableVarNode node, Object data) throws JepException {
		if (isReference) {
			String varname = node.getName();
			String column = null;
			if (header != null) {
				int colId = -1;

				for (int i = 0; i < header.length(); i++) {
					try {
						if (header.getString(i).equals(varname)) {
							colId = i;
							column = columnPrefix + (i + 1);
							break;
						}
					} catch (JSONException e) {
						LOGGER.log(Level.SEVERE, e.getMessage(), e);
					}
				}
				if (atRangeNode) {
					if (column == null)
						isError = true;
					if (firstRef == null)
						firstRef = column;
					else
						lastRef = column;
					return data;
				} else if (column != null) {
					sb.append(column);
					addToken(FormulaToken.VARIABLE, column, colId);
					return data;
				}
			} else {
				throw new JepException("Unknown reference variable");
			}
			isError = true;
		}
		return data;
	}

	@Override
	public Object visit(ASTConstant node, Object data) throws JepException {
		Object val = node.getValue();
		// A string prints inside double quotes and yields three tokens: quote, text, quote.
		if (val instanceof String) {
			sb.append("\"").append(String.valueOf(val)).append("\"");
			addToken(FormulaToken.QUOTE, "\"");
			addToken(FormulaToken.CONSTANT, String.valueOf(val));
			addToken(FormulaToken.QUOTE, "\"");
		} else if (val instanceof Number) {
			// Numeric constants are cast to Double, and whole values within the int range print
			// without decimals, so 3.0 prints "3".
			Double value = (Double) val;
			if (Math.ceil(value) == value && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
				sb.append(value.intValue());
				addToken(FormulaToken.CONSTANT, String.valueOf(value.intValue()));
			} else {
				formatValue(val, sb);
				addToken(FormulaToken.CONSTANT, String.valueOf(val));
			}
		} else {
			formatValue(val, sb);
			addToken(FormulaToken.CONSTANT, String.valueOf(val));
		}
		return data;
	}


	/**
	 * Each child of a range is visited with atRangeNode set, so its references become endpoints.
	 * Nothing prints until appendRangeNode runs in the enclosing function or in toString.
	 */
	public Object visit(ASTRangeNode node, Object data) throws JepException {
		int childcount = node.jjtGetNumChildren();
		for (int i = 0; i < childcount; i++) {
			atRangeNode = true;
			node.jjtGetChild(i).jjtAccept(this, data);
		}
		atRangeNode = false;
		return data;
	}

	/**
	 * Expands a pending range only when both endpoints are set, printing every column from first
	 * to last joined by opr, with zero-based token indexes. firstRef "Col2" and lastRef "Col4"
	 * with '+' print "Col2+Col3+Col4" and return 3; otherwise nothing prints and 0 is returned.
	 */
	int appendRangeNode(char opr) {
		if (isReference && firstRef != null && lastRef != null) {
			int start = Integer.parseInt(firstRef.substring(columnPrefix.length()));
			int end = Integer.parseInt(lastRef.substring(columnPrefix.length()));
			for (int j = start; j <= end; j++) {
				if (j == end) {
					sb.append(columnPrefix + j);
					addToken(FormulaToken.VARIABLE, columnPrefix + j, j - 1);
				} else {
					sb.append(columnPrefix + j + opr);
					addToken(FormulaToken.VARIABLE, columnPrefix + j, j - 1);
					addToken(FormulaToken.OPERATOR, String.valueOf(opr));
				}
			}
			firstRef = null;
			lastRef = null;
			return end - start + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the token list filled by addToken alongside the printed string.
	 */
	public JSONArray getTokens() {
		return tokens;
	}
}
