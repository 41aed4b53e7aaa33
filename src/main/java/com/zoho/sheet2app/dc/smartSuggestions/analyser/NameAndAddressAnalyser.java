/*
 * Decides from a small sample of display values whether a column holds addresses or person names,
 * and stores the answer in the given column properties. The average token count of the sample
 * picks which NER check to call. Both checks call remote entity utilities with the token from
 * SuggestionsParams and return false on any exception.
 */
package com.zoho.sheet2app.dc.smartSuggestions.analyser;

import com.zoho.sheet2app.dc.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.dc.tableInterface.Value;
import com.zoho.sheet2app.util.zlabs.EntityFinderUtil;
import com.zoho.sheet2app.util.zlabs.address.AddressExtractorUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NameAndAddressAnalyser {
	private static int sampleSize = 5;
	private static int minimumTokenCount = 4;
	private static int maximumValueLength = 500;

	public static final Logger LOGGER = Logger.getLogger(NameAndAddressAnalyser.class.getName());
	private SuggestionsColumnProperties colProps = null;
	private SuggestionsParams params;

	public NameAndAddressAnalyser(SuggestionsColumnProperties props,SuggestionsParams params) {
		colProps = props;
		this.params = params;
	}

	public void getNameAndAddressProperties(Iterator<Value> col){
		// long multi-token samples are checked as addresses, the rest as person names
		Set<String> values = new HashSet<String>();
		int count = 0;
		int tokensCount=0;
		boolean analyseForAddress = true;
		// Up to five non-blank values are counted; blank and null values still enter the set but
		// not the count. The average divides total tokens by distinct values using integer
		// division, so repeats raise it. The same three-word value five times gives 15/1 = 15,
		// which is over 4, so the address check runs; five distinct four-word values give 20/5 =
		// 4, so the person check runs. A value over 500 characters stops sampling and forces the
		// person check.
		while (col.hasNext() && count < sampleSize) {
			Value next = col.next();
			String value = next.getDisplayValue();
			values.add(value);
			if(value == null || value.trim().length() == 0)
				continue;
			String[] parts = value.split("\\s+");
			tokensCount+=parts.length;
			if(value.length() > maximumValueLength) {
				analyseForAddress = false;
				break;
			}
			count++;
		}
		if(analyseForAddress && values.size() > 0 && (tokensCount/values.size())>minimumTokenCount)
			colProps.setAddress(analyseAddress(values));
		else
			colProps.setPerson(analysePerson(values));
	}

	private boolean analyseAddress(Set<String> values) {
		try {
			String accessToken = params.getApiTokenForNer();
			return AddressExtractorUtil.isAddressEntity(accessToken, values);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while getting access token", e);
		}
		return false;
	}

	private boolean analysePerson(Set<String> values) {
		try {
			String accessToken = params.getApiTokenForNer();
			return EntityFinderUtil.isPersonEntityColumn(accessToken, values);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while getting access token", e);
		}
		return false;
	}
}
