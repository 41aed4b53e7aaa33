/*
 * Carries a set of disabled column numbers, empty until replaced; Normalization passes it to
 * NormalizationTableMetaData.
 */
package com.zoho.sheet2app.dc.normalization;

import java.util.HashSet;
import java.util.Set;

public class NormalizationProperties
{
	private Set<Integer> disabledColumns = new HashSet<Integer>();

	public Set<Integer> getDisabledColumns() {
		return disabledColumns;
	}

	public void setDisabledColumns(Set<Integer> disabledColumns) {
		this.disabledColumns = disabledColumns;
	}
}
