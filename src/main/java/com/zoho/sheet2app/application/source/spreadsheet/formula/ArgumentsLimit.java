/*
 * A function's upper argument count, readable and changeable at run time through the two
 * accessors.
 */
package com.zoho.sheet2app.application.source.spreadsheet.formula;

/**
 * A formula function that takes any number of arguments up to a maximum of its own.
 */
public interface ArgumentsLimit
{
	public int getMaximumNumberAllowed();

	public void setMaximumNumberAllowed(int limit);
}
