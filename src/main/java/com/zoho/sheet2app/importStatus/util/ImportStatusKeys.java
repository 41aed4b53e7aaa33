/*
 * Shared string constants that name the stored import-status pieces, such as the service object,
 * meta object, error report and error records, plus related keys.
 */
package com.zoho.sheet2app.importStatus.util;

public class ImportStatusKeys {
    public static final String SERVICE_OBJECT_NAME="serviceObject";
    public static final String META_OBJECT_NAME="meta";
    public static final String REPORT_OBJECT_NAME="errorReport";
    public static final String ERROR_RECORDS="errorRecords";
    public static final String SERVICE_KEY="service";
    public static final String BUCKET_NAMES_LIST="bucketNames";
    public static final String IMPORT_IN_PROGRESS ="importInProgress";
}
