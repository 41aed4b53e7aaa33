/*
 * Presents a list of "id,text" strings as a one-column table keyed by row id. The constructor
 * parses the strings into one HashMap, and every accessor reads that map. The whole map is chunk
 * 0, and getColumnIterator wraps its entries as Value objects. Data type and header lookups return
 * null.
 */
package com.zoho.sheet2app.dc;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SheetDataStoreObj implements TableInterface{
	
	private HashMap<Integer, String> map = new HashMap<Integer, String>();
	
	public SheetDataStoreObj(List<String>values) {
		Iterator<String> iter = values.iterator();
		while (iter.hasNext()) {
			String value = iter.next();
			// Split at the first comma only, so the text may contain commas or be empty. A
			// non-numeric id throws NumberFormatException, and a repeated id keeps the last value.
			String[] val = value.split(",", 2);
			// A string with no comma splits into one part and is skipped without error.
			if (val.length == 2) {
				int id = Integer.parseInt(val[0]);
				map.put(id, val[1]);
			}
		}
	}

	@Override
	public int getNumberOfRows() {
		// Counts distinct ids, so a repeated id does not add a row.
		return map.size();
	}

	@Override
	public int getNumberOfColumns() {
		return 1;
	}

	@Override
	public Map<Integer, String> getColumnChunk(int index, int colIndex) {
		// Ignores both arguments: the whole column is one chunk, which matches getchunkIndex
		// returning 0 for every row.
		return map;
	}

	@Override
	public int getchunkIndex(int rowIndex) {
		return 0;
	}

	@Override
	public Iterator<Value> getColumnIterator(int colIndex) {
		SheetDataStoreObj.ValueIterator iter = new ValueIterator(map.entrySet().iterator());
		// Rows come out in HashMap iteration order, not sorted by id; each Value pairs the text
		// with its row id.
		return iter.iterator();
	}

	@Override
	public DataTypeNames getDataTypeNames(int colIndex) {
		return null;
	}

	@Override
	public String getHeaderName(int colIndex) {
		return null;
	}

	/**
	 * Every iterator() call returns a view over the same underlying entry iterator, so the entries
	 * can be walked only once per ValueIterator.
	 */
	class ValueIterator {
		private Iterator<Map.Entry<Integer, String>> mapIter;

		ValueIterator(Iterator<Map.Entry<Integer, String>> map) {
			this.mapIter = map;
		}

		public Iterator<Value> iterator() {
			try {

				Iterator<Value> itr = new Iterator<Value>() {
					@Override
					public boolean hasNext() {
						return mapIter.hasNext();
					}

					@Override
					public Value next() {
						Map.Entry<Integer, String> val = mapIter.next();
						Value nextval = new Value(val.getValue(), val.getKey());
						return nextval;
					}
				};
				return itr;
			} catch (Exception e) {
				e.getStackTrace();
			}
			return null;
		}
	}
}
