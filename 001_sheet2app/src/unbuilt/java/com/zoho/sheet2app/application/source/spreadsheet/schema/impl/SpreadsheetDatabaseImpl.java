/*
 * Builds a table schema from a workbook. The constructor stores the connection before calling
 * build, because build reads through it. WorkbookQuery supplies the table ranges, and build
 * creates one SpreadsheetTableImpl per range. Each table's columns are named from the cells in its
 * start row. Once every table is added, a SpreadsheetColumnAnalyser runs over each column. Record
 * reads create a TableRowsImporter on the same connection.
 */
package com.zoho.sheet2app.application.source.spreadsheet.schema.impl;

import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.TableRowsImporter;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookConnection;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookQuery;
import com.zoho.sheet2app.application.source.spreadsheet.column.analyser.SpreadsheetColumnAnalyser;
import com.zoho.sheet2app.application.source.spreadsheet.common.InsertedTableRangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class SpreadsheetDatabaseImpl extends DatabaseImpl {

	public static final Logger LOGGER = Logger.getLogger(SpreadsheetDatabaseImpl.class.getName());

	private WorkbookConnection connection;

	public SpreadsheetDatabaseImpl(WorkbookConnection connection, String appName) throws Exception {
		super(appName);
		this.connection = connection;
		build();
	}

	public WorkbookConnection getConnection() {
		return connection;
	}

	@Override
	public void build() throws Exception {

		List<RangePoints> tables = WorkbookQuery.getTablesMetaData(connection);
	    
		LOGGER.log(Level.INFO, "Debug:tables detected {0}", tables);

		// sid counts sheets and tid counts tables within the current sheet; both start at -1 so
		// the first range yields sid 0 and tid 0.
		int sid = -1;
		int tid = -1;
		
		Iterator<RangePoints> itr = tables.iterator();

		String sheetName = null;
		while (itr.hasNext()) {
			RangePoints range = (RangePoints) itr.next();
			// Ranges share a counter only when they are adjacent in the list. For the ranges
			// Sheet1, Sheet1, Sheet2 the names are Sheet1 (sid 0, tid 0), Sheet11 (sid 0, tid 1)
			// and Sheet2 (sid 1, tid 0).
			if( range.getSheetName().equals( sheetName) ) {
				tid +=1;
			}else{
				sid +=1;
				tid = 0;
			}
			
			sheetName = range.getSheetName();
			String tableName =   (tid > 0) ? sheetName + tid : sheetName;

			SpreadsheetTableImpl table = new SpreadsheetTableImpl(tableName);
			table.setGroupIndex(sid);
			table.setTableIndex(tid);
			table.setSheetName(range.getSheetName());
			table.setStartRow(range.getStartRow());
			table.setStartColumn(range.getStartCol());
			table.setEndRow(range.getEndRow());
			table.setEndColumn(range.getEndCol());
			// The count is inclusive and takes in the start row, which _createColumns reads as the
			// header. Rows 2 to 10 give 9.
			table.setRowCount(range.getEndRow() - range.getStartRow() + 1);
			this._createColumns(table);
			this.addTable(table);
			if (range instanceof InsertedTableRangePoints) {
				table.setInsertedTable(true);
			}
		}

		// Must run after the loop, since it walks every table already added to this.tables.
		this._getColumnDesign(connection);

	}

	/**
	 * Table positions count from 0 while sheet indexes follow the worksheet. Start column 3 to end
	 * column 5 gives positions 0, 1 and 2 mapped to sheet columns 3, 4 and 5.
	 */
	private void _createColumns(SpreadsheetTableImpl table) throws Exception {

		int i = 0;
		int col = 0;
		for (i = table.getStartColumn(); i <= table.getEndColumn(); i++) {
			SpreadsheetColumnImpl column = new SpreadsheetColumnImpl(table, col);
			column.setSheetColumnIndex(i);
			String value = WorkbookQuery.getCellValue(connection, table.getSheetName(), table.getStartRow(), i);
			column.setColumnName(value);
			table.addColumn(column);
			col++;
		}
	}

	private void _getColumnDesign(WorkbookConnection connection) throws Exception {
		for (TableImpl table : this.tables.values()) {
			_getColumnTypes(connection, table);
		}
	}

	/**
	 * The analyser instance is not kept, so any effect on the column comes from its construction.
	 * The cast requires every column to be a SpreadsheetColumnImpl.
	 */
	private static void _getColumnTypes(WorkbookConnection connection, TableImpl table) throws Exception {

		List<ColumnImpl> columns = table.getColumns();
		for (ColumnImpl column : columns) {
			new SpreadsheetColumnAnalyser(connection, (SpreadsheetColumnImpl) column);
		}

	}

	@Override
	public JSONArray getRecords(String tableName, int startRow, int noOfRecords) {
		TableImpl table = (TableImpl) this.getTable(tableName);
		TableRowsImporter importer = new TableRowsImporter(this.getConnection(), table);
		JSONArray jsonArray = importer.getRecords(startRow, noOfRecords);
		return jsonArray;
	}

	@Override
	public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception {

		throw new UnsupportedOperationException();
	} 

	@Override
	public JSONArray getLastRecord(String tableName) {

		// Returns null when no table has this name.
		SpreadsheetTableImpl table = (SpreadsheetTableImpl) this.getTable(tableName);
		if (table != null) {
			TableRowsImporter importer = new TableRowsImporter(this.getConnection(), table);
			// The offset is endRow minus startRow, so rows 2 to 10 request one record at offset 8.
			JSONArray jsonArray = importer.getRecords(table.getEndRow() - table.getStartRow(), 1);
			return jsonArray;
		}
		return null;

	}

}
