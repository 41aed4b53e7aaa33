/*
 * Gives out value iterators over the worksheet column that backs a table column. Each iterator
 * method works out a start row from the table's start row plus an optional skip count. It then
 * finds the worksheet by the table's sheet name through the database connection's workbook and
 * builds a SpreadsheetColumnIterator that ends at the table's end row. The actual-value variants
 * switch that iterator to single-string mode before handing it out. sheetColumnIndex defaults to 0
 * until set.
 */
package com.zoho.sheet2app.application.source.spreadsheet.schema.impl;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpreadsheetColumnImpl extends ColumnImpl
{
	public static final Logger LOGGER = Logger.getLogger(SpreadsheetColumnImpl.class.getName());

	/**
	 * Position of the column within the worksheet, kept apart from the columnIndex given to the
	 * superclass.
	 */
	private int sheetColumnIndex;
	
	public SpreadsheetColumnImpl(TableImpl table, int columnIndex) 
	{
		super(table, columnIndex);
	}
	
	public int getSheetColumnIndex()
	{
		return sheetColumnIndex;
	}

	public void setSheetColumnIndex(int sheetColumnIndex)
	{
		this.sheetColumnIndex = sheetColumnIndex;
	}
	
	public Iterator<Value> iterator() throws Exception
	{
		return this.iterator(0);
	}
	private SpreadsheetColumnIterator getSpreadsheetColumnIterator(int skipRows) throws Exception
	{ 
		SpreadsheetTableImpl table = (SpreadsheetTableImpl) this.getTable();
		SpreadsheetDatabaseImpl database = (SpreadsheetDatabaseImpl) table.getDatabase();	
		int startRowIndex=table.getStartRow();
		// A skip is applied only if it keeps the start within the table: with start 2 and end 10,
		// skip 5 gives 7, while skip 20 is ignored and the start stays 2.
		if(skipRows >0 && (skipRows+startRowIndex<=table.getEndRow()))
		{
			startRowIndex=skipRows+startRowIndex;
		}
		// Zero, negative or too-large skips are never added, so this throws only when the table's
		// own start row is already past its end row.
		if(startRowIndex>table.getEndRow())
		{
			LOGGER.log(Level.SEVERE, "Spreadsheet analysis failed! SkipRows >> {0}, StartRow >> {1}, EndRow >> {2}, Table>> {3}", new Object[]{skipRows,startRowIndex,table.getEndRow(),table.getName()});
			throw new Exception("Invalid skip rows");
		}
		
		SpreadsheetColumnIterator sheetColumnItr = new SpreadsheetColumnIterator(database.getConnection().getWorkbook().getWorksheets().get(table.getSheetName()), startRowIndex, table.getEndRow(), sheetColumnIndex);

		return sheetColumnItr;
	}
	public Iterator<Value> iterator(int skipRows) throws Exception
	{ 	
		return getSpreadsheetColumnIterator(skipRows).iterator();
	}
	
	/**
	 * The boolean is not read, so this behaves like actualValueIterator(skipRows).
	 */
	public Iterator<Value> iterator(int skipRows, boolean actualValuesOnly) throws Exception
	{
	 	SpreadsheetColumnIterator sheetColumnItr = getSpreadsheetColumnIterator(skipRows);
		sheetColumnItr.enableActualValueOnly();
		return sheetColumnItr.iterator();
	}

	public Iterator<Value> actualValueIterator(int skipRows) throws Exception
	{
 		SpreadsheetColumnIterator sheetColumnItr = getSpreadsheetColumnIterator(skipRows);
		sheetColumnItr.enableActualValueOnly();
		return sheetColumnItr.iterator();
	}

	@Override
	public Iterator<Value> actualValueIterator() throws Exception
	{
		SpreadsheetColumnIterator sheetColumnItr = getSpreadsheetColumnIterator(0);
		sheetColumnItr.enableActualValueOnly();
		return sheetColumnItr.iterator();
	}
}
