/*
 * Declares the same table and column questions as DBAnalyser. It adds encryption flags for a
 * column and for the column it looks up, and a per-table test that leaves a table out of a
 * dashboard. Every method takes a table name from getTableNames as its key, and the column methods
 * also take an index or id.
 */
package com.zoho.sheet2app.dashboard.analyzer;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.List;

/**
 * Database MetaConnector interface. 
 * 
 */
public interface DBMetaConnector {

    int getNumberOfColumns(String tableName);

    Iterator<Value> getColumnIterator(String tableName, int colIndex);

    DataTypeNames getDataTypeNames(String tableName, int colIndex);

    String getHeaderName(String tableName, int colIndex);

    List<String> getTableNames();

    // unique count and unique values
    List<Integer> getColumnIds(String tableName);

    int getUniqueCount(String tableName, int colId);

    List<String> getChoices(String tableName, int colId);

    boolean isColumnUnique(String tableName, int colIndex);

    boolean isColumnFormula(String tableName, int colIndex);

    /**
     * Reports the flag on the column itself.
     */
    boolean isColumnEncrypted(String tableName, int colIndex);

    /**
     * Reports the flag on the column this one looks up, not on the column itself.
     */
    boolean isParentEncrypted(String tableName, int colIndex);

    boolean isStandardized(String tableName, int colIndex);

    boolean isFirstRowHeader(String tableName);

    int getRowCount(String tableName);

    /**
     * True means the table should not be analysed for a dashboard.
     */
    boolean skipTableForDashboard(String tableName);

}
