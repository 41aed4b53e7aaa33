/*
 * Extends the date column properties with three independent flags for PII, ePHI and encryption,
 * each false until set; the date type and format string go straight to the parent constructor.
 */
package com.zoho.sheet2app.external.creator.schema.properties;

import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;

public class ZCRDateColumnProperties extends DateColumnProperties {

	private boolean pii, ephi, encrypted;

	public ZCRDateColumnProperties(DateType type, String dateFormat) {
		super(type, dateFormat);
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
