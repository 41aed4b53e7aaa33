package com.zoho.sheet2app.application.source.spreadsheet.common;

import java.util.ArrayList;
import java.util.List;

public class FormulaParser {

	/**
	 * Returns List of arguments for the function from formula
	 * 
	 * @param formula
	 * @param fncName
	 * @return List<String> tokens
	 */
	public static List<String> getFormulaTokens(String formula, String fncName) {

		List<String> arguments = new ArrayList<String>();
		boolean insideTopFunction = true, insideStringArgument = false;
		int argStart = -1, argCurr = -1, subFunctionCnt = 0;
		char quoteChar = 0;

		// Only top-level arguments are split. Commas inside nested calls stay in one argument:
		// "SUM(A1,MAX(B1,C1))" gives ["A1", "MAX(B1,C1)"].
		if (formula.startsWith(fncName)) {
			argCurr = argStart = formula.indexOf('(') + 1;
			int len = formula.length();

			for (int i = argStart; i < len; i++) {

				// A single or double quote opens a string that only the same quote closes, and
				// delimiters between a pair are ignored.
				if (formula.substring(i).startsWith("\'")|| formula.substring(i).startsWith("\"") ) {
						if(!insideStringArgument) {
			                insideStringArgument = true;
			                quoteChar = formula.charAt(i);
						} else if (formula.charAt(i) == quoteChar)
			                insideStringArgument = false;
				}

				if (!insideStringArgument) {

					if (formula.charAt(i) == '(' && (insideTopFunction || subFunctionCnt != 0)) {
						insideTopFunction = false;
						subFunctionCnt++;
					} else if (!insideTopFunction && formula.charAt(i) == ')') {
						--subFunctionCnt;
						if (subFunctionCnt == 0)
							insideTopFunction = true;
					} else if (insideTopFunction) {

						if (formula.charAt(i) == ',') {
							arguments.add(formula.substring(argCurr, i));
							argCurr = i + 1;
						} else if (formula.charAt(i) == ')') {
							arguments.add(formula.substring(argCurr, i));
							insideTopFunction = false;
							break;
						}

					}
				}

			}
		}
		// This is empty when the formula does not start with fncName.
		return arguments;
	}
}
