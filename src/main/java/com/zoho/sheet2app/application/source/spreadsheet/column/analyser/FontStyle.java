/*
 * The four font styles whose use is counted per column.
 */
package com.zoho.sheet2app.application.source.spreadsheet.column.analyser;

/**
 * Font styles counted over a column's cells.
 */
public enum FontStyle
{
	Bold, Italic, Underlined, Strikethrough
}
