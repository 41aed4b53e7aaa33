/*
 * The constant names are the exact from values that ImportProcessor accepts, so renaming a
 * constant changes which requests are routed.
 */
package com.zoho.sheet2app.external.common;

public enum Service {
	creator,
	tables,
	zsearch
}
