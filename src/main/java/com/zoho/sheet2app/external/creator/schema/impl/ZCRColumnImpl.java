/*
 * A table column that adds naming and layout data to the base column: a Deluge name and a display
 * name, a blank count, nested sub-columns keyed by string, a token order, a list of shown column
 * indexes and a flag marking the column as used for a panel. isEncrypted chooses a path from the
 * data type in the column's properties. It then casts the properties to the matching type-specific
 * class to read that class's encryption flag.
 */
package com.zoho.sheet2app.external.creator.schema.impl;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.IntegrationFieldProperties;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDateColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDecimalColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRNumberColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRStringColumnProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZCRColumnImpl extends ColumnImpl {

	private String columnDelugeName;
	private String columnDisplayName;
	private int noOfBlanks;
	/**
	 * Replaced by an empty HashMap in the constructor, so getSubFields returns a map rather than
	 * null on a new column.
	 */
	private Map<String, ZCRColumnImpl> subFields = null;
	/**
	 * Stays null until setTokenOrder is called, so readers must check for null.
	 */
	private List<String> tokenOrder = null;
	/**
	 * Stays null until setShowCol is called, so readers must check for null.
	 */
	private List<Integer> showCol = null;
	/**
	 * False on a new column and changed only through setTakenForPanel.
	 */
	private boolean takenForPanel = false;

	/**
	 * The id and table are passed to the base column; only the sub-field map is prepared here.
	 */
	public ZCRColumnImpl(TableImpl tableImpl, int id) {
		super(tableImpl, id);
		subFields = new HashMap<>();
	}

	public List<String> getTokenOrder() {
		return tokenOrder;
	}

	public void setTokenOrder(List<String> tokenOrder) {
		this.tokenOrder = tokenOrder;
	}

	public List<Integer> getShowCol() {
		return showCol;
	}

	public void setShowCol(List<Integer> showCol) {
		this.showCol = showCol;
	}

	@Override
	public Iterator<Value> iterator() throws Exception {
		return null;
	}

	@Override
	public Iterator<Value> actualValueIterator() throws Exception {
		return null;
	}

	public void setColumnDelugeName(String columnDelugeName) {
		this.columnDelugeName = columnDelugeName;
	}

	public String getColumnDelugeName() {
		return columnDelugeName;
	}

	public String getColumnDisplayName() {
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName) {
		this.columnDisplayName = columnDisplayName;
	}

	/**
	 * Adds a single entry rather than replacing the map; a key that is already present has its
	 * column overwritten.
	 */
	public void setSubFields(String key, ZCRColumnImpl column) {
		subFields.put(key, column);
	}

	/**
	 * Returns the map the column holds, not a copy, so entries a caller adds or removes change
	 * this column.
	 */
	public Map<String, ZCRColumnImpl> getSubFields() {
		return subFields;
	}

	public int getNoOfBlanks() {
		return noOfBlanks;
	}

	public void setNoOfBlanks(int noOfBlanks) {
		this.noOfBlanks = noOfBlanks;
	}

	public boolean isTakenForPanel() {
		return takenForPanel;
	}

	public void setTakenForPanel(boolean takenForPanel) {
		this.takenForPanel = takenForPanel;
	}

	/**
	 * The answer depends on getProperties().getType(). For TEXT, NUMBER, DECIMAL and DATE the
	 * properties must be the matching ZCR properties class, because the cast would otherwise throw
	 * ClassCastException.
	 */
	public boolean isEncrypted() {
		if (this.getProperties().getType() == DataType.TEXT) {
			// Text columns whose properties are IntegrationFieldProperties return false before any
			// cast is tried.
			if (this.getProperties() instanceof IntegrationFieldProperties) {
				return false;
			} else {
				ZCRStringColumnProperties prop = (ZCRStringColumnProperties) this.getProperties();
				return prop.isEncrypted();
			}
		} else if (this.getProperties().getType() == DataType.NUMBER) {
			ZCRNumberColumnProperties prop = (ZCRNumberColumnProperties) this.getProperties();
			return prop.isEncrypted();
		} else if (this.getProperties().getType() == DataType.DECIMAL) {
			ZCRDecimalColumnProperties prop = (ZCRDecimalColumnProperties) this.getProperties();
			return prop.isEncrypted();
		} else if (this.getProperties().getType() == DataType.DATE) {
			ZCRDateColumnProperties prop = (ZCRDateColumnProperties) this.getProperties();
			return prop.isEncrypted();
		} else if (this.getProperties().getType() == DataType.BOOLEAN) {
			return false;
		}
		return false;
	}

}
