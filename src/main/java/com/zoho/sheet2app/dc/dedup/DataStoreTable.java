/*
 * Adapts a DataStore to TableInterface by forwarding row, column and chunk calls and converting
 * entries and types along the way. Column entries are wrapped one at a time as they are iterated.
 * Data types are mapped onto the smaller set of DataTypeNames.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;
import java.util.Map;

/**
 * A DataStore read as the TableInterface that DedupConstructor takes: each column value becomes a
 * Value of its row, and each deduplication category the type name that falls into it.
 */
public class DataStoreTable implements TableInterface {

	private final DataStore datastore;

	public DataStoreTable(DataStore datastore) {
		this.datastore = datastore;
	}

	@Override
	public int getNumberOfRows() {
		return datastore.getNumberOfRows();
	}

	@Override
	public int getNumberOfColumns() {
		return datastore.getNumberOfColumns();
	}

	@Override
	public Iterator<Value> getColumnIterator(int columnIndex) {
		Iterator<Map.Entry<Integer, String>> entries = datastore.getColumnIterator(columnIndex);
		// Wraps entries one per next call, in the DataStore's own order. remove keeps Iterator's
		// default behaviour and throws UnsupportedOperationException.
		return new Iterator<Value>() {
			@Override
			public boolean hasNext() {
				return entries.hasNext();
			}

			@Override
			public Value next() {
				Map.Entry<Integer, String> entry = entries.next();
				// Value takes the cell text first and the row id second, the reverse of the map
				// entry's key and value.
				return new Value(entry.getValue(), entry.getKey());
			}
		};
	}

	@Override
	public DataTypeNames getDataTypeNames(int columnIndex) {
		DataTypes type = datastore.getDataType(columnIndex);
		// A column with no known type is treated as single-line text.
		if (type == null) {
			return DataTypeNames.SINGLE_LINE;
		}
		switch (type) {
		case NUMBER:
			return DataTypeNames.NUMBER;
		case DATE_TIME:
			return DataTypeNames.DATE_TIME;
		case PHONE_NUMBER:
			return DataTypeNames.PHONE_NUMBER;
		case MULTI_LINE_STRING:
			return DataTypeNames.MULTI_LINE;
		// Any other type also falls back to single-line text.
		default:
			return DataTypeNames.SINGLE_LINE;
		}
	}

	@Override
	public String getHeaderName(int columnIndex) {
		// No header names are available, so every column reports null.
		return null;
	}

	@Override
	public Map<Integer, String> getColumnChunk(int chunkIndex, int colIndex) {
		return datastore.getColumnChunk(chunkIndex, colIndex);
	}

	@Override
	public int getchunkIndex(int index) {
		return datastore.getchunkIndex(index);
	}
}
