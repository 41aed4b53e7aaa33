package com.zoho.sheet2app.cstore;

import com.zoho.sheet2app.cstore.reference.Column;
import com.zoho.sheet2app.cstore.reference.Table;

/**
 * This class act as a wrapper for accessing table and column references. Since
 * many of the storage units are related to one of those(eg: metadata related to
 * a column etc) we use this class to act something similar.
 * 
 * refer {@link Table}, {@link Column}, {@link RedisDataStoreKeysType}
 */
public class RedisDataStoreKeysMeta {

	/**
	 * Each constructor sets only one of table or column, leaving the other null. The getters below
	 * depend on that.
	 */
	Table table;
	Column column;
	RedisDataStoreKeysType type;

	/**
	 * creates meta data for table attribute {@link Table}.
	 * @param table the table reference
	 */
	public RedisDataStoreKeysMeta(Table table, RedisDataStoreKeysType type) {
		this.table = table;
		this.type = type;
	}

	/**
	 * creates meta data for column attribute {@link Column}.
	 * @param column the column reference
	 */
	public RedisDataStoreKeysMeta(Column column, RedisDataStoreKeysType type) {
		this.column = column;
		this.type = type;
	}

	/**
	 * returns the table
	 * 
	 * @return the table
	 */
	public Table getTable() {
		return this.table;
	}

	/**
	 * returns the column
	 * 
	 * @return the column
	 */
	public Column getColumn() {
		return this.column;
	}

	/**
	 * Gets the type of this meta {@link RedisDataStoreKeysType}
	 * @return the type of meta data.
	 */
	public RedisDataStoreKeysType getType() {
		return this.type;
	}
	
	/**
	 * Gets the section index of the table, or of the column's table.
	 * @return the section id
	 * <br><b>Format:</b> <br>Column Key:- data:tb_{{sectionId}}_{{tableId}}:{{column index}} <br>
	 */
	public int getSectionIndex() {
		// A column-based meta has no table, so the section comes from the column.
		return table != null ? this.table.getSectionIndex() : this.column.getSectionIndex();
	}
	
	/**
	 * Gets the table id for the particular section.
	 * @return the table id
	 */
	public int getTableIndex() {
		return table != null ? this.table.getTableIndex() : this.column.getTableIndex();
	}
	
	/**
	 * Gets the column index.
	 * @return the column index, or -1 if this meta has no column
	 */
	public int getColumnIndex() {
		// -1 marks a table-level meta, such as row order or filter criteria.
		return column != null ? this.column.getColIndex() : -1;
	}

}
