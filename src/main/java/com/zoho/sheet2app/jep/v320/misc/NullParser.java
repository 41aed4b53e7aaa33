/*
 * Parser that refuses all input: both parse methods throw ParseException and init and restart do
 * nothing, so any component set holding it cannot parse expressions.
 */
package com.zoho.sheet2app.jep.v320.misc;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.JepComponent;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.Parser;
import com.zoho.sheet2app.jep.v320.parser.Node;

import java.io.Reader;

public class NullParser implements Parser
{
	private static final long serialVersionUID = 300L;

	@Override
	public void init(Jep jep)
	{
		// do nothing
	}

	@Override
	public Node continueParse() throws ParseException
	{
		throw new ParseException("NULL Parser: this parser cannot parser expressions.");
	}

	@Override
	public Node parse(Reader stream) throws ParseException
	{
		throw new ParseException("NULL Parser: this parser cannot parser expressions.");
	}

	@Override
	public void restart(Reader stream)
	{
		// do nothing
	}

	/**
	 * Returns the same instance, since this parser keeps no state to separate.
	 */
	@Override
	public JepComponent getLightWeightInstance()
	{
		return this;
	}

}
