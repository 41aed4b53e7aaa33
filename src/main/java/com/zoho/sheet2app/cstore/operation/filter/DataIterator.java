package com.zoho.sheet2app.cstore.operation.filter;

import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import redis.clients.jedis.Jedis;

/**
 * <code>DataIterator</code> is used to iterate the rows as per the filter criteria in a column.
 *
 */
public class DataIterator {

	/**
	 * creates and returns the Iterator for the specified column.
	 * @return pair containing rid and value
	 * @throws Exception
	 */
	public Iterator<Pair> getColumnIterator(String storeId, String tableId, int columnId, Jedis client) throws Exception {
		return new ColumnIterator(storeId, tableId, columnId, client);
	}

	/**
	 * Wraps the column list's iterator and repackages each entry as a Pair of row id and cell
	 * value. Removal is not supported.
	 */
	private class ColumnIterator implements Iterator<Pair> {
		private String storeId;
		private String tableId;
		private String baseId;
		private String chunk_key;
		private int column;
		private HashMap<Integer, String> column_values = null;
		Iterator <?> itrator = null;
		Jedis client = null;
		RedisReadonlyColumnList list = null;

		ColumnIterator(String storeId, String tableId, int column, Jedis client) throws Exception {
			this.storeId = storeId;
			this.tableId = tableId;
			this.column = column;
			this.client = client;
			this.list = new RedisReadonlyColumnList(client, storeId, tableId, column);
			// Hidden rows are still returned, while removed rows are skipped.
			this.list.setSkipHiddenRows(false);//set to true if you want to skip the hidden rows.
			this.list.setSkipRemovedRows(true);
			itrator = list.iterator();
		}
		
		@Override
		public boolean hasNext() {
			return itrator.hasNext();
		}

		@Override
		@SuppressWarnings("unchecked")
		public Pair<Integer, String> next() {
			// The list iterator is untyped, so each element is cast to a map entry of row id to
			// value. Any other element type fails here with ClassCastException.
			Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) itrator.next();
			Pair<Integer, String> temp = null;
			// Each call builds a new Pair rather than reusing one.
			temp = new Pair<Integer, String>();
			temp.set(entry.getKey(), entry.getValue());
			return temp;
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

}
