/*
 * Stand-in for the file parser's batch of rows (org.zoho.File.Parser), which no registry serves.
 * Rows are written as CSV the way the app builder's import reads them elsewhere in this program:
 * every value in double quotes, with backslashes and quotes escaped by a backslash.
 */
package org.zoho.File.Parser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Records {

	private final List<List<String>> records = new ArrayList<>();

	public void add(List<String> row) {
		records.add(row);
	}

	public int getRowSize() {
		return records.size();
	}

	public List<List<String>> getRecords() {
		return records;
	}

	public void reset() {
		records.clear();
	}

	/**
	 * All rows, each ended by a line break.
	 */
	public static String convertToCSV(Records records) {
		StringBuilder csv = new StringBuilder();
		for (List<String> row : records.getRecords()) {
			csv.append(convertToCSVLine(row)).append('\n');
		}
		return csv.toString();
	}

	/**
	 * One row, without a line break; a null value is written as an empty one.
	 */
	public static String convertToCSVLine(List row) {
		return ((List<?>) row).stream()
				.map(value -> value == null ? "" : value.toString())
				.map(value -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
				.collect(Collectors.joining(","));
	}
}
