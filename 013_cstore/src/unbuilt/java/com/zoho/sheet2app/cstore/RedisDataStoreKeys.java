/*
 * Holds the string constants used as Redis key prefixes and store setting names. Keys are built by
 * joining a prefix, KEY_SEPARATOR and a table id, so COLS_COUNT_PREFIX with table "t1" becomes
 * "cols:t1".
 */
package com.zoho.sheet2app.cstore;

public class RedisDataStoreKeys {

	/**
	 * Carries its own trailing colon, unlike most prefixes, which rely on KEY_SEPARATOR.
	 */
	public final static String STORE_PREFIX_KEY = "app:";
	
	public final static String DATA_PREFIX_KEY="data";
	
	public final static String ROW_ORDER_PREFIX="rorder";

	public final static String COL_ORDER_PREFIX="corder";

	public final static String ROWS_COUNT_PREFIX="rows";

	public final static String COLS_COUNT_PREFIX="cols";

	public final static String CHUNK_COUNT_PREFIX="chunks";

	public final static String HIDE_ROWS_PREFIX="hide";

	public final static String REMOVE_ROWS_PREFIX="remove_rows";
	
	public final static String REMOVE_COLS_PREFIX="remove_cols";

	public final static String HIDE_COLS_PREFIX="hide_cols";

	public final static String FILTER_CRITERIA = "fltr_criteria";

	public final static String HEADER_ROW_PREFIX="hdr";

	public final static String OPERATION_DESCRIPTION = "operationdesc";
	
	public final static String COL_PHONE_NUMBER_CODE_PREFIX = "countryCode";

	public final static String VERSION_HISTORY = "version";

	/**
	 * This value already contains the separator, so the resulting key has three parts, such as
	 * "next:col:t1".
	 */
	public final static String NEXT_COL_PREFIX="next:col";

	public final static String NESTED_HEADER_PREFIX="nested_hdr";

	public final static String UNDO_ENABLE="undo";

	public final static String REDO_ENABLE="redo";
	
	public final static String READ_ONLY = "read_only";
	
	public final static String FILE_NAME = "fileName";
	
	public final static String FILE_SIZE = "fileSize";
	
	public final static String COMPRESSED_FILE_FORMAT = "compressed_file_format";
	
	public final static String UPLOAD_CHUNK_PREFIX="Xupload";

	public final static String UPLOAD_KEY_PREFIX="Xsheetapp";
	
	public final static String FILE_STATUS="_file_status";
	
	/**
	 * These error-report prefixes end in a colon themselves, so an id can be appended to them
	 * directly.
	 */
	public final static String ERROR_REPORT_SHADOW_PREFIX = "lfu_error_report_shadow:";
	
	public final static String ERROR_REPORT_PREFIX = "lfu_error_report:";
	
	public final static String ZUID_ERROR_REPORT_LIST = "lfu_error_list:";
	
	public final static String LARGE_FILE = "lfu_workspace";
	
	/**
	 * The separator that RedisDataStoreBuilder places between a prefix and a table id.
	 */
	public final static String KEY_SEPARATOR = ":";
	
	public final static String DUMMY_LARGE_FILE = "lfu_dummyworkspace";
	
	public final static String SERVER_START_TIME_STAMP = "server_start";
	
	public final static String WORKSPACE_LIST_PREFIX = "workspaces";
	
	public final static String DONT_TRIM_MIDDLE_SPACES = "dont_trim_middle";
	
	public final static String DATE_TIME_FORMAT = "date_time_format";
	
}
