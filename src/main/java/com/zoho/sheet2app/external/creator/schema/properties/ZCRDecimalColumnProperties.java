/*
 * Adds a maximum length and PII, ePHI and encryption flags to the decimal column properties, all
 * plain fields with no checks between them.
 */
package com.zoho.sheet2app.external.creator.schema.properties;

import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;

public class ZCRDecimalColumnProperties extends DecimalColumnProperties {


	/**
	 * Defaults to 0 until setMaxLength is called, and any int, including a negative one, is stored
	 * unchanged.
	 */
	private int maxLength;
	private boolean pii, ephi, encrypted;

	public ZCRDecimalColumnProperties(NumericType numericType) {
		super(numericType);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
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

}
