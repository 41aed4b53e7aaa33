/*
 * Mutable bean for one column's data validation, with no logic: codes default to 0, texts to null
 * and stop to false.
 */
package com.zoho.sheet2app.application.schema.column.properties.entities;

/**
 * A data validation of a column: its type and operator codes, the one or two values compared
 * against, whether a failing value is stopped, and the hint and error messages.
 */
public class ValidationRule {

	private int type;
	private int operator;
	/**
	 * Both compared values are kept as unparsed strings, whatever the rule's type; val2 stays null
	 * for a rule that never sets it.
	 */
	private String val1;
	private String val2;
	/**
	 * Defaults to false, so a rule whose stop was never set lets a failing value through.
	 */
	private boolean stop;
	private String hintMsg;
	private String errMsg;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getVal1() {
		return val1;
	}

	public void setVal1(String val1) {
		this.val1 = val1;
	}

	public String getVal2() {
		return val2;
	}

	public void setVal2(String val2) {
		this.val2 = val2;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public String getHintMsg() {
		return hintMsg;
	}

	public void setHintMsg(String hintMsg) {
		this.hintMsg = hintMsg;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
