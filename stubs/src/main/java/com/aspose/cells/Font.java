package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Font of the commercial spreadsheet library: a replacement
 * written on Apache POI's fonts, with only the members this project calls.
 */

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class Font {

	private final boolean bold;
	private final boolean italic;
	private final boolean strikeout;
	private final int underline;
	private final Color color;

	Font(boolean bold, boolean italic, boolean strikeout, int underline, Color color) {
		this.bold = bold;
		this.italic = italic;
		this.strikeout = strikeout;
		this.underline = underline;
		this.color = color;
	}

	static Font of(org.apache.poi.ss.usermodel.Font font, org.apache.poi.ss.usermodel.Workbook book) {
		org.apache.poi.ss.usermodel.Color color = font instanceof XSSFFont ? ((XSSFFont) font).getXSSFColor() : ((HSSFFont) font).getHSSFColor((HSSFWorkbook) book);
		return new Font(font.getBold(), font.getItalic(), font.getStrikeout(), font.getUnderline(), Color.of(color));
	}

	public Color getColor() {
		return color;
	}

	/** 0 none; 1 single, 2 double, 33 single accounting, 34 double accounting. */
	public int getUnderline() {
		return underline;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isStrikeout() {
		return strikeout;
	}
}
