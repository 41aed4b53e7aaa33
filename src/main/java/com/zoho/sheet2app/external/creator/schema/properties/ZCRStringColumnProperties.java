/*
 * Adds PII, ePHI and encryption flags to the string column properties, plus a String-to-Integer
 * map exposed as frequent values; the flags start false and the map starts null.
 */
package com.zoho.sheet2app.external.creator.schema.properties;

import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;

import java.util.Map;

public class ZCRStringColumnProperties extends StringColumnProperties {

	private boolean pii, ephi, encrypted;
	private Map<String,Integer> frequentValue;

	public ZCRStringColumnProperties(StringType stringType) {
		super(stringType);
	}

	public boolean isPii() {
		return pii;
	}

	public void setPii(boolean pii) {
		this.pii = pii;
	}

	public boolean isEphi() {
		return ephi;
	}

	public void setEphi(boolean ephi) {
		this.ephi = ephi;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Returns the very map passed to setFrequentValues, not a copy, so a change made through
	 * either holder shows up in the other.
	 */
	public Map<String,Integer> getFrequentValues() {
		return frequentValue;
	}

	public void setFrequentValues(Map<String,Integer> countOfValues) {
		this.frequentValue = countOfValues;
	}

}
