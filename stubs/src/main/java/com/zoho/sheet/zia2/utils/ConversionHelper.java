/*
 * Stand-in for the chart-insight engine's conversion helper (com.zoho.sheet.zia2), which no registry
 * serves. The content alone is kept; the engine here needs no row count.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

import java.util.Map;

public class ConversionHelper {

	public static ZiaConversionEssentials createConversionEssentials(Map<Integer, ZiaContentVO> contentVOMap, int rowCount) {
		return new ZiaConversionEssentials(contentVOMap);
	}
}
