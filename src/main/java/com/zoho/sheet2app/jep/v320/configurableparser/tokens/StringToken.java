package com.zoho.sheet2app.jep.v320.configurableparser.tokens;

/**
 * String literal token; str is the text without delimiters and source is the text as read.
 */
public class StringToken extends Token
{
	private static final long serialVersionUID = 300L;

	char delim;
	String str;
	boolean includeQuotes;
	
	public StringToken(String source, String uquote, char delim, boolean incQuotes)
	{
		super(source);
		this.str = uquote;
		this.delim = delim;
		this.includeQuotes = incQuotes;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isString()
	{
		return true;
	}

	/**
	 * @return the string without the enclosing delimiters.
	 */
	public String getUnquotedString()
	{
		return str;
	}
	
	/**
	 * @return the string, enclosed in its delimiters if quotes are included.
	 */
	public String getCompleteString()
	{
		// E.g. delim '"' and str abc gives "abc" with the quotes; otherwise it gives just abc.
		if(includeQuotes)
			return delim + str + delim;
		else
			return str;
	}

	/**
	 * @return the delim
	 */
	public char getQuoteChar()
	{
		return delim;
	}
}
