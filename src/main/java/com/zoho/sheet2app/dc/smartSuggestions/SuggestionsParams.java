/*
 * Holds the switches and inputs for one smart-suggestions run. These are boolean flags that choose
 * which checks run, the entity types to look for, column indexes to leave out of column-level and
 * table-level suggestions, and a token for the NER calls. Each field is set through a plain setter
 * and read by the analysers: DataTypeAnalyser takes the row-id, value and entity-type settings in
 * its constructor, and NameAndAddressAnalyser reads the token. enableAll and disableAll overwrite
 * a fixed group of flags together, so a setter called before them is lost while one called after
 * survives.
 */
package com.zoho.sheet2app.dc.smartSuggestions;

import com.zoho.sheet2app.dc.smartSuggestions.responseJSON.SmartSuggestionsJSON;

import java.util.HashSet;
import java.util.Set;

public class SuggestionsParams {
	/**
	 * A single static array that getAPIScopeForNer hands out as is, so a change a caller makes to
	 * an element is seen everywhere.
	 */
	private static final String[] scope = {"zlabsml.mltools.ALL"};
	private boolean fetchValues = false;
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
	 * Starts as the very set object held in SmartSuggestionsJSON.entityTypes, not a copy. Adding
	 * to the set returned by getEntityTypes therefore alters that shared default, until
	 * setEntityTypes replaces the reference.
	 */
	private Set<String> entityTypes = SmartSuggestionsJSON.entityTypes;
	/**
	 * Each instance starts with its own empty set of column indexes. The setters store whatever
	 * reference is passed, null included.
	 */
	private Set<Integer> ignoreForColumnSuggestions = new HashSet<Integer>();
	private Set<Integer> ignoreForTableSuggestions = new HashSet<Integer>();
	/**
	 * Stays null until setApiTokenForNer is called; NameAndAddressAnalyser passes it unchanged to
	 * the NER utilities.
	 */
	private String apiTokenForNer = null;
	private boolean isTableDedupFuzzy = true;
	private boolean standardizePhone = true;
	private boolean standardizeDate = true;
	private boolean includeColumnType = true;
	private boolean checkNameAndAddress = true;

	public void setFetchValues(boolean values) {
		fetchValues = values;
	}

	public void setDataType(boolean values) {
		isDataTypeSpecified = values;
	}

	public void checkHTMLEntities(boolean entities) {
		checkHTMLEntities = entities;
	}

	public void setInconsistencies(boolean inconsistencies) {
		getInconsistencies = inconsistencies;
	}

	public void setDedupTable(boolean dedupTable) {
		this.dedupTable = dedupTable;
	}

	public boolean getFetchValues() {
		return fetchValues;
	}

	public boolean getDataTypeSpecified() {
		return isDataTypeSpecified;
	}

	public boolean getInconsistencies() {
		return getInconsistencies;
	}

	public boolean getcheckHTMLEntities() {
		return checkHTMLEntities;
	}

	public boolean getDedupTable() {
		return dedupTable;
	}

	public void setDedupColumn(boolean values) {
		dedupColumn = values;
	}

	public boolean getDedupColumn() {
		return dedupColumn;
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

	public boolean getMissingValues() {
		return includeMissingValues;
	}

	public String getApiTokenForNer() {
		return apiTokenForNer;
	}

	public void setApiTokenForNer(String apiTokenForNer) {
		this.apiTokenForNer = apiTokenForNer;
	}

	public static String[] getAPIScopeForNer() {
		return scope;
	}

	public void setMissingValues(boolean getMissingValues) {
		this.includeMissingValues = getMissingValues;
	}

	public boolean isTableDedupFuzzy() {
		return isTableDedupFuzzy;
	}

	public void setTableDedupFuzzy(boolean isTableDedupFuzzy) {
		this.isTableDedupFuzzy = isTableDedupFuzzy;
	}

	public boolean getIncludeDataTypeMap() {
		return includeDataTypeMap;
	}

	public void setIncludeDataTypeMap(boolean includeDataTypeMap) {
		this.includeDataTypeMap = includeDataTypeMap;
	}

	/**
	 * Sets eleven flags to true. isDataTypeSpecified, dedupColumn, includeDataTypeMap and
	 * isTableDedupFuzzy keep whatever values they had.
	 */
	public void enableAll() {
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
	 * Sets the same eleven flags as enableAll to false and leaves the same four untouched, so
	 * includeDataTypeMap stays true by default even after this call.
	 */
	public void disableAll() {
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
