/*
 * Classifies the cells of a column into data types such as number, date, phone number or
 * single-line text. It records per-row findings (missing, HTML entities, quotes, non-English text)
 * in one SuggestionsDataTypeProperties built in the constructor from the params.
 * getColumnProperties is the full pass: for each row it checks for a missing value, then HTML
 * entities, strips quotes, types the value through getEntityType and flags non-English text. After
 * the last row it applies header-based adjustments. The other public scans run narrower passes
 * over the same properties object, so results from successive calls on one analyser accumulate
 * instead of replacing each other.
 */
package com.zoho.sheet2app.dc.smartSuggestions.analyser;

import com.zoho.sheet2app.dc.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.dc.tableInterface.Value;
import com.zoho.sheet2app.validator.FingerprintUtil;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;
import com.zoho.sheet2app.validator.ValidatorUtils;
import com.zoho.sheet2app.validator.datetime.DateConversion;
import com.zoho.sheet2app.validator.datetime.TimeConversion;
import com.zoho.sheet2app.validator.datetime.properties.DateObject;
import com.zoho.sheet2app.validator.datetime.properties.TimeObject;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class DataTypeAnalyser {
	private SuggestionsDataTypeProperties colprops;

	public DataTypeAnalyser(SuggestionsParams params) {
		colprops = new SuggestionsDataTypeProperties(params.getFetchRowIds(), params.getFetchValues(), params.getEntityTypes());
	}
	
	/**
	 * Tests a header text, not a cell, against the PHONE_NUMBER header pattern.
	 */
	private static boolean isPhone(String displayVal){
		return HeaderAnalyserUtils.doesHeaderMatchDataType(displayVal, "PHONE_NUMBER");
	}
	
	/**
	 * Every caller passes trimmed text, so a cell holding only whitespace counts as missing.
	 */
	private static boolean isMissing(String value) {
		return (value.length() == 0);
	}

	/**
	 * True when unescaping changes the text, e.g. "&amp;" becomes "&".
	 */
	private static boolean isHTMLEntity(String str) {
		String escaped = FingerprintUtil.unescapeHTMLEntity(str);
		return !escaped.equals(str);
	}

	/**
	 * Row ids count every value read, including missing ones that skip the other checks, so row n
	 * is always the n-th value of the iterator. The HTML check sees the display text before quotes
	 * are stripped, while typing and the English check see it after.
	 */
	public SuggestionsDataTypeProperties getColumnProperties(Iterator<Value> col,boolean getHTMLEscapes,String header,boolean getCheckQuotes) {
		int count = 0;
		while (col.hasNext()) {
			Value next = col.next();
			String actualValue = next.getActualValue().trim();
			String displayValue = next.getDisplayValue().trim();
			if(checkMissing(count, displayValue)) {count++;continue;}
			if(getHTMLEscapes)
				checkHTMLEntity(count, displayValue);
			if(getCheckQuotes)
				displayValue = escapeQuotes(count, displayValue);
			getEntityType(count, actualValue, displayValue);
			checkIfNotEnglish(count, displayValue);
			count++;
		}
		standardizeHeaders(header);
		return colprops;
	}

	private String escapeQuotes(int rowId, String displayValue) {
		if(ValidatorUtils.beginsAndEndsWith(displayValue, "\"")){
			displayValue = ValidatorUtils.replaceStartAndEnd(displayValue, "\"");
			colprops.setAddedProperty("hasDoubleQuotes", true);
		}else if(ValidatorUtils.beginsAndEndsWith(displayValue, "'")) {
			displayValue = ValidatorUtils.replaceStartAndEnd(displayValue, "'");
			colprops.setAddedProperty("hasSingleQuotes", true);
		}
		return displayValue;
	}

	private boolean checkHTMLEntity(int rowId, String value) {
		if(isHTMLEntity(value)){
			colprops.addColumnProperty("htmlEscapes", rowId, value);
			return true;
		}
		return false;
	}

	private boolean isEnglishContent(String displayValue) {
		return FingerprintUtil.isOnlyEnglishContent(displayValue);
	}

	private void checkIfNotEnglish(int rowId, String displayValue) {
		colprops.setAddedProperty("notEnglish", !isEnglishContent(displayValue));
	}

	private boolean checkMissing(int rowId, String displayValue) {
		if (isMissing(displayValue)) {
			colprops.addColumnProperty("missing", rowId, displayValue);
			return true;
		}
		return false;
	}

	/**
	 * Time and date are tested on the display text when it differs from the actual value; number,
	 * decimal and text use the actual value. Anything unmatched ends as TEXT whether or not
	 * isValidText accepts it.
	 */
	private void getBasicType(int rowId, String actualValue, String displayValue){
		String dateCheckValue = actualValue;
		if(!actualValue.equals(displayValue))
			dateCheckValue = displayValue;
		DateObject dateobj;
		if(ValidatorUtils.isValidTime(dateCheckValue))
			colprops.addColumnProperty(DataTypeNames.TIME.toString(), rowId, actualValue);
		else if ((dateobj = DateConversion.parseDate(displayValue))!=null){
			if(dateobj.isDateTime())
				colprops.addColumnProperty(DataTypeNames.DATE_TIME.toString(), rowId, actualValue);
			else
				colprops.addColumnProperty(DataTypeNames.DATE.toString(), rowId, actualValue);
		}else if(ValidatorUtils.isValidNumber(actualValue))
			colprops.addColumnProperty(DataTypeNames.NUMBER.toString(), rowId, actualValue);
		else if(ValidatorUtils.isValidDecimal(actualValue))
			colprops.addColumnProperty(DataTypeNames.DECIMAL.toString(), rowId, actualValue);
		else if(ValidatorUtils.isValidText(actualValue))
			colprops.addColumnProperty(DataTypeNames.TEXT.toString(), rowId, actualValue);
		else
			colprops.addColumnProperty(DataTypeNames.TEXT.toString(), rowId, actualValue);
	}

	/**
	 * The order of tests decides the type: multi-line, then letters-and-spaces single line, then
	 * number and decimal early only when the actual and display text are equal. After that come
	 * time, date, percent/URL/email, currency, the deferred number and decimal test, phone format
	 * and finally single line. So an unformatted numeric value reaches the number test before any
	 * time or date parsing, while a cell whose display differs from its actual value is tried as
	 * currency on its display text first.
	 */
	public void getEntityType(int rowId, String actualValue, String displayValue) {
		boolean numberCheck = true;
		if(ValidatorUtils.isValidMultiLine(displayValue)) {
			colprops.addColumnProperty(DataTypeNames.MULTI_LINE.toString(), rowId, actualValue);
			return;
		}
		if(StringUtils.isAlphaSpace(displayValue)){
			colprops.addColumnProperty(DataTypeNames.SINGLE_LINE.toString(), rowId, actualValue);
			return;
		}
		if(actualValue.equals(displayValue)){
			//If it reaches here, the number check wont happen again.
			numberCheck = false;
			if (ValidatorUtils.isValidNumber(actualValue)) {
				// A whole number that also fits a phone format stays NUMBER but is flagged as a
				// possible phone. hasCountryCode records whether it validates as a full phone
				// number, and standardizeHeaders reads that property later.
				boolean isAlsoPhone = ValidatorUtils.isValidPhoneNumberFormat(actualValue);
				if(isAlsoPhone)
					colprops.setAddedProperty("hasCountryCode", ValidatorUtils.isValidPhoneNumber(actualValue));
				colprops.addColumnProperty(DataTypeNames.NUMBER.toString(), rowId, actualValue,isAlsoPhone,false);
				return;
			}else if(ValidatorUtils.isValidDecimal(actualValue)) {
				colprops.addColumnProperty(DataTypeNames.DECIMAL.toString(), rowId, actualValue);
				return;
			}
		}
		TimeObject timeObj = TimeConversion.parseTime(displayValue, true);
		if(timeObj != null) {
			colprops.addColumnProperty(DataTypeNames.TIME.toString(), rowId, actualValue);
			colprops.setAddedProperty("hasMilliSeeconds", timeObj.isMilli());
			return;
		}
		DateObject dateobj = DateConversion.parseDate(displayValue);
		if (dateobj != null) {
			if (dateobj.isDateTime())
				colprops.addColumnProperty(DataTypeNames.DATE_TIME.toString(), rowId, actualValue);
			else
				colprops.addColumnProperty(DataTypeNames.DATE.toString(), rowId, actualValue);
			colprops.setAddedProperty("hasTimeStamp", dateobj.isTimeStamp());
			// The date formats the parser detected are stored against the row along with the date
			// type.
			colprops.addColumnProperty(dateobj.getFormats(), rowId, actualValue);
			return;
		}
		// Percent, URL and email need at least one character other than a letter, digit or space,
		// so plain alphanumeric text never reaches these three parsers.
		if(!StringUtils.isAlphanumericSpace(displayValue)){
				if(ValidatorUtils.isValidPercent(displayValue)){
					colprops.addColumnProperty(DataTypeNames.PERCENT.toString(), rowId, actualValue);
					return;
				}else if(ValidatorUtils.isURL(displayValue)){
					colprops.addColumnProperty(DataTypeNames.URL.toString(), rowId, actualValue);
					return;
				}else if (ValidatorUtils.isValidEmail(displayValue)) {
					colprops.addColumnProperty(DataTypeNames.EMAIL.toString(), rowId, actualValue);
					return;
				}
		}
		if(ValidatorUtils.isValidCurrency(displayValue)) {
			colprops.addColumnProperty(DataTypeNames.CURRENCY.toString(), rowId, actualValue);
			return;
		}
		if (numberCheck) {
			if (ValidatorUtils.isValidNumber(actualValue)) {
				boolean isAlsoPhone = ValidatorUtils.isValidPhoneNumberFormat(actualValue);
				if (isAlsoPhone)
					colprops.setAddedProperty("hasCountryCode", ValidatorUtils.isValidPhoneNumber(actualValue));
				colprops.addColumnProperty(DataTypeNames.NUMBER.toString(), rowId, actualValue, isAlsoPhone, false);
				return;
			} else if (ValidatorUtils.isValidDecimal(actualValue)) {
				colprops.addColumnProperty(DataTypeNames.DECIMAL.toString(), rowId, actualValue);
				return;
			}
		}
		// The phone format is tried only after every number test has failed. The single-line
		// fallback also records whether the value contains a digit.
		if (ValidatorUtils.isValidPhoneNumberFormat(displayValue)) {
			colprops.addColumnProperty(DataTypeNames.PHONE_NUMBER.toString(), rowId, actualValue);
			colprops.setAddedProperty("hasCountryCode", ValidatorUtils.isValidPhoneNumber(actualValue));
			return;
		}else if (ValidatorUtils.isValidSingleLine(displayValue))
			colprops.addColumnProperty(DataTypeNames.SINGLE_LINE.toString(), rowId, actualValue, false, ValidatorUtils.containsNumber(displayValue));
		else
			colprops.addColumnProperty(DataTypeNames.SINGLE_LINE.toString(), rowId, actualValue);
	}

	/**
	 * Reads hasCountryCode, so it must run after the rows are scanned. Phone standardization is
	 * requested when that property is above zero or the header itself matches the phone header
	 * pattern.
	 */
	public void standardizeHeaders(String header) {
		boolean shouldStandardizePhone = (colprops.getAddedProperty("hasCountryCode")>0) || isPhone(header);
		colprops.standardizePhoneType(shouldStandardizePhone);
		normalizeHeaders(header);
	}
	
	private void normalizeHeaders(String header){
		// A header matching ID moves currency and phone classifications to single-line text
		// through changeProperty.
		if(HeaderAnalyserUtils.doesHeaderMatchDataType(header, "ID")){
			colprops.changeProperty(DataTypeNames.CURRENCY.getValue(), DataTypeNames.SINGLE_LINE.getValue());
			colprops.changeProperty(DataTypeNames.PHONE_NUMBER.getValue(), DataTypeNames.SINGLE_LINE.getValue());
		}
	}

	public SuggestionsDataTypeProperties getColumnProperties() {
		return colprops;
	}

	public void getEntityProperties(Iterator<Value> col, String header){
		getEntityProperties(col);
		standardizeHeaders(header);
	}

	/**
	 * Missing is judged on the trimmed actual value, but getEntityType receives the untrimmed
	 * actual and display values. No HTML, quote or English checks run here.
	 */
	public void getEntityProperties(Iterator<Value> col){
		int count = 0;
		while (col.hasNext()) {
			Value next = col.next();
			String actualValue = next.getActualValue().trim();
			if(checkMissing(count, actualValue)) {count++;continue;}
			getEntityType(count, next.getActualValue(), next.getDisplayValue());
			count++;
		}
	}

	public void getMissingValues(Iterator<Value> col){
		int count = 0;
		while (col.hasNext()) {
			Value next = col.next();
			String actualValue = next.getActualValue().trim();
			if(checkMissing(count, actualValue)) {count++;continue;}
			count++;
		}
	}


	/**
	 * Checks the trimmed actual value of every row, with no missing-value skip, and records each
	 * one that unescaping would change.
	 */
	public void getHTMLEscapeValues(Iterator<Value> col){
		int count = 0;
		while (col.hasNext()) {
			Value next = col.next();
			String actualValue = next.getActualValue().trim();
			if(isHTMLEntity(actualValue))
				colprops.addColumnProperty("htmlEscapes", count, actualValue);
			count++;
		}
	}
	/**
	 * Works like the full pass, but types values through getBasicType only and runs no HTML,
	 * quote, English or header step.
	 */
	public void getBasicTypes(Iterator<Value> col){
		int count = 0;
		while (col.hasNext()) {
			Value next = col.next();
			String actualValue = next.getActualValue().trim();
			String displayValue = next.getDisplayValue().trim();
			if(checkMissing(count, displayValue)) {count++;continue;}
			getBasicType(count, actualValue, displayValue);
			count++;
		}
	}
}
