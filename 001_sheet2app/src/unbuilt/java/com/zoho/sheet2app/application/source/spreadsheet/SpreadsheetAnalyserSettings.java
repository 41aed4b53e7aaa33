package com.zoho.sheet2app.application.source.spreadsheet;

/**
 * Settings info for the spreadsheet analyser.
 */
public class SpreadsheetAnalyserSettings {

    /**
     * Defaults used when a settings object is given. A null settings object means no encoding
     * detection, and the connection keeps its own defaults.
     */
    private boolean analyseFormula = true;
    private boolean analyseOnlyDataAndType = false;
    private boolean detectEncoding = false;
    private boolean blankRowSeparator = true;

    /**
     * if true will analyse the spreadsheet to extract only the data and type.
     *
     * @return whether only data and type are analysed
     */
    public boolean isAnalyseOnlyDataAndType() {
        return analyseOnlyDataAndType;
    }

    public void setAnalyseOnlyDataAndType(boolean analyseOnlyDataAndType) {
        this.analyseOnlyDataAndType = analyseOnlyDataAndType;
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

    /**
     * Passed to WorkbookConnection.setBlankRowSeparator during conversion.
     */
    public boolean isBlankRowSeparator() {
        return blankRowSeparator;
    }

    public void setBlankRowSeparator(boolean blankRowSeparator) {
        this.blankRowSeparator = blankRowSeparator;
    }
}
