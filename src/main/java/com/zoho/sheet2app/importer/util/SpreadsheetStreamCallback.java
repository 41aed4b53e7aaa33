package com.zoho.sheet2app.importer.util;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

public class SpreadsheetStreamCallback implements DataStreamCallback {

	long startTime;
	static final long THRESHOLD = SheetAppConstants.IMPORT_PROCESS_TIME_THRESHOLD;
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	// Fails the import once the elapsed time in seconds exceeds the threshold
	@Override
	public void call() throws Exception {
		// Integer division truncates: with a threshold of 60, 60.9 seconds still passes and 61
		// fails.
		if(((System.currentTimeMillis() - this.startTime)/1000 ) > THRESHOLD) {
			throw new Exception("Import process timeout.");
		}
	}

}
