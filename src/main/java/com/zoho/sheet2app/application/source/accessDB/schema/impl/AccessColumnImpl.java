/*
 * Column of a table built from a Jackcess database that keeps its source column position next to
 * its sequential id, and serves both value iterators through a fresh AccessColumnIterator over the
 * owning table and column name.
 */
package com.zoho.sheet2app.application.source.accessDB.schema.impl;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.Iterator;

public class AccessColumnImpl extends ColumnImpl {

	/**
	 * Position of the column in the Jackcess table; it can differ from the sequential id given to
	 * the constructor when earlier columns were skipped.
	 */
	private int accessColumnIndex;

	public AccessColumnImpl(TableImpl table, int columnIndex) {

		super(table, columnIndex);
	}

	public int getAccessColumnIndex() {

		return this.accessColumnIndex;
	}

	public void setAccessColumnIndex(int accessColumnIndex) {

		this.accessColumnIndex = accessColumnIndex;

	}

	@Override
	public Iterator<Value> iterator() throws Exception {

		return new AccessColumnIterator(getTable(), getName()).iterator();
	}

	@Override
	public Iterator<Value> actualValueIterator() throws Exception {

		return new AccessColumnIterator(getTable(), getName()).iterator();
	}

}
