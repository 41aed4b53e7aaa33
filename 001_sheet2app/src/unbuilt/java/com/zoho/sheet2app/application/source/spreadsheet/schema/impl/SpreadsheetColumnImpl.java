/*
 * Iterates one worksheet column's values between its table's row bounds. Each iterator method goes
 * through getSpreadsheetColumnIterator, which casts the owning table to SpreadsheetTableImpl and
 * its database to SpreadsheetDatabaseImpl, finds the worksheet by the table's sheet name through
 * the workbook connection, and builds a SpreadsheetColumnIterator over that range at
 * sheetColumnIndex. The actual-value variants switch the iterator to actual values before
 * returning it. The index passed to the superclass is the column's position inside the table;
 * sheetColumnIndex is the worksheet column and must be set separately after construction.
 */
package com.zoho.sheet2app.application.source.spreadsheet.schema.impl;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.Iterator;

public class SpreadsheetColumnImpl extends ColumnImpl {

	/**
	 * Worksheet column this table column reads from; it stays 0 until setSheetColumnIndex is
	 * called.
	 */
	private int sheetColumnIndex;

	public SpreadsheetColumnImpl(TableImpl table, int columnIndex) {
		super(table, columnIndex);
	}

	public int getSheetColumnIndex() {
		return sheetColumnIndex;
	}

	public void setSheetColumnIndex(int sheetColumnIndex) {
		this.sheetColumnIndex = sheetColumnIndex;
	}

	@Override
	public Iterator<Value> iterator() throws Exception {
		return iterator(0);
	}

	private SpreadsheetColumnIterator getSpreadsheetColumnIterator(int skipRows) throws Exception {
		SpreadsheetTableImpl table = (SpreadsheetTableImpl) this.getTable();
		SpreadsheetDatabaseImpl database = (SpreadsheetDatabaseImpl) table.getDatabase();

		int startRowIndex = table.getStartRow();

		// Negative skipRows values are ignored. With start row 2 and end row 10, skipping 8 gives
		// start 10 (one row), and skipping 9 gives 11, which throws.
		if (skipRows > 0) {
			startRowIndex = startRowIndex + skipRows;
		}
		if (startRowIndex > table.getEndRow()) {
			throw new Exception("Invalid skip rows");
		}
        
		SpreadsheetColumnIterator sheetColumnItr = new SpreadsheetColumnIterator(
				(database.getConnection().getWorkbook().getWorksheets().get(table.getSheetName())), startRowIndex,
				table.getEndRow(), sheetColumnIndex);
		return sheetColumnItr;

	}

	public Iterator<Value> iterator(int skipRows) throws Exception {
		return getSpreadsheetColumnIterator(skipRows).iterator();
	}

	public Iterator<Value> iterator(int skipRows, boolean actualValuesOnly) throws Exception {
		SpreadsheetColumnIterator sheetColumnItr = getSpreadsheetColumnIterator(skipRows);
		sheetColumnItr.enableActualValueOnly();
		return sheetColumnItr.iterator();
	}
	
	public Iterator<Value> actualValueIterator(int skipRows ) throws Exception {
		SpreadsheetColumnIterator sheetColumnItr = getSpreadsheetColumnIterator(skipRows);
		sheetColumnItr.enableActualValueOnly();
		return sheetColumnItr.iterator();
	}
	
	@Override
	public Iterator<Value> actualValueIterator() throws Exception {
		SpreadsheetColumnIterator sheetColumnItr = getSpreadsheetColumnIterator(0);
		sheetColumnItr.enableActualValueOnly();
		return sheetColumnItr.iterator();
	}
}
