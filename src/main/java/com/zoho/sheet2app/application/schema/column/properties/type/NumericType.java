/*
 * Numeric column kinds. Each name is stored, so renaming a constant changes the stored type name.
 */
package com.zoho.sheet2app.application.schema.column.properties.type;

/**
 * Each constant's name is the type name stored in the column properties.
 */
public enum NumericType {
	NUMBER, DECIMAL, CURRENCY, PERCENT, AUTO_NUMBER
}
