/*
 * Expression tree for one candidate formula, built from one column of a reduced matrix and a
 * matching list of column names. Each nonzero coefficient becomes a term: coefficient times
 * variable joined by addition for plain values, or variable raised to the coefficient joined by
 * multiplication for log values. Every variable used is recorded in lhs, and evaluation and
 * equality both go through the root node.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Tree 
{
	Node root;
	/**
	 * Names of every variable constructNode adds while this tree is built; FormulaMap reads it as
	 * the formula's inputs.
	 */
	private Attributes lhs = new Attributes();
	int variableCount;
	
	public void setRoot(Node temp)
	{
		this.root = temp;
	}
	
	public Node getRoot()
	{
		return this.root;
	}
		
	@Override
	public String toString()
	{
		return this.root.toString();
	}
	
	public Attributes getAttributes()
	{
		return this.lhs;
	}
	
	public Set<String> getVariables()
	{
		Set<String> v = new HashSet<String>();
		return v;
	}
	
	/**
	 * Example: coefficients [2,0,3] over names [a,b,c] give (2*a)+(3*c) for plain values, and a^2
	 * times c^3 when log is true.
	 */
	public void construct(ArrayList<Double> col, ArrayList<String> attributes, boolean log) 
	{
		Tree tempTreee = null;
		
		for( int i = 0; i < attributes.size(); i++)
		{
			Double value = col.get( i);
			String colName = attributes.get( i);
			// Zero coefficients add no term; if every entry is zero, root stays unset and
			// FormulaMap rejects the tree.
			if( value == 0.0)
				continue;
			
			if( tempTreee ==  null)
			{
				if( !log)
					tempTreee = constructNode( value, colName, Operators.MULTIPLY, i);
				else
					tempTreee = constructNode( value, colName, Operators.POWER, i);
			}
			else
			{
				// The tree built so far becomes the left child of a fresh operator node, so the
				// tree leans left with the first term deepest.
				Tree combined = new Tree();
				OperatorNode opNode = new OperatorNode();
				Operators op = null;
				if( log)
				{
					opNode.setOp( Operators.MULTIPLY);
					op = Operators.POWER;
				}
				else
				{
					opNode.setOp( Operators.ADD);
					op = Operators.MULTIPLY;
				}
				
				combined.setRoot( opNode);
				combined.getRoot().setLeft( tempTreee.getRoot());
				combined.getRoot().setRight( constructNode( value, colName, op, i).getRoot());
				tempTreee = combined;
			}
		}
		if( tempTreee != null && tempTreee.root != null)
		{
			this.root = tempTreee.getRoot();
		}
	}

	/**
	 * Builds the same shape as construct; FormulaMap calls it in the variant that passes every
	 * numeric column name.
	 */
	public void construct1(ArrayList<Double> col, ArrayList<String> attributes, boolean log) 
	{
		Tree tempTreee = null;
		
		for( int i = 0; i < attributes.size(); i++)
		{
			Double value = col.get( i);
			String colName = attributes.get( i);
			if( value == 0.0)
				continue;
			
			if( tempTreee ==  null)
			{
				
				if( !log)
					tempTreee = constructNode( value, colName, Operators.MULTIPLY, i);
				else
					tempTreee = constructNode( value, colName, Operators.POWER, i);
			}
			else
			{
				Tree combined = new Tree();
				OperatorNode opNode = new OperatorNode();
				Operators op = null;
				if( log)
				{
					opNode.setOp( Operators.MULTIPLY);
					op = Operators.POWER;
				}
				else
				{
					opNode.setOp( Operators.ADD);
					op = Operators.MULTIPLY;
				}
				
				combined.setRoot( opNode);
				combined.getRoot().setLeft( tempTreee.getRoot());
				combined.getRoot().setRight( constructNode( value, colName, op, i).getRoot());
				tempTreee = combined;
			}
		}
		if( tempTreee != null && tempTreee.root != null)
		{
			this.root = tempTreee.getRoot();
		}
	}

	/**
	 * Adds attr to this tree's name set, not the returned tree's, so the outer tree collects all
	 * names; the scalar sits left and the variable right, so POWER evaluates to the variable
	 * raised to the coefficient.
	 */
	private Tree constructNode(double value, String attr, Operators op, int index)
	{
		this.lhs.add( attr);
		OperatorNode opNode = new OperatorNode();
		Tree tree = new Tree();
		tree.setRoot( opNode);
		opNode.setOp( op);
		VariableNode varNode = new VariableNode();
		varNode.setValue( attr, index);
		ScalarNode scalarNode = new ScalarNode();
		scalarNode.setValue( value);
		opNode.setLeft( scalarNode);
		opNode.setRight( varNode);
		return tree;
	}
	
	public double compute( ArrayList<Double> values )
	{		
		return this.root.compute( values);
	}

	@Override
	public boolean equals(Object t) 
	{
		// equality depends on the order of the leaves in the tree
		if (t == null) 
            return false; 
		
        if (getClass() != t.getClass()) 
            return false; 
        
        final Tree obj = (Tree) t; 
        return this.root.equals( obj.getRoot());
	}
	
	@Override
	public int hashCode() 
	{
		// Uses the root's hash, consistent with equals comparing roots.
		return this.root.hashCode();
	}

}
