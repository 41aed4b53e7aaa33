/*
 * Action codes that ZTAction.execute reads from the request's "action" parameter.
 */
package com.zoho.sheet2app.external.tables;

public class ZTActionConstants
{
	public static final int CREATE_TABLE=0;
	public static final int IMPORT_RECORDS=1;
}
