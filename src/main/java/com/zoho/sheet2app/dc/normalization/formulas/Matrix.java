/*
 * Dense double matrix stored as a list of row lists, sized once at construction and filled with
 * zeros. Setters ignore indexes past the upper bounds, text that does not parse becomes zero, and
 * getRow exposes live rows while getColumn returns copies; the row reduction in MathOperations
 * edits rows through that live access.
 */
package com.zoho.sheet2app.dc.normalization.formulas;

import java.util.ArrayList;
import java.util.Iterator;

public class Matrix {
	private int rowCount;
	private int colCount;
	
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * One list per row, each colCount long after construction.
	 */
	ArrayList<ArrayList<Double>> matrix = new ArrayList<>(); 
	
	/**
	 * Ones where row index equals column index and zeros elsewhere, over the full rowCount by
	 * colCount area, so a non-square matrix gets a partial diagonal.
	 */
	public void generateIdentityMatrix()
	{
		for( int i = 0; i < this.rowCount; i++)
		{
			for( int j = 0; j < this.colCount; j++)
			{
				if( i == j)
					matrix.get( i).set( j, 1.0);
				else
					matrix.get( i).set( j, 0.0);
			}
		}
	}

	public Matrix(int rowCount, int colCount)
	{
		this.rowCount = rowCount;
		this.setColCount(colCount);
		for( int i = 0; i < rowCount; i++)
		{
			ArrayList<Double> col = new ArrayList<Double>();
			for( int j = 0; j < colCount; j++)
				col.add( 0.0);
			matrix.add( col);
		}
	}
	
	/**
	 * Fills column col top down, stopping at rowCount or when the iterator runs out; extra values
	 * are ignored and missing ones keep their current value.
	 */
	public void add( int col, Iterator<String> value)
	{
		for( int count = 0; value.hasNext() && count < this.rowCount; count++)
		{
			double entry = 0;
			try
			{
				 entry = Double.valueOf( value.next());
			}
			catch( Exception e)
			{
				// unparsable values are stored as 0
			}
			this.matrix.get( count).set( col, entry);
		}
	}
	
	public void addColumn( int col, Iterator<Double> value)
	{
		for( int count = 0; value.hasNext() && count < this.rowCount; count++)
		{
			this.matrix.get( count).set( col, value.next());
		}
	}
	
	/**
	 * Writes past the bounds are dropped rather than growing the matrix.
	 */
	public void setValue( int r, int c, double value)
	{
		if( r < this.rowCount && c < this.colCount)
			this.matrix.get( r).set( c, value);
	}
	
	/**
	 * Same bounds rule as the double overload; non-numeric text is stored as 0.0.
	 */
	public void setValue( int r, int c, String value)
	{
		if( r < this.rowCount && c < this.colCount)
		{
			try
			{
				this.matrix.get( r).set( c, Double.valueOf( value));
			}
			catch( Exception e)
			{
				this.matrix.get( r).set( c, 0.0);
			}
		}
	}
	
	/**
	 * Replaces the row list by reference without checking its length.
	 */
	public void setRow(int r, ArrayList<Double> values)
	{
		this.matrix.set( r, values);
	}
	
	public void setColumn(int c1, ArrayList<Double> values)
	{
		for( int i = 0; i < this.rowCount; i++)
			this.matrix.get( i).set( c1, values.get( i));
	}
	
	/**
	 * Returns the live row list, not a copy; rows past the end give null.
	 */
	public ArrayList<Double> getRow(int i)
	{
		if( i < this.rowCount)
			return this.matrix.get( i);
		return null;
	}
	
	/**
	 * Unlike getRow, builds a new list, so changes to it do not reach the matrix; columns past the
	 * end give null.
	 */
	public ArrayList<Double> getColumn(int j)
	{
		if( j < this.colCount)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for( int i = 0; i < this.rowCount; i++)
			{
				values.add( this.matrix.get(i).get(j));
			}
			return values;
		}
		return null;
	}
	
	/**
	 * Both columns are copied before either is written, so neither is overwritten before it is
	 * read.
	 */
	public void swapColumn(int c1, int c2)
	{
		ArrayList<Double> col1 = getColumn(c1);
		ArrayList<Double> col2 = getColumn(c2);
		setColumn(c2, col1);
		setColumn(c1, col2);
	}
	
	public void swapRows(int r1, int r2)
	{
		ArrayList<Double> row1 = this.matrix.get( r1);
		ArrayList<Double> row2 = this.matrix.get( r2);
		setRow(r2, row1);
		setRow(r1, row2);
	}
	
	public double get(int i, int j)
	{
		if( i < this.rowCount && j < this.colCount)
			return this.matrix.get( i).get( j);
		return (Double)null;
	}

	/**
	 * Equal only when both sizes and every entry match; Double.equals treats 0.0 and -0.0 as
	 * different, which is why standardize exists.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Matrix other = (Matrix) obj;
        if(this.rowCount!= other.rowCount || this.colCount != other.colCount)
        	return false;
        return this.matrix.equals(other.matrix);
	}

	@Override
	public int hashCode() {
		return this.matrix.hashCode();
	}

	/**
	 * Math.abs of -0.0 is 0.0, so this rewrites negative zeros as positive zeros and leaves all
	 * other values alone.
	 */
	public void standardize()
	{
		for( int i = 0; i < this.rowCount; i++)
		{
			for( int j = 0; j < this.colCount; j++)
			{
				if( Math.abs( this.matrix.get( i).get( j)) == 0.0)
					this.matrix.get( i).set( j, 0.0);
			}
		}
	}
	
	@Override
	public String toString() {
		String result = "";
		
		for( int i = 0; i < this.rowCount; i++)
		{
			result = result.concat( this.matrix.get(i).toString()); 
			result = result.concat("\n");
		}
		return result;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

}
