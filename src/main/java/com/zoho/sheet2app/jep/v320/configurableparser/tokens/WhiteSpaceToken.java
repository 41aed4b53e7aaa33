/*
 * Marks a token whose source text is whitespace, reported through isWhiteSpace returning true.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

public class WhiteSpaceToken extends Token
{
	private static final long serialVersionUID = 300L;

	public WhiteSpaceToken(String source)
	{
		super(source);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isWhiteSpace()
	{
		return true;
	}
}
