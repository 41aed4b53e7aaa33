/*
 * Streams CSV text from an input stream through the univocity parser and hands each row to a
 * caller's callback. The CsvFileParserSetting held here supplies column and cell-size limits and
 * the replacements for null and empty values. Each parse call builds a fresh univocity
 * configuration from it, with a CsvRowReader forwarding rows. close stops any running parse and
 * closes the stream.
 */
package com.zoho.sheet2app.largeFile.csvParser;

import com.univocity.parsers.csv.CsvFormat;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

public class CsvFileParser implements Parser {
	private CsvFileParserSetting setting = null;
	private static final Logger LOGGER = Logger.getLogger(CsvFileParser.class.getName());
	private InputStream stream = null;
	private CsvParser parser = null;
	/**
	 * Stays null when the one-argument constructor is used, so parse falls back to the parser's
	 * default charset.
	 */
	private String encoding;
	
	public CsvFileParser(InputStream stream, String encoding) {
		this.stream = stream;
		setting = new CsvFileParserSetting();
		this.encoding = encoding;
	}
	
	public CsvFileParser(InputStream stream) {
		this.stream = stream;
		setting = new CsvFileParserSetting();
	}

	@Override
	public void parse(ParserCallback<List<String>, Long> callback) {
		CsvParserSettings settings = new CsvParserSettings();
		settings.setProcessor(new CsvRowReader(callback));
		settings.setMaxColumns(setting.getMaxColumn());
		settings.setMaxCharsPerColumn(setting.getMaxCharactersInCell());
		((CsvFormat) settings.getFormat()).setComment(Character.MAX_VALUE);
		settings.setEmptyValue(setting.getReplacementForEmpty());
		settings.setIgnoreTrailingWhitespaces(true);
		settings.setIgnoreLeadingWhitespaces(true);
		settings.setNullValue(setting.getReplacementForNull());
		((CsvFormat) settings.getFormat()).setLineSeparator("\n");
		// With detection enabled, the actual separator is taken from the input, so files using
		// \r\n still split correctly despite the "\n" set above.
		settings.setLineSeparatorDetectionEnabled(true);
		settings.setEscapeUnquotedValues(true);
		settings.setQuoteDetectionEnabled(true);
		parser = new CsvParser(settings);
		if(encoding != null) {
			parser.parse(stream, encoding);
		} else {
			parser.parse(stream);
		}
		
	}

	@Override
	public void setParserSetting(ParserSettings parserSetting) {
		// A ParserSettings of any other subclass fails this cast with a ClassCastException.
		this.setting = (CsvFileParserSetting) parserSetting;
	}

	@Override
	public ParserSettings getParserSetting() {
		return setting;
	}

	@Override
	public void close() throws IOException {
		// parser is null until parse has run, so closing an unused instance only closes the
		// stream.
		if(parser != null) {
			parser.stopParsing();			
		}
		if(stream != null) {
			stream.close();			
		}
	}

}
