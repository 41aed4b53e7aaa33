/*
 * Adds a default-start flag and PII, ePHI and encryption flags to the number column properties;
 * all four are independent booleans that start false and change only through their setters.
 */
package com.zoho.sheet2app.external.creator.schema.properties;

import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;

public class ZCRNumberColumnProperties extends NumberColumnProperties {
private boolean hasDefaultStart;

	private boolean pii, ephi, encrypted;

	public ZCRNumberColumnProperties(NumericType type) {
		super(type);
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
	 * Getter for hasDefaultStart, named by putting is in front of the field name.
	 */
	public boolean isHasDefaultStart() {
		return hasDefaultStart;
	}

	public void setHasDefaultStart(boolean hasDefaultStart) {
		this.hasDefaultStart = hasDefaultStart;
	}
}
