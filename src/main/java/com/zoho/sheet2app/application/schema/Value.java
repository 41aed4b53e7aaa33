/*
 * Holds a cell's display text and an optional underlying value; nulls become empty strings, and
 * getActualValue falls back to the display text when only one was given.
 */
package com.zoho.sheet2app.application.schema;

public class Value {
	private String displayValue;
	private String actualValue;

	public Value(String displayValue) {
		this.displayValue = displayValue != null ? displayValue : "";
	}

	public Value(String displayValue, String actualValue) {
		this.displayValue = displayValue != null ? displayValue : "";
		this.actualValue = actualValue != null ? actualValue : "";
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public String getActualValue() {
		if (actualValue == null)
			return displayValue;
		return actualValue;
	}

	@Override
	public String toString() {
		return displayValue;
	}
}
