package com.zoho.sheet2app.bigdata.features;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

/**
 * Constants of the large-file workspace pipeline.
 */
public class Constants {

	/**
	 * Rows read from each sheet of a workspace to build its app JSON (the setting
	 * LFU_SAMPLING_ROW_LIMIT).
	 */
	public static final long SAMPLING_ROWS = SheetAppConstants.LFU_SAMPLING_ROW_LIMIT;
}
