package com.zoho.sheet2app.application.schema;

/**
 * Type of value in a single cell in an application schema, 
 * independent of data source implementation.
 */
public enum DataType {
	/**
	 * Whole numbers
	 */
	NUMBER,
	/**
	 * Decimal numbers
	 */
	DECIMAL,
	/**
	 * String values
	 */
	TEXT,
	/**
	 * Date value without time
	 */
	DATE,
	/**
	 * Date and time value
	 */
	DATE_TIME,
	/**
	 * Time value
	 */
	TIME,
	/**
	 * Boolean value
	 */
	BOOLEAN,
	/**
	 * None of the analysers here produce MIXED; ColumnAnalyser.getType returns only DECIMAL, DATE,
	 * DATE_TIME or TEXT.
	 */
	MIXED
}
