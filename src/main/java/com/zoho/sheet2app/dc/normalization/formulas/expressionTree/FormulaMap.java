/*
 * Stores the formulas found so far, keyed by target column name, each with a set of expression
 * trees, and records every set of columns a formula ties together. computeValidFormulas reads a
 * row-reduced matrix column by column: pivot columns are skipped, the rest become trees over the
 * selected column names, and a tree is kept only when it reproduces the target column on every row
 * of the unreduced data within the 0.1 tolerance. The formulas are handed out as a DependencyMap
 * or as the set of targets used to narrow the next search pass.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.formulas.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FormulaMap 
{
	/**
	 * Maps target attributes to the trees that compute them; a set, so an equal tree for the same
	 * target is stored once.
	 */
	private HashMap<Attributes, Set<Tree>> map = new HashMap<Attributes, Set<Tree>>();
	
	private ArrayList<String> integerColumns;
	
	/**
	 * Each entry is the union of one formula's target and input names; contains checks it.
	 */
	private Set<HashSet<String>> relations = new HashSet<>();
	
	public FormulaMap( ArrayList<String> numberRelations)
	{
		this.integerColumns = numberRelations;
	}
	
	public boolean contains( Set<String> t)
	{
		return this.relations.contains( t);
	}
	
	/**
	 * Union of target names across every formula added so far, not only the latest pass.
	 */
	public Set<String> getFormulaRhs()
	{
		Set<String> rhs = new HashSet<String>();
		for( Attributes k : this.map.keySet())
		{
			rhs.addAll( k.get());
		}
		return rhs;
	}
	
	/**
	 * True when the column is the unit vector with 1 at columnIndex and 0 elsewhere, within 0.1;
	 * such a pivot column gives no formula.
	 */
	private static boolean isUnitColumn( int columnIndex, ArrayList<Double> column)
	{
		boolean isUnitColumn = true; 
		for( int rowIndex = 0; rowIndex < column.size() && isUnitColumn; rowIndex++)
		{
			isUnitColumn = MathOperations.approxEqual( column.get( rowIndex), (columnIndex == rowIndex ? 1.0 : 0.0));
		}
		return isUnitColumn;
	}
	
	/**
	 * True only when every entry is a whole number: 2.0 and -3.0 pass, 0.5 fails.
	 */
	private static boolean isValidFormulaColumn( int columnIndex, ArrayList<Double> column)
	{
		boolean isValid = true;
		for( int rowIndex = 0; rowIndex < column.size() && isValid; rowIndex++)
		{
			isValid = ( column.get( rowIndex)%1 == 0.0);
		}
		return isValid;
	}
	
	/**
	 * integerColumnList holds positions into integerColumns in matrix column order, so values[i]
	 * names matrix column i. Example: positions [0,2] over names [a,b,c] give values [a,c]; a
	 * reduced column [2,0] at index 1 becomes the tree 2*a with target c.
	 */
	public void computeValidFormulas( Matrix computedMatrix, boolean isLog,
			Matrix input, ArrayList<Integer> integerColumnList)
	{
		ArrayList<String> values = new ArrayList<String>();
		for(int i = 0; i < integerColumnList.size(); i++)
		{
			values.add( integerColumns.get( integerColumnList.get( i)));
		}
		
		for( int columnIndex = 0; columnIndex < integerColumnList.size(); columnIndex++)
		{
			ArrayList<Double> column = computedMatrix.getColumn( columnIndex);
			if(isUnitColumn( columnIndex, column) || !isValidFormulaColumn( columnIndex, column))
				continue;
			
			Attributes rhs = new Attributes();
			rhs.add( integerColumns.get( integerColumnList.get( columnIndex)));
			
			Tree expressionTree = new Tree();
			expressionTree.construct( column, values, isLog);
			
			// input is the data before reduction, so the tree is checked against real values
			// rather than reduced ones.
			if( this.isValidFormula( expressionTree, input, columnIndex))
				addFormula( rhs, expressionTree);
		}
	}
	
	/**
	 * Variant over every numeric column in integerColumns order, built with construct1 and without
	 * the whole-number filter.
	 */
	public void computeValidFormulas( Matrix computedMatrix, boolean isLog, Matrix input)
	{
		for( int i = 0; i < this.integerColumns.size(); i++)
		{
			ArrayList<Double> column = computedMatrix.getColumn(i);
			if(isUnitColumn(i, column))
				continue;
			
			Attributes rhs = new Attributes();
			rhs.add( this.integerColumns.get(i));
			
			Tree t = new Tree();
			t.construct1(column, this.integerColumns, isLog);
			
			if( this.isValidFormula(t, input, i))
				addFormula( rhs, t);
		}
	}
	
	/**
	 * Adds to the existing tree set for lhs or starts one, then records the target and input names
	 * together.
	 */
	public void addFormula(Attributes lhs, Tree t)
	{
		Set<Tree> trees = new HashSet<Tree>();
		if( this.map.containsKey( lhs))
			trees = this.map.get( lhs);
		trees.add( t);
		this.map.put(lhs, trees);
		HashSet<String> variables = new HashSet<String>();
		variables.addAll( lhs.get());
		variables.addAll( t.getAttributes().get());
		this.relations.add( variables);
	}

	/**
	 * Evaluates the tree on each row of m and compares with column col; an empty tree or any row
	 * off by 0.1 or more fails, and an m with no rows passes.
	 */
	public boolean isValidFormula(Tree t, Matrix m, int col)
	{
		if( t == null || t.root == null)
			return false;
		boolean valid = true;
		for( int row = 0; row < m.getRowCount() && valid; row++)
		{
			valid = MathOperations.approxEqual( t.compute( m.getRow(row)), m.get( row, col));
		}
		return valid;
	}

	@Override
	public String toString() {
		return this.map.toString();
	}

	public HashMap<Attributes, Set<Tree>> get()
	{
		return this.map;
	}
	
	/**
	 * Builds a fresh DependencyMap on each call, adding one dependency per tree from its input
	 * names to a new Attributes wrapping the target.
	 */
	public DependencyMap getDependency()
	{
		DependencyMap m = new DependencyMap();
		for( Attributes k : this.map.keySet())
		{
			Attributes newKey = new Attributes();
			newKey.add(k);
			Set<Tree> set = this.map.get( k);
			for( Tree s : set)
			{
				m.addDependency(s.getAttributes(), newKey);
			}
		}
		return m;
	}
}
