package com.zoho.sheet2app.largeFile.csvParser;

import java.io.Closeable;
import java.util.List;

/**
 * A Interface which parses file 
 * 
 * @see CsvFileParser
 *
 */
public interface Parser extends Closeable  {
	/**
	 * A method which takes the callback interface and parse the file
	 * 
	 * @param callback receives each parsed row
	 */
	public void parse(ParserCallback<List<String>, Long> callback);
	/**
	 * Set the parser setting
	 * 
	 * @param parserSetting the settings to use
	 */
	public void setParserSetting(ParserSettings parserSetting);
	/**
	 * Returns the parser setting
	 * @return the current settings
	 */
	public ParserSettings getParserSetting();
}
