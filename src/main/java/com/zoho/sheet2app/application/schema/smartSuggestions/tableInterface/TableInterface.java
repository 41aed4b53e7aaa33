/*
 * Read-only, column-by-column view of a table: row and column counts, a value iterator per column,
 * a column type and a header name.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Value;

import java.util.Iterator;

public interface TableInterface {
	int getNumberOfRows();

	int getNumberOfColumns();

	/**
	 * Implementations may throw if the column cannot be read.
	 */
	Iterator<Value> getColumnIterator(int colIndex) throws Exception;

	DataType getDataType(int colIndex);

	String getHeaderName(int colIndex);


}
