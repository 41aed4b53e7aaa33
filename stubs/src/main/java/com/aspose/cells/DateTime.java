package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.DateTime of the commercial spreadsheet library: a replacement
 * written for this project, a date value of a cell or validation.
 */

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

	private final Date date;

	DateTime(Date date) {
		this.date = date;
	}

	public Date toDate() {
		return new Date(date.getTime());
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}
}
