/*
 * Holds one column's identity, its name and properties, and its lookup link. The identity is the
 * table and column index given at construction and never changed. The name and properties are set
 * later. The lookup column and its Relationship are kept in step only by setLookupColumn, and
 * DatabaseImpl.getRelationships collects them from the child columns.
 */
package com.zoho.sheet2app.application.schema.impl;

import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.intrface.Column;

/**
 * A column of a table, created with its table and its column index. Each source supplies the
 * value iterators. A lookup links the column (the child) to a column of another table (the
 * parent) through a Relationship.
 */
public abstract class ColumnImpl implements Column {

	private TableImpl table;
	/**
	 * An id fixed when the column is created, not its position. After columns are added or
	 * reordered the two can differ; getColumnPostionIndex reports the position.
	 */
	private int columnIndex;
	private String name;
	private ColumnProperties properties;
	private ColumnImpl lookupColumn;
	/**
	 * Null unless setLookupColumn was given a column; only the child side of a lookup holds it.
	 */
	private Relationship relationship;
	private String boundColumnName;
	private boolean parent;
	private boolean possibleParent;
	private boolean possibleChild;

	public ColumnImpl(TableImpl table, int columnIndex) {
		this.table = table;
		this.columnIndex = columnIndex;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setColumnName(String name) {
		this.name = name;
	}

	@Override
	public TableImpl getTable() {
		return table;
	}

	@Override
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * The column's position in its table's column order, or -1 when the table does not hold it.
	 */
	public int getColumnPostionIndex() {
		// A linear scan of the table's column list: for a table holding A, B, C in that order, C
		// gives 2.
		return table.getColumns().indexOf(this);
	}

	@Override
	public ColumnProperties getProperties() {
		return properties;
	}

	public void setProperties(ColumnProperties properties) {
		this.properties = properties;
	}

	@Override
	public ColumnImpl getLookupColumn() {
		return lookupColumn;
	}

	/**
	 * Makes this column a lookup of the given parent column and returns the relationship. Setting
	 * the same parent again keeps the relationship, with its dependants; another parent replaces
	 * it; null removes the lookup and returns null.
	 */
	public Relationship setLookupColumn(ColumnImpl lookupColumn) {
		this.lookupColumn = lookupColumn;
		if (lookupColumn == null) {
			relationship = null;
		} else if (relationship == null || relationship.getParent() != lookupColumn) {
			relationship = new Relationship(this, lookupColumn);
		}
		return relationship;
	}

	@Override
	public Relationship getRelationship() {
		return relationship;
	}

	@Override
	public String getBoundColumnName() {
		return boundColumnName;
	}

	public void setBoundColumnName(String boundColumnName) {
		this.boundColumnName = boundColumnName;
	}

	@Override
	public boolean isParent() {
		return parent;
	}

	/**
	 * setLookupColumn never sets this flag on the parent column, so whoever links a lookup must
	 * mark the parent here separately.
	 */
	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public void setPossibleParent(boolean possibleParent) {
		this.possibleParent = possibleParent;
	}

	public void setPossibleChild(boolean possibleChild) {
		this.possibleChild = possibleChild;
	}
}
