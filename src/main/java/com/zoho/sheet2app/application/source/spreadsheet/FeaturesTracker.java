package com.zoho.sheet2app.application.source.spreadsheet;

import java.util.ArrayList;

/**
 * Class used to track specific features of the spreadsheet.
 */
public class FeaturesTracker {

    /**
     * The set* methods differ: setMacro, setValidation and setExtension replace the stored value,
     * while the other setters add to a running total.
     */
    private int noOfMacros;
    private ArrayList<String> formulas = new ArrayList<String>();
    private boolean hasValidation;
    private int noOfValidationImported;
    private int noOfConditionalFormats;
    private int noOfConditionFormatImported;
    private boolean isPwdProtected;
    private int noOfCharts;
    private int noOfPivotTables;
    private int noOfFormulasImported;
    private String fileExtension;
    /**
     * Each stored formula is cut to at most this many characters.
     */
    private static final int MAX_LEN_FORMULA = 100;

    /**
     * Sets number of macros
     *
     * @param length
     */
    public void setMacro(int length) {
        this.noOfMacros = length;
    }

    /**
     * Sets whether Data validation is present in the sheets.
     *
     * @param hasValidation
     */
    public void setValidation(boolean hasValidation) {
        this.hasValidation = hasValidation;
    }

    /**
     * Adds to the number of data Validation imported
     *
     * @param length
     */
    public void setValidationImported(int length) {
        this.noOfValidationImported += length;
    }

    public int getValidationImported() {
        return this.noOfValidationImported;
    }

    /**
     * Adds rather than replaces, so calls made per sheet sum up.
     */
    public void setConditionalFormat(int length) {
        this.noOfConditionalFormats += length;
    }

    public void setConditionalFormatImported(int length) {
        this.noOfConditionFormatImported += length;
    }

    /**
     * Adds the formula to the List of formulas, truncated to MAX_LEN_FORMULA characters.
     *
     * @param formula
     */
    public void addFormula(String formula) {
        if (formula.length() > MAX_LEN_FORMULA) {
            formula = formula.substring(0, MAX_LEN_FORMULA);
        }
        this.formulas.add(formula);
    }

    /**
     * Sets Whether file is protected by password.
     *
     * @param value
     */
    public void isPasswordProtected(boolean value) {
        this.isPwdProtected = value;
    }

    public void setCharts(int length) {
        this.noOfCharts += length;
    }

    /**
     * Call once for each formula imported.
     */
    public void setFormulaImported() { // will count the formulas imported
        noOfFormulasImported++;
    }

    public void setPivot(int length) { // will count the pivot tables in a
                                       // sheet
        this.noOfPivotTables += length;
    }

    public void setExtension(String extn) {
        this.fileExtension = extn;
    }

    /**
     * Sections appear only when their value is nonzero or true. When no extension is set, the text
     * begins with a comma. The imported-formula count is printed only if at least one formula was
     * recorded.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.fileExtension != null) {
            sb.append("File format::" + this.fileExtension.toUpperCase());
        }
        if (noOfMacros != 0) {
            sb.append(",Macros::" + noOfMacros);
        }
        if (formulas.size() != 0) {
            sb.append(",Formulas::" + formulas.size() + "\n" + formulas);
            if (noOfFormulasImported != 0) {
                sb.append(",Formulas Imported::" + noOfFormulasImported);
            }
        }
        if (hasValidation) {
            sb.append(",DV::" + hasValidation);
            sb.append(",DV Imported::" + noOfValidationImported);
        }
        if (noOfConditionalFormats != 0) {
            sb.append(",CF::" + noOfConditionalFormats);
            sb.append(",CF Imported::" + noOfConditionFormatImported);
        }
        if (isPwdProtected) {
            sb.append(",Protected::" + isPwdProtected);
        }
        if (noOfCharts != 0) {
            sb.append(",Charts::" + noOfCharts);
        }
        if (noOfPivotTables != 0) {
            sb.append(",Pivot::" + noOfPivotTables);
        }
        return (sb.toString());
    }
}
