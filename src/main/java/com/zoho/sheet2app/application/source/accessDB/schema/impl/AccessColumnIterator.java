/*
 * Exposes one column of a table as an Iterable of Values by fetching one record at a time through
 * a TableRowsImporter on the table's database connection. Each iterator fixes its row count when
 * it is created, and each call to next() turns the "v" field of the first cell into a Value.
 */
package com.zoho.sheet2app.application.source.accessDB.schema.impl;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Table;
import com.zoho.sheet2app.application.source.accessDB.AccessDatabaseConnection;
import com.zoho.sheet2app.application.source.accessDB.TableRowsImporter;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the iterator of the access DB column 
 * 
 */
class AccessColumnIterator implements Iterable<Value> {

	private Table table;
	private String columnName;

	public AccessColumnIterator(Table table, String columnName) throws IOException { 
		this.columnName = columnName;
		this.table = table;
	}

	@Override
	public Iterator<Value> iterator() {
		try {
			Iterator<Value> iterator = new Iterator<Value>() {
			private int rowIndex;
			// Read once, so rows added later are not visited.
			private int noOfRows = table.getRowCount();
			// Needs a TableImpl whose database is an AccessDatabaseImpl, or a ClassCastException
			// leaves iterator().
			AccessDatabaseConnection connection = ((AccessDatabaseImpl)((TableImpl)table).getDatabase()).getConnection();
		    	
			TableRowsImporter importer = new TableRowsImporter(connection, table);

			@Override
			public boolean hasNext() {
				return rowIndex < noOfRows;
			}

			@Override
			public Value next() {
				try {
					JSONArray data = importer.getRecords(1, columnName);
					JSONObject cell = data.getJSONArray(0).getJSONObject(0);
					Value value = new Value(cell.getString("v"));
					rowIndex++;
					return value;
				} catch  (Exception e) {
					// Still advances, so a failed row yields null and iteration still ends after
					// noOfRows calls.
					rowIndex++;
					return null;
				}
			}
		};
		return iterator;
		} catch (IOException e) {
		}
		// Reached only when building the iterator throws an IOException.
		return null;
	}
}
