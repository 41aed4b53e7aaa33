/*
 * Text column kinds, from single-line text to lookups. Because names are stored, DROPDOWN and
 * DROP_DOWN must both stay for the two users described below.
 */
package com.zoho.sheet2app.application.schema.column.properties.type;

/**
 * Each constant's name is the type name stored in the column properties. The analysers mark a
 * list column DROPDOWN; DROP_DOWN is the app builder's own name for it.
 */
public enum StringType {
	SINGLE_LINE, MULTI_LINE, RICH_TEXT, EMAIL, URL, NAME, ADDRESS, PHONE_NUMBER,
	DROPDOWN, DROP_DOWN, RADIO_BUTTON, MULTI_SELECT_CHECKBOX, MULTI_SELECT_LIST,
	SINGLE_SELECT_LOOKUP, MULTI_SELECT_LOOKUP
}
