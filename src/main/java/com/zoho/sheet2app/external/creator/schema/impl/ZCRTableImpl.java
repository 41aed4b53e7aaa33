/*
 * A schema table that carries form, report and section names together with the collections used to
 * plan reports and panels. Report and panel descriptors are grouped by their type, and column
 * indexes are grouped by a type-name string. Subforms are held in a list, and two priority queues
 * rank columns by their count of choice values or lookup values. Append and add methods fill these
 * collections one item at a time and create a list for a key when that key first appears. Count
 * methods, the JSON views and getUnvisitedPanels then read them.
 */
package com.zoho.sheet2app.external.creator.schema.impl;

import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;
import com.zoho.sheet2app.dashboard.reports.descriptors.TableReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;
import com.zoho.sheet2app.external.creator.schema.Subform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRTableImpl extends TableImpl {

	private String reportLinkName; // link name of the report
	private String reportDisplayName; // Report Display Name
	private String sectionName;// Name of the section
	private String sectionIconName; // Name of the section icon
	private String successMessage; // Success message of this table
	private String formLinkName; // LinkName of this form
	private String formDispalyName; // Display Name of this form
	/**
	 * Read and written through getReportIconName and setReportIconName.
	 */
	private String formIconReportName; // Report Icon Name of this
										// report
	private int noOfLookupFields; // number of lookup fields
	/**
	 * Changed only through setIntegrationTable.
	 */
	private boolean isIntegrationTable;
	private String dataSource;

	/**
	 * Final and never replaced; it only grows through addSuformToList.
	 */
	private final List<Subform> subformList = new ArrayList<>(); // contains the
																	// subform
																	// details
	private final HashMap<ReportTypes, List<TableReportDescriptor>> reports = new HashMap<ReportTypes, List<TableReportDescriptor>>();
	/**
	 * A list is stored for a type only when its first descriptor arrives, so any list in reports
	 * or panels holds at least one descriptor.
	 */
	private final HashMap<PanelTypes, List<TablePanelDescriptor>> panels = new HashMap<PanelTypes, List<TablePanelDescriptor>>();

	/*
	 * Queue of list to get the column with max number of choice values
	 */
	private final PriorityQueue<Map<Integer, Integer>> choicesColumnList;

	/*
	 * Queue of list to get the column with max number of lookup values
	 */
	private final PriorityQueue<Map<Integer, Integer>> lookupColumnList;

	/**
	 * Column indexes grouped by a type-name string, filled by addReportsColumnToList and read by
	 * getReports(String).
	 */
	private HashMap<String, List<Integer>> columnTypeIndexMap = new HashMap<String, List<Integer>>();
	

	/**
	 * Each queue entry is a one-entry map from column index to count, built with singletonMap, so
	 * only that single value is compared. The operands are reversed to put the largest count at
	 * the head. For example, comparing {3→5} with {7→9} gives Integer.compare(9, 5) = 1, so peek
	 * returns {7→9}. An empty map would make next() throw NoSuchElementException.
	 */
	static final Comparator<Map<Integer, Integer>> descendingComparator = new Comparator<Map<Integer, Integer>>() {
		@Override
		public int compare(Map<Integer, Integer> map1, Map<Integer, Integer> map2) {
			int value1 = map1.values().iterator().next();
			int value2 = map2.values().iterator().next();
			return Integer.compare(value2, value1);
		}
	};
	/**
	 * Both queues are given the same descending comparator.
	 */
	public ZCRTableImpl(String tableName) {
		super(tableName);
		choicesColumnList = new PriorityQueue<>(descendingComparator);
		lookupColumnList = new PriorityQueue<>(descendingComparator);

	}

	public String getSectionIconName() {
		return sectionIconName;
	}

	public void setSectionIconName(String sectionIconName) {
		this.sectionIconName = sectionIconName;
	}

	public String getReportLinkName() {
		return reportLinkName;
	}

	public void setReportLinkName(String reportName) {
		this.reportLinkName = reportName;
	}

	public String getFormLinkName() {
		return this.formLinkName;
	}

	public void setFormLinkName(String name) {
		this.formLinkName = name;
	}

	/**
	 * Stored as given and not computed from lookupColumnList, so the two are not kept in step.
	 */
	public int getNoOfLookupFields() {
		return noOfLookupFields;
	}

	public void setNoOfLookupFields(int noOfLookupFields) {
		this.noOfLookupFields = noOfLookupFields;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public boolean isIntegrationTable() {
		return isIntegrationTable;
	}

	public void setIntegrationTable(boolean isIntegrationField) {
		this.isIntegrationTable = isIntegrationField;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Descriptors are grouped by getReportTypes(). Adding the same descriptor twice stores it
	 * twice, because nothing checks for duplicates.
	 */
	public void appendReport(TableReportDescriptor reportDescriptor) {
		ReportTypes reportTypes = reportDescriptor.getReportTypes();
		if (reports.containsKey(reportTypes)) {
			List<TableReportDescriptor> tableReportDescriptorList = reports.get(reportTypes);
			tableReportDescriptorList.add(reportDescriptor);
		} else {
			List<TableReportDescriptor> tableReportDescriptorList = new ArrayList<>();
			tableReportDescriptorList.add(reportDescriptor);
			reports.put(reportTypes, tableReportDescriptorList);
		}
	}

	public void appendPanels(TablePanelDescriptor panelDescriptor) {
		PanelTypes panelTypes = panelDescriptor.getPanelTypes();
		if (panels.containsKey(panelTypes)) {
			List<TablePanelDescriptor> tablePanelDescriptorList = panels.get(panelTypes);
			tablePanelDescriptorList.add(panelDescriptor);
		} else {
			List<TablePanelDescriptor> tablePanelDescriptorList = new ArrayList<>();
			tablePanelDescriptorList.add(panelDescriptor);
			panels.put(panelTypes, tablePanelDescriptorList);
		}
	}

	public HashMap<ReportTypes, List<TableReportDescriptor>> getReports() {
		return reports;
	}

	/**
	 * Reads columnTypeIndexMap, not reports. It returns the stored list itself, so changes to it
	 * show in the table, and it returns null rather than an empty list for an unknown name.
	 */
	public List<Integer> getReports(String typeName) {
		if (columnTypeIndexMap.containsKey(typeName)) {
			return columnTypeIndexMap.get(typeName);
		}
		return null;
	}

	/**
	 * Indexes keep the order they were added in, and the same index can appear more than once
	 * under one name.
	 */
	public void addReportsColumnToList(String typeName, int columnIndex) {
		if (columnTypeIndexMap.containsKey(typeName)) {
			List<Integer> reportColumnIndexes = columnTypeIndexMap.get(typeName);
			reportColumnIndexes.add(columnIndex);
		} else {
			List<Integer> reportColumnIndexes = new ArrayList<>();
			reportColumnIndexes.add(columnIndex);
			columnTypeIndexMap.put(typeName, reportColumnIndexes);
		}
	}

	/**
	 * Returns the queue itself, so polling removes entries from the table. Only the head is
	 * ordered, and iterating the queue does not visit entries in count order.
	 */
	public PriorityQueue<Map<Integer, Integer>> getLookupColumnList() {
		return lookupColumnList;
	}

	/**
	 * Each call adds a new entry, so two calls for one column leave two entries that are ranked
	 * separately.
	 */
	public void setCountOfLookupColValues(int columnIndex, int lookupCount) {
		lookupColumnList.add(Collections.singletonMap(columnIndex, lookupCount));
	}

	public PriorityQueue<Map<Integer, Integer>> getChoicesColumnList() {
		return choicesColumnList;
	}

	/**
	 * Like setCountOfLookupColValues, each call adds an entry without replacing an earlier one for
	 * the same column.
	 */
	public void addChoiceColumnToList(int columnIndex, int choiceCount) {
		choicesColumnList.add(Collections.singletonMap(columnIndex, choiceCount));
	}

	public String getReportDisplayName() {
		return reportDisplayName;
	}

	public void setReportDisplayName(String reportDisplayName) {
		this.reportDisplayName = reportDisplayName;
	}

	/**
	 * Returns 0 for a type that has no descriptors.
	 */
	public int getReportCount(ReportTypes reportType) {
		if (reports.get(reportType) != null) {
			return reports.get(reportType).size();
		}
		return 0;
	}

	/**
	 * Adds up the sizes of all the lists; for example, lists of 2 and 3 descriptors give 5.
	 */
	public int getAllReportCount() {
		int count = 0;
		for (ReportTypes reportTypes : reports.keySet()) {
			for (TableReportDescriptor reportDescriptor : reports.get(reportTypes)) {
				count++;
			}
		}
		return count;
	}

	public String getFormDispalyName() {
		return formDispalyName;
	}

	public void setFormDispalyName(String formDispalyName) {
		this.formDispalyName = formDispalyName;
	}

	public String getReportIconName() {
		return this.formIconReportName;
	}

	public void setReportIconName(String formIconReportName) {
		this.formIconReportName = formIconReportName;
	}

	public List<Subform> getSubformList() {
		return subformList;
	}
	
	public HashMap<PanelTypes, List<TablePanelDescriptor>> getPanels() {
		return panels;
	}
	
	/**
	 * Appends without checking for duplicates.
	 */
	public void addSuformToList(Subform subform) {
		this.subformList.add(subform);
	}
	
	/**
	 * Builds one object per descriptor. Its order across types follows HashMap key iteration, so
	 * the array order is not fixed.
	 */
	public JSONArray getReportAsJSONArray() {
		 
		JSONArray tableReport = new JSONArray();
		for (ReportTypes reportTypes : reports.keySet()) {
			for (TableReportDescriptor reportDescriptor : reports.get(reportTypes)) {
				JSONObject tableReportObject = new JSONObject();
				tableReportObject.put("Report Type", reportDescriptor.getReportTypes().toString());
				tableReportObject.put("Display Field Column", reportDescriptor.getDisplayFieldColumn()) ;
				tableReport.put(tableReportObject);
			}
		}
		
		return tableReport;
		
	}
	
	/**
	 * Unlike the report view, the display field here is the name of the column that getColumn
	 * returns for the descriptor's colId.
	 */
	public JSONArray getPanelsAsJSONArray() {
		 
		JSONArray tablePanels = new JSONArray();
		for (PanelTypes panelTypes : this.getPanels().keySet()) {
			for (TablePanelDescriptor panelDescriptor : panels.get(panelTypes)) {
				JSONObject tablePanelObject = new JSONObject();
				tablePanelObject.put("Panel Type", panelDescriptor.getPanelTypes().toString());
				tablePanelObject.put("Display Field Column", this.getColumn(panelDescriptor.getColId()).getName()) ;
				tablePanels.put(tablePanelObject);
			}
		}
		
		return tablePanels;
		
	}
	
	
	/**
	 * Returns a new list with the descriptors of one type whose isVisitedPanel is false. The list
	 * is empty, never null, when there are none. Nothing is marked visited here, and the
	 * descriptors in the list are the same objects that panels holds.
	 */
	public List<TablePanelDescriptor> getUnvisitedPanels(PanelTypes panelTypes) {
	
		List<TablePanelDescriptor> groupedPanel = new ArrayList<>();
		
		if(panels.get(panelTypes) != null) {
			
			for(TablePanelDescriptor tablePanelDescriptor : panels.get(panelTypes)) {
				
				if(!tablePanelDescriptor.isVisitedPanel()) {
					groupedPanel.add(tablePanelDescriptor);
				}
				
			}
			
		}
		
		return groupedPanel;
		
	}
	
	

}
