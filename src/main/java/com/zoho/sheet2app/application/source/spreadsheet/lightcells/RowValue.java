/*
 * Holds one queued row: its sheet name, the id of the table it belongs to, and the row text.
 */
package com.zoho.sheet2app.application.source.spreadsheet.lightcells;

class RowValue {

	String sheetName;
	String tableId;
	String row;

	/**
	 * The tableName argument is stored as tableId, which RecordStorageManager compares to detect
	 * table changes.
	 */
	public RowValue(String sheetName, String tableName, String row) {
		this.sheetName = sheetName;
		this.tableId = tableName;
		this.row = row;
	}
	
}
