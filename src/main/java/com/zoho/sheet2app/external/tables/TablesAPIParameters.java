/*
 * Mutable holder for the settings that TableImportDataTask passes with each
 * ZTAPIUtils.importRecords call.
 */
package com.zoho.sheet2app.external.tables;

public class TablesAPIParameters {

	private String tablesDomain;
	private String transactionId;
	private String dateOrder;
	private boolean isApiCall;
	private String sourceType;
	private boolean isTablesUpload;
	
	/**
	 * sourceType and isTablesUpload are not set here, so they stay null and false until their
	 * setters are called.
	 */
	public TablesAPIParameters(String tablesDomain, String transactionId, String dateOrder, boolean isApiCall) {
		super();
		this.tablesDomain = tablesDomain;
		this.transactionId = transactionId;
		this.dateOrder = dateOrder;
		this.isApiCall = isApiCall;
	}
	
	public String getTablesDomain() {
		return tablesDomain;
	}
	public void setTablesDomain(String tablesDomain) {
		this.tablesDomain = tablesDomain;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getDateOrder() {
		return dateOrder;
	}
	public void setDateOrder(String dateOrder) {
		this.dateOrder = dateOrder;
	}
	public boolean isApiCall() {
		return isApiCall;
	}
	public void setApiCall(boolean isApiCall) {
		this.isApiCall = isApiCall;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public boolean isTablesUpload() {
		return isTablesUpload;
	}

	public void setTablesUpload(boolean isTablesUpload) {
		this.isTablesUpload = isTablesUpload;
	}
	
	

	
	
}
