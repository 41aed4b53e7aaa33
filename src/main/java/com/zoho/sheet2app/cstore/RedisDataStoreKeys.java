/*
 * Name fragments for the Redis keys and flags of a workspace store. The builder and column classes
 * build table-scoped keys as prefix + ":" + table, such as cols:Sheet1, and nested headers also
 * append ":" + column. NEXT_COL_PREFIX already contains a colon, so its keys take the form
 * next:col:table.
 */
package com.zoho.sheet2app.cstore;

public class RedisDataStoreKeys {
    
    /**
     * Table-scoped metadata prefixes; the row, column and chunk counts and the column order map
     * are written by RedisDataStoreBuilder.
     */
    public static final String STORE_PREFIX_KEY = "app:";
    public static final String DATA_PREFIX_KEY = "data";
    public static final String ROW_ORDER_PREFIX = "rorder";
    public static final String COL_ORDER_PREFIX = "corder";
    public static final String ROWS_COUNT_PREFIX = "rows";
    public static final String COLS_COUNT_PREFIX = "cols";
    public static final String COLS_INSERTED_COUNT_PREFIX = "cols_inserted";
    public static final String CHUNK_COUNT_PREFIX = "chunks";
    public static final String HIDE_ROWS_PREFIX = "hide";
    public static final String REMOVE_ROWS_PREFIX = "remove_rows";
    public static final String REMOVE_COLS_PREFIX = "remove_cols";
    public static final String HIDE_COLS_PREFIX = "hide_cols";
    public static final String FILTER_CRITERIA = "fltr_criteria";
    public static final String HEADER_ROW_PREFIX = "hdr";
    public static final String OPERATION_DESCRIPTION = "operationdesc";
    public static final String COL_PHONE_NUMBER_CODE_PREFIX = "countryCode";
    public static final String VERSION_HISTORY = "version";
    public static final String NEXT_COL_PREFIX = "next:col";
    public static final String NESTED_HEADER_PREFIX="nested_hdr";
    
    /**
     * Workspace-level flags and file attributes, as opposed to the per-table prefixes above.
     */
    public static final String UNDO_ENABLE = "undo";
    public static final String REDO_ENABLE = "redo";
    public static final String READ_ONLY = "read_only";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_SIZE = "fileSize";
    public static final String COMPRESSED_FILE_FORMAT = "compressed_file_format";
    public static final String UPLOAD_CHUNK_PREFIX = "Xupload";
    public static final String UPLOAD_KEY_PREFIX = "Xsheetapp";
    public static final String FILE_STATUS = "_file_status";
    
    /* LFU */
    public static final String ERROR_REPORT_SHADOW_PREFIX = "lfu_error_report_shadow:";
    /**
     * Large-file-upload keys; several already end with ":" so an identifier can be appended
     * directly.
     */
    public static final String ERROR_REPORT_PREFIX = "lfu_error_report:";
    public static final String ZUID_ERROR_REPORT_LIST = "lfu_error_list:";
    public static final String LARGE_FILE = "lfu_workspace";
    /**
     * Separator placed between key parts, the same ":" the builder and column classes use when
     * joining a prefix and a table name.
     */
    public static final String KEY_SEPARATOR = ":";
    public static final String DUMMY_LARGE_FILE = "lfu_dummyworkspace";
    public static final String SERVER_START_TIME_STAMP = "server_start";

    public static final String WORKSPACE_LIST_PREFIX = "workspaces";
    public static final String DONT_TRIM_MIDDLE_SPACES = "dont_trim_middle";
    public static final String DATE_TIME_FORMAT = "date_time_format";
    public static final String CHUNK_COUNTER = "app_chunk:";
    public static final String ALLOW_UPLOAD = "allowLFUpload";
    public static final String BYTES_WRITTEN = "bytesWritten";
    public static final String CREATED_TIME = "createdAt";
    public static final String IS_LFU = "isLargeUpload";
    public static final String LOOK_UP_MAP = "lookup:";
    /**
     * Prefix for the per-table running character total read and updated by RedisDataStoreBuilder.
     */
    public static final String CHARS_COUNT_PREFIX = "chars";
    
    //stratus
    public static final String STRATUS_UNDO_REDO_EXISTS = "undoRedoExists";
    
    //encryption
    public static final String IS_ENCRYPTED="isEncrypted";
    
    //kryo
    public static final String IS_NEW_KRYO="isNewKryo";
}
