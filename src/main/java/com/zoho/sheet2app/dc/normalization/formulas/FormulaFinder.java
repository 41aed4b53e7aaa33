/*
 * Searches a table's numeric columns for formulas that express one column in terms of others,
 * either as a weighted sum or, through logs, as a product of powers. Construction picks the
 * numeric columns, either by column type or from metadata properties, creates the FormulaMap over
 * that list and copies a square block of their values into the coefficient matrix. getFormulas
 * then takes a subset of those columns, reduces both the raw and the log block, and lets
 * FormulaMap keep the candidates that fit the data. It recurses on the columns not yet explained
 * by a formula, bounded by computationCount, and findFormulas starts this over all numeric
 * columns.
 */
package com.zoho.sheet2app.dc.normalization.formulas;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.Attributes;
import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.entities.DependencyMap;
import com.zoho.sheet2app.dc.normalization.formulas.expressionTree.FormulaMap;
import com.zoho.sheet2app.dc.normalization.formulas.expressionTree.MathOperations;
import com.zoho.sheet2app.dc.normalization.meta.NormalizationTableMetaData;
import com.zoho.sheet2app.dc.normalization.utils.SetOperations;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FormulaFinder 
{
	private TableInterface table = null;
	
	/**
	 * Square, sized by the count N of numeric columns: column k holds the first N values of the
	 * k-th numeric column, so a table with 4 numeric columns and 100 rows keeps only rows 0 to 3.
	 */
	private Matrix coefficientMatrix;
	
	// integer columns, no other columns
	private ArrayList<String> integerColumnList = new ArrayList<String>();
	
	/**
	 * Accumulates formulas across every recursive getFormulas pass; it is never cleared.
	 */
	private FormulaMap formulas = null;
	
	/**
	 * Depth guard for getFormulas; it also sets the start offset into integerColumnList when a
	 * pass removes no column.
	 */
	private int computationCount = 0;
	
	/**
	 * integerColumnList must be filled before FormulaMap and the matrix are built, since both read
	 * it; here it holds property ids rather than column positions.
	 */
	public FormulaFinder(TableInterface table, NormalizationTableMetaData meta) throws Exception
	{		
		this.table = table;
		getIntegerColumns( meta);
		this.formulas = new FormulaMap( this.integerColumnList);
		constructCoefficiantMatrix( meta);
	}
	
	public FormulaFinder(TableInterface table) throws Exception
	{		
		this.table = table;
		getIntegerColumns();
		this.formulas = new FormulaMap( this.integerColumnList);
		constructCoefficiantMatrix();
	}
	
	private void getIntegerColumns()
	{
		for( int i = 0; i < table.getNumberOfColumns(); i++)
		{
			if( this.isIntegerColumn( i) == true)
				this.integerColumnList.add( Integer.toString( i));
		}
	}
	
	private void getIntegerColumns( NormalizationTableMetaData meta)
	{
		for( String columnId : meta.getProperties().keySet())
		{
			if( meta.getColumnProperty( columnId).isNumericData() == true)
				this.integerColumnList.add( columnId);
		}
	}
	
	/**
	 * Collects every value entry of the dependency map built by getDependency into one set.
	 */
	public Set<String> getFormulaSets()
	{
		Set<String> values = new HashSet<String>();
		DependencyMap formulaMap = this.formulas.getDependency();
		for( Attributes k : formulaMap.getKeys())
		{
			values.addAll( formulaMap.get( k).getAll());
		}
		return values;
	}
	
	public FormulaMap getFormulas()
	{
		return this.formulas;
	}
	
	/**
	 * Resets the counter after the search so a later call gets the full budget of passes again.
	 */
	public void findFormulas()
	{
		Set<String> allColumns = new HashSet<String>();
		allColumns.addAll( this.integerColumnList);
		this.getFormulas( allColumns);
		this.computationCount = 0;
	}
	
	private void constructCoefficiantMatrix( NormalizationTableMetaData meta) throws Exception
	{
		int rowCount = this.integerColumnList.size();
		int colIndex = 0;
		this.coefficientMatrix = new Matrix( rowCount, rowCount);
		for( int i = 0; i < rowCount; i++)
		{
			// The column property's first column entry is used as the table column index to read.
			int id = ( int)meta.getColumnProperty( this.integerColumnList.get( i)).getColumn().iterator().next();
			Iterator<Value> colIter = this.table.getColumnIterator( id);
			// Stops after rowCount values, so a column with fewer values keeps zeros below its
			// last value.
			for( int count = 0; colIter.hasNext() && count < rowCount; count++)
			{
				this.coefficientMatrix.setValue( count, colIndex, colIter.next().getActualValue());
			}
			colIndex++;
		}
	}
	
	private void constructCoefficiantMatrix() throws Exception
	{
		int rowCount = this.integerColumnList.size();
		int colIndex = 0;
		this.coefficientMatrix = new Matrix( rowCount, rowCount);
		for( int i = 0; i < this.table.getNumberOfColumns(); i++)
		{
			if( this.isIntegerColumn( i) == true)
			{
				Iterator<Value> colIter = this.table.getColumnIterator( i);
				for( int count = 0; colIter.hasNext() && count < rowCount; count++)
				{
					this.coefficientMatrix.setValue( count, colIndex, colIter.next().getActualValue());
				}
				colIndex++;
			}
		}
	}
	
	/**
	 * Copies the given coefficient columns, in order, keeping as many rows as columns, capped at
	 * the coefficient row count: columns [0,2,3] of a 5x5 matrix give a 3x3 block from rows 0 to
	 * 2.
	 */
	private Matrix constructMatrix( ArrayList<Integer> columns)
	{
		int rowCount = columns.size() > this.coefficientMatrix.getRowCount() ? this.coefficientMatrix.getRowCount() : columns.size();
		Matrix data = new Matrix( rowCount, columns.size());
		
		for( int i = 0; i < columns.size(); i++ )
		{
			int col = columns.get( i);
			ArrayList<Double> colData = this.coefficientMatrix.getColumn( col); 
			for( int j = 0; j < rowCount; j++)
				data.setValue( j, i, colData.get( j));
		}
		return data;
	}
	
	public DependencyMap getDependencies()
	{
		return this.formulas.getDependency();
	}
	
	/**
	 * Maps names to their positions in integerColumnList, in list order; names not in the list are
	 * dropped.
	 */
	private ArrayList<Integer> getcolumns( Set<String> columns)
	{
		ArrayList<Integer> noColumns = new ArrayList<Integer>();
		for( int i = 0; i < this.integerColumnList.size(); i++)
		{
			if( columns.contains( this.integerColumnList.get( i)))
				noColumns.add( i);
		}
		return noColumns;
	}
	
	public void getFormulas( Set<String> columns)
	{
		if( this.computationCount > 10 || columns.size() < 1)	
			return;
		
		ArrayList<Integer> noColumns = getcolumns( columns);
		// A formula needs at least two columns, so one or none ends this branch.
		if( noColumns.size() <= 1)
			return;
		
		//get partitioned matrix
		Matrix m = constructMatrix(noColumns);
		//convert them into log form
		Matrix logm = MathOperations.logMatrix( m);
		
		//Reduced row echelon form for normal values
		Matrix dataMatrix = MathOperations.copyMatrix( m);
		// getReducedRowForm reduces m in place, so the log matrix and the data copy must be taken
		// from m before this call; dataMatrix keeps the raw rows each candidate is checked
		// against.
		this.formulas.computeValidFormulas( getReducedRowForm(m), false, dataMatrix, noColumns);
		//Reduced row echelon form for log values
		this.formulas.computeValidFormulas( getReducedRowForm(logm), true, dataMatrix, noColumns);
		
		this.computationCount++;
		// getFormulaRhs holds every target found so far, so explained columns drop out: with
		// {a,b,c,d} and a formula for c, the next pass uses {a,b,d}.
		Set<String> nextIterColumns = SetOperations.setDifference( columns, this.formulas.getFormulaRhs());
		
		if( !nextIterColumns.equals( columns))
			this.getFormulas( nextIterColumns);
		else
		{
			// No column was removed, so restart from the list tail after the pass count: list
			// [a,b,c,d] after one pass gives {b,c,d}.
			columns = new HashSet<String>();
			columns.addAll( this.integerColumnList.subList( this.computationCount, this.integerColumnList.size()));
			this.getFormulas( columns);
		}
	}
	
	private Matrix getReducedRowForm(Matrix m) {
		return MathOperations.getReducedRowEchelonForm( m);
	}

	/**
	 * Number, auto-number, decimal, date and date-time columns all count as numeric; any other
	 * type name returns false.
	 */
	private boolean isIntegerColumn(int column) 
	{
		switch( this.table.getDataTypeNames( column).getValue())
		{
			case "NUMBER":
			case "AUTO_NUMBER":
			case "DECIMAL":
				return true;
			case "DATE":
			case "DATE_TIME":
				return true;			
		}
		return false;
	}
}
