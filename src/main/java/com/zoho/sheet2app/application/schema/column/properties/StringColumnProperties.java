/*
 * Holds the settings of a TEXT column: source values, a maximum length, an initial value, a unique
 * count and a multiple-values flag. The constructor fixes typeName. Both isMultiLine and validate
 * branch on that string, so the type chosen at construction decides which check runs.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.ValidatorUtils;

import java.util.Set;

public class StringColumnProperties extends ColumnProperties {

	/**
	 * Null until setSource is called; the set is kept and returned as the same reference, so later
	 * changes by the caller show through.
	 */
	private Set<String> source = null;
	private int maxLength;
	private String initialValue;
	private int uniqueCount;
	private boolean hasMultipleValues;
	
	/**
	 * A null type falls back to SINGLE_LINE, so typeName is never null here.
	 */
	public StringColumnProperties(StringType stringType) {
		super(DataType.TEXT);
		if(stringType == null) {
			stringType = StringType.SINGLE_LINE;
		}
		this.typeName = stringType.toString();
	}

	public Set<String> getSource() {
		return source;
	}
	
	public void setSource(Set<String> source) {
		this.source = source;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public int getUniqueCount() {
		return uniqueCount;
	}

	public void setUniqueCount(int uniqueCount) {
		this.uniqueCount = uniqueCount;
	}

	public boolean hasMultipleValues() {
		return hasMultipleValues;
	}

	public void setHasMultipleValues(boolean hasMultipleValues) {
		this.hasMultipleValues = hasMultipleValues;
	}

	@Override
	public String getInitialValue() {
		return this.initialValue;
	}

	@Override
	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	/**
	 * Compares against typeName, so it holds only when the constructor was given MULTI_LINE.
	 */
	public boolean isMultiLine() {
		return StringType.MULTI_LINE.toString().equals(typeName);
	}

	@Override
	public boolean validate(String value) {
		// Matches the literal EMAIL, so only a type whose string form is EMAIL gets the email
		// check. Every other type, including MULTI_LINE and the SINGLE_LINE fallback, gets the
		// single-line check.
		if("EMAIL".equals(typeName)) {
			return ValidatorUtils.isValidEmail(value);
		} else {
			return ValidatorUtils.isValidSingleLine(value);
		}
	}
}
