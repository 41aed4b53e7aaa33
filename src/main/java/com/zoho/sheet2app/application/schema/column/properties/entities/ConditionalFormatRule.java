/*
 * Mutable bean with one getter and setter pair per field and no logic. Int codes default to 0,
 * strings to null and flags to false. Nothing checks that the codes fall in any range or that the
 * formulas parse.
 */
package com.zoho.sheet2app.application.schema.column.properties.entities;

/**
 * One conditional format of a column: the condition (type, operator, time period, formulas, text),
 * its hint text and the style applied when it holds. underlined is the font's underline kind.
 */
public class ConditionalFormatRule {

	/**
	 * type, operator and timePeriod are raw int codes. A field never set reads as 0, the same as a
	 * field explicitly set to 0.
	 */
	private int type;
	private int operator;
	private int timePeriod;
	/**
	 * Both formulas are kept as raw text and never evaluated here; formula2 stays null unless it
	 * is set.
	 */
	private String formula1;
	private String formula2;
	private String text;
	/**
	 * hintText is separate from text: text belongs to the condition, hintText is the hint shown
	 * for the rule.
	 */
	private String hintText;
	private String bgColor;
	private String fontColor;
	private boolean bold;
	private boolean italics;
	/**
	 * Spelled strikethrough here, so its accessors are isStrikethrough and setStrikethrough,
	 * whereas ColumnFormat uses isStrikeThrough and setStrikeThrough.
	 */
	private boolean strikethrough;
	/**
	 * An int rather than the boolean ColumnFormat uses, so copying a rule's style into a
	 * ColumnFormat needs a mapping from underline kind to flag.
	 */
	private int underlined;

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

	public int getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	public String getFormula1() {
		return formula1;
	}

	public void setFormula1(String formula1) {
		this.formula1 = formula1;
	}

	public String getFormula2() {
		return formula2;
	}

	public void setFormula2(String formula2) {
		this.formula2 = formula2;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalics() {
		return italics;
	}

	public void setItalics(boolean italics) {
		this.italics = italics;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	public int getUnderlined() {
		return underlined;
	}

	public void setUnderlined(int underlined) {
		this.underlined = underlined;
	}
}
