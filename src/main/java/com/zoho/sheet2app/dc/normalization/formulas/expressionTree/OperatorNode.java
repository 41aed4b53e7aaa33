/*
 * Interior node of an expression tree that evaluates both children on the same data row and
 * combines the results with MathOperations.calculator.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import java.util.ArrayList;

public class OperatorNode extends Node
{
	private Operators op;
	
	public Operators getOp() {
		return op;
	}

	public void setOp(Operators op) {
		this.op = op;
	}

	@Override
	public String toString() 
	{
		// POWER keeps the exponent on the left, so printing swaps sides to show the base first.
		if( this.op.equals( Operators.POWER))
			return super.getRight().toString() + " "+ op.getValue() + " " + super.getLeft().toString();
		return super.getLeft().toString() + " "+ op.getValue() + " " + super.getRight().toString();
	}
	
	@Override
	public double compute( ArrayList<Double> values )
	{
		return MathOperations.calculator( super.getLeft().compute( values), super.getRight().compute( values), this.op);
	}

	@Override
	public boolean equals(Object o) 
	{
		super.equals( o);
		if (o == null) 
            return false; 
        if (getClass() != o.getClass()) 
            return false; 
        final OperatorNode other = (OperatorNode) o; 
        // Equal only with the same operator and equal Node state.
        return this.op == other.op && super.equals( o);
	}
	
	@Override
	public int hashCode() 
	{
		// Combines the same two parts equals compares, keeping hashing consistent with equality.
		return this.op.hashCode() + super.hashCode();
	}
	
}
