/*
 * Holds a table's column definitions as an ordered list of FieldInfo entries, together with the
 * Service the table belongs to. Fields are read by index or iterated in insertion order. Nothing
 * here adds them, so the protected list must be filled by subclasses or package code.
 */
package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.external.common.Service;

import java.util.ArrayList;
import java.util.Iterator;

public class TableSchema {
	protected Service service;
	protected ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>();
	
	public void setService(Service service) {
		this.service = service;
	}
	public Service getService() {
		return service;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getFieldsCount() - 1.
	 */
	public FieldInfo getField(int index) {
		return fields.get(index);
	}
	public int getFieldsCount() {
		return fields.size();
	}
	public Iterator<FieldInfo> iterator() {
		return fields.iterator();
	}
}
