/*
 * Lists kinds of formula token; the constants carry no data or behaviour.
 */
package com.zoho.sheet2app.jep.parser;

public enum FormulaToken {
	PARANTHESIS,
	OPERATOR,
	VARIABLE,
	CONSTANT,
	FUNCTION,
	SEPARATOR,
	QUOTE
}
