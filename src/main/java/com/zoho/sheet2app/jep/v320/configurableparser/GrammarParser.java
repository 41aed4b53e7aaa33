package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.parser.Node;

/**
 * Interface for grammar matchers to invoke sub expressions contained within
 * special symbols such as (), {} and []
 * 
 * e.g. for function parsing, parse the sub expression separated by commas,
 * found between () Thus for sum(1+2,3*4) , we parse 1+2 and 3*4 sub
 * expressions into nodes
 * 
 */
public interface GrammarParser {

	/**
	 * Parse a sub expression, it must be contained within matched symbols like
	 * {} or () etc and represent one complete Jep expression that can be turned
	 * into a node for use inside function parse. It should just look like a
	 * regular expression such as 2*3 or 6+7 that can be turned into a node
	 * 
	 * @return a sub expression node
	 * @throws ParseException
	 */
	public Node parseSubExpression() throws ParseException;
}
