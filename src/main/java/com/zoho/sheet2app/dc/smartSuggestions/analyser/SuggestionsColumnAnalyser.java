/*
 * Analyses one table column for smart suggestions: it profiles the column's data types, then
 * decides whether to run an inconsistency check (through getMisspelling) and a duplicate check,
 * and bundles both results into one SuggestionsColumnProperties. As a Callable, call() runs
 * getColumnProperties for the column given at construction, so each column can be analysed as its
 * own task. getColumnProperties fills the shared columnProperties field in a set order: the data
 * profile and column index first, then dedup results chosen from the type the profile counts most
 * often. Each call on the same instance writes into that one result object again.
 */
package com.zoho.sheet2app.dc.smartSuggestions.analyser;

import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.smartSuggestions.constants.SuggestionsTagNames;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsDedupProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;

import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class SuggestionsColumnAnalyser implements Callable<SuggestionsColumnProperties> {

	/**
	 * One result object per analyser; getColumnProperties sets its fields and returns this same
	 * instance rather than a new one.
	 */
	private SuggestionsColumnProperties columnProperties =  new SuggestionsColumnProperties();
	private TableInterface table;
	private SuggestionsParams params;
	private int col;
	
	public final static Logger LOGGER = Logger.getLogger(SuggestionsColumnAnalyser.class.getName());

	
	public SuggestionsColumnAnalyser(TableInterface table, SuggestionsParams params, int col)
	{
		this.table = table;
		this.params = params;
		this.col = col;
	}
	
	private SuggestionsDataTypeProperties getTypeDistribution(int col) throws Exception
	{
		DataTypeAnalyser analyser = new DataTypeAnalyser(params);
		// Profiles every value from the column iterator, passing the header name and the
		// HTML-entity and quote options taken from params.
		SuggestionsDataTypeProperties colProps = analyser.getColumnProperties(table.getColumnIterator(col), 
				params.getcheckHTMLEntities(), table.getHeaderName(col), params.isCheckQuotes());
	    return colProps;
	}
	
	public SuggestionsColumnProperties getColumnProperties(int col) throws Exception 
	{
		boolean checkInconsistencies = false;
		boolean checkDuplicates = false;
		SuggestionsDataTypeProperties dataProperties = getTypeDistribution(col);
		columnProperties.setDataProperties(dataProperties);
		columnProperties.setColumn(col);

		String dt = dataProperties.getEntityTypeByCount();
		
		// Count of values the profiler flagged as alphanumeric, compared below with the
		// single-line count.
		int alphaNumericCount = (int)dataProperties.getAddedProperty(SuggestionsTagNames.IS_ALPHANUMERIC);
		
		
		// Inconsistency checks are considered only when no value was typed multi-line and
		// single-line is the most frequent entity type.
		if(!dataProperties.containsProperty(DataTypeNames.MULTI_LINE.getValue()) && dt.equals(DataTypeNames.SINGLE_LINE.getValue())) {
			
			int stringCount = dataProperties.getCount(DataTypeNames.SINGLE_LINE.getValue());
			
			
			// Integer division floors the limit: 10 single-line values give a limit of 2, so only
			// 0 or 1 alphanumeric values turn the check on; with fewer than 4 values the limit is
			// 0 and the check stays off.
			if(alphaNumericCount < stringCount / 4)
				checkInconsistencies = true;
			
			if (checkInconsistencies)
			{
				// A header that matches the ID type turns the check back off.
				if (HeaderAnalyserUtils.doesHeaderMatchDataType(table.getHeaderName(col), "ID"))
					checkInconsistencies = false;
			}
			if (checkInconsistencies)
			{
				// Any value flagged as not English also turns the check off.
				if(dataProperties.getAddedProperty(SuggestionsTagNames.IS_NOT_ENGLISH) > 0)
				{
					checkInconsistencies = false;
				}
			}

		}
		
		// Duplicates are checked when the dedup option is on and the most frequent type isn't
		// NUMBER, which includes the case where no type was counted and dt is empty.
		if(params.getDedupColumn() && !dt.equals(DataTypeNames.NUMBER.getValue()))
			checkDuplicates = true;
		
		SuggestionsDedupProperties dedupProperties = getDedupProperties(col, dt, checkInconsistencies, checkDuplicates);
		columnProperties.setDedupProperties(dedupProperties);
		return columnProperties;
	}
	
	@Override
	public SuggestionsColumnProperties call() throws Exception 
	{
		return getColumnProperties(col);
	}
	
	/**
	 * Only the requested checks add an entry, so the returned map may be empty.
	 */
	private SuggestionsDedupProperties getDedupProperties(int col, String type, boolean checkInconsistencies,
			boolean checkDuplicates) throws Exception
	{
		SuggestionsDedupProperties dedupProperties = new SuggestionsDedupProperties();
		if(checkInconsistencies)
			dedupProperties.addDedupObj(SuggestionsTagNames.INCONSISTENCIES, getInconsistecies(col));
		if(checkDuplicates)
			dedupProperties.addDedupObj(SuggestionsTagNames.DUPLICATES, getDuplicates(col, type));
		return dedupProperties;
	}
	
	private ZiaDeduplicateObject getInconsistecies(int col) throws Exception
	{
		// Inconsistencies cluster with every cluster type, using the flags and numeric setting
		// given here.
		DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.ALL, true, false, true, 3, true);
		DedupAnalyser obj = new DedupAnalyser(paramsObj, table, params.getFetchRowIds(), params.getFetchValues());
		return obj.getMisspelling(col);
	}
	
	private ZiaDeduplicateObject getDuplicates(int col, String type) throws Exception
	{
		// Duplicates use fingerprint clustering only, and the result also depends on the column's
		// type.
		DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, true, false, false, 0, true);
		DedupAnalyser obj = new DedupAnalyser(paramsObj, table, params.getFetchRowIds(), params.getFetchValues());
		return obj.getDuplicate(col, type);
	}
}
