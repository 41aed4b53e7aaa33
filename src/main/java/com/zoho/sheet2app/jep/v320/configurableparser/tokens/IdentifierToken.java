/*
 * Marks source text as an identifier and lets it stand on the right of an implicit multiplication.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

public class IdentifierToken extends Token
{
	private static final long serialVersionUID = 300L;

	public IdentifierToken(String source)
	{
		super(source);
	}

	/** {@inheritDoc} */
	public boolean isIdentifier()
	{
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isImplicitMulRhs()
	{
		// Returning true here lets an identifier follow another operand with no explicit operator
		// between them.
		return true;
	}
	
}
