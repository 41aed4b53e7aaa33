/*
 * Immutable pair of strings for one cell: both are set only by the constructor, and there are no
 * setters.
 */
package com.zoho.sheet2app.application.schema;

/**
 * One cell read from a sheet: the cell text and, for dates, the value converted to the
 * database's date format. Either may be null.
 */
public class CellValue {
	private String convertedValue;
	private String value;

	/**
	 * The converted value comes first and the cell text second, so swapping the arguments still
	 * compiles but mixes the two up.
	 */
	public CellValue(String convertedValue, String value) {
		this.convertedValue = convertedValue;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getConvertedValue() {
		return convertedValue;
	}
}
