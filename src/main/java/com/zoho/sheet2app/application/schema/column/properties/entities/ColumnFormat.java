/*
 * Plain mutable bean: the four style flags start false and the two colours start null. Every
 * setter stores its argument unchanged, with no check on the colour strings.
 */
package com.zoho.sheet2app.application.schema.column.properties.entities;

/**
 * Font styles and colours shared by every data cell of a column.
 */
public class ColumnFormat {

	/**
	 * underlined is an on/off flag here, unlike the int underline kind in ConditionalFormatRule.
	 */
	private boolean bold;
	private boolean italics;
	private boolean underlined;
	private boolean strikeThrough;
	/**
	 * Colour text is kept exactly as given, so consumers receive whatever notation the source
	 * used.
	 */
	private String bgColor;
	private String fontColor;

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

	public boolean isUnderlined() {
		return underlined;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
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
}
