/*
 * Exposes a TableImpl through TableInterface. When the first row is flagged as a header, it is
 * left out of both the row count and each column iterator, so counts and values stay aligned.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.Iterator;
import java.util.List;

public class DatabaseTableInterface implements TableInterface {

	TableImpl table;
	List<String> headers;

	public DatabaseTableInterface(TableImpl data) {
		table =  data;
		// Header names are read once here. getHeaderName indexes this list and does not ask the
		// table again.
		headers = table.getHeaders();
	}

	@Override
	public int getNumberOfColumns() {
		return table.getColumnCount();
	}

	@Override
	public Iterator<Value> getColumnIterator(int colIndex) throws Exception {
		Iterator<Value> iterator = table.getColumn(colIndex).iterator();
		if(table.isFirstRowHeader()){
			// Skips the header cell, matching the row count reduced by one below.
			iterator.next();
		}
		return iterator;
	}

	@Override
	public DataType getDataType(int colIndex) {
		return table.getColumn(colIndex).getProperties().getType();
	}

	@Override
	public int getNumberOfRows() {
		if(table.isFirstRowHeader()){
			// For example, 11 stored rows with a header row report 10 data rows.
			return table.getRowCount()-1;
		} else {
			return table.getRowCount();
		}
	}

	@Override
	public String getHeaderName(int colIndex) {
		return headers.get(colIndex);
	}
}
