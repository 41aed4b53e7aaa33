/*
 * Contract between the JSON parser and a table store. The parser writes the name, columns and
 * rows, then signals completion; readers then use the count and row methods.
 */
package com.zoho.sheet2app.application.source.json.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A table found in a JSON file. The parser names it, gives it its column names and rows, and
 * calls tableCreatedCallback once the table is complete. Rows and columns are then read back by
 * index.
 */
public interface JsonTable
{
	public String getName();

	public void setName(String name);

	public void setColumnNames(Set<String> keys);

	public void setColumnNames(ArrayList<String> keys);

	public void setDefaultKeys(String defaultKeys);

	public void addRow(ArrayList<String> values) throws Exception;

	public void tableCreatedCallback() throws Exception;

	public int getRowCount();

	public int getColumnCount();

	/**
	 * Rows are read back by index, either one at a time or as a block from lower to upper.
	 */
	public String[] getRow(int index) throws Exception;

	public String[][] getRows(int lower, int upper) throws Exception;

	public Iterator<Map.Entry<Integer, String>> getColumnIterator(int index) throws Exception;
}
