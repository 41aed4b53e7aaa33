package com.zoho.sheet2app.jep.v320.configurableparser;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.configurableparser.tokens.Token;

import java.util.Iterator;

/**
 * Token filters process tokens after they have been read. 
 * 
 *
 */
public interface TokenFilter {
	
	/**
	 * Init the filter with the jep
	 * @param jep
	 */
	public void init(Jep jep);
	
	/**
	 * Filter the tokens and return a filtered list
	 * @param input the input Iterator 
	 * @return the output Iterator
	 */
	public Iterator<Token> filter(Iterator<Token> input);
}
