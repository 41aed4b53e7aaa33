package com.zoho.sheet2app.cstore.operation.filter;

/**
 * <code>FilterConjunction</code> represents the list of predefined logical operators which will be used to combine multiple filter criteria. 
 *
 */
public class FilterConjunction {
	
	/**
	 * Stored as each criterion's conjunction id.
	 */
	final public static int OR = 1;
	final public static int AND = 2;
	
}
