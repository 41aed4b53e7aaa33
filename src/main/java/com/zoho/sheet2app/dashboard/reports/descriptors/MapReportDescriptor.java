/*
 * Table report descriptor fixed to the MAP type, with no extra settings.
 */
package com.zoho.sheet2app.dashboard.reports.descriptors;

import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;

public class MapReportDescriptor extends TableReportDescriptor{
	
	public MapReportDescriptor() {
		super(ReportTypes.MAP);
	}
}
