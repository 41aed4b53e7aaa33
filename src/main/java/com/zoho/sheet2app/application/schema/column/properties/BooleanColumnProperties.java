/*
 * Fixes the column's data type to BOOLEAN and sets its type name to the name of the given
 * BooleanType constant.
 */
package com.zoho.sheet2app.application.schema.column.properties;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;

public class BooleanColumnProperties extends ColumnProperties {

	/**
	 * booleanType must be non-null, since typeName is taken from it.
	 */
	public BooleanColumnProperties(BooleanType booleanType) {
		super(DataType.BOOLEAN);
		// BooleanType does not override toString, so DECISION_BOX yields "DECISION_BOX".
		this.typeName = booleanType.toString();
	}
}
