package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.LoadOptions of the commercial spreadsheet library: a replacement
 * written for this project. A binary file's format is taken from its content; reading here
 * enforces no spreadsheet limits, has one memory mode and reads every part, so those three
 * settings change nothing.
 */

public class LoadOptions {

	final int loadFormat;
	LightCellsDataHandler handler;

	public LoadOptions() {
		this(FileFormatUtil.AUTO);
	}

	public LoadOptions(int loadFormat) {
		this.loadFormat = loadFormat;
	}

	public void setCheckExcelRestriction(boolean value) {
	}

	/** Makes the load stream every cell through the handler instead of keeping the cells. */
	public void setLightCellsDataHandler(LightCellsDataHandler handler) {
		this.handler = handler;
	}

	public void setMemorySetting(int memorySetting) {
	}

	public void setLoadFilter(LoadFilter filter) {
	}
}
