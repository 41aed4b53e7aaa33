/*
 * Holds a database's tables in insertion order, plus the parse formats, encoding and plain-text
 * flag its source sets. addTable links each table back to this database before storing it, so
 * getDatabase works on every table reached from here. Subclasses fill the tables in build.
 * getRelationships then reads the lookups off the finished columns.
 */
package com.zoho.sheet2app.application.schema.impl;

import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.intrface.Database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of every source's database. Tables are held by name in the order they were added, and
 * iterating the database walks them in that order. Each source builds its tables in build() and
 * serves their rows through the record methods of Database.
 */
public abstract class DatabaseImpl implements Database {

	/**
	 * A LinkedHashMap, so tables keep first-insertion order; re-adding a name keeps that name's
	 * original place.
	 */
	protected Map<String, TableImpl> tables = new LinkedHashMap<>();
	private String name;
	/**
	 * The three parse formats and the encoding are null until set; this class only stores them.
	 */
	private String parseDateFormat;
	private String parseDateTimeFormat;
	private String parseTimeFormat;
	private String encoding;
	private boolean plainTextFile;

	public DatabaseImpl(String name) {
		this.name = name;
	}

	public abstract void build() throws Exception;

	/**
	 * A table added under a name already held replaces the earlier one.
	 */
	public void addTable(TableImpl table) {
		// Set first, so the table points back here even when it replaces an earlier table of the
		// same name.
		table.setDatabase(this);
		tables.put(table.getName(), table);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Set<String> getTableNames() {
		// A live view of the map: tables added later appear in it, and removing a name from it
		// removes that table.
		return tables.keySet();
	}

	@Override
	public TableImpl getTable(String tableName) {
		return tables.get(tableName);
	}

	@Override
	public Iterator<TableImpl> iterator() {
		return tables.values().iterator();
	}

	/**
	 * The lookups of every column, table by table in column order.
	 */
	@Override
	public List<Relationship> getRelationships() {
		List<Relationship> relationships = new ArrayList<>();
		for (TableImpl table : tables.values()) {
			for (ColumnImpl column : table.getColumns()) {
				// Only child columns hold a relationship, so each lookup appears once, under the
				// child's table. The list is empty when no column has a lookup.
				if (column.getRelationship() != null) {
					relationships.add(column.getRelationship());
				}
			}
		}
		return relationships;
	}

	@Override
	public void setParseDateFormat(String dateFormat) {
		this.parseDateFormat = dateFormat;
	}

	@Override
	public String getParseDateFormat() {
		return parseDateFormat;
	}

	@Override
	public void setParseDateTimeFormat(String dateFormat) {
		this.parseDateTimeFormat = dateFormat;
	}

	@Override
	public String getParseDateTimeFormat() {
		return parseDateTimeFormat;
	}

	@Override
	public void setParseTimeFormat(String timeFormat) {
		this.parseTimeFormat = timeFormat;
	}

	@Override
	public String getParseTimeFormat() {
		return parseTimeFormat;
	}

	@Override
	public void setEncoding(String encodingFormat) {
		this.encoding = encodingFormat;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	public boolean isPlainTextFile() {
		return plainTextFile;
	}

	public void setPlainTextFile(boolean plainTextFile) {
		this.plainTextFile = plainTextFile;
	}
}
