/*
 * Adapts univocity row events to a ParserCallback: each row arrives as a list with a zero-based
 * id, and the end of input is reported once after the last row.
 */
package com.zoho.sheet2app.largeFile.csvParser;

import com.univocity.parsers.common.ParsingContext;
import com.univocity.parsers.common.processor.RowProcessor;

import java.util.Arrays;
import java.util.List;

public class CsvRowReader implements RowProcessor {
	private ParserCallback<List<String>, Long> rr = null;
	private Long rowId = 0L;

	public CsvRowReader(ParserCallback<List<String>, Long> rr) {
		this.rr = rr;
	}

	@Override
	public void processEnded(ParsingContext context) {
		// signals the end of the input with a null row and id -1
		rr.apply(null, -1L);
	}

	@Override
	public void processStarted(ParsingContext context) {
		// Resetting here makes a reused reader number rows from 0 again on a later parse.
		rowId = 0L;
	}

	@Override
	public void rowProcessed(String[] row, ParsingContext context) {
		// The post-increment gives the first row id 0, the second 1, and so on.
		rr.apply(Arrays.asList(row), rowId++);
	}
}
