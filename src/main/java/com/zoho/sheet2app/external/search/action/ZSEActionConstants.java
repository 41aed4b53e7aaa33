/*
 * Defines two distinct public integer constants, valued one and two.
 */
package com.zoho.sheet2app.external.search.action;

public class ZSEActionConstants {

	public static final int ADD_FIELDS =1;
	public static final int IMPORT_DATA = 2;
}
