/*
 * Immutable pair of match positions; the ints are boxed when stored, so the getters never return
 * null.
 */
package com.zoho.sheet2app.util.zlabs.address;

/**
 * Segment of a source text from startIndex to endIndex, as found by a pattern match.
 */
public class TextRange {
	private Integer startIndex;
	private Integer endIndex;

	public TextRange(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public Integer getEndIndex() {
		return endIndex;
	}
}
