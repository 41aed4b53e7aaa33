/*
 * Holds the progress snapshot of one sheet's import: record counts, status, percentage, creation
 * time, the chunk positions of the two error outputs, and download and error-key details.
 * ImportSummaryWorkspace fills and updates it and hands it to ImportStatusUtils for writing and
 * reading, so its fields are what is persisted between updates. The class does no arithmetic
 * itself; the caller reads each counter's old value and sets the sum.
 */
package com.zoho.sheet2app.importStatus;

import com.zoho.sheet2app.importStatus.util.ImportStatusConstants;

public class ImportStatusMeta {
    private String         fileName;
    private String         sheetName;
    /**
     * Counts start at 0 so a caller can add each batch's delta to them directly.
     */
    private long noOfRecords          = 0;
    private long noOfProcessedRecords = 0;
    private ImportStatusConstants status;
    private long noOfFailedRecords    = 0;
    private long           createdDateTime;
    private double         percentage;
    /**
     * Stays null while no error summary chunk is open and is set back to null when the import
     * completes; the workspace sets it after each update.
     */
    private ChunkIdentifier errorSummary;
    /**
     * Follows the same pattern as errorSummary, but for the failed-records output: null until used
     * and null again on completion.
     */
    private ChunkIdentifier errorRecords;
    private long noOfErrorReportRecords = 0;
    /**
     * Set true on completion when failed records were written, and false again when that report is
     * deleted.
     */
    private boolean containsDownload = false;
    private String errorKey = null;
    /**
     * Stays -1 until a caller sets it; nothing in this class computes it.
     */
    private float averageTime = -1;
    private boolean isLFU = false;

    public long getCreatedDateTime() {
        return createdDateTime;
    }

    public ChunkIdentifier getErrorSummary() {
        return errorSummary;
    }

    public String getFileName() {
        return fileName;
    }

    public long getNoOfErrorReportRecords() {
        return noOfErrorReportRecords;
    }

    public long getNoOfFailedRecords() {
        return noOfFailedRecords;
    }

    public long getNoOfProcessedRecords() {
        return noOfProcessedRecords;
    }

    public long getNoOfRecords() {
        return noOfRecords;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setCreatedDateTime(long createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setErrorSummary(ChunkIdentifier errorSummary) {
        this.errorSummary = errorSummary;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNoOfErrorReportRecords(long noOfErrorReportRecords) {
        this.noOfErrorReportRecords = noOfErrorReportRecords;
    }

    public void setNoOfFailedRecords(long noOfFailedRecords) {
        this.noOfFailedRecords = noOfFailedRecords;
    }

    public void setNoOfProcessedRecords(long noOfProcessedRecords) {
        this.noOfProcessedRecords = noOfProcessedRecords;
    }

    public void setNoOfRecords(long noOfRecords) {
        this.noOfRecords = noOfRecords;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @Override
    public String toString() {
        
        // Produces the sheet name, status, total, processed and failed counts and creation time,
        // separated by single spaces; String.concat needs sheetName and status to be non-null.
        return sheetName.concat(" ")
            .concat(status.toString()).concat(" ")
            .concat(String.valueOf(noOfRecords)).concat(" ")
            .concat(String.valueOf(noOfProcessedRecords)).concat(" ")
            .concat(String.valueOf(noOfFailedRecords)).concat(" ")
            .concat(String.valueOf(createdDateTime));
    }

    public ChunkIdentifier getErrorRecords() {
        return errorRecords;
    }

    public void setErrorRecords(ChunkIdentifier errorRecords) {
        this.errorRecords = errorRecords;
    }
    
    public ImportStatusConstants  getStatus() {
        return status;
    }

    public void setStatus(ImportStatusConstants  status) {
        this.status = status;
    }

    public boolean isContainsDownload() {
        return containsDownload;
    }

    public void setContainsDownload(boolean containsDownload) {
        this.containsDownload = containsDownload;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public float getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(float averageTime) {
        this.averageTime = averageTime;
    }

    public boolean isLFU() {
        return isLFU;
    }

    public void setLFU(boolean isLFU) {
        this.isLFU = isLFU;
    }
}
