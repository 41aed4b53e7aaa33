/*
 * Maps each arithmetic operator to the single-character symbol that getValue returns.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

/**
 * Operators of an OperatorNode; getValue is the symbol printed in the formula.
 */
public enum Operators 
{
	ADD("+"),
	SUBTRACT("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	POWER("^");
	
	private final String value;
	
	Operators(String value)
	{
		this.value = value;
	}
	
	public String getValue() 
	{
		return value;
	}
}
