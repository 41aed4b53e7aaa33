package com.zoho.sheet2app.jep.v320;

/**
 * This class wraps an exception from the parser that fails to parse an
 * expression. It has methods for finding out about where the error occurred.
 */
public class ParseException extends JepException {
	/** The serialVersionUID. */
	private static final long serialVersionUID = 300L;
	/** When available, the line number at which the error occurred. */
	int lineNumber = -1;

	/** When available, the column number at which the error occurred. */
	int columnNumber = -1;

	/** When available, the line at which the error occurred. */
	String currentLine = null;

	/** Internal holder of exception from the parser. */
	public com.zoho.sheet2app.jep.v320.parser.ParseException jccpe = null;

	/** Construct an empty exception. */
	public ParseException() {
	}

	/** Construct an exception with message {@code message}. */
	public ParseException(final String message) {
		super(message);
	}

	/**
	 * Construct an exception with message {@code message} describing an error
	 * at line {@code lineNumber} and column {@code columnNumber}.
	 */
	public ParseException(final String message, final int lineNumber,
			final int columnNumber) {
		super(message);
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	/** Constructs an exception with message {@code message} and
	 * subsequent {@code cause}.
	 */
	public ParseException(final String message, final Throwable cause) {
		super(message, cause);
		// Only a parser exception carries a position; any other cause leaves line and column at
		// -1.
		if (cause instanceof com.zoho.sheet2app.jep.v320.parser.ParseException) {
			processJCCPE((com.zoho.sheet2app.jep.v320.parser.ParseException) cause);
		}
	}

	/** Construct an exception with the given subsequent {@code cause}.
	 */
	public ParseException(final Throwable cause) {
		super(cause);
		if (cause instanceof com.zoho.sheet2app.jep.v320.parser.ParseException) {
			processJCCPE((com.zoho.sheet2app.jep.v320.parser.ParseException) cause);
		}
	}

	/**
	 * The internal parser stores helpful information about where the error
	 * occurred. Use that to set up the line / column data.
	 */
	void processJCCPE(com.zoho.sheet2app.jep.v320.parser.ParseException jccpe) {
		this.jccpe = jccpe;
		// The token after currentToken is the first one not consumed, where the parse failed.
		// Without it, the position stays -1.
		if ((jccpe.currentToken != null) && (jccpe.currentToken.next != null)) {
			this.lineNumber = jccpe.currentToken.next.beginLine;
			this.columnNumber = jccpe.currentToken.next.beginColumn;
		}
	}

	/**
	 * When available, get the line number where the parser encountered an
	 * error, or -1 if unknown.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * When available, get the column number where the parser encountered an
	 * error, or -1 if unknown.
	 */
	public int getColumnNumber() {
		return columnNumber;
	}

	/**
	 * Called to set the position in the expression where the error occurred.
	 */
	public void setPosition(int lineNum, int colNum) {
		lineNumber = lineNum;
		columnNumber = colNum;
	}

	/**
	 * Returns an error message and a line / position number if available.
	 */
	@Override
	public String getMessage() {
		// The parser's own message wins, so a position set through setPosition is not added to it.
		if (jccpe != null) {
			return jccpe.getMessage();
		} else if ((lineNumber != -1) && (columnNumber != -1)) {
			return "Line " + lineNumber + " column " + columnNumber + ": "
					+ super.getMessage();
		}
		return super.getMessage();
	}

}
