/*
 * Carries one batch's results into ImportSummaryWorkspace.onUpdate: counts that are added to the
 * running totals, a progress percentage, and the serialized bytes of error summary and
 * failed-record rows. Each stream is written only when its matching count is above zero. Set
 * errorSummaryCount together with errorSummary, and noOfRecordsToBeWritten together with
 * errorRecords.
 */
package com.zoho.sheet2app.importStatus;

import java.io.ByteArrayOutputStream;

public class RecordUpdater {
    private ByteArrayOutputStream errorSummary;
    private ByteArrayOutputStream errorRecords;
    /**
     * A value above zero also makes onUpdate open the error summary chunk if none is open.
     */
    private int noOfFailedRecords = 0;
    private int noOfProcessedRecords = 0;
    /**
     * Applied only when above 0; otherwise the stored percentage stays.
     */
    private double percentage;
    /**
     * Added to the summary chunk's running count, which rolls over at exactly 3000.
     */
    private int errorSummaryCount = 0;
    /**
     * Added to the stored total, so 0 leaves it unchanged.
     */
    private int noOfTotalRecords = 0;
    private int noOfRecordsToBeWritten = 0;
    private String errorKey;

    public ByteArrayOutputStream getErrorSummary() {
        return errorSummary;
    }

    public void setErrorSummary(ByteArrayOutputStream errorSummary) {
        this.errorSummary = errorSummary;
    }
    
    public ByteArrayOutputStream getErrorRecords() {
        return errorRecords;
    }

    public void setErrorRecords(ByteArrayOutputStream errorRecords) {
        this.errorRecords = errorRecords;
    }

    public int getNoOfFailedRecords() {
        return noOfFailedRecords;
    }

    public void setNoOfFailedRecords(int noOfFailedRecords) {
        this.noOfFailedRecords = noOfFailedRecords;
    }

    public int getNoOfProcessedRecords() {
        return noOfProcessedRecords;
    }

    public void setNoOfProcessedRecords(int noOfProcessedRecords) {
        this.noOfProcessedRecords = noOfProcessedRecords;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public int getErrorSummaryCount() {
        return errorSummaryCount;
    }

    public void setErrorSummaryCount(int errorSummaryCount) {
        this.errorSummaryCount = errorSummaryCount;
    }

    public int getNoOfTotalRecords() {
        return noOfTotalRecords;
    }

    public void setNoOfTotalRecords(int noOfTotalRecords) {
        this.noOfTotalRecords = noOfTotalRecords;
    }

    public int getNoOfRecordsToBeWritten() {
        return noOfRecordsToBeWritten;
    }

    public void setNoOfRecordsToBeWritten(int noOfRecordsToBeWritten) {
        this.noOfRecordsToBeWritten = noOfRecordsToBeWritten;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }
    
}
