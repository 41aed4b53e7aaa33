/*
 * Holds serializable import status for one table: sheet name, table id, column bounds, row count,
 * the DFS file, an error report and a failed flag. Progress comes from the report's processed row
 * count measured against rowCount.
 */
package com.zoho.sheet2app.application.source.spreadsheet.lightcells;

import com.zoho.sheet2app.bigdata.features.ErrorReport;
import com.zoho.sheet2app.bigdata.io.DFSFile;

import java.io.Serializable;
import java.util.Set;

public class SheetDetails implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String sheetName;
 	
	private String tableId;
		
	private  String formDelugeName;
	
	private int minCol;
	
 	private int maxCol;
 	
 	private int sid;
 	
 	/**
 	 * Defaults to 0 because the three-argument constructor does not set it.
 	 */
 	private int tid = 0;

	private long rowCount = 0;
	
 	private DFSFile file;
 	
 	private ErrorReport errorReport;
 	
 	private Set<Integer> ignoreColumns;
 	
 	private boolean failed = false;

	public Set<Integer> getIgnoreColumns() {
		return ignoreColumns;
	}


	public void setIgnoreColumns(Set<Integer> ignoreColumns) {
		this.ignoreColumns = ignoreColumns;
	}


	public SheetDetails () {
		
	}
 	
 	public SheetDetails( String sheetName, String tableId, long rowCount ) {
 		this.sheetName = sheetName;
 		// setTableId must come before setSid(), which parses the table id.
 		this.setTableId(tableId);
 		this.maxCol = 0;
 		this.minCol = 0;
 		// Starts with an empty DFSFile until setDFSFile replaces it.
 		this.file = new DFSFile ( "", "", "");
 		this.setSid();
 		this.rowCount = rowCount;
 	}
 		
	public ErrorReport getErrorReport() {
		return errorReport;
	}


	public void setErrorReport(ErrorReport report) {
		this.errorReport = report;
	}

 	public void clearErrorReport() {
 	}
 	
 	/**
 	 * Deletes the report's data but keeps the reference.
 	 */
 	public void removeErrorReport() {
 		if ( errorReport != null ) {
 			errorReport.delete();
 		}
 	}
 	
 	public DFSFile getDFSFile() {
 		return file;
 	}
 	
 	public void setDFSFile(DFSFile file) {
 		this.file = file;
 	}
 		
 	/**
 	 * Takes the second underscore-separated part of the table id: "t_3_x" gives 3. A missing part,
 	 * a non-number or a null id all land in the catch and give 0.
 	 */
 	private void setSid() {
 		try {
 			this.sid = Integer.parseInt(this.getTableId().split("_")[1]);
 		}catch(Exception e){
 			this.sid = 0;
 		}
 	}
 	
 	/**
 	 * 50 pushed of 200 gives 25, and integer division makes 1 of 3 give 33. With rowCount 0 it
 	 * falls back to the report's own percentage, or 0 without a report.
 	 */
 	public int getPercentagePushed() {
 		return (rowCount != 0 ) ? (int) (( getPushedCount() * 100) / rowCount) : (errorReport != null) ? errorReport.getPercentage() : 0;
 	}
 	
 	public long getPushedCount() {
 		return (errorReport == null) ? 0 : errorReport.getProcessedRowCount();
 	}
 	
 	public boolean isImportFailed(){
 		return failed;
 	}
 	
 	public void setFailedFlag(boolean failed){
 		this.failed = failed;
 	}

	public String getFormDelugeName() {
		return formDelugeName;
	}


	public void setFormDelugeName(String formDelugeName) {
		this.formDelugeName = formDelugeName;
	}
	
	public long getRowCount() {
		return rowCount;
	}


	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}


	public String getSheetName() {
		return sheetName;
	}


	public int getMinCol() {
		return minCol;
	}


	public int getMaxCol() {
		return maxCol;
	}


	public int getSid() {
		return sid;
	}


	public int getTid() {
		return tid;
	}


	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public void setMinCol(int minCol) {
		this.minCol = minCol;
	}


	public void setMaxCol(int maxCol) {
		this.maxCol = maxCol;
	}


	public void setSid(int sid) {
		this.sid = sid;
	}


	public void setTid(int tid) {
		this.tid = tid;
	}


	public String getTableId() {
		return tableId;
	}


	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
 	
}
