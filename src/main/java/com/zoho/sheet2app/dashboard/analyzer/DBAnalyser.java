/*
 * Declares the read-only questions a dashboard analyser asks about tables: names, row and column
 * counts, column values, types, headers and per-column flags. Each question is keyed by a table
 * name, which getTableNames supplies, plus a column index or id.
 */
package com.zoho.sheet2app.dashboard.analyzer;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.List;

/**
 * Database analyser interface. 
 * 
 */
public interface DBAnalyser {
	
	int getNumberOfColumns(String tableName);
	
	Iterator<Value> getColumnIterator(String tableName, int colIndex);
	
	DataTypeNames getDataTypeNames(String tableName, int colIndex);
	
	String getHeaderName(String tableName, int colIndex);
	
	List<String> getTableNames();
	
	//unique count and unique values
	List<Integer> getColumnIds(String tableName);
	
	/**
	 * Takes a column id from getColumnIds, not a colIndex.
	 */
	int getUniqueCount(String tableName, int colId);
	
	List<String> getChoices(String tableName, int colId);
	
	boolean isColumnUnique(String tableName, int colIndex);

	boolean isColumnFormula(String tableName, int colIndex);

	boolean isStandardized(String tableName, int colIndex);

	boolean isFirstRowHeader(String tableName);
	
	int getRowCount(String tableName);
	
}
