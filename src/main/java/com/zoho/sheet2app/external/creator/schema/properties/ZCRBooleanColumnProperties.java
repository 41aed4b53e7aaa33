/*
 * Extends the boolean column properties with a PII flag and a replace string. Both are plain
 * mutable fields set after construction, so until a setter runs the flag reads false and the
 * string reads null.
 */
package com.zoho.sheet2app.external.creator.schema.properties;

import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;

public class ZCRBooleanColumnProperties extends BooleanColumnProperties {

	private boolean isPii;
	private String replace;

	public ZCRBooleanColumnProperties(BooleanType type) {
		super(type);
	}

	public boolean isPii() {
		return isPii;
	}

	public void setPii(boolean isPii) {
		this.isPii = isPii;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}
}
