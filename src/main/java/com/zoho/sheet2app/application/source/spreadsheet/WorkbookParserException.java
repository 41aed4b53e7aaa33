/*
 * Checked exception that pairs a message, and optionally an underlying cause, with a
 * WorkbookParserError kind that callers read back through getError.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

public class WorkbookParserException extends Exception
{
	private WorkbookParserError error;

	public WorkbookParserException(Throwable cause, String message, WorkbookParserError error)
	{
		super(message, cause);
		this.error = error;
	}

	public WorkbookParserException(String message, WorkbookParserError error)
	{
		super(message);
		this.error = error;
	}

	public WorkbookParserError getError()
	{
		return error;
	}
}
