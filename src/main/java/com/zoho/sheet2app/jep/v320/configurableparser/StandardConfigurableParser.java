/*
 * Configures a ConfigurableParser with comments, strings, numbers, operators, symbols,
 * identifiers, semicolon terminators, a whitespace and comment filter, and grammar matchers for
 * brackets, functions, lists and array access.
 */
package com.zoho.sheet2app.jep.v320.configurableparser;

/**
 * Create a standard configurable parser
 * 
 */
public class StandardConfigurableParser extends ConfigurableParser {

	private static final long serialVersionUID = 300L;

	/**
	 * create standard configurable parser
	 */
	public StandardConfigurableParser() {
		addHashComments();
		addSlashComments();
		addSingleQuoteStrings();
		addDoubleQuoteStrings();
		addWhiteSpace();
		addExponentNumbers();
		addOperatorTokenMatcher();
		addSymbols("(", ")", "[", "]", ",");
		// Looks up symbols registered by addSymbols, so it must follow that call; a ( or [ after
		// an operand then makes ShuntingYard insert a multiplication.
		setImplicitMultiplicationSymbols("(", "[");
		addIdentifiers();
		addSemiColonTerminator();
		addWhiteSpaceCommentFilter();
		// ShuntingYard.prefix tries grammar matchers in this order and uses the first one that
		// returns a node.
		addBracketMatcher("(", ")");
		addFunctionMatcher("(", ")", ",");
		addListMatcher("[", "]", ",");
		addArrayAccessMatcher("[", "]");
	}
}
