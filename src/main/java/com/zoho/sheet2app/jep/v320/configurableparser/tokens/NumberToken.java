/*
 * Holds number source text together with an already converted value object, and lets the token
 * stand on the right of an implicit multiplication.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

import com.zoho.sheet2app.jep.v320.ParseException;

public class NumberToken extends Token
{
	private static final long serialVersionUID = 300L;

	/**
	 * Stored exactly as given, with no check that it is numeric; the constructor declares
	 * ParseException but never throws it.
	 */
	Object value;
	
	public NumberToken(String source, Object value) throws ParseException
	{
		super(source);
		this.value = value;
		
	}
	
	public Object getValue()
	{
		return value;
	}

	/** {@inheritDoc} */
	public boolean isNumber()
	{
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isImplicitMulRhs()
	{
		return true;
	}
}
