/*
 * Wraps a piece of function source text together with the command object it names. It reports
 * itself as a function and as a valid right-hand side for implicit multiplication.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

import com.zoho.sheet2app.jep.v320.PostfixMathCommandI;

public class FunctionToken extends Token
{
	private static final long serialVersionUID = 300L;
	/**
	 * The command object passed in at construction, returned unchanged by getPfmc; it may be null
	 * if the caller passes null.
	 */
	PostfixMathCommandI pfmc;
	
	public FunctionToken(String s, PostfixMathCommandI pfmc)
	{
		super(s);
		this.pfmc = pfmc;
	}

	/**
	 * @return the pfmc
	 */
	public PostfixMathCommandI getPfmc()
	{
		return pfmc;
	}

	/** {@inheritDoc} */
	public boolean isFunction()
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
