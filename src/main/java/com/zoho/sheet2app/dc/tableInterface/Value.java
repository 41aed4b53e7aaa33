/*
 * Holds one cell's display text, an optional underlying text and its row index; constructors turn
 * null strings into empty strings.
 */
package com.zoho.sheet2app.dc.tableInterface;

public class Value {

	private String displayValue;
	private String actualValue;
	private int rowId;

	public Value(String displayValue, int rowId) {
		this.displayValue = (displayValue != null) ? displayValue : "";
		this.rowId = rowId;
	}

	public Value(String displayValue,String actualValue, int rowId) {
		this.displayValue = (displayValue != null) ? displayValue : "";
		this.actualValue = (actualValue != null) ? actualValue : "";
		this.rowId = rowId;
	}
	public String getDisplayValue() {
		return displayValue;
	}
	/**
	 * Only the two-argument constructor leaves actualValue null, which falls back to display text;
	 * a null given to the three-argument one returns "".
	 */
	public String getActualValue() {
		return actualValue == null ? displayValue : actualValue;
	}
	@Override
	public String toString() {
		return displayValue;
	}
	public int getRowIndex() {
		return rowId;
	}
}
