package com.zoho.sheet2app.application.schema.smartSuggestions.properties;

/**
 * Holds one column's suggestion results. dataProperties and dedupProperties stay null until set,
 * and the default constructor leaves the column index at 0.
 */
public class SuggestionsColumnProperties {

	

	/* Column index */
	
	private int col;
	
	/* Datatype properties of each column */
	
	private SuggestionsDataTypeProperties dataProperties;
	
	/* Deduplication properties object 
	
	   Contains details of duplicate values found in each column. */
	
	private SuggestionsDedupProperties dedupProperties;
	
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isPerson = false;
	
	private boolean isAddress = false;
	
	
	/* Default constructor */
	
	public SuggestionsColumnProperties()	{	
	}
	
	/* Constructor for column with column number as argument */
	
	public SuggestionsColumnProperties(int col)	{
		
		setColumn(col);
	}
	
	/* Returns column index */
	
	public int getColumn() {
		return col;
	}

	/* Set column index */
	
	public void setColumn(int col) {
		this.col = col;
	}
	
	/* Returns data properties of the column */
	
	public SuggestionsDataTypeProperties getDataProperties() {
		return dataProperties;
	}

	/* Set Data properties of the column */
	
	public void setDataProperties(SuggestionsDataTypeProperties dataProperties) {
		this.dataProperties = dataProperties;
	}

	/* Returns deduplication properties of the column */
	
	public SuggestionsDedupProperties getDedupProperties() {
		return dedupProperties;
	}

	/* Sets Dedup properties for the column */
	
	public void setDedupProperties(SuggestionsDedupProperties dedupProperties) {
		this.dedupProperties = dedupProperties;
	}

	/* Check if column is person name */
	
	public boolean isPerson() {
		return isPerson;
	}

	/* Set person name value */
	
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
