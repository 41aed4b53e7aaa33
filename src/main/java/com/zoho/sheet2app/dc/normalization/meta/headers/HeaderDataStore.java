/*
 * Serves a list of header texts as a read-only table with one column of single-line text, so
 * table-based routines such as deduplication can run over headers. add wraps each text with its id
 * in a Value, and the read methods ignore their column and chunk arguments and work on the whole
 * list.
 */
package com.zoho.sheet2app.dc.normalization.meta.headers;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Read only Data Store for header
 *
 */

public class HeaderDataStore implements TableInterface {
	private ArrayList<Value> values = new ArrayList<>();

	public void add(int id, String value) {
		Value val = new Value(value, id);
		values.add(val);
	}

	@Override
	public Map<Integer, String> getColumnChunk(int colIndex, int chunkIndex) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (Value val : values)
			map.put(val.getRowIndex(), val.getDisplayValue());
		return map;
	}

	@Override
	public Iterator<Value> getColumnIterator(int colIndex) {
		return values.iterator();
	}

	@Override
	public int getNumberOfColumns() {
		return 1;
	}

	@Override
	public int getNumberOfRows() {
		return values.size();
	}

	@Override
	public String getHeaderName(int colIndex) {
		return null;
	}

	@Override
	public DataTypeNames getDataTypeNames(int colIndex) {
		return DataTypeNames.SINGLE_LINE;
	}

	@Override
	public int getchunkIndex(int colIndex) {
		return 0;
	}

}
