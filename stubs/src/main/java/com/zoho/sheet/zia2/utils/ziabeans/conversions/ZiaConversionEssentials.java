/*
 * Stand-in for the chart-insight engine's column content (com.zoho.sheet.zia2), which no registry
 * serves: the non-empty cells of a column by row index.
 */
package com.zoho.sheet.zia2.utils.ziabeans.conversions;

import com.zoho.sheet.zia2.utils.ZiaContentVO;

import java.util.Map;

public class ZiaConversionEssentials {

	private final Map<Integer, ZiaContentVO> contentVOMap;

	public ZiaConversionEssentials(Map<Integer, ZiaContentVO> contentVOMap) {
		this.contentVOMap = contentVOMap;
	}

	/**
	 * The cell at a row, or null when it is empty.
	 */
	public ZiaContentVO getContentVO(int row) {
		return contentVOMap.get(row);
	}

	public int getContentCount() {
		return contentVOMap.size();
	}

	/**
	 * True when the column holds numbers, amounts or percentages (a column's cells share one type).
	 */
	public boolean isNumerical() {
		ZiaContentVO.Type type = contentVOMap.isEmpty() ? ZiaContentVO.Type.UNDEFINED : contentVOMap.values().iterator().next().getType();
		return type == ZiaContentVO.Type.FLOAT || type == ZiaContentVO.Type.CURRENCY || type == ZiaContentVO.Type.PERCENTAGE;
	}
}
