/*
 * A column leaf: setValue fills the name and the index together, and compute reads the row's value
 * at that index.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Leaf standing for a column: it prints as the column name and computes to the row's value at
 * the column's index.
 */
public class VariableNode extends Node
{
	private String colName;
	private int index;
	
	public void setValue(String colName, int index) 
	{
		this.colName = colName;
		this.index = index;
	}
	
	@Override
	public double compute( ArrayList<Double> values )
	{
		// Unboxes the list entry at index. An index beyond the row throws
		// IndexOutOfBoundsException, and a null entry throws NullPointerException.
		return values.get( this.index);
	}
	
	@Override
	public String toString() 
	{
		return this.colName;
	}

	@Override
	public boolean equals(Object o) 
	{
		if( !super.equals( o))
			return false;
		final VariableNode other = (VariableNode) o;
		// The cast cannot fail because super.equals already checked the class. Two leaves match
		// only if both the index and the name agree.
		return this.index == other.index && Objects.equals( this.colName, other.colName);
	}
	
	@Override
	public int hashCode() 
	{
		return Objects.hash( this.colName, this.index) + super.hashCode();
	}
}
