/*
 * Holds one table cell, with boxed row and column values so that either can be null.
 */
package com.zoho.sheet2app.cstore.reference;

/**
 * One cell of a table: row id, column id and value. Column and value may be null where the
 * caller only reports the row.
 */
public class Cell 
{
	private Integer row;
	private Integer col;
	private String value;
	
	public Cell(Integer row, Integer col, String value)
	{
		this.row = row;
		this.col = col;
		this.value = value;
	}
	public Integer getRow() 
	{
		return row;
	}
	public Integer getCol() 
	{
		return col;
	}
	public String getValue() 
	{
		return value;
	}
}
