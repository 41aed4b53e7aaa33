/*
 * Holds a loaded Aspose workbook together with its analyser settings and records whether the
 * workbook is delimited text. For such files the constructor turns off blank-row separation on the
 * settings object it was given, so every other holder of that object sees the change.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Workbook;

public class WorkbookConnection
{
	private Workbook workbook;
	private SpreadsheetAnalyserSettings analyserSettings;
	private boolean isCSVOrTSV;
	/**
	 * These defaults are fixed at construction and have getters but no setters.
	 */
	private String defaultDateFormat = "dd-MMM-yyyy";
	private String defaultDateTimeFormat = "dd-MMM-yyyy HH:mm:ss";

	public WorkbookConnection(Workbook workbook, SpreadsheetAnalyserSettings analyserSettings) throws Exception
	{
		this.workbook = workbook;
		this.analyserSettings = analyserSettings;
		int fileFormat = this.workbook.getFileFormat();
		// 1 and 11 are the CSV and TSV formats
		this.isCSVOrTSV = (fileFormat == 1 || fileFormat == 11);
		
		if(isCSVOrTSV)
		{
			analyserSettings.setBlankRowSeparator(false);
		}
	}

	public SpreadsheetAnalyserSettings getAnalyserSettings()
	{
		return analyserSettings;
	}

	public Workbook getWorkbook()
	{
		return workbook;
	}
	
	public boolean isCSVOrTSV()
	{
		return isCSVOrTSV;
	}
	
	/**
	 * Changing this later does not restore the blank-row separator setting the constructor turned
	 * off.
	 */
	public void setCSVOrTSV(boolean isCSVOrTSV)
	{
		this.isCSVOrTSV = isCSVOrTSV;
	}

	public String getDefaultDateFormat()
	{
		return defaultDateFormat;
	}

	public String getDefaultDateTimeFormat()
	{
		return defaultDateTimeFormat;
	}
}
