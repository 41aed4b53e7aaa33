package com.zoho.sheet2app.util.zlabs.address;

import java.util.Comparator;

/**
 * Used by regex parsing logic to scan from left to right and process match
 * segments
 * 
 */
public class TextRangeComparator implements Comparator<TextRange> {
	@Override
	public int compare(TextRange o1, TextRange o2) {
		// Orders by start only, so a TreeSet keeps one range per start.
		return o1.getStartIndex().compareTo(o2.getStartIndex());
	}
}
