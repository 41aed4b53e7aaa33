/*
 * Table report descriptor for list reports; it adds nothing beyond fixing the type to LIST.
 */
package com.zoho.sheet2app.dashboard.reports.descriptors;

import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;

public class ListReportDescriptor extends TableReportDescriptor {
	
	public ListReportDescriptor() {
		super(ReportTypes.LIST);
	}
	
}
