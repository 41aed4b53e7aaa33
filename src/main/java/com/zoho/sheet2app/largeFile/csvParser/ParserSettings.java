package com.zoho.sheet2app.largeFile.csvParser;

/**
 * This is a abstract class to hold Parser settings
 * 
 * @see CsvFileParserSetting
 * 
 *
 */
public abstract class ParserSettings {
}
