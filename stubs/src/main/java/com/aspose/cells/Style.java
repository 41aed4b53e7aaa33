package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Style of the commercial spreadsheet library: a replacement
 * written on Apache POI's cell styles and conditional-format styles, with only the members this
 * project calls.
 */

import java.util.HashSet;
import java.util.Set;

import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.FontFormatting;
import org.apache.poi.ss.usermodel.PatternFormatting;

public class Style {

	/** isModified flags a conditional-format style can carry. */
	static final int MODIFIED_FONT_COLOR = 3;
	static final int MODIFIED_FILL = 16777216;

	private final int number;
	private final String custom;
	private final Font font;
	private final Color foreground;
	private final Color background;
	private final Set<Integer> modified = new HashSet<>();

	/** A built-in format index gives that number; General or a custom format gives 0. */
	Style(int formatIndex, String format, Font font, Color foreground, Color background) {
		boolean builtIn = formatIndex > 0 && formatIndex < BuiltinFormats.FIRST_USER_DEFINED_FORMAT_INDEX && BuiltinFormats.getBuiltinFormat(formatIndex) != null;
		this.number = builtIn ? formatIndex : 0;
		this.custom = builtIn || format == null || "General".equalsIgnoreCase(format) ? "" : format;
		this.font = font;
		this.foreground = foreground;
		this.background = background;
	}

	static Style of(org.apache.poi.ss.usermodel.Workbook book, CellStyle style) {
		return new Style(style.getDataFormat(), style.getDataFormatString(), Font.of(book.getFontAt(style.getFontIndex()), book),
				Color.of(style.getFillForegroundColorColor()), Color.of(style.getFillBackgroundColorColor()));
	}

	static Style of(ConditionalFormattingRule rule) {
		FontFormatting f = rule.getFontFormatting();
		PatternFormatting p = rule.getPatternFormatting();
		Font font = f != null ? new Font(f.isBold(), f.isItalic(), f.isStruckout(), f.getUnderlineType(), Color.of(f.getFontColor())) : new Font(false, false, false, 0, Color.of(null));
		Style style = new Style(0, null, font, Color.of(p != null ? p.getFillForegroundColorColor() : null), Color.of(p != null ? p.getFillBackgroundColorColor() : null));
		if (p != null) {
			style.modified.add(MODIFIED_FILL);
		}
		if (f != null && f.getFontColor() != null) {
			style.modified.add(MODIFIED_FONT_COLOR);
		}
		return style;
	}

	public Color getBackgroundColor() {
		return background;
	}

	public Color getForegroundColor() {
		return foreground;
	}

	/** The custom number format, "" for General and for built-in formats. */
	public String getCustom() {
		return custom;
	}

	public Font getFont() {
		return font;
	}

	/** The built-in number format index, 0 for General and for a custom format. */
	public int getNumber() {
		return number;
	}

	/** Whether a conditional-format style sets the part: 16777216 the fill, 3 the font colour. */
	public boolean isModified(int modifyFlag) {
		return modified.contains(modifyFlag);
	}
}
