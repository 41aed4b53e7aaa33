/*
 * Adds to TableImpl where on its sheet a table lies, a flag for an inserted table, and the chart
 * JSON. All of these are set by setters after construction.
 */
package com.zoho.sheet2app.application.source.spreadsheet.schema.impl;

import com.zoho.sheet2app.application.schema.impl.TableImpl;

import org.json.JSONArray;

/**
 * A table found on a sheet: the sheet's name and the table's range on it (0-based rows and
 * columns, both ends inclusive; the start row holds the headers), whether it was an inserted
 * table of the workbook, and the charts drawn from it.
 */
public class SpreadsheetTableImpl extends TableImpl
{
	/**
	 * Null until set; the table's own name is separate and is given to the constructor.
	 */
	private String sheetName;
	/**
	 * A table on A1:C10 has startRow 0, startColumn 0, endRow 9 and endColumn 2, with headers in
	 * row 0 and data in rows 1 to 9.
	 */
	private int startRow;
	private int startColumn;
	private int endRow;
	private int endColumn;
	private boolean insertedTable;
	private JSONArray charts;

	public SpreadsheetTableImpl(String name)
	{
		super(name);
	}

	public String getSheetName()
	{
		return sheetName;
	}

	public void setSheetName(String sheetName)
	{
		this.sheetName = sheetName;
	}

	public int getStartRow()
	{
		return startRow;
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public int getStartColumn()
	{
		return startColumn;
	}

	public void setStartColumn(int startColumn)
	{
		this.startColumn = startColumn;
	}

	public int getEndRow()
	{
		return endRow;
	}

	public void setEndRow(int endRow)
	{
		this.endRow = endRow;
	}

	public int getEndColumn()
	{
		return endColumn;
	}

	public void setEndColumn(int endColumn)
	{
		this.endColumn = endColumn;
	}

	public void setInsertedTable(boolean insertedTable)
	{
		this.insertedTable = insertedTable;
	}

	public void setCharts(JSONArray charts)
	{
		this.charts = charts;
	}
}
