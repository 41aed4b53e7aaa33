/*
 * Builds the table schema of a spreadsheet application from a workbook connection and serves row
 * reads from it. The constructor stores the connection and then runs build. build turns each
 * detected range into a table, numbers it by sheet, tags its charts and reads its column headers.
 * Column types are analysed only after every table has been added. Each record read looks a table
 * up by name and passes it, with the connection, to a new importer.
 */
package com.zoho.sheet2app.application.source.spreadsheet.schema.impl;

import com.zoho.sheet2app.application.schema.CellValue;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadSheetTable;
import com.zoho.sheet2app.application.source.spreadsheet.TableRowsImporter;
import com.zoho.sheet2app.application.source.spreadsheet.TablesRowsImporterV1;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookConnection;
import com.zoho.sheet2app.application.source.spreadsheet.WorkbookQuery;
import com.zoho.sheet2app.application.source.spreadsheet.column.analyser.SpreadsheetColumnAnalyser;
import com.zoho.sheet2app.application.source.spreadsheet.common.InsertedTableRangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadsheetDatabaseImpl extends DatabaseImpl
{
    public static final Logger LOGGER = Logger.getLogger(SpreadsheetDatabaseImpl.class.getName());

    private WorkbookConnection connection;

    public SpreadsheetDatabaseImpl(WorkbookConnection connection, String appName) throws Exception
    {
        super(appName);
        this.connection = connection;
        // build reads the workbook through the connection field, so that field must be assigned
        // first.
        build();
    }

    public WorkbookConnection getConnection()
    {
        return connection;
    }

    public void build() throws Exception {

        // Detected table ranges and the charts per table index
        SpreadSheetTable tablesAndCharts = WorkbookQuery.getTablesMetaData(connection);
        List<RangePoints> tables = tablesAndCharts.getTables();
        HashMap<Integer, JSONArray> charts = tablesAndCharts.getCharts();

        LOGGER.log(Level.INFO, "Debug:tables detected {0}", tables);

        // sid counts sheets and tid counts tables within the current sheet; index is the range's
        // position in the tables list and is the key into the chart map.
        int sid = -1, tid = -1, index = 0;
        Iterator<RangePoints> itr = tables.iterator();
        String sheetName = null;
        while(itr.hasNext())
        {
            RangePoints range = itr.next();
            // sheetName starts as null, so the first range always opens sid 0 with tid 0; after
            // that, only a change of sheet name from the previous range opens a new sid.
            if(range.getSheetName().equals(sheetName))
            {
                tid++;
            }
            else
            {
                sid++;
                tid = 0;
            }
            sheetName = range.getSheetName();
            // Example: ranges on Sheet1, Sheet1 and Sheet2 give the names Sheet1, Sheet11 and
            // Sheet2, with (sid, tid) of (0,0), (0,1) and (1,0).
            String tableName = tid > 0 ? sheetName + tid: sheetName;
            SpreadsheetTableImpl table = new SpreadsheetTableImpl(tableName);

            table.setGroupIndex(sid);
            table.setTableIndex(tid);

            table.setSheetName(range.getSheetName());
            table.setStartRow(range.getStartRow());
            table.setStartColumn(range.getStartCol());
            table.setEndRow(range.getEndRow());
            table.setEndColumn(range.getEndCol());
            // The row span is inclusive: a start row of 2 and an end row of 10 give 9.
            table.setRowCount(range.getEndRow()-range.getStartRow()+1);
            // A range with no entry in the chart map gets null charts.
            table.setCharts(_createCharts(sid, tid, charts.get(index)));

            _createColumns(table);
            addTable(table);
            if(range instanceof InsertedTableRangePoints)
                table.setInsertedTable(true);
            index++;

        }

        // Runs after the loop, so column analysis starts only once every table and column is in
        // place.
        _getColumnDesign(connection);

    }

    /**
     * Changes the chart objects in place and returns the same array; a null array passes through
     * unchanged.
     */
    private JSONArray _createCharts(int sid, int tid, JSONArray chartsArray){
        // Tag each chart with the sheet and table index it belongs to
        if(chartsArray != null){
            for (Object chartObject : chartsArray) {
                ((JSONObject)chartObject).put("sid", sid);
                ((JSONObject)chartObject).put("tid", tid);
            }
        }
        return chartsArray;
    }

    private void _createColumns(SpreadsheetTableImpl table) throws Exception {
        // col is the position within the table and startCol is the absolute sheet column, so sheet
        // columns 3 to 5 become table columns 0, 1 and 2.
        int col = 0;
        for (int startCol = table.getStartColumn(); startCol <= table.getEndColumn();startCol++){
            SpreadsheetColumnImpl column = new SpreadsheetColumnImpl(table, col);
            column.setSheetColumnIndex(startCol);
            // Each column is named from its cell in the table's start row, so that row serves as
            // the header.
            String value = WorkbookQuery.getCellValue(connection,table.getSheetName(),table.getStartRow(), startCol) ;
            column.setColumnName(value);
            table.addColumn(column);
            col++;
        }
    }

    private void _getColumnDesign(WorkbookConnection connection) throws Exception
    {
        for (TableImpl table : tables.values())
            _getColumnTypes(connection, table);
    }

    private static void _getColumnTypes(WorkbookConnection connection, TableImpl table) throws Exception
    {
        List<ColumnImpl> columns = table.getColumns();
        // The analyser instance is not kept, so only its constructor's effect on the column
        // counts. The cast holds for the columns that _createColumns adds.
        for (ColumnImpl column : columns)
            new SpreadsheetColumnAnalyser(connection, (SpreadsheetColumnImpl) column);
    }

    /**
     * Looks the table up the same way as getRecords, but the V1 importer returns rows as lists of
     * CellValue instead of JSON.
     */
    public List<ArrayList<CellValue>> getRecords1(String tableName, int start, int limit) {
        TableImpl table = (TableImpl) getTable(tableName);
        TablesRowsImporterV1 importer = new TablesRowsImporterV1(this.getConnection(), table);
        return importer.getRecords(start, limit);
    }

    @Override
    public JSONArray getRecords(String tableName, int start, int limit) {
        TableImpl table = (TableImpl) getTable(tableName);
        TableRowsImporter importer = new TableRowsImporter(this.getConnection(), table);
        return importer.getRecords(start, limit);
    }

    public JSONArray getNextRecords(String tableName, int limit) throws Exception {
        // Always throws UnsupportedOperationException, whatever the arguments.
        throw new UnsupportedOperationException();
    }

    public JSONArray getLastRecord(String tableName) {
        SpreadsheetTableImpl table = (SpreadsheetTableImpl) getTable(tableName);
        if(table != null) {
            TableRowsImporter importer = new TableRowsImporter(this.getConnection(), table);
            // The offset is endRow - startRow and the limit is 1: a start row of 2 and an end row
            // of 10 give offset 8, one less than the rowCount of 9. An unknown table name returns
            // null.
            return importer.getRecords(table.getEndRow() - table.getStartRow(), 1);
        }
        return null;
    }
}
