package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.TxtLoadOptions of the commercial spreadsheet library: options of
 * a delimited-text load in this replacement (read with commons-csv). Load format 1 csv (comma),
 * 11 tsv (tab); numbers and dates become typed cells unless turned off; UTF-8 unless set.
 */

public class TxtLoadOptions extends LoadOptions {

	char separator;
	boolean convertNumericData = true;
	boolean convertDateTimeData = true;
	Encoding encoding;

	public TxtLoadOptions() {
		this(FileFormatUtil.CSV);
	}

	public TxtLoadOptions(int loadFormat) {
		super(loadFormat);
		separator = loadFormat == FileFormatUtil.TSV ? '\t' : ',';
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	public void setConvertNumericData(boolean value) {
		convertNumericData = value;
	}

	public void setConvertDateTimeData(boolean value) {
		convertDateTimeData = value;
	}

	public void setEncoding(Encoding encoding) {
		this.encoding = encoding;
	}
}
