package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

/**
 * Terminator token; it adds no tag, so every is...() check returns false.
 */
public class TerminatorToken extends Token
{
	private static final long serialVersionUID = 300L;

	public TerminatorToken(String source)
	{
		super(source);
	}
}
