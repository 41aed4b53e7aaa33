/*
 * A no-argument, no-result action, written as a () -> {...} lambda.
 */
package com.zoho.sheet2app.application.source.spreadsheet.lightcells;

@FunctionalInterface
interface CallbackFunction {
	public void apply();
}
