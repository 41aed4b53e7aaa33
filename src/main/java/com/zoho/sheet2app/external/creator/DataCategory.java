/*
 * Broad data kinds that Creator field type names are grouped into.
 */
package com.zoho.sheet2app.external.creator;

public enum DataCategory
{
	TEXT,
	LONG_TEXT, 
	NUMBER, 
	DECIMAL, 
	DATE, 
	DATE_TIME, 
	TIME,
	UNKNOWN;
	
}
