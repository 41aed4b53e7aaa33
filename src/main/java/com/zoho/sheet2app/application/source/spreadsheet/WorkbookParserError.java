/*
 * Kinds of failure that a WorkbookParserException carries.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

public enum WorkbookParserError 
{
	MAXIMUM_COLUMNS_EXCEEDED,
	PROTECTED_DOCUMENT,
	PASSWORD_PROTECTED_DOCUMENT,
	WORKBOOK_CREATION_FAILURE,
	CELLS_EXCEPTION;
}
