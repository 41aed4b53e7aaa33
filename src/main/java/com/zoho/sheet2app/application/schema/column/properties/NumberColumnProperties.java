/*
 * Holds the settings of a NUMBER column: a start number, an auto-number flag and a digit limit,
 * each changed only through setters after construction. Validation depends on none of them.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.ValidatorUtils;

public class NumberColumnProperties extends ColumnProperties {

	private int startNumber;
	/**
	 * Starts at -1, unlike the other fields, so getMaxDigits returns -1 until setMaxDigits is
	 * called.
	 */
	private int maxDigits = -1;
	private boolean isAutoNumber;

	/**
	 * The data type is NUMBER for any numericType; typeName comes from it, so it must be non-null.
	 */
	public NumberColumnProperties(NumericType numericType) {
		super(DataType.NUMBER);
		this.typeName = numericType.toString();
	}
	
	public int getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}
	
	public boolean isAutoNumber() {
		return isAutoNumber;
	}

	public void setAutoNumber(boolean isAutoNumber) {
		this.isAutoNumber = isAutoNumber;
	}

	public int getMaxDigits() {
		return maxDigits;
	}

	public void setMaxDigits(int maxDigits) {
		this.maxDigits = maxDigits;
	}	

	@Override
	public boolean validate(String value) {
		// Start number and digit limit are not checked here.
		return ValidatorUtils.isValidNumber(value);
	}
}
