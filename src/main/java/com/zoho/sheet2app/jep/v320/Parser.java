package com.zoho.sheet2app.jep.v320;

import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.Reader;

/**
 * Implemented by parsers used by JEP.
 */
public interface Parser extends JepComponent {
	
	/** Calls the init method of the parser as specified by the
	 * {@link com.zoho.sheet2app.jep.v320.JepComponent} interface
	 * implemented by the {@code Parser} interface. Implementing classes
	 * must take care to perform this call properly when initiating a
	 * new instance.
	 * @param jep The {@link com.zoho.sheet2app.jep.v320.Jep} environment,
	 * which will be using this parser.
	 */
	@Override
	void init(Jep jep);

	/** Parse the given expression and return the root node. */
	Node parse(Reader reader) throws ParseException;

	/** Restart the parser with the given expression String. */
	void restart(Reader reader);

	/**
	 * Continue with the same expression parser. This is useful when expressions
	 * are 'expected'.
	 */
	Node continueParse() throws ParseException;
}
