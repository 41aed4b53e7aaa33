/*
 * Base for import tasks that keep an import summary across one run. onStart builds the
 * ImportSummaryWorkspace from the constructor's file, sheet, row count and table id plus the
 * current user's bucket, and marks it started. afterBatchUpdate turns each batch response into a
 * progress entry through the subclass's parseResponse. onComplete settles the final status from
 * the shared flags exceptionEncountered and continueProcessing, then persists it. Subclasses
 * supply the batch work and response parsing, and getStatus reads the counts that callers poll.
 */
package com.zoho.sheet2app.external.common;

import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.creator.importTask.CreatorImportDataTask;
import com.zoho.sheet2app.importStatus.ImportStatusMeta;
import com.zoho.sheet2app.importStatus.ImportSummaryWorkspace;
import com.zoho.sheet2app.importStatus.userDetails.UserInterface;
import com.zoho.sheet2app.importStatus.util.ImportStatusConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.stratus.StratusUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class ImportDataTaskWithSummary implements ImportDataTask {
    private static final Logger LOGGER = Logger.getLogger(CreatorImportDataTask.class.getName());
    protected int start = 0;
    protected String fileName;
    protected String sheetName;
    protected String jkey;
    /**
     * Must be set before onStart runs, because onStart reads its service and org bucket without a
     * null check.
     */
    protected UserInterface userDetails;
    protected ImportSummaryWorkspace importSummary;
    protected int noOfRows;
    /**
     * When false, onComplete deletes the stored error report, but only if the summary holds error
     * records.
     */
    protected boolean shouldWriteErrorRecords = true;
    /**
     * Cleared by a subclass to stop the run; with no exception, onComplete then records ABORTED
     * instead of COMPLETED.
     */
    protected boolean continueProcessing = true;
    /**
     * Checked first in onComplete, so FAILED wins over ABORTED when both flags say so.
     */
    protected boolean exceptionEncountered = false;
    protected long timeTaken;
    protected int noOfChunks;
    protected long chunkProcessStartTime;
    protected String tableId;
    private boolean isLFU;
    /**
     * Gates only the persisting calls; the final status is still set in memory and logged when
     * false.
     */
    protected boolean writeImportStatus = true;
    protected String errorKey;
    protected int bytesInErrorRecords = 0;

    protected ImportDataTaskWithSummary(String jkey, String fileName, String sheetName, String tableId, int totalRowCount, boolean isLFU) {
        this.jkey = jkey;
        this.noOfRows = totalRowCount;
        this.tableId = tableId;
        this.fileName = fileName;
        this.sheetName = sheetName;
        this.timeTaken = 0L;
        this.isLFU = isLFU;
    }

    @Override
    public void onStart() {
        // The zuid gives both the storage bucket name and the summary's numeric encryption key, so
        // Long.valueOf throws if it is not a number.
        String zuid = IAMApiWrapper.getZuid();
        importSummary = new ImportSummaryWorkspace(fileName, sheetName, noOfRows, userDetails.getService().name(), StratusUtils.getBucketName(zuid), tableId,
                userDetails.getOrgBucketName(), isLFU, jkey);
        importSummary.setEncryptKey(Long.valueOf(zuid));
        if (importSummary != null) {
            if (writeImportStatus) {
                importSummary.onStart();
            }
        }
    }

    @Override
    public abstract void beforeBatchUpdate();

    @Override
    public void afterBatchUpdate(String datastoreKey, JSONObject response, Object records) {
        try {
            JSONObject result = parseResponse(response, records);
            ZCRImportUtils.updateProgress(datastoreKey, result.toString());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while parsing response  {0} ", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            if (importSummary != null) {
                if (exceptionEncountered) {
                    importSummary.getAppMeta().setStatus(ImportStatusConstants.FAILED);
                } else if (!continueProcessing) {
                    importSummary.getAppMeta().setStatus(ImportStatusConstants.ABORTED);
                } else {
                    importSummary.getAppMeta().setStatus(ImportStatusConstants.COMPLETED);
                }

                if (writeImportStatus) {
                    if (!shouldWriteErrorRecords && importSummary.getErrorRecords() != null) {
                        importSummary.deleteErrorReport();
                    }
                    // A null errorKey leaves any key already in the meta unchanged.
                    if (errorKey != null) {
                        importSummary.getAppMeta().setErrorKey(errorKey);
                    }
                    importSummary.onComplete();
                }
                LOGGER.log(Level.INFO, "SHEET2APP>> Import Stats::Failed::{0}/{1}", new Object[] { importSummary.getAppMeta().getNoOfFailedRecords(), importSummary.getAppMeta().getNoOfRecords() });
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while parsing response  {0}", e);
        }
    }

    /**
     * Returns an empty object until onStart has created the summary.
     */
    public JSONObject getStatus() {
        JSONObject meta = new JSONObject();
        if (importSummary != null) {
            ImportStatusMeta appMeta = importSummary.getAppMeta();
            meta.put("recordsPushed", appMeta.getNoOfProcessedRecords()).put("failedRecords", appMeta.getNoOfFailedRecords()).put("totalRecords", appMeta.getNoOfRecords());
        }
        return meta;
    }

    @Override
    public abstract void processTask();

    /**
     * Subclasses turn one batch's response and the records sent into the JSON stored as progress.
     */
    protected abstract JSONObject parseResponse(JSONObject response, Object records) throws IOException;
}
