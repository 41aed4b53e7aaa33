/*
 * Stand-in for the chart-insight engine's cell content (com.zoho.sheet.zia2), which no registry
 * serves. The engine reads the value; the display value is not kept.
 */
package com.zoho.sheet.zia2.utils;

public class ZiaContentVO {

	public enum Type {
		STRING, FLOAT, CURRENCY, PERCENTAGE, DATE, DATETIME, BOOLEAN, TIME, UNDEFINED
	}

	private final Type type;
	private final String value;

	public ZiaContentVO(Type type, String value, String displayValue) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
