/*
 * Base class for arithmetic expression trees. Each node has up to two children, and each subclass
 * defines compute. Leaves hold either a constant or a column, and equality and hashing recurse
 * through the children.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Node of an expression tree. compute evaluates the node over one row of column values. Two nodes
 * are equal when they are of the same class and their children are equal.
 */
public abstract class Node
{
	private Node left;
	private Node right;
	
	public Node getLeft() 
	{
		return left;
	}

	public void setLeft(Node left) 
	{
		this.left = left;
	}

	public Node getRight() 
	{
		return right;
	}

	public void setRight(Node right) 
	{
		this.right = right;
	}
	
	public abstract double compute( ArrayList<Double> values );

	@Override
	public boolean equals(Object o) 
	{
		// Comparing getClass keeps a ScalarNode from ever equaling a VariableNode. Subclasses call
		// this method first and then compare their own fields.
		if (o == null || getClass() != o.getClass()) 
			return false;
		final Node other = (Node) o;
		return Objects.equals( this.left, other.left) && Objects.equals( this.right, other.right);
	}
	
	@Override
	public int hashCode() 
	{
		// Objects.hash tolerates null children, so a leaf with no children still hashes.
		// Subclasses add the hash of their own field on top.
		return Objects.hash( this.left, this.right);
	}
}
