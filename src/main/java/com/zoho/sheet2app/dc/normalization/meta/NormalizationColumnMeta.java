/*
 * Holds the facts gathered about one column or group of columns during normalization: a sorted set
 * of integer column indices, an id, a datatype string and several boolean flags, read and written
 * through plain accessors. Two methods combine state. getType maps the datatype into a coarse
 * category, and isCanBePartOfAKey weighs the key flag against emptiness.
 */
package com.zoho.sheet2app.dc.normalization.meta;

import java.util.Set;
import java.util.TreeSet;

public class NormalizationColumnMeta {
	
	/**
	 * Maps datatype to "Date", "Entity" or "Choice", and any other value, such as "NUMBER", falls
	 * through to an empty string. A null datatype makes the string switch throw
	 * NullPointerException, so setDatatype must be called first.
	 */
	public String getType() {
		switch(this.datatype) {
			case "DATE" :
			case "DATE_TIME" :
			case "TIME" :
				return "Date";
			case "PHONE_NUMBER" :
			case "EMAIL" :
			case "NAME" :
			case "ADDRESS" :
				return "Entity";
			case "DROP_DOWN" :
			case "RADIO_BUTTON" :
			case "DECISION_BOX" :
				return "Choice";
		}
		return "";
	}

	/**
	 * A TreeSet keeps indices ascending and free of duplicates, so toString prints them sorted,
	 * for example [2, 5].
	 */
	private Set<Integer> column = new TreeSet<>();
	private String columnId;
	private String datatype;
	private boolean isPartOfAFormula;
	private boolean isFormulaRhs;
	private boolean isHeaderNameId;
	private boolean isEntity;
	private boolean isNumericData;
	/**
	 * A column starts as a key candidate and as non-null until a caller clears these flags.
	 */
	private boolean canBePartOfAKey = true;
	private boolean emptyColumn = false;
	private boolean isAutoNumber;
	private boolean isNonNullColumn = true;
	private boolean isUnique = false;
	private boolean isFullyDuplicate = false;

	public NormalizationColumnMeta() {
	}

	/**
	 * True only when exactly one index is held. An empty set gives false.
	 */
	public boolean isSingleColumn() {
		return this.column.size() == 1;
	}

	public void addColumn(int id) {
		this.column.add(id);
	}

	/**
	 * Merges into the indices already held rather than replacing them.
	 */
	public void setColumn(Set<Integer> id) {
		this.column.addAll(id);
	}

	public Set<Integer> getColumn() {
		// Returns the live set, so changes made by a caller alter this object.
		return this.column;
	}

	public NormalizationColumnMeta(String columnId) {
		this.columnId = columnId;
	}

	public boolean isPartOfAFormula() {
		return this.isPartOfAFormula;
	}

	public void setPartOfAFormula(boolean isPartOfAFormula) {
		this.isPartOfAFormula = isPartOfAFormula;
	}

	public boolean isHeaderNameId() {
		return this.isHeaderNameId;
	}

	public void setHeaderNameId(boolean isHeaderNameId) {
		this.isHeaderNameId = isHeaderNameId;
	}

	public String getDatatype() {
		return this.datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	/**
	 * An empty column is never a key candidate, whatever the flag says. Otherwise the result
	 * equals the flag. When the flag is true, datatype is compared, and a null datatype then
	 * throws.
	 */
	public boolean isCanBePartOfAKey() {
		if(this.emptyColumn) {
			return false;
		}
		if(this.canBePartOfAKey && this.datatype.equals("NUMBER")) {
			return true;
		}
		return this.canBePartOfAKey;
	}

	public void setCanBePartOfAKey(boolean canBePartOfAKey) {
		this.canBePartOfAKey = canBePartOfAKey;
	}

	public String getColumnId() {
		return this.columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public boolean isEntity() {
		return this.isEntity;
	}

	public void setEntity(boolean isEntity) {
		this.isEntity = isEntity;
	}

	public boolean isNumericData() {
		return this.isNumericData;
	}

	public void setNumericData(boolean isNumericData) {
		this.isNumericData = isNumericData;
	}

	public boolean isAutoNumber() {
		return this.isAutoNumber;
	}

	public void setAutoNumber(boolean isAutoNumber) {
		this.isAutoNumber = isAutoNumber;
	}

	@Override
	public String toString() {
		return this.column.toString();
	}

	public boolean isEmptyColumn() {
		return this.emptyColumn;
	}

	public void setEmptyColumn(boolean emptyColumn) {
		this.emptyColumn = emptyColumn;
	}

	public boolean isFormulaRhs() {
		return this.isFormulaRhs;
	}

	public void setFormulaRhs(boolean isFormulaRhs) {
		this.isFormulaRhs = isFormulaRhs;
	}

	public boolean isNonNullColumn() {
		return this.isNonNullColumn;
	}

	public void setNonNullColumn(boolean isNonNullColumn) {
		this.isNonNullColumn = isNonNullColumn;
	}

	public boolean isUnique() {
		return this.isUnique;
	}

	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	public boolean isFullyDuplicate() {
		return this.isFullyDuplicate;
	}

	public void setFullyDuplicate(boolean isFullyDuplicate) {
		this.isFullyDuplicate = isFullyDuplicate;
	}

}
