/*
 * Mutable holder for one form field's description, read through FieldInfo and filled in through
 * setters or the three-argument constructor. Nested fields are kept as a list of FieldInfo, so a
 * field can describe a composite whose parts are themselves fields.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.importer.FieldInfo;

import java.util.ArrayList;

class Field implements FieldInfo
{
	private String displayName = null;
	private String fieldName = null;
	private String typeName = null;
	private boolean isRequired = false;
	private ArrayList<FieldInfo> subfields = null;
	/**
	 * Stays -1 until setPrimaryFieldIndex is called, so a field that never had one set reports -1
	 * through FieldInfo.
	 */
	private int primaryFieldIndex = -1;
	private boolean isLookupField = false;
	private boolean isUniqueField = false;

	/**
	 * Starts true, unlike the other flags, so a field counts as an id lookup unless
	 * setIdLookup(false) is called.
	 */
	private boolean idLookup = true;
	private String subfieldTypeName;

	public Field(String typename, String displayname, String fieldname)
	{
		this.displayName = displayname;
		this.fieldName = fieldname;
		this.typeName = typename;
	}

	public Field()
	{
	}

	/*
	 * Accessors / Mutators
	 */

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public String getFieldName()
	{
		return fieldName;
	}

	@Override
	public String getTypeName()
	{
		return typeName;
	}

	@Override
	public boolean isRequired()
	{
		return isRequired;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public void setRequired(boolean isRequired)
	{
		this.isRequired = isRequired;
	}

	@Override
	public boolean hasSubfields()
	{
		// Reports whether a list is present, not its size: after setSubfields with an empty list
		// this returns true while getSubfields has no entries.
		return subfields != null;
	}

	public void setSubfields(ArrayList<FieldInfo> subfields)
	{
		// Stores the caller's list reference as given, so later changes to that list show through
		// getSubfields.
		this.subfields = subfields;
	}

	@Override
	public ArrayList<FieldInfo> getSubfields()
	{
		return subfields;
	}

	public void setPrimaryFieldIndex(int index)
	{
		this.primaryFieldIndex = index;
	}

	@Override
	public int getPrimaryFieldIndex()
	{
		return primaryFieldIndex;
	}

	@Override
	public boolean isLookupField()
	{
		return isLookupField;
	}

	public void setLookupField(boolean isLookupField)
	{
		this.isLookupField = isLookupField;
	}

	@Override
	public boolean isUniqueField()
	{
		return isUniqueField;
	}

	public void setUniqueField(boolean isUniqueField)
	{
		this.isUniqueField = isUniqueField;
	}

	@Override
	public boolean isIdLookup()
	{
		return idLookup;
	}

	public void setIdLookup(boolean idLookup)
	{
		this.idLookup = idLookup;
	}

	@Override
	public String getSubfieldTypeName(){
		return subfieldTypeName;
	}

	public void setSubfieldTypeName(String subfieldTypeName){
		this.subfieldTypeName = subfieldTypeName;
	}
}
