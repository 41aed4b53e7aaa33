/*
 * Collects a token that spans several lines by feeding each following line to an end matcher until
 * that matcher returns a token. The lines are joined in a buffer, which the builder turns into the
 * final token once getCompleteToken is called.
 */
package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

import com.zoho.sheet2app.jep.v320.Jep;
import com.zoho.sheet2app.jep.v320.ParseException;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.TokenBuilder;
import com.zoho.sheet2app.jep.v320.configurableparser.matchers.TokenMatcher;

public class MultiLineToken  extends Token implements TokenMatcher
{
	private static final long serialVersionUID = 300L;

	TokenMatcher endMatcher;
	TokenBuilder completeMatcher;
	String buffer;
	
	public MultiLineToken(String source, TokenMatcher em, TokenBuilder builder)
	{
		super(source);
		this.buffer = source;
		this.endMatcher = em;
		this.completeMatcher = builder;

	}

	/** {@inheritDoc} */
	@Override
	public Token match(String line) throws ParseException
	{
		// A null result means the end was not found on this line, so the whole line is buffered
		// and null tells the caller the token is still open.
		Token t =  endMatcher.match(line);
		if(t == null)
			append(line);
		else
			append(t.getSource());
		return t;
	}

	/** {@inheritDoc} */
	@Override
	public void init(Jep j)
	{
	}
	

	public void append(String line)
	{
		buffer = buffer + "\n" + line;
	}
		
	public Token getCompleteToken()
	{
		return completeMatcher.buildToken(buffer);
	}



}
