package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.FileFormatInfo of the commercial spreadsheet library: a
 * replacement written for this project. Both members give the code of FileFormatUtil.
 */

public class FileFormatInfo {

	private final int format;

	FileFormatInfo(int format) {
		this.format = format;
	}

	public int getFileFormatType() {
		return format;
	}

	public int getLoadFormat() {
		return format;
	}
}
