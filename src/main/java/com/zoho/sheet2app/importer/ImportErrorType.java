/*
 * Kinds of import failure carried by ImportException; ImportErrorMessageHandler maps most of them
 * to client message keys.
 */
package com.zoho.sheet2app.importer;

public enum ImportErrorType {
    FILE_SIZE_EXCEEDED,
    CLOUD_FILE_SIZE_EXCEEDED,
    CLOUD_FETCH_ERROR,
    VIRUS_DETECTED,
    SECURITY_ERROR,
    COLUMNS_LIMIT_EXCEEDED,
    PROTECTED_DOCUMENT_ERROR,
    INTERNAL_SERVER_ERROR,
    UNSUPPORTED_FORMAT,
    INVALID_FILE_PATH,
    FILE_IO_ERROR,
    MALFORMED_JSON,
    MALFORMED_APP_META;
}
