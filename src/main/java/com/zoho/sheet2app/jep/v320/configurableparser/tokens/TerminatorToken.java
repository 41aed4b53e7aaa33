package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

/**
 * Terminator token; isTerminal() returns true, every other is...() check returns false.
 */
public class TerminatorToken extends Token
{
	private static final long serialVersionUID = 300L;

	public TerminatorToken(String source)
	{
		super(source);
	}

	@Override
	public boolean isTerminal()
	{
		return true;
	}
}
