/*
 * Declares a source database that iterates over its tables and returns records as JSON arrays,
 * either by start offset or in sequence, along with date, time and encoding parse settings and
 * table relationships.
 */
package com.zoho.sheet2app.application.schema.intrface;

import com.zoho.sheet2app.application.schema.Relationship;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public interface Database extends Iterable<TableImpl> {
	
	public String getName();
	public Set<String> getTableNames();
	public Table getTable(String tableName);
	/**
	 * importSpreadSheetRecords calls this with a start that advances by chunkSize until it reaches
	 * the table's row count.
	 */
	public JSONArray getRecords(String tableName, int start, int chunkSize) throws Exception;
	/**
	 * importRecordsAccessDB calls this repeatedly to continue from where the previous chunk ended,
	 * after resetting the reader per table.
	 */
	public JSONArray getNextRecords(String tableName, int chunkSize) throws Exception;
	public JSONArray getLastRecord(String tableName);
	public void setParseDateFormat(String dateFormat);
	public String getParseDateFormat();
	public void setParseDateTimeFormat(String dateFormat);
	public String getParseDateTimeFormat();
	public void setParseTimeFormat(String timeFormat);
	public String getParseTimeFormat();
	public List<Relationship> getRelationships();
	public void setEncoding(String encodingFormat);
	public String getEncoding();
}
