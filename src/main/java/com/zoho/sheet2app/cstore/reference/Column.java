/*
 * Names a column by section and table index, held in a Table, plus a column index.
 */
package com.zoho.sheet2app.cstore.reference;

public class Column 
{
	private Table table;
	private Integer colIndex;

	public Column(Integer sectionIndex, Integer tableIndex, Integer colIndex)
	{
		table = new Table(sectionIndex,tableIndex);
		this.colIndex = colIndex;
	}

	/**
	 * If table is null, the section and table index getters throw.
	 */
	public Column(Table table, Integer colIndex)
	{
		this.table = table;
		this.colIndex = colIndex;		
	}
	
	public Integer getSectionIndex() 
	{
		return table.getSectionIndex();
	}

	public Integer getTableIndex() 
	{
		return table.getTableIndex();
	}

	public Integer getColIndex() 
	{
		return colIndex;
	}
}
