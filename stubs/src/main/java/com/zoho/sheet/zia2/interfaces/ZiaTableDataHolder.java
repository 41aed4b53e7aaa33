/*
 * Stand-in for the chart-insight engine's table (com.zoho.sheet.zia2), which no registry serves.
 */
package com.zoho.sheet.zia2.interfaces;

public interface ZiaTableDataHolder {

	/**
	 * A table holder is one table unless it says otherwise.
	 */
	default boolean isMultiTable() {
		return false;
	}
}
