/*
 * Names a table by its section index and table index; Column reads both through this object.
 */
package com.zoho.sheet2app.cstore.reference;

import java.util.ArrayList;

public class Table 
{
	private Integer sectionIndex;
	private Integer tableIndex;
	
	/**
	 * Both indexes are boxed and unchecked, so either may be null.
	 */
	public Table(Integer sectionIndex, Integer tableIndex)
	{
		this.sectionIndex = sectionIndex;
		this.tableIndex = tableIndex;
	}
	public Table(Integer sectionIndex, Integer tableIndex, ArrayList<Cell> cells) 
	{
		this.sectionIndex = sectionIndex;
		this.tableIndex = tableIndex;
	}
	public Integer getSectionIndex() 
	{
		return sectionIndex;
	}
	public Integer getTableIndex() 
	{
		return tableIndex;
	}
}
