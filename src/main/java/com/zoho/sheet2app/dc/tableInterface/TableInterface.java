/*
 * Declares read access to a table: row and column counts, per-column iteration over Value cells,
 * header names, and column data fetched in chunks from a start position.
 */
package com.zoho.sheet2app.dc.tableInterface;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;

import java.util.Iterator;
import java.util.Map;

public interface TableInterface {
    int getNumberOfRows();
    int getNumberOfColumns();
    /**
     * Declares a checked Exception, so every caller must handle or rethrow it.
     */
    Iterator<Value> getColumnIterator(int columnIndex) throws Exception;
    DataTypeNames getDataTypeNames(int intSelectedType);
    String getHeaderName(int columnIndex);
    Map<Integer, String> getColumnChunk(int columnID, int start);
    int getchunkIndex(int index);
}
