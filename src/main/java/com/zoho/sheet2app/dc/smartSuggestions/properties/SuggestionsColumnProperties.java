/*
 * Holds one column's analysis result: its index, its data-type profile, its dedup results, and
 * person and address flags that start false. It is a plain holder with no checks, so the object
 * fields stay null until set.
 */
package com.zoho.sheet2app.dc.smartSuggestions.properties;

public class SuggestionsColumnProperties {
	
	private int col;
	private SuggestionsDataTypeProperties dataProperties;
	private SuggestionsDedupProperties dedupProperties;
	private boolean isPerson = false;
	private boolean isAddress = false;

	/**
	 * col stays 0 until setColumn is called.
	 */
	public SuggestionsColumnProperties() {}
	
	public SuggestionsColumnProperties(int col)
	{
		setColumn(col);
	}
	
	
	public int getColumn() {
		return col;
	}
	public void setColumn(int col) {
		this.col = col;
	}
	public SuggestionsDataTypeProperties getDataProperties() {
		return dataProperties;
	}
	public void setDataProperties(SuggestionsDataTypeProperties dataProperties) {
		this.dataProperties = dataProperties;
	}
	public SuggestionsDedupProperties getDedupProperties() {
		return dedupProperties;
	}
	public void setDedupProperties(SuggestionsDedupProperties dedupProperties) {
		this.dedupProperties = dedupProperties;
	}
	
	public boolean isPerson() {
		return isPerson;
	}

	public void setPerson(boolean isPerson) {
		this.isPerson = isPerson;
	}

	
	public boolean isAddress() {
		return isAddress;
	}

	public void setAddress(boolean isAddress) {
		this.isAddress = isAddress;
	}

}
