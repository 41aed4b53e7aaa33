/*
 * Walks one worksheet column from startRow to endRow inclusive and turns each cell into a Value.
 * The row cursor belongs to the outer object, so every iterator it returns shares and advances the
 * same position. After enableActualValueOnly, each value carries a single string instead of both
 * display and unformatted text.
 */
package com.zoho.sheet2app.application.source.spreadsheet.schema.impl;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.Worksheet;
import com.zoho.sheet2app.application.schema.Value;

import java.util.Iterator;

class SpreadsheetColumnIterator implements Iterable<Value>
{
	private Worksheet sheet;
	private int startRow;
	private int endRow;
	private int columnIndex;
	private int currentRow;
	private Cells cells;
	private boolean actualValue;
	
	public SpreadsheetColumnIterator(Worksheet sheet,int startRow, int endRow, int columnIndex) throws Exception
	{
		this.sheet=sheet;
		this.startRow=startRow;
		currentRow=startRow;
		this.endRow=endRow;
		this.columnIndex=columnIndex;
		// A start row equal to the end row is allowed and yields exactly one value.
		if(this.startRow < 0 || this.endRow < 0 || this.startRow > this.endRow)
		{
			throw new Exception("Invalid parameters for spreadsheet column iterator");
		}
		cells=this.sheet.getCells();
	}
	
	@Override
	public Iterator<Value> iterator()
	{
		Iterator<Value> iterator=new Iterator<Value>()
		{
			@Override
			public boolean hasNext()
			{
				// The bound is inclusive, so rows 2 to 4 give three values.
				return currentRow <= endRow;
			}
			@Override
			public Value next()
			{
				// The post-increment moves the cursor before the cell is converted, and a null
				// cell is handled below.
				Cell cell=cells.checkCell(currentRow++,columnIndex);
				Value value=null;
				// cell types: 3 = null, 2 = error, 1 = date/time
				if(cell == null || cell.getType() == 3 || cell.getType() == 2)
				{
					value=new Value(null);
				}
				else
				{
					if(actualValue)
					{
						if(cell.getType() == 1)
						{//actual value only, but formatted value for dates
							value=new Value(cell.getDisplayStringValue());
						}
						else
						{
							value=new Value(cell.getStringValueWithoutFormat());
						}
					}
					else
					{
						value=new Value(cell.getDisplayStringValue(), cell.getStringValueWithoutFormat());
					}
				}
				return value;
			}};
		return iterator;
	}
	
	/**
	 * This affects only values read by later next() calls.
	 */
	public void enableActualValueOnly()
	{
		actualValue=true;
	}
}
