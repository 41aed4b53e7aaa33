package com.zoho.sheet2app.importStatus.util;

/**
 * gives information about status of {@link com.zoho.sheet2app.importStatus.ImportStatusMeta ImportStatusMeta}
 *
 */
public enum ImportStatusConstants {
    /**
     * TERMINATED is set only by validateImportProgress, when an in-progress import has stopped
     * updating.
     */
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    ABORTED,
    TERMINATED
}
