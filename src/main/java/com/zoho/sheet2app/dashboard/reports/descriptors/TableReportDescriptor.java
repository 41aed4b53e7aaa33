/*
 * Holds the settings every report descriptor shares: the report type given at construction, a
 * display field column, deluge, display and icon names, and a list of quick display fields.
 * Subclasses pass their own type to the constructor and add only their extra settings. Every other
 * field stays null until its setter is called.
 */
package com.zoho.sheet2app.dashboard.reports.descriptors;

import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;

import java.util.ArrayList;
import java.util.List;

public class TableReportDescriptor {
	
	private ReportTypes reportTypes;
	private ZCRColumnImpl displayFieldColumn;
	private String reportDelugeName;
	private String reportDisplayName;
	private String reportIconName;
	
	/**
	 * Stays null until setQuickDisplayFields is called; the getter hands out this same list, so
	 * changes made through it alter the descriptor.
	 */
	private ArrayList<ColumnImpl> quickDisplayFields;
	
	public TableReportDescriptor(ReportTypes reportType) {
		setReportTypes(reportType);
	}
	
	public ReportTypes getReportTypes() {
		return reportTypes;
	}
	
	public void setReportTypes(ReportTypes reportTypes) {
		this.reportTypes = reportTypes;
	}

	public void setDisplayFieldColumn(ZCRColumnImpl displayFieldColumn) {
		this.displayFieldColumn = displayFieldColumn;
	}
	
	public ZCRColumnImpl getDisplayFieldColumn() {
		return displayFieldColumn;
	}
	
	public void setReportDelugeName(String reportDelugeName) {
		this.reportDelugeName = reportDelugeName;
	}
	
	public String getReportDelugeName() {
		return reportDelugeName;
	}
	
	public String getReportDisplayName() {
		return reportDisplayName;
	}

	public void setReportDisplayName(String reportDisplayName) {
		this.reportDisplayName = reportDisplayName;
	}
	
	public List<ColumnImpl> getQuickDisplayFields() {
		return quickDisplayFields;
	}
	
	public void setQuickDisplayFields(ArrayList<ColumnImpl> quickDisplayFields) {
		this.quickDisplayFields = quickDisplayFields;
	}
	
	public String getReportIconName() {
		return reportIconName;
	}
	
	public void setReportIconName(String reportIconName) {
		this.reportIconName = reportIconName;
	}
	
	@Override
	public String toString() {
		String reportTypeName = reportTypes.toString();
		// A missing display column prints as "null", so a list report with deluge name orders and
		// no column gives "LIST : null : orders".
		String displayFieldName = displayFieldColumn == null ? null : displayFieldColumn.getName();
		return reportTypeName + " : " +displayFieldName + " : " + reportDelugeName; 
	}
}
