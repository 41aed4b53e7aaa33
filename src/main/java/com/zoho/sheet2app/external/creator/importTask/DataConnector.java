/*
 * Read access to a stored sheet table for the import tasks: row counts, the header row position,
 * row ranges, the file name, the batch size, and a column's values given as an iterator, as a
 * range of strings, or as unique values mapped to integers.
 */
package com.zoho.sheet2app.external.creator.importTask;

import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface DataConnector {

    public int getNumberofRows(String tableId);
    
    public String[][] getTableRows(String tableId, int start, int end);
    
    public int getTableHeaderRowPosition(String tableId);
    
    public String getFileName(String datastoreKey);
    
    public int getNumberofVisibleRows(String tableId);
    
    public int getBatchSize();
    
    public void setBatchSize(int batchSize);
    
    public Map<String, Integer> getUniqueFieldValues(String contructedTableId, int colId, boolean b) throws Exception;
    
    public Iterator<Value> getColumnIterator(String redisTableKey, int colId);
    
    public List<String> getColumnValues(String redisTableKey, int colId, int startRowIndex,int chunksizeOfRows);
}
