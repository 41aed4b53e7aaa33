/*
 * Holds the settings of a DECIMAL column: decimal places, currency code and a digit limit, each
 * starting at 0 or null until set. The numeric type given to the constructor is not stored; only
 * its string form survives, in typeName.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.ValidatorUtils;

public class DecimalColumnProperties extends ColumnProperties {

	private int noOfDecimals;
	private String currencyCode;
	private int maxDigits;

	/**
	 * The data type is DECIMAL whichever numericType is given. numericType must be non-null.
	 */
	public DecimalColumnProperties(NumericType numericType) {
		super(DataType.DECIMAL);
		this.typeName = numericType.toString();
	}
	
	public int getNoOfDecimals() {
		return noOfDecimals;
	}
	
	public void setNoOfDecimals(int noOfDecimals) {
		this.noOfDecimals = noOfDecimals;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setMaxDigits(int maxDigits) {
		this.maxDigits = maxDigits;
	}

	@Override
	public boolean validate(String value) {
		// Decimal places, currency and digit limit are not consulted; the raw value goes straight
		// to the decimal check.
		return ValidatorUtils.isValidDecimal(value);
	}

}
