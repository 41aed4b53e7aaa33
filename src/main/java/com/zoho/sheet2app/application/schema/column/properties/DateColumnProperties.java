/*
 * Holds the settings of a DATE column. The date type and format are fixed by the constructor and
 * have no setters. The standardised flag, date order and multiple-formats flag start as false or
 * null and are filled in later through setters. Validation uses none of these fields.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.ValidatorUtils;

public class DateColumnProperties extends ColumnProperties {

	private DateType dateType;
	private String dateFormat;
	private boolean standardised;
	private String dateOrder;
	private boolean hasMultipleDateFormats;
	
	/**
	 * dateType must be non-null, since typeName is taken from it.
	 */
	public DateColumnProperties(DateType dateType, String dateFormat) {
		super(DataType.DATE);
		this.dateType = dateType;
		this.dateFormat = dateFormat;
		this.typeName = dateType.toString();
	}

	public DateType getDateType() {
		return dateType;
	}

	public String getDateFormat() {
		return dateFormat;
	}
	
	public boolean isStandardised() {
		return standardised;
	}

	public void setStandardised(boolean standardised) {
		this.standardised = standardised;
	}
	
	public String getDateOrder() {
		return dateOrder;
	}

	public void setDateOrder(String dateOrder) {
		this.dateOrder = dateOrder;
	}

	public boolean hasMultipleDateFormats() {
		return hasMultipleDateFormats;
	}

	public void setHasMultipleDateFormats(boolean hasMultipleDateFormats) {
		this.hasMultipleDateFormats = hasMultipleDateFormats;
	}

	@Override
	public boolean validate(String value) {
		// The stored type and format play no part here, so any value that isValidDate accepts
		// passes, whatever format the column declares.
		return ValidatorUtils.isValidDate(value);
	}
}
