/*
 * Marks a token as a comment: isComment returns true and the token otherwise keeps only its source
 * text.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

public class CommentToken extends Token
{
	private static final long serialVersionUID = 300L;

	public CommentToken(String source)
	{
		super(source);
	}

	/** {@inheritDoc} */
	public boolean isComment()
	{
		return true;
	}
}
