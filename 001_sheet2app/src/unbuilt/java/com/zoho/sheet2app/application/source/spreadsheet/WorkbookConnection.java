/*
 * Wraps a loaded workbook and holds the settings that table detection and row import read from it.
 * The constructor reads the workbook's protection flag, macro module count, decimal separator and
 * file format straight away. The remaining fields are defaults that callers change through setters
 * before detection runs.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.VbaModuleCollection;
import com.aspose.cells.Workbook;
import com.aspose.cells.WorkbookSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkbookConnection {

	private Workbook workbook;
	private boolean isCSVOrTSV;
	/**
	 * Holds a comma only until getSettings overwrites it with the workbook's own separator during
	 * construction.
	 */
	private char decimalSeparator = ',';
	public FeaturesTracker featuresTracker = new FeaturesTracker();
	private boolean onlyDataAndType = false;
	private int maxNoOfColumns = 500;
	private String defaultDateFormat = "dd-MMM-yyyy";
	private String defaultDateTimeFormat = "dd-MMM-yyyy HH:mm:ss";
	/**
	 * Controls whether blank rows split tables during detection; it is forced to false for
	 * CSV/TSV.
	 */
	private boolean blankRowSeparator = true;

	private static final Logger LOGGER = Logger.getLogger(WorkbookConnection.class.getName());

	public WorkbookConnection(Workbook workbook) throws Exception {
		this.workbook = workbook;
		this.getSettings();
	}
	
	private void getSettings() {
		WorkbookSettings settings = workbook.getSettings();
		featuresTracker.isPasswordProtected(settings.isProtected());
		// An exception while reading the VBA project leaves the macro count unrecorded, and
		// construction continues.
		if(workbook.hasMacro()) {
			try {
				if(workbook.getVbaProject() != null) {
					VbaModuleCollection modules = workbook.getVbaProject().getModules();
					if(modules != null) {
						featuresTracker.setMacro(modules.getCount());
					}
				}
			}
			catch (Exception e) {
			}
		}
		decimalSeparator = settings.getNumberDecimalSeparator();
		LOGGER.log(Level.INFO, "Detecting tables...");
		int fileFormat = workbook.getFileFormat();
		// 1 is the CSV file format, 11 the TSV file format
		isCSVOrTSV = (fileFormat == 1 || fileFormat == 11);
		if(isCSVOrTSV) {
			// Keeps CSV/TSV tables from being split at blank rows.
			blankRowSeparator = false;
		}
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	public boolean isCSVOrTSV() {
		return isCSVOrTSV;
	}

	public void setCSVOrTSV(boolean isCSVOrTSV) {
		this.isCSVOrTSV = isCSVOrTSV;
	}

	public boolean isOnlyDataAndType() {
		return onlyDataAndType;
	}

	public void setOnlyDataAndType(boolean onlyDataAndType) {
		this.onlyDataAndType = onlyDataAndType;
	}

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public void setMaxNumberOfColumns(int maxNoOfColumns) {
		this.maxNoOfColumns = maxNoOfColumns;
	}

	public int getMaxNoOfColumns() {
		return maxNoOfColumns;
	}

	public String getDefaultDateFormat() {
		return defaultDateFormat;
	}

	public void setDefaultDateFormat(String defaultDateFormat) {
		this.defaultDateFormat = defaultDateFormat;
	}

	public String getDefaultDateTimeFormat() {
		return defaultDateTimeFormat;
	}

	public void setDefaultDateTimeFormat(String defaultDateTimeFormat) {
		this.defaultDateTimeFormat = defaultDateTimeFormat;
	}

	public boolean isBlankRowSeparator() {
		return blankRowSeparator;
	}

	public void setBlankRowSeparator(boolean blankRowSeparator) {
		// Ignored for CSV/TSV, so the false set in getSettings stays. Calling setCSVOrTSV(false)
		// later does not restore it to true.
		if(!this.isCSVOrTSV) {
			this.blankRowSeparator = blankRowSeparator;
		}
	}
	
 
}
