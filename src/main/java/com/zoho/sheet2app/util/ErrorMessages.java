/*
 * Defines string keys for user-facing error messages as public constants. Each value except
 * INTERNAL_SERVER_ERROR's is identical to its constant name. Most values also match a field name
 * in the CN and EN message-resource classes, which hold the text for each key in each language.
 */
package com.zoho.sheet2app.util;

public class ErrorMessages {

    /**
     * The value is ERR_500, not this constant's own name, so this key and ERR_500 are the same
     * string and resolve to the same message; comparing values cannot tell them apart.
     */
    public static final String INTERNAL_SERVER_ERROR = "ERR_500";
    public static final String SERVER_DOWN = "SERVER_DOWN";
    public static final String APP_CREATION_ERROR = "APP_CREATION_ERROR";
    public static final String APP_LIST_ERROR = "APP_LIST_ERROR";
    public static final String APP_CREATION_FORMULA_ERROR = "APP_CREATION_FORMULA_ERROR";

    /*DataInputErrors*/

    public static final String FILE_ERROR = "FILE_ERROR";
    public static final String FILE_PWD_ERROR = "FILE_PWD_ERROR";
    public static final String CLOUD_CANNOT_FETCH = "CLOUD_CANNOT_FETCH";
    public static final String UPGRADE_PLAN = "UPGRADE_PLAN";
    public static final String OOPS_SOME_ERR_REPORT = "OOPS_SOME_ERR_REPORT";
    public static final String COLUMNS_EXCEEDED = "COLUMNS_EXCEEDED";
    public static final String DATA_STORED_CLEARED_ERROR = "DATA_STORED_CLEARED_ERROR";
    public static final String DATA_ACTION_DISABLED = "DATA_ACTION_DISABLED";
    public static final String MALFORMED_JSON = "MALFORMED_JSON";
    public static final String IAM_DEFAULT_MSG = "IAM_DEFAULT_MSG";
    public static final String FILE_SIZE_MORE_THAN_ALLOWED_SIZE = "FILE_SIZE_MORE_THAN_ALLOWED_SIZE";
    public static final String UNABLE_TO_IMPORT = "UNABLE_TO_IMPORT";
    public static final String INVALID_FILE_EXTENSION="INVALID_FILE_EXTENSION";
    public static final String INTERNAL_SERVER_FAIL="INTERNAL_SERVER_FAIL";
    public static final String INVALID_IMPORT_URL="INVALID_IMPORT_URL";

    /**
     * Each ERR_ key carries an HTTP status number, and the resource classes give it matching text,
     * such as a timeout for 408 and a bad request for 400.
     */
    public static final String URL_THROTTLE_EXCEEDED_MSG = "URL_THROTTLE_EXCEEDED_MSG";
    public static final String OOPS_SOME_ERR = "OOPS_SOME_ERR";
    public static final String ERR_404 = "ERR_404";
    public static final String ERR_500 = "ERR_500";
    public static final String ERR_400 = "ERR_400";
    public static final String ERR_403 = "ERR_403";
    public static final String ERR_408 = "ERR_408";
    public static final String INVALID_AWA_INFO = "INVALID_AWA_INFO";

}
