/*
 * Holds the mutable options SmartSuggestions reads to choose which analyses run, which columns are
 * skipped and whether per-column dedup results carry row ids and values. Nothing here validates or
 * synchronises the fields, and most flags default to true.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SmartSuggestionsJSON;

import java.util.HashSet;
import java.util.Set;

public class SuggestionsParams
{
	/**
	 * fetchValues and fetchRowIds are passed to DedupAnalyser by getMisspelling and getDuplicates;
	 * the table-wide dedup in getTableProperties ignores both.
	 */
	private boolean fetchValues = false;
	/**
	 * When true, SmartSuggestions takes column types from the table, instead of inferring them in
	 * getDuplicates or passing an empty type in getInvalidValues.
	 */
	private boolean isDataTypeSpecified = false;
	private boolean checkHTMLEntities = true;
	private boolean getInconsistencies = true;
	private boolean dedupTable = true;
	private boolean dedupColumn = false;
	private boolean fetchRowIds = false;
	private boolean checkQuotes = true;
	private boolean includeMissingValues = true;
	private boolean includeDataTypeMap = true;
	/**
	 * Defaults to the static set in SmartSuggestionsJSON, so every instance holds that one set
	 * object until setEntityTypes replaces it.
	 */
	private Set<String> entityTypes = SmartSuggestionsJSON.entityTypes;
	
	/**
	 * Column indices left out of per-column analysis; ignoreForTableSuggestions separately leaves
	 * columns out of the table-wide dedup. Both start empty.
	 */
	private Set<Integer> ignoreForColumnSuggestions = new HashSet<Integer>();
	private Set<Integer> ignoreForTableSuggestions = new HashSet<Integer>();
	
	private boolean standardizePhone = true;
	private boolean standardizeDate = true; 
	private boolean includeColumnType = true;
	private boolean checkNameAndAddress = true;
	
	public void setFetchValues(boolean value)	
	{
		this.fetchValues = value;
	}
	
	public void setDataType(boolean value)
	{
		this.isDataTypeSpecified = value;
	}
	
	/**
	 * A setter despite its name; the matching getter is getcheckHTMLEntities.
	 */
	public void checkHTMLEntities(boolean value)
	{
		this.checkHTMLEntities = value;
	}
	public void setInconsistencies(boolean value)
	{
		this.getInconsistencies = value;
	}
	
	public void setDedupTable(boolean value)
	{
		this.dedupTable = value;
	}
	
	public boolean getFetchValues()
	{
		return this.fetchValues;
	}
	
	public boolean getDataTypeSpecified()
	{
		return this.isDataTypeSpecified;
	}
	
	public boolean getInconsistencies()
	{
		return this.getInconsistencies;
	}
	
	public boolean getcheckHTMLEntities()
	{
		return this.checkHTMLEntities;
	}
	
	public boolean getDedupTable()
	{
		return this.dedupTable;
	}

	public void setDedupColumn(boolean value){
		this.dedupColumn = value;
	}
	
	public boolean getDedupColumn(){
		return this.dedupColumn;
	}

	public boolean getFetchRowIds() {
		return fetchRowIds;
	}
	public void setFetchRowIds(boolean fetchRowIds) {
		this.fetchRowIds = fetchRowIds;
	}
	
	public Set<String> getEntityTypes() {
		return entityTypes;
	}

	public void setEntityTypes(Set<String> entityTypes) {
		this.entityTypes = entityTypes;
	}

	public Set<Integer> getIgnoreForColumnSuggestions() {
		return ignoreForColumnSuggestions;
	}

	/**
	 * Stores the caller's set itself, not a copy, so later changes the caller makes to that set
	 * show up here.
	 */
	public void setIgnoreForColumnSuggestions(Set<Integer> ignoreForColumnSuggestions) {
		this.ignoreForColumnSuggestions = ignoreForColumnSuggestions;
	}

	public Set<Integer> getIgnoreForTableSuggestions() {
		return ignoreForTableSuggestions;
	}

	public void setIgnoreForTableSuggestions(Set<Integer> ignoreForTableSuggestions) {
		this.ignoreForTableSuggestions = ignoreForTableSuggestions;
	}

	public boolean isCheckNameAndAddress() {
		return checkNameAndAddress;
	}

	public void setCheckNameAndAddress(boolean checkNameAndAddress) {
		this.checkNameAndAddress = checkNameAndAddress;
	}
	
	public boolean isCheckQuotes() {
		return checkQuotes;
	}

	public void setCheckQuotes(boolean checkQuotes) {
		this.checkQuotes = checkQuotes;
	}

	/**
	 * Reports includeMissingValues; the method name differs from the field name.
	 */
	public boolean getMissingValues() {
		return includeMissingValues;
	}

	public void setMissingValues(boolean getMissingValues) {
		this.includeMissingValues = getMissingValues;
	}
	
	public boolean getIncludeDataTypeMap() {
		return includeDataTypeMap;
	}

	public void setIncludeDataTypeMap(boolean includeDataTypeMap) {
		this.includeDataTypeMap = includeDataTypeMap;
	}


	/**
	 * Turns on eleven flags but leaves isDataTypeSpecified, dedupColumn, includeDataTypeMap,
	 * entityTypes and both ignore sets unchanged.
	 */
	public void enableAll()
	{
		this.fetchValues = true;
		this.checkHTMLEntities = true;
		this.getInconsistencies = true;
		this.dedupTable = true;
		this.fetchRowIds = true;
		this.checkQuotes = true;
		this.checkNameAndAddress = true;
		this.includeMissingValues = true;
		
		this.standardizePhone = true;
		this.standardizeDate = true; 
		this.includeColumnType = true;
	}
	
	/**
	 * Turns off the same eleven flags that enableAll turns on. With dedupTable and
	 * checkNameAndAddress off, getTableProperties skips both its dedup pass and its name and
	 * address pass.
	 */
	public void disableAll()
	{
		this.fetchValues = false;
		this.checkHTMLEntities = false;
		this.getInconsistencies = false;
		this.dedupTable = false;
		this.fetchRowIds = false;
		this.checkQuotes = false;
		this.checkNameAndAddress = false;
		this.includeMissingValues = false;
		
		this.standardizePhone = false;
		this.standardizeDate = false; 
		this.includeColumnType = false;
	}

	public boolean isStandardizePhone() {
		return standardizePhone;
	}

	public void setStandardizePhone(boolean standardizePhone) {
		this.standardizePhone = standardizePhone;
	}

	public boolean isStandardizeDate() {
		return standardizeDate;
	}

	public void setStandardizeDate(boolean standardizeDate) {
		this.standardizeDate = standardizeDate;
	}
	
	

	public boolean isIncludeColumnType() {
		return includeColumnType;
	}

	public void setIncludeColumnType(boolean includeColumnType) {
		this.includeColumnType = includeColumnType;
	}

}
