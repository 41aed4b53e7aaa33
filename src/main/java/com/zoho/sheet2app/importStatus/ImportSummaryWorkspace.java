/*
 * Tracks one sheet's import and persists its progress through ImportStatusUtils. The expected
 * order is onStart once, onUpdate for each processed batch, then onComplete; deleteErrorReport can
 * drop the failed-records output. Each onUpdate adds a RecordUpdater's deltas to the shared
 * ImportStatusMeta. It also appends error summary and failed-record bytes as numbered parts of
 * multipart objects named from prefix, sheetId and a chunk number, then rewrites the meta object
 * so readers see the latest counts. The second constructor sets only bucket and sheet, for reading
 * a stored meta back with readImportMeta.
 */
package com.zoho.sheet2app.importStatus;

import com.zoho.sheet2app.importStatus.util.ImportStatusConstants;
import com.zoho.sheet2app.importStatus.util.ImportStatusUtils;

public class ImportSummaryWorkspace {
    private ImportStatusMeta appMeta;
    private ChunkIdentifier  errorSummary;
    private ChunkIdentifier  errorRecords;
    private String           sheetId;
    private String           bucketName;
    private String          service;
    private String          orgBucketName;
    private String errorSummaryObjectName;
    private String failedRecordsObjectName;
    private String prefix;
    private long                    encryptKey;

    /**
     * Stamps the creation time at construction and, when isLFU is true, starts the percentage at
     * 1.
     */
    public ImportSummaryWorkspace(String fileName, String sheetName, int totalRecordCount, String service,
        String bucketName, String sheetId, String orgBucketName, boolean isLFU, String prefix)
    {
        this.appMeta = new ImportStatusMeta();
        this.appMeta.setFileName(fileName);
        this.appMeta.setSheetName(sheetName);
        this.appMeta.setNoOfRecords(totalRecordCount);
        this.appMeta.setLFU(isLFU);
        this.appMeta.setCreatedDateTime(System.currentTimeMillis());
        this.service = service;
        this.sheetId = sheetId;
        this.bucketName = bucketName;
        this.orgBucketName = orgBucketName;
        if(isLFU) {
            this.appMeta.setPercentage(1d);
        }
        this.prefix = prefix;
    }
    /**
     * Leaves appMeta, service and prefix unset; readImportMeta supplies appMeta.
     */
    public ImportSummaryWorkspace(String bucketName, String sheetId){
        this.bucketName = bucketName;
        this.sheetId = sheetId;
    }

    /**
     * Reads the stored service object for this bucket and prefix, records the service and adds
     * orgBucketName to its set. It then writes the meta as IN_PROGRESS before writing the service
     * object back.
     */
    public void onStart() {
        ImportStatusServiceObject object = ImportStatusUtils.readServiceSpecficObject(bucketName,this.prefix);
        object.setService(service);
        object.addBucketName(orgBucketName);
        this.appMeta.setStatus(ImportStatusConstants.IN_PROGRESS);
        ImportStatusUtils.writeImportStatusMeta(bucketName,ImportStatusUtils.getObjectName(new String[]{prefix, "meta", this.sheetId}),appMeta,true);
        ImportStatusUtils.writeServiceSpecificDetails(bucketName,object,this.prefix);
    }

    public void onUpdate(RecordUpdater update){
        // Counts are accumulated, not replaced: each update's numbers are added to the stored
        // totals, including the total record count, which starts from the constructor's
        // totalRecordCount.
        this.appMeta.setNoOfFailedRecords(this.appMeta.getNoOfFailedRecords() + update.getNoOfFailedRecords());
        this.appMeta.setNoOfProcessedRecords(this.appMeta.getNoOfProcessedRecords() + update.getNoOfProcessedRecords());
        // A zero percentage keeps the last reported value, so a batch without progress information
        // does not reset it.
        if(update.getPercentage()>0.0) {
            this.appMeta.setPercentage(update.getPercentage());
        }
        this.appMeta.setNoOfRecords(this.appMeta.getNoOfRecords()+update.getNoOfTotalRecords());
        this.appMeta.setNoOfErrorReportRecords(this.appMeta.getNoOfErrorReportRecords() + update.getErrorSummaryCount());
        // The summary chunk opens on the first update with failed records; ChunkIdentifier starts
        // at chunk -1, so initialize makes it chunk 0, part 1, with 0 records.
        if(errorSummary==null && update.getNoOfFailedRecords() > 0) {
            this.errorSummary = new ChunkIdentifier();
            errorSummary = initializeChunkIdentifier(errorSummary,"errorReport");
            this.errorSummaryObjectName = ImportStatusUtils.getContainerName(new String[]{prefix, "errorReport",sheetId,
                    String.valueOf(errorSummary.getChunkNumber())});
        }
        // The failed-records chunk opens lazily in the same way and is never rolled over, so every
        // later batch becomes the next part of that one object.
        if(errorRecords==null && update.getNoOfRecordsToBeWritten() > 0) {
            this.errorRecords = new ChunkIdentifier();
            errorRecords = initializeChunkIdentifier(errorRecords,"errorRecords");
            this.failedRecordsObjectName = ImportStatusUtils.getContainerName(new String[]{prefix, "errorRecords",sheetId,String.valueOf(errorRecords.getChunkNumber())});
        }
    
        if(update.getNoOfRecordsToBeWritten()>0){
            this.errorRecords.setNoOfRecordsInCurrentChunk(this.errorRecords.getNoOfRecordsInCurrentChunk()
                    + update.getNoOfRecordsToBeWritten());
            // Writes with the current part number and then increments it, so successive batches go
            // to parts 1, 2, 3 of the same object.
            ImportStatusUtils.writeImportStatusErrorSummary(bucketName,update.getErrorRecords(),this.errorRecords.getPartNumber(),
                    failedRecordsObjectName,this.encryptKey);
            this.errorRecords.setPartNumber(this.errorRecords.getPartNumber()+1);
        }
        
        if(update.getErrorSummaryCount()>0){
            this.errorSummary.setNoOfRecordsInCurrentChunk(this.errorSummary.getNoOfRecordsInCurrentChunk()
                    + update.getErrorSummaryCount());
            ImportStatusUtils.writeImportStatusErrorSummary(bucketName,update.getErrorSummary(),this.errorSummary.getPartNumber(),
                    errorSummaryObjectName,this.encryptKey);
            // a full chunk of error summary records starts a new chunk
            if(this.errorSummary.getNoOfRecordsInCurrentChunk()==3000){
                // Rollover happens only when the running count is exactly 3000. With batches of
                // 1000, parts 1 to 3 go to chunk 0; initialize then moves to chunk 1, part 1,
                // count 0, under a new object name.
                errorSummary = initializeChunkIdentifier(errorSummary,"errorReport");
                this.errorSummaryObjectName = ImportStatusUtils.getContainerName(new String[]{prefix, "errorReport",sheetId,String.valueOf(errorSummary.getChunkNumber())});
            } else {
                this.errorSummary.setPartNumber(this.errorSummary.getPartNumber()+1);
            }
        }
        
        // The meta holds the same ChunkIdentifier instances, so the write below records their
        // current part and chunk numbers.
        this.appMeta.setErrorSummary(errorSummary);
        this.appMeta.setErrorRecords(errorRecords);
        // A null error key keeps any earlier key.
        if(update.getErrorKey()!=null){
            this.appMeta.setErrorKey(update.getErrorKey());
        }
        ImportStatusUtils.writeImportStatusMeta(bucketName,ImportStatusUtils.getObjectName(new String[]{prefix,"meta", this.sheetId}),this.appMeta,false);
    }

    /**
     * Advances the identifier and starts a multipart object under the name built from prefix,
     * objectKey, sheetId and the new chunk number, matching the name onUpdate then stores; returns
     * the same instance.
     */
    private ChunkIdentifier initializeChunkIdentifier(ChunkIdentifier identifier,String objectKey) {
        identifier.initialize();
        ImportStatusUtils.initializeMultiPart(bucketName,
                ImportStatusUtils.getContainerName(new String[]{prefix,objectKey,sheetId,String.valueOf(identifier.getChunkNumber())}));
        return identifier;
    }

    /**
     * Does not write the meta; nulling errorRecords means a later update with records opens a
     * fresh identifier at chunk 0.
     */
    public void deleteErrorReport() {
        ImportStatusUtils.deleteObject(bucketName,failedRecordsObjectName);
        this.appMeta.setContainsDownload(false);
        this.errorRecords = null;
    }

    /**
     * Clears both chunk identifiers from the meta and marks a download available only if failed
     * records were written and not deleted. It then writes the meta and passes 86400 to updateTtl
     * for the meta object.
     */
    public void onComplete() throws Exception {
        if(errorSummary!=null){
            this.errorSummary = null;
            this.appMeta.setErrorSummary(errorSummary);
        }
        if(errorRecords!=null){
            this.errorRecords = null;
            this.appMeta.setErrorRecords(errorRecords);
            this.appMeta.setContainsDownload(true);
        }
        ImportStatusUtils.writeImportStatusMeta(bucketName,ImportStatusUtils.getObjectName(new String[]{prefix, "meta", this.sheetId}),this.appMeta,false);
        ImportStatusUtils.updateTtl(86400L,bucketName,sheetId,ImportStatusUtils.getObjectName(new String[]{prefix, "meta", this.sheetId}),this.prefix);
    }

    /**
     * Returns 0 while no error summary chunk is open.
     */
    public int getNoOfRecordsInCurrentChunk() {
        if(errorSummary!=null){
            return errorSummary.getNoOfRecordsInCurrentChunk();
        }
        return 0;
    }

    public ChunkIdentifier getErrorSummary() {
        return errorSummary;
    }

    public ChunkIdentifier getErrorRecords() {
        return errorRecords;
    }

    public ImportStatusMeta getAppMeta() {
        return appMeta;
    }
    public ImportStatusMeta readImportMeta(){
        // Replaces the in-memory meta with the stored one, so later updates add to the stored
        // counts.
        this.appMeta = ImportStatusUtils.readImportStatusMeta(bucketName,sheetId,ImportStatusUtils.getObjectName(new String[]{prefix,"meta", sheetId}));
        return this.appMeta;
    }

    public long getEncryptKey() {
        return encryptKey;
    }

    /**
     * Passed to each error-part write in onUpdate, so it applies only to parts written after it is
     * set.
     */
    public void setEncryptKey(long encryptKey) {
        this.encryptKey = encryptKey;
    }
}
