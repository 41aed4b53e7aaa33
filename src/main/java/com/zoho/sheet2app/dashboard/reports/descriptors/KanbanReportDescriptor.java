/*
 * Describes a kanban report: a table report descriptor fixed to the KANBAN type that also carries
 * a sort order.
 */
package com.zoho.sheet2app.dashboard.reports.descriptors;

import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;

public class KanbanReportDescriptor extends TableReportDescriptor{
	
	public enum SORT_ORDER{
		ASC,DSC;
	}
	
	/**
	 * Defaults to ascending until a sort order is set.
	 */
	private SORT_ORDER	sortOrder = SORT_ORDER.ASC;
	
	public KanbanReportDescriptor() {
		super(ReportTypes.KANBAN);
	}
	
	public void setSortOrder(SORT_ORDER sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public SORT_ORDER getSortOrder() {
		return sortOrder;
	}

}
