/*
 * A range block that passes the same bound checks as RangePoints and also carries a list of header
 * strings and a range name, set after construction.
 */
package com.zoho.sheet2app.application.source.spreadsheet.common;

import java.util.ArrayList;
import java.util.List;

public class InsertedTableRangePoints extends RangePoints {

	/**
	 * Starts empty, so getHeaders returns null only after setHeaders(null); the setter keeps the
	 * caller's own list rather than copying it.
	 */
	private List<String> headers = new ArrayList<>();
	private String rangeName;

	public InsertedTableRangePoints(String sheetName, int startRow, int startCol, int endRow, int endCol) throws Exception {
		super(sheetName, startRow, startCol, endRow, endCol);
	}

	public List<String> getHeaders() {
		return headers;
	}

	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}

	public String getRangeName() {
		return rangeName;
	}

	public void setRangeName(String rangeName) {
		this.rangeName = rangeName;
	}

}
