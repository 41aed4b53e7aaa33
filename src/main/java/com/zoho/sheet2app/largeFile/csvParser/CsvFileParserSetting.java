/*
 * Keeps CSV parser options as strings in a map under fixed keys. Setters return this so calls can
 * be chained, and getters convert stored values back, falling back to defaults when a key was
 * never set: 500 columns, 65535 characters per cell and an empty string for both replacements.
 */
package com.zoho.sheet2app.largeFile.csvParser;

import java.util.HashMap;
import java.util.Map;

public class CsvFileParserSetting extends ParserSettings {
	private Map<String, String> properties = null;

	public CsvFileParserSetting() {
		properties = new HashMap<>();
	}

	public CsvFileParserSetting setMaxColumn(int column) {
		properties.put("maxcolumns", String.valueOf(column));
		return this;
	}

	public CsvFileParserSetting setMaxCharactersInCell(int count) {
		properties.put("maxchar", String.valueOf(count));
		return this;
	}

	public CsvFileParserSetting setReplacementForNull(String val) {
		properties.put("nullreplacement", val);
		return this;
	}

	public CsvFileParserSetting setReplacementForEmpty(String val) {
		properties.put("emptyreplacement", val);
		return this;
	}

	public int getMaxColumn() {
		// The stored text always comes from String.valueOf(int), so this conversion always
		// succeeds.
		return Integer.valueOf(
				properties.getOrDefault("maxcolumns", "500"));
	}

	public int getMaxCharactersInCell() {
		return Integer.valueOf(
				properties.getOrDefault("maxchar", "65535"));
	}

	public String getReplacementForNull() {
		return properties.getOrDefault("nullreplacement", "");
	}

	public String getReplacementForEmpty() {
		return properties.getOrDefault("emptyreplacement", "");
	}
}
