/*
 * Declares a read-only view of one column: its name, owning table, index, type properties,
 * optional lookup column, bound column name and relationship, plus two value iterators that may
 * throw.
 */
package com.zoho.sheet2app.application.schema.intrface;

import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.Iterator;

public interface Column {

	  public String getName();
	  public TableImpl getTable();
	  public int getColumnIndex();
	  public ColumnProperties getProperties();
	  /**
	   * SheetAppSmartSuggestions leaves a column out of column suggestions when this is non-null.
	   */
	  public ColumnImpl getLookupColumn();
	  public String getBoundColumnName();
	  public Iterator<Value> iterator() throws Exception;
	  public Iterator<Value> actualValueIterator() throws Exception;
	  public Relationship getRelationship();
	  public boolean isParent();
}
