/*
 * Stand-in for the chart-insight engine's column (com.zoho.sheet.zia2), which no registry serves.
 * The engine reads a column's header, its unique-value count and its content (through the
 * conversion essentials), and sets the type it finds.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

public interface ZiaColumnDataHolder {

	String getHeaderName();

	int getUniqueValuesCount(boolean isCaseSensitive);

	int getMiscellaneousCellCount();

	void setColumnType(ZiaConstants.ColumnType columnType);

	ZiaConversionEssentials getConversionEssentials();
}
