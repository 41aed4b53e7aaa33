/*
 * Declares the nine panel type constants, from SUM through DEFAULT.
 */
package com.zoho.sheet2app.dashboard.panels.types;

public enum PanelTypes 
{
	SUM,AVERAGE,MINIMUM,MAXIMUM,COUNT_GROUP,COUNT_SINGLE,COUNT_ALL,DISTINCT,DEFAULT;
}
