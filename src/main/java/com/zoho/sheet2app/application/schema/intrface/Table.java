/*
 * Declares a table's columns, looked up by name, position, index or id, with its row count, header
 * flag, owning database and header list.
 */
package com.zoho.sheet2app.application.schema.intrface;

import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;

import java.util.List;

public interface Table {

  public String getName();
  public int getColumnCount();
  public int getRowCount();
  public List<? extends Column> getColumns();
  public Column getColumn(String name);
  /**
   * SheetAppSmartSuggestions calls this for each position from 0 to getColumnCount() minus one.
   */
  public Column getColumnByPosition(int position);
  public Column getColumn(int columnIndex);
  public Column getColumnById(int id);
  public void addColumn(ColumnImpl c);
  public boolean isFirstRowHeader();
  public DatabaseImpl getDatabase();
  public List<String> getHeaders();
}
