/*
 * Read-only column access to a table, which deduplication reads either as a whole column or one
 * chunk at a time. DataStoreTable adapts it to TableInterface.
 */
package com.zoho.sheet2app.dc.dedup;

import java.util.Iterator;
import java.util.Map;

/**
 * Column-wise read access to a table for deduplication. Columns are read whole through
 * getColumnIterator (row id to value), or chunk by chunk: getchunkIndex gives the chunk that holds
 * a row, and getColumnChunk that chunk's row id to value map.
 */
public interface DataStore {

    int getNumberOfRows();

    int getNumberOfColumns();

    Map<Integer, String> getColumnChunk(int index, int colIndex);

    /**
     * Maps a row id to the chunk index that getColumnChunk takes in order to return the values
     * near that row.
     */
    int getchunkIndex(int rowIndex);

    Iterator<Map.Entry<Integer, String>> getColumnIterator(int colIndex);

    /**
     * May return null, in which case DataStoreTable treats the column as single-line text.
     */
    DataTypes getDataType(Integer colIndex);
}
