/*
 * Mutable bag of flags and formats that steers spreadsheet analysis. The converter copies
 * filterObjects into workbook creation and reads detectEncoding before loading. It overwrites the
 * column limit and the date and date-time formats on every conversion, so a caller's values for
 * those three do not survive a conversion. The other flags are only stored and read through their
 * accessors here.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

public class SpreadsheetAnalyserSettings {

  /**
   * Formula analysis is on unless turned off; every other boolean declared alone on a line starts
   * false.
   */
  private boolean analyseFormula = true;
  private boolean analyseOnlyDataAndType;
  /**
   * Read only when the load format is plain text (1 or 11); it makes the converter sniff the
   * charset from the stream before building the workbook.
   */
  private boolean detectEncoding;
  private boolean analyseDatePattern;

  /**
   * isStrict and blankRowSeparator default to true while isSubstitute defaults to false.
   */
  private boolean isSubstitute, isStrict = true, blankRowSeparator = true;
  /**
   * Stays 0 until SpreadsheetToAppConverter.convert sets it from the converter's static limit,
   * which is 500 unless changed.
   */
  private int maxNumberOfColumns;
  /**
   * convert fills dateFormat and dateTimeFormat on each run, but it leaves timeFormat alone, so
   * timeFormat stays null unless a caller sets it.
   */
  private String dateFormat, dateTimeFormat, timeFormat;
  private boolean analyseForCurrency = false;
  private boolean analyseForPercent = false;
  private boolean analyseMultipleValue = false;
  private boolean analyseDateOrder = false;
  private boolean getUniqueValues = false;
  /**
   * Passed straight to WorkbookCreatorUtils.createWorkBook by the stream-based conversion.
   */
  private boolean filterObjects;
  private boolean analyseAllForEnumeration = false;
  private boolean dontTrimMiddleSpaces = false;

  public boolean isAnalyseOnlyDataAndType() {
    return analyseOnlyDataAndType;
  }
  public void setAnalyseOnlyDataAndType(boolean analyseOnlyDataAndType) {
    this.analyseOnlyDataAndType = analyseOnlyDataAndType;
  }
  public boolean isSubstitute() {
    return isSubstitute;
  }
  public void setSubstitute(boolean isSubstitute) {
    this.isSubstitute = isSubstitute;
  }
  public boolean isAnalyseFormula() {
    return analyseFormula;
  }
  public void setAnalyseFormula(boolean analyseFormula) {
    this.analyseFormula = analyseFormula;
  }
  public boolean isDetectEncoding() {
    return detectEncoding;
  }
  public void setDetectEncoding(boolean detectEncoding) {
    this.detectEncoding = detectEncoding;
  }
  public boolean isBlankRowSeparator() {
    return blankRowSeparator;
  }
  public void setBlankRowSeparator(boolean blankRowSeparator) {
    this.blankRowSeparator = blankRowSeparator;
  }
  public void setAnalyseDatePattern(boolean analysePattern){
    analyseDatePattern=analysePattern;
  }
  public boolean isAnalyseDatePattern(){
    return analyseDatePattern;
  }
  public boolean isStrict() {
    return isStrict;
  }
  public void setStrict(boolean isStrict) {
    this.isStrict = isStrict;
  }

  public int getMaxNumberOfColumns() {
    return maxNumberOfColumns;
  }
  /**
   * Any value set here is replaced when the settings pass through
   * SpreadsheetToAppConverter.convert.
   */
  public void setMaxNumberOfColumns(int maxNumberOfColumns) {
    this.maxNumberOfColumns = maxNumberOfColumns;
  }
  public String getDateFormat() {
    return dateFormat;
  }
  /**
   * Replaced by convert with either the app date format or the static default.
   */
  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }
  public String getDateTimeFormat() {
    return dateTimeFormat;
  }
  public void setDateTimeFormat(String dateTimeFormat) {
    this.dateTimeFormat = dateTimeFormat;
  }

  public String getTimeFormat() {
    return timeFormat;
  }
  public void setTimeFormat(String timeFormat) {
    this.timeFormat = timeFormat;
  }
  /**
   * To analyse whether a column is containing any currency data
   */
  public boolean isAnalyseForCurrency() {
    return analyseForCurrency;
  }
  public void setAnalyseForCurrency(boolean analyseForCurrency) {
    this.analyseForCurrency = analyseForCurrency;
  }
  /**
   * To analyse whether a column is containing any percent data
   */
  public boolean isAnalyseForPercent() {
    return analyseForPercent;
  }

  public void setAnalyseForPercent(boolean analyseForPercent) {
    this.analyseForPercent = analyseForPercent;
  }

  /**
   * To collect unique values of a column
   */
  public boolean isGetUniqueValues() {
    return getUniqueValues;
  }
  public void setGetUniqueValues(boolean getUniqueValues) {
    this.getUniqueValues = getUniqueValues;
  }

	public boolean isAnalyseAllForEnumeration() {
		return analyseAllForEnumeration;
	}

	public void setAnalyseAllForEnumeration(boolean analyseAllForEnumeration) {
		this.analyseAllForEnumeration = analyseAllForEnumeration;
	}

	public boolean isDontTrimMiddleSpaces() {
		return dontTrimMiddleSpaces;
	}

	public void setDontTrimMiddleSpaces(boolean dontTrimMiddleSpaces) {
		this.dontTrimMiddleSpaces = dontTrimMiddleSpaces;
	}

  public boolean isAnalyseMultipleValue() {
    return analyseMultipleValue;
  }
  public void setAnalyseMultipleValue(boolean analyseMultipleValue) {
    this.analyseMultipleValue = analyseMultipleValue;
  }
  public boolean isAnalyseDateOrder() {
    return analyseDateOrder;
  }
  public void setAnalyseDateOrder(boolean analyseDateOrder) {
    this.analyseDateOrder = analyseDateOrder;
  }
  public boolean isFilterObjects() {
    return filterObjects;
  }
  public void setFilterObjects(boolean filterObjects) {
    this.filterObjects = filterObjects;
  }
  
  
}
