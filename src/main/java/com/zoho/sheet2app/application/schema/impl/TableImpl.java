/*
 * Keeps a table's columns twice: as a list in insertion order and as a map from column index to
 * column, both filled by addColumn. The remaining fields are plain values set by whoever builds
 * the table. The database back-pointer is set only from this package, by DatabaseImpl.addTable.
 */
package com.zoho.sheet2app.application.schema.impl;

import com.zoho.sheet2app.application.schema.intrface.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of a database: its columns in the order they were added, found by position, by name or
 * by column index (the id a column was created with), plus its place in the document (group index
 * and table index), row count, alias and header names.
 */
public class TableImpl implements Table {

	/**
	 * getColumns returns this list itself. Columns added to it directly are missing from
	 * columnsByIndex, so add them through addColumn.
	 */
	protected List<ColumnImpl> columns = new ArrayList<>();
	protected List<String> headers = new ArrayList<>();
	private Map<Integer, ColumnImpl> columnsByIndex = new HashMap<>();
	private String name;
	private String alias;
	private DatabaseImpl database;
	private int groupIndex;
	private int tableIndex;
	/**
	 * Set by the builder and not counted from any data held here; 0 until set.
	 */
	private int rowCount;

	public TableImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	@Override
	public List<ColumnImpl> getColumns() {
		return columns;
	}

	/**
	 * The first column with this name, or null.
	 */
	@Override
	public ColumnImpl getColumn(String name) {
		for (ColumnImpl column : columns) {
			// A column with a null name never matches, and a null argument matches nothing, since
			// equals(null) is false.
			if (column.getName() != null && column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	@Override
	public ColumnImpl getColumnByPosition(int position) {
		// Throws IndexOutOfBoundsException for a position below 0 or at or beyond getColumnCount.
		return columns.get(position);
	}

	/**
	 * The column created with this column index, or null.
	 */
	@Override
	public ColumnImpl getColumn(int columnIndex) {
		return columnsByIndex.get(columnIndex);
	}

	@Override
	public ColumnImpl getColumnById(int id) {
		// Same lookup as getColumn(int).
		return columnsByIndex.get(id);
	}

	@Override
	public void addColumn(ColumnImpl c) {
		columns.add(c);
		// putIfAbsent keeps the first column for an index. Adding two columns with index 3 puts
		// both in the list, but index 3 still finds the first.
		columnsByIndex.putIfAbsent(c.getColumnIndex(), c);
	}

	/**
	 * Every source keeps the header in the table's first row: the start row of a sheet range, or
	 * row 0 of the column store.
	 */
	@Override
	public boolean isFirstRowHeader() {
		return true;
	}

	@Override
	public DatabaseImpl getDatabase() {
		return database;
	}

	void setDatabase(DatabaseImpl database) {
		this.database = database;
	}

	@Override
	public List<String> getHeaders() {
		// Returned directly, and setHeaders swaps in the caller's list instead of copying it.
		return headers;
	}

	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
