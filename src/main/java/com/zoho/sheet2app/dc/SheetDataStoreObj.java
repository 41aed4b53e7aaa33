/*
 * Presents a list of "id,value" strings as a one-column DataStore for the dedup code. The
 * constructor parses the strings into a map from row id to value, and every accessor serves that
 * same map. All rows therefore fall in chunk 0, and every row reports the single-line-string type.
 */
package com.zoho.sheet2app.dc;

import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DataTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SheetDataStoreObj implements DataStore {

    private HashMap<Integer, String> map = new HashMap<Integer, String>();

    public SheetDataStoreObj(List<String> values) {
        Iterator<String> iter = values.iterator();
        while (iter.hasNext()) {
            String value = iter.next();
            // Split at the first comma only, so the value may contain commas or be empty. A repeated
            // id overwrites the earlier value.
            String[] val = value.split(",", 2);
            // Strings without a comma are skipped; a non-numeric id throws NumberFormatException.
            if (val.length == 2) {
                int id = Integer.parseInt(val[0]);
                map.put(id, val[1]);
            }
        }
    }

    @Override
    public int getNumberOfRows() {
        // Counts distinct ids, so skipped strings and repeated ids are not counted.
        return map.size();
    }

    @Override
    public int getNumberOfColumns() {
        return 1;
    }

    @Override
    public Map<Integer, String> getColumnChunk(int index, int colIndex) {
        // Both indexes are ignored, and the store's own map is returned, so a caller's changes
        // alter the store.
        return map;
    }

    @Override
    public int getchunkIndex(int rowIndex) {
        return 0;
    }

    @Override
    public Iterator<Map.Entry<Integer, String>> getColumnIterator(int colIndex) {
        return map.entrySet().iterator();
    }

    @Override
    public DataTypes getDataType(Integer integer) {
        return DataTypes.SINGLE_LINE_STRING;
    }

}
