/*
 * Names three data sources; the constants carry no fields or methods.
 */
package com.zoho.sheet2app.external.common;

public enum DataSource
{
	REDIS,
	AZURE,
	DFS
}
