/*
 * Static numeric helpers for the formula search: evaluating one binary operator, a fixed-tolerance
 * comparison, in-place Gauss-Jordan reduction with five-decimal rounding, a log transform and a
 * matrix copy. FormulaFinder copies and logs a block before reducing it, since the reduction
 * overwrites its input.
 */
package com.zoho.sheet2app.dc.normalization.formulas.expressionTree;

import com.zoho.sheet2app.dc.normalization.formulas.Matrix;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MathOperations {
	
	/**
	 * Division by zero yields 0.0 instead of infinity; POWER with left 2 and right 3 gives 3
	 * squared, 9.
	 */
	public static double calculator(double left, double right, Operators op)
	{
		switch(op)
		{
			case ADD:
				return left+right;
			case DIVIDE:
				if(right !=0)
					return left/right;
				return 0.0;
			case MULTIPLY:
				return left*right;
			case SUBTRACT:
				return left-right;
			case POWER:
				// left is the exponent, right is the base
				return Math.pow(right, left);
		}
		return 0.0;
	}
	
	/**
	 * Absolute tolerance of 0.1, so 10.05 and 10.0 match but 10.2 and 10.0 do not, whatever the
	 * size of the numbers.
	 */
	public static boolean approxEqual(double d1, double d2)
	{
		double tolerance = 0.1;
		return ( Math.abs(d1-d2) < tolerance);
	}
	
	/**
	 * Reduces m in place and returns the same object. lead is the column searched for the next
	 * pivot, moving one column per row, or further when a column has no nonzero entry at or below
	 * the current row.
	 */
	public static Matrix getReducedRowEchelonForm( Matrix m) 
	{
		int rowCount = m.getRowCount();
		int colCount = m.getColCount();
		
		int lead = 0;
		
		for( int rowIndex = 0; rowIndex < rowCount; rowIndex++)
		{	
			
			// Every column already has a pivot, so the remaining rows are left as they are.
			if( colCount <= lead)
			{
				m.standardize();
				return m;
			}
			
			int i = rowIndex;
			// Exact zero test, so a small rounding residue such as 0.00001 still counts as a
			// pivot.
			while( m.get( i, lead) == 0.0)
			{
				if( rowCount == ++i)
				{
					i = rowIndex;
					// All remaining columns are zero from the current row down, so reduction is
					// complete; this return skips standardize.
					if ( colCount == ++lead)
						return m;
				}
			}
			if( i != rowIndex)
				m.swapRows( i, rowIndex);
			
			ArrayList<Double> values = m.getRow(rowIndex);
			double divisor = values.get( lead);
			
			// Scales the pivot to 1, rounding each entry to five decimals.
			if( divisor != 0.0)
			{
				for( int j = 0; j < values.size(); j++)
				{
					values.set( j, MathOperations.getPrecision( values.get( j)/divisor));
				}
				m.setRow(rowIndex, values);
			}
			
			// Clears the lead column in every other row by subtracting a multiple of the pivot
			// row; the rows are live lists, so set updates m directly.
			for(i = 0; i < rowCount; i++)
			{
				if( i != rowIndex)
				{
					double subtractend = m.get( i, lead);
					ArrayList<Double> rowR = m.getRow( rowIndex);
					ArrayList<Double> rowI = m.getRow( i);
					for( int j = 0; j < rowI.size(); j++)
						rowI.set( j, MathOperations.getPrecision( rowI.get( j) - ( subtractend * rowR.get( j))));
				}
			}
			lead++;
		}
		// turns negative zeros into plain zeros
		m.standardize();
		return m;
	}
	
	/**
	 * Standardizes m in place, then is true only when m equals the identity of the same size,
	 * entry for entry.
	 */
	public static boolean isReducedEchelonForm( Matrix m) 
	{
		m.standardize();
		Matrix reducedForm  = new Matrix( m.getRowCount(), m.getColCount());
		reducedForm.generateIdentityMatrix();
		return reducedForm.equals( m);
	}

	public static void getUnitColumn(int j)
	{	
	}
	
	/**
	 * Rounds to five decimals: 1/3 becomes 33333.33, rounded to 33333, returned as 0.33333.
	 */
	public static double getPrecision(double value)
	{
		long val = Math.round( value * 100000);
		return val/100000.0;
	}
	
	/**
	 * New matrix of natural logs of absolute values, so a negative entry is logged as its
	 * magnitude; the source is not changed.
	 */
	public static Matrix logMatrix(Matrix m) {
		Matrix logMatrix = new Matrix( m.getRowCount(), m.getColCount());
		for(int i = 0; i < m.getRowCount(); i++)
		{
			for( int j = 0; j< m.getColCount(); j++)
				logMatrix.setValue( i, j,  getLogValue( m.get( i, j)));
		}
		return logMatrix;
	}

	public static Matrix copyMatrix(Matrix m) 
	{
		Matrix matrixCopy = new Matrix( m.getRowCount(), m.getColCount());
		for(int i = 0; i < m.getRowCount(); i++)
		{
			for( int j = 0; j< m.getColCount(); j++)
				matrixCopy.setValue( i, j,  m.get( i, j));
		}
		return matrixCopy;
	}
	
	/**
	 * Returns text with at most six fraction digits; Matrix.setValue parses it back and stores 0.0
	 * for text Double.valueOf rejects.
	 */
	public static String getLogValue( double value)
	{
		try
		{
			double logValue = Math.log(Math.abs( value));
			DecimalFormat df = new DecimalFormat("#.######");

			return df.format( logValue);
		}
		catch( Exception e)
		{
			// falls through to the default value
		}
		return "0";
	}
}
