/*
 * Mutable implementation of FieldInfo that describes one field: its display name, internal name,
 * type, flags, optional subfields and optional choice list. Callers fill it through the setters
 * after using either constructor, and readers use only the interface getters.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.importer.FieldInfo;

import java.util.ArrayList;

class Field implements FieldInfo {
	private String displayName;
	private String fieldName;
	private String typeName;

	/**
	 * Subfield type and label name are set separately from typeName and are null until a setter is
	 * called.
	 */
	private String subfieldTypeName;
	private String subFieldLabelDisplayName;
	private boolean isRequired = false;
	/**
	 * Null means the field has no subfields, and hasSubfields tests exactly this.
	 */
	private ArrayList<FieldInfo> subfields = null;
	/**
	 * Starts at -1 until setPrimaryFieldIndex is called.
	 */
	private int primaryFieldIndex = -1;

	private boolean isLookupField = false;
	private boolean isUniqueField = false;
	/**
	 * Defaults to true, unlike the other flags, which start false.
	 */
	private boolean idLookup = true;
	/**
	 * Stays null unless setChoices is called; getChoices returns the same list instance.
	 */
	private ArrayList<String> choices;

	public Field(String typeName, String displayName, String fieldName) {
		this.displayName = displayName;
		this.fieldName = fieldName;
		this.typeName = typeName;
	}

	public Field() {
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public boolean isRequired() {
		return isRequired;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	/**
	 * Reports true for any non-null list, including an empty one.
	 */
	@Override
	public boolean hasSubfields() {
		return subfields != null;
	}

	public void setSubfields(ArrayList<FieldInfo> subfields) {
		this.subfields = subfields;
	}

	@Override
	public ArrayList<FieldInfo> getSubfields() {
		return subfields;
	}

	public void setPrimaryFieldIndex(int index) {
		primaryFieldIndex = index;
	}

	@Override
	public int getPrimaryFieldIndex() {
		return primaryFieldIndex;
	}

	@Override
	public boolean isLookupField() {
		return isLookupField;
	}

	public void setLookupField(boolean isLookupField) {
		this.isLookupField = isLookupField;
	}

	@Override
	public boolean isUniqueField() {
		return isUniqueField;
	}

	public void setUniqueField(boolean isUniqueField) {
		this.isUniqueField = isUniqueField;
	}

	@Override
	public boolean isIdLookup() {
		return idLookup;
	}

	public void setIdLookup(boolean idLookup) {
		this.idLookup = idLookup;
	}

	@Override
	public String getSubfieldTypeName() {
		return subfieldTypeName;
	}

	public void setSubfieldTypeName(String subfieldTypeName) {
		this.subfieldTypeName = subfieldTypeName;
	}
	
	public void setSubFieldLabelDisplayName(String subFieldLabelDisplayName) {
		this.subFieldLabelDisplayName = subFieldLabelDisplayName;

	}
	@Override
	public String getSubFieldLabelDisplayName() {
		return this.subFieldLabelDisplayName;
	}

	@Override
	public ArrayList<String> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<String> choices) {
		this.choices = choices;
	}
}
