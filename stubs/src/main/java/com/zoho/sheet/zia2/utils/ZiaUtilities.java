/*
 * Stand-in for the chart-insight engine's utilities (com.zoho.sheet.zia2), which no registry serves.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ZiaUtilities {

	/**
	 * What is not a letter, digit or underscore; taken out of header names to compare them.
	 */
	public static final String REPLACE_PATTERN = "[^\\p{L}\\p{N}_]";

	/**
	 * Writes the columns to a temporary CSV file: a line of header names, then one line per row
	 * index with the cells of that row (empty where a column has none).
	 */
	public static File convertColumnDataHolderToCsv(List<ZiaColumnDataHolder> columns, List<Integer> rowIndices) throws IOException {
		File file = File.createTempFile("zia", ".csv");
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
				CSVPrinter printer = new CSVPrinter(writer, CSVFormat.DEFAULT)) {
			List<String> headers = new ArrayList<>();
			for (ZiaColumnDataHolder column : columns) {
				headers.add(column.getHeaderName());
			}
			printer.printRecord(headers);
			for (int row : rowIndices) {
				List<String> cells = new ArrayList<>();
				for (ZiaColumnDataHolder column : columns) {
					ZiaContentVO content = column.getConversionEssentials().getContentVO(row);
					cells.add(content == null ? "" : content.getValue());
				}
				printer.printRecord(cells);
			}
		}
		return file;
	}
}
