/*
 * Walks one worksheet column from a start row to an end row, both inclusive, and yields one Value
 * per row. The row cursor belongs to this Iterable rather than to each Iterator. Every iterator()
 * call therefore shares it, and a second iterator carries on where the first stopped. A missing
 * cell, or a cell of type 1 or 32, gives a Value built from a null string. Other cells give both
 * display and unformatted text, or one string once actual-value mode is on.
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

	public SpreadsheetColumnIterator(Worksheet sheet, int startRow, int endRow, int columnIndex) throws Exception
    {
        this.sheet = sheet;
        this.startRow = startRow;
        this.currentRow = startRow;
        this.endRow = endRow;
        this.columnIndex = columnIndex;
        
        // The check runs after the fields are set, and it guarantees at least one row to visit.
        if( this.startRow < 0 || this.endRow < 0 || this.startRow > this.endRow)
        {
        	throw new Exception("Invalid parameters for spreadsheet column iterator");
        }
        
        cells = this.sheet.getCells();
    }
    
    @Override
    public Iterator<Value> iterator() 
    {
        Iterator<Value> iterator = new Iterator<Value>()
        {
        	@Override
            public boolean hasNext()
            {
                // The end row is inclusive, so start 3 and end 5 give rows 3, 4 and 5.
                return currentRow<=endRow;
            }
        	
        	@Override
            public Value next()
            {
        		// The cell is looked up lazily, only when the next value is requested
        		Cell cell = cells.checkCell(currentRow++, columnIndex);
        		Value value = null;
        		// A null cell and the two listed type codes all give the same empty Value.
        		if (cell  == null  || (cell.getType()==1 || cell.getType()==32))
        		{
        			value = new Value((String)null);
        		}
        		else
        		{
        			if(actualValue)  
        			{
        				// Type 4 cells give their display string, and all other types give their
        				// unformatted string.
        				if(cell.getType()==4)
        					value = new Value(cell.getDisplayStringValue());
        				else
        					value = new Value(cell.getStringValueWithoutFormat());
        			}
        			else
        			{
        				// The two-argument Value carries the display text first and the
        				// unformatted text second.
        				value = new Value(cell.getDisplayStringValue(), cell.getStringValueWithoutFormat());
        			}
        		}
        		return value;
            }
        };
        return iterator;
    }
    
    /**
     * The flag is read on each next() call, so it also affects iterators already handed out.
     */
    public void enableActualValueOnly()
    {
    	actualValue=true;
    }
}
