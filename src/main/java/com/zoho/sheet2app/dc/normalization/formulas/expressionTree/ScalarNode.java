/*
 * A constant leaf: compute ignores the row, and toString prints the double, e.g. "2.0" for 2.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import java.util.ArrayList;

/**
 * Leaf holding a constant; its value does not depend on the row.
 */
public class ScalarNode extends Node
{
	private double value;
	
	public void setValue(double value) 
	{
		this.value = value;
	}
	
	@Override
	public double compute( ArrayList<Double> values )
	{
		return this.value;
	}
	
	@Override
	public String toString() 
	{
		return String.valueOf( this.value);
	}

	@Override
	public boolean equals(Object o) 
	{
		// super.equals has already required the same class, so the cast cannot fail.
		// Double.compare treats NaN as equal to itself, which matches Double.hashCode.
		return super.equals( o) && Double.compare( this.value, ((ScalarNode) o).value) == 0;
	}
	
	@Override
	public int hashCode() 
	{
		return Double.hashCode( this.value) + super.hashCode();
	}
}
