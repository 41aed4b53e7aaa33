package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

import java.io.Serializable;

/**
 * Currently Token provides:
 * 1) Equals/hashCode.  What makes tokens equal to each other. (Not instance, token string)
 * 2) toString for debugging.
 * 3) Tagging for various token methods. e.g. isIdentifier().
 */
public abstract class Token implements Serializable
{
	/**
	 * -1 means no position has been set.
	 */
	int lineNumber = -1;
	int columnNumber = -1;

	String source;
	
	protected Token(String source)
	{
		this.source = source;
	}
	
	/**
	 * @return the source string of this token.
	 */
	public String getSource()
	{
		return source;
	}
	
	/**
	 * @return the length of the source string of this token.
	 */
	public int getLength()
	{
		// A null source makes this throw NullPointerException.
		return source.length();
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return getClass().getSimpleName() + ":" + source;
	}

	/**
	 * @return true is Token is only whitespace
	 */
	public boolean isWhiteSpace()
	{
		return false;
	}
	
	public boolean isIdentifier()
	{
		return false;
	}
	
	public boolean isFunction()
	{
		return false;
	}	
	
	public boolean isOperator()
	{
		return false;
	}
	
	public boolean isBinary()
	{
		return false;
	}
	
	public boolean isPrefix()
	{
		return false;
	}
	
	public boolean isSuffix()
	{
		return false;
	}
	
	public boolean isTernary()
	{
		return false;
	}
	
	public boolean isNumber()
	{
		return false;
	}
	
	public boolean isComment()
	{
		return false;
	}
	
	public boolean isString()
	{
		return false;
	}
	
	public boolean isSymbol()
	{
		return false;
	}
	
	/**
	 * Defaults to false; number, identifier and function tokens override it to return true.
	 */
	public boolean isImplicitMulRhs()
	{
		return false;
	}

	/** {@inheritDoc} */
	public boolean equals(Object arg)
	{
		// Equality uses only the source text, so tokens of different classes with the same text
		// are equal.
		if(arg == null || !(arg instanceof Token))
			return false;
		
		if(arg == this)
			return true;
		else
			return this.getSource().equals(((Token)arg).getSource());
	}

	/** {@inheritDoc} */
	public int hashCode()
	{
		// Matches equals: the hash depends only on source.
		return this.getSource().hashCode();
	}

	/** @return true for only the terminal token */
	public boolean isTerminal()
	{
		return false;
	}

	/**
	 * @param line the lineNumber to set
	 * @param column the columnNumber to set
	 */
	public void setPosition(int line, int column)
	{
		this.lineNumber = line;
		this.columnNumber = column;
	}

	/**
	 * @return the lineNumber
	 */
	public int getLineNumber()
	{
		return lineNumber;
	}

	/**
	 * @return the columnNumber
	 */
	public int getColumnNumber()
	{
		return columnNumber;
	}
	
}
