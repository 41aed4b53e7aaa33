/*
 * Turns a parsed Jep formula tree back into expression text in sb, recording matching tokens
 * through addToken. In reference mode, started by the first toString, cell references and table
 * header names become ColN names relative to the source table, and they must lie in the given row.
 * In key mode, started by the second toString, variables are replaced by names from a JSON map.
 * Range nodes only record their end columns in firstRef and lastRef, and appendRangeNode later
 * writes the expanded column list where the range stood. A caught JepException or a set isError
 * makes the call return null, and reset clears the shared state after every call.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula;

import com.singularsys.jep.JepException;
import com.singularsys.jep.PostfixMathCommandI;
import com.singularsys.jep.PrintVisitor;
import com.singularsys.jep.parser.ASTConstant;
import com.singularsys.jep.parser.ASTFunNode;
import com.singularsys.jep.parser.ASTOpNode;
import com.singularsys.jep.parser.ASTVarNode;
import com.singularsys.jep.parser.Node;
import com.zoho.sheet2app.application.source.spreadsheet.common.CellUtils;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.jep.parser.ASTRangeNode;
import com.zoho.sheet2app.jep.parser.ASTTableVarNode;
import com.zoho.sheet2app.jep.parser.FormulaToken;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormulaPrintVisitor extends PrintVisitor {

	/**
	 * True in reference mode, where references map to ColN names; false in key mode, where
	 * variables are looked up in keys.
	 */
	private boolean isReference = false;
	/**
	 * These three fields hold the source table bounds, its header names and the formula's row.
	 * They are set only in reference mode and checked by the variable visitors.
	 */
	private RangePoints currtable = null;
	private JSONArray header = null;
	private int row = -1;
	/**
	 * Key-mode map from variable name to an object holding "name" and, when the variable is used
	 * in arithmetic, "numeric": true.
	 */
	JSONObject keys = null;
	/**
	 * Set for failures that are not thrown; the toString methods then return null instead of
	 * partial text.
	 */
	private boolean isError = false;

	/**
	 * While true, the variable visitors only record the range ends instead of printing.
	 */
	boolean atRangeNode = false;
	/**
	 * appendRangeNode parses the digits after this prefix, so column names must stay in the form
	 * prefix plus number.
	 */
	String columnPrefix = "Col";
	/**
	 * First and second end of the pending range, as ColN names; appendRangeNode consumes and
	 * clears both.
	 */
	String firstRef = null;
	String lastRef = null;
	private static final Logger LOGGER = Logger
			.getLogger(FormulaPrintVisitor.class.getName());

	/**
	 * Leaves columnPrefix untouched.
	 */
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
	 * Runs in reference mode only when currtable is non-null; otherwise the fields stay as reset
	 * left them. The final appendRangeNode flushes a range that is the whole formula: for a table
	 * starting at column A, A1:C1 on that row prints "Col1,Col2,Col3".
	 */
	public String toString(Node node, int row, int col, RangePoints currtable,
			JSONArray header) {
		// A fresh buffer is created for each call.
		sb = new StringBuffer();
		if (currtable != null) {
			isReference = true;
			this.currtable = currtable;
			this.header = header;
			this.row = row;
		}
		try {			
			node.jjtAccept(this, null);
			appendRangeNode(',');
			if (isError) {
				sb = null;
			}
		} catch (JepException e) {
			LOGGER.log(Level.INFO, "Formula parse exception::", e);
			return null;
		} finally {
			// Because reset runs in finally, on success and on failure, no state carries into the
			// next call.
			reset();
		}
		if (sb == null) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Key mode: keys must hold an entry for every variable in the formula, otherwise isError makes
	 * the result null.
	 */
	public String toString(Node node,JSONObject keys) {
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
		}
		return sb.toString();
	}

	/**
	 * Prints a function call and counts its values, so that a range argument counts as its full
	 * width. Each iteration first flushes the previous argument's pending range, so its columns
	 * land before the separator; a flush adds the range width, otherwise one is added. After the
	 * loop, a range in the last argument adds its width minus one, because one was already
	 * counted. For SUM(A1:C1,D1) in a table starting at column A this prints (Col1+Col2+Col3+Col4)
	 * with count 4, and AVERAGE would append /4.
	 */
	@Override
	public Object visit(ASTFunNode node, Object data) throws JepException {

		String fnName = node.getName();

		PostfixMathCommandI pfmc = node.getPFMC();

		int noOfParameters = pfmc.getNumberOfParameters();
		// Starts from Jep's parameter count, where -1 means any number; an ArgumentsLimit command
		// replaces it with its own maximum.
		int max_arguments = noOfParameters;
		boolean isSubstituteFnc = fnName.equalsIgnoreCase("substitute");

		if (pfmc instanceof ArgumentsLimit) {
			max_arguments = ((ArgumentsLimit) pfmc).getMaximumNumberAllowed();
		}

		int count = 0;
		int num = 0;
		char opr = ',';
		int noOfChildren = node.jjtGetNumChildren();
		// sum, average and concatenate print as a parenthesized chain joined by +, with no
		// function name.
		if (!fnName.equalsIgnoreCase("sum")
				&& !fnName.equalsIgnoreCase("average")
				&& !fnName.equalsIgnoreCase("concatenate")) {
			// Three arguments map to replaceAll and four to replaceFirst.
			if (isSubstituteFnc) {
				if (noOfChildren == 3) {
					sb.append("replaceAll").append("(");
					addToken(FormulaToken.FUNCTION,"replaceAll");
					addToken(FormulaToken.PARANTHESIS,"(");
				} else if (noOfChildren == 4) {
					sb.append("replaceFirst").append("(");
					addToken(FormulaToken.FUNCTION,"replaceFirst");
					addToken(FormulaToken.PARANTHESIS,"(");
				}
			} else {
				sb.append(fnName).append("(");
				addToken(FormulaToken.FUNCTION,fnName);
				addToken(FormulaToken.PARANTHESIS,"(");
			}
		} else {
			sb.append("(");
			addToken(FormulaToken.PARANTHESIS,"(");
			opr = '+';
		}
		for (int i = 0; i < noOfChildren; i++) {

			num = appendRangeNode(opr);
			if (num != 0) {
				count += num;
			} else {
				 count++;
			}
			// Clears ends left by the previous argument so they never pair with this argument's
			// ends.
			firstRef = null;
			lastRef = null;

			Node child = node.jjtGetChild(i);
			// The fourth substitute argument, the occurrence, is checked but never printed. A
			// numeric constant other than 1 sets isError, and the loop stops before a separator is
			// written.
			if (isSubstituteFnc && noOfChildren == 4
					&& i == noOfChildren - 1
					&& child instanceof ASTConstant) {
				ASTConstant constantnode = (ASTConstant) child;
				Object val = constantnode.getValue();
				if (val instanceof Number) {
					int occurrence = ((Number) val).intValue();
					// Only the first occurrence can be replaced (replaceFirst)
					if (occurrence != 1) {
						isError = true;
						break;
					}
				}
				break;
			}
			if (i > 0) {
				if (!fnName.equalsIgnoreCase("sum")
						&& !fnName.equalsIgnoreCase("average")
						&& !fnName.equalsIgnoreCase("concatenate")) {
					sb.append(",");
					addToken(FormulaToken.SEPARATOR,",");
				} else {
					sb.append("+");
					addToken(FormulaToken.OPERATOR,"+");
				}
			}
			child.jjtAccept(this, null);
		}
		// Flushes a range that formed the last argument.
		num = appendRangeNode(opr);

		if (num != 0) {
			count += (num - 1);
		}

		// A count above the maximum throws, and toString catches this and returns null.
		if (max_arguments != -1 && count > max_arguments) {
			throw new JepException("Invalid number of arguments");
		}
		sb.append(")");
		addToken(FormulaToken.PARANTHESIS,")");
		// Average becomes the sum divided by the number of counted values.
		if (fnName.equalsIgnoreCase("average")) {
			sb.append("/" + count);
			addToken(FormulaToken.OPERATOR,"/");
			addToken(FormulaToken.CONSTANT,String.valueOf(count));
		}

		return data;

	}

	/**
	 * In reference mode, CellUtils resolves the name against the table's sheet. The reference must
	 * be on that sheet, in the formula's row and within the table's columns. colId is one-based
	 * from the table start: a table starting at column 3 and a reference at column 5 give Col3
	 * with token index 2.
	 */
	@Override
	public Object visit(ASTVarNode node, Object data) throws JepException {
		try {
			String varname = node.getName();
			if (isReference) {
				String column = null;
				RangePoints cellref = CellUtils.getCellRange(
						currtable.getSheetName(), varname);
				int colId = -1;
				if (cellref == null) {
					throw new JepException("Unknown reference variable");
				}
				if (cellref.getSheetName() != null
						&& (!cellref.getSheetName().equals(
								currtable.getSheetName()))) {
					throw new JepException(
							"Formula contains different sheet reference");
				} else if (cellref.getStartCol() < currtable.getStartCol()
						|| cellref.getStartCol() > currtable.getEndCol()
						|| cellref.getStartRow() != row) {
					throw new JepException(
							"Formula refers cells in a different row/outside source table");
				} else {
					colId = cellref.getStartCol() - currtable.getStartCol() + 1;
					column = columnPrefix + colId;
				}
				if (atRangeNode) {
					if (firstRef == null) {
						firstRef = column;
					} else {
						lastRef = column;
					}
				} else {
					sb.append(column);
					addToken(FormulaToken.VARIABLE,column,colId - 1);
				}

			} else {

				if (!varname.startsWith(columnPrefix)) {
					new JepException("Invalid variable name" + varname);
				}

				// Key mode requires an entry for the name.
				if (keys == null || !keys.has(varname)) {
					throw new JepException("Variable keys not provided");
				}
				JSONObject variableInfoJSON = keys.getJSONObject(varname);
				// When the variable is an operand of an arithmetic operator, its entry must be
				// marked numeric.
				Object binaryParent = node.jjtGetParent();
				if (binaryParent != null
						&& binaryParent instanceof ASTOpNode) {
					ASTOpNode binaryOpr = (ASTOpNode) binaryParent;
					if (binaryOpr != null) {
						String oprSym = binaryOpr.getName();
						if ((binaryOpr.getOperator().isBinary()
								&& oprSym.equals("/") || 
								oprSym.equals("*")
								|| oprSym.equals("-") ||  oprSym.equals("+")) && (!variableInfoJSON.has("numeric") || !variableInfoJSON.getBoolean("numeric"))) {
							throw new JepException(
									"Arithmetic operators(/,*,-,+) allowed only for numeric");
						}
					}
				}
				// The printed text is the entry's "name", not the variable name itself.
				sb.append(variableInfoJSON.getString("name"));
				addToken(FormulaToken.VARIABLE,variableInfoJSON.getString("name"));
			}
		} catch (Exception e) {
			isError = true;
			LOGGER.log(Level.SEVERE, "Exception while parsing variable node", e);
		}
		return data;
	}

	/**
	 * Works in reference mode only. The name is matched exactly against the header entries, and
	 * position i gives Col(i+1) with token index i: header ["Id","Qty"] and Qty give Col2. An
	 * unknown name sets isError, and a null header throws. In key mode nothing is printed.
	 */
	public Object visit(ASTTableVarNode node, Object data) throws JepException {
		if (isReference) {
			String varname = node.getName();
			String column = null;
			if (header != null) {
				int colId = -1;
				for (int i = 0; i < header.length(); i++) {
					try {
						if ((header.getString(i)).equals(varname)) {
							colId = i;
							column = columnPrefix + (i + 1);
							break;
						}
					} catch (JSONException e) {
						LOGGER.log(Level.SEVERE, e.getMessage(), e);
					}
				}
				// Inside a range only the ends are recorded; an unmatched end records null and
				// sets isError.
				if (atRangeNode) {
					if (column == null) {
						isError = true;
					}
					if (firstRef == null) {
						firstRef = column;
					} else {
						lastRef = column;
						return data;
					}
					return data;
				}

				if (column != null) {
					sb.append(column);
					addToken(FormulaToken.VARIABLE,column,colId);
				} else {
					isError = true;
				}
			} else {
				throw new JepException("Unknown reference variable");
			}
		}
		return data;
	}

	/**
	 * Strings are wrapped in double quotes as they are. Whole numbers within int range print
	 * without a fraction: 3.0 gives 3, while 2.5 or 1e12 go to formatValue.
	 */
	@Override
	public Object visit(ASTConstant node, Object data) throws JepException {
		Object val = node.getValue();
		if (val instanceof String) {
			sb.append("\"").append(String.valueOf(val)).append("\"");
			addToken(FormulaToken.QUOTE,"\"");
			addToken(FormulaToken.CONSTANT,String.valueOf(val));
			addToken(FormulaToken.QUOTE,"\"");
		} else if (val instanceof Number) {
			// remove trailing ".0" for whole number (Number -> ceil -> equal)
			Double value = (Double) val;
			if (Math.ceil(value) == value && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
				sb.append(value.intValue());
				addToken(FormulaToken.CONSTANT,String.valueOf(value.intValue()));
			} else {
				formatValue(val, sb);
			}
		} else {
			formatValue(val, sb);
		}
		return data;
	}

	/**
	 * Sets atRangeNode before each child so that both ends land in firstRef and lastRef; the text
	 * is written later by appendRangeNode.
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
	 * Writes the pending range as ColN names joined by opr and returns its width. It returns 0
	 * when nothing is pending or when not in reference mode. Col2 to Col4 with '+' writes
	 * Col2+Col3+Col4, adds tokens with indexes 1 to 3 and returns 3.
	 */
	int appendRangeNode(char opr) {
		if (isReference && firstRef != null && lastRef != null) {
			int start = Integer.parseInt(firstRef.substring(columnPrefix.length()));
			int end = Integer.parseInt(lastRef.substring(columnPrefix.length()));
			for (int j = start; j <= end; j++) {
				if (j == end) {
					sb.append(columnPrefix + j);
					addToken(FormulaToken.VARIABLE,columnPrefix + j,j -1);
				} else {
					sb.append(columnPrefix + j + opr);
					addToken(FormulaToken.VARIABLE,columnPrefix + j,j - 1);
					addToken(FormulaToken.OPERATOR,String.valueOf(opr));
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
	 * Returns the inherited token array itself, not a copy.
	 */
	public JSONArray getTokens() {
		return this.tokens;
	}

}
