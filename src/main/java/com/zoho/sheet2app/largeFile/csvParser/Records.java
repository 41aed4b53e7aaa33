/*
 * Holds one batch of parsed rows and turns it into CSV text.
 */
package com.zoho.sheet2app.largeFile.csvParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of parsed rows, reset and filled again for every batch.
 */
public class Records {

	private final List<List<String>> records = new ArrayList<List<String>>();

	public void add(List<String> row) {
		records.add(row);
	}

	public List<String> getRecord(int index) {
		return records.get(index);
	}

	/**
	 * Returns the live list, so reset empties what callers already hold.
	 */
	public List<List<String>> getRecords() {
		return records;
	}

	public int getRowSize() {
		return records.size();
	}

	/**
	 * Clears the list in place rather than replacing it, so the same object is reused for every
	 * batch.
	 */
	public void reset() {
		records.clear();
	}

	/**
	 * One line per row, the cells joined by commas as they are: the rows handed in here are
	 * already formatted for the Creator import, quoted and escaped where they need it.
	 */
	public static String convertToCSV(Records records) {
		StringBuilder csv = new StringBuilder();
		for (List<String> row : records.getRecords()) {
			// Adds no quoting. Example: rows [1,x] and [2,y] give "1,x\n2,y\n", with a newline
			// after the last row too. An empty batch gives an empty string.
			csv.append(String.join(",", row)).append('\n');
		}
		return csv.toString();
	}
}
