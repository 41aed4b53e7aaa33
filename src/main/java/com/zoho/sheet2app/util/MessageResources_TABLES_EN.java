/*
 * Holds the English user-facing messages as public string constants with the same names, in the
 * same order, as the Chinese class, so a caller picks a language by referring to one class or the
 * other. Nothing here formats or selects text; templates carry {0} positional placeholders for
 * values supplied by whichever code uses them. Because the fields are compile-time constants,
 * readers embed their text when compiled, so changing a message requires rebuilding those readers.
 */
package com.zoho.sheet2app.util;

public class MessageResources_TABLES_EN {
    public static final String UNABLE_TO_IMPORT = "We are unable to import the file. Please try after sometime. If the issue persists, report the same to us.";
    public static final String UPGRADE_PLAN  = "Please upgrade your subscription plan to create more applications.";
    public static final String INVALID_IMPORT_URL  = "Please enter a valid URL to import.";
    public static final String NO_MAX_OCCURRENCE  = "There's no most-occurring value in this column. Please try other operations to fix missing values.";
    /**
     * {0} receives the expected time pattern. The date and date-time templates further down take
     * their pattern the same way.
     */
    public static final String INVALID_TIME_VALUE  = "Enter a valid time value of the format {0}";
    public static final String IAM_DEFAULT_MSG = "Something went wrong. Please report this issue to us.";
    public static final String DATA_STORED_CLEARED_ERROR  = "Your data is not cached anymore. Please reload the page in your browser and import again";
    public static final String URL_THROTTLE_EXCEEDED_MSG  = "Too many requests sent. Please try again after some time.";
    /**
     * The 20 MB figure is literal text rather than a placeholder, so changing it means editing
     * this string and its Chinese counterpart.
     */
    public static final String DATA_ACTION_DISABLED  = "This action is not allowed for files larger than 20 MB.";
    public static final String INVALID_FILE_EXTENSION  = "Please check if the uploaded file format is supported.";
    public static final String INVALID_FILL_VALUE  = "Missing values are not filled since the data type of the input value is not valid for the column.";
    public static final String APP_CREATION_ERROR  = "Error in creating the application. Please report this issue to us.";
    public static final String FILE_ERROR  = "Sorry, we couldn't process your file. Please report the issue.";
    public static final String MALFORMED_JSON  = "Please upload a valid json file";
    public static final String FILE_SIZE_MORE_THAN_ALLOWED_SIZE  = "Uploaded file size exceeded the maximum limit";
    /**
     * The ERR_ constants are named after HTTP status codes, and each text matches that status: 408
     * is a timeout, 404 is not found, 403 is forbidden, 400 is a bad request, and ERR_500 below is
     * an internal server error.
     */
    public static final String ERR_408  = "Your request timed out. Please try again after some time.";
    public static final String ERR_404  = "The requested URL is not found.";
    public static final String ERR_403 = "Oops! Access denied/forbidden.";
    public static final String ERR_400  = "Oops! Bad request.";
    public static final String INVALID_NUMBER_VALUE  = "Enter an integer";
    public static final String INVALID_PHONE_NUMBER_VALUE  = "Enter a phone number that is valid in your region with country code";
    public static final String APP_CREATION_FORMULA_ERROR  ="Error in creating the application. Please check if the formulas are applied on compatible data types and try again.";
    public static final String MAX_ADDRESS_SPLIT_EXCEEDED  = "Splitting address data can be done for {0} rows at a time. We suggest that you filter the rows and then split the addresses.";
    /**
     * This starts in lower case with no subject, so it is the end of a sentence and reads
     * correctly only when other text comes before it.
     */
    public static final String INVALID_FILL_VALUE_SUFFIX = "to fill the missing values.";
    public static final String OOPS_SOME_ERR_REPORT  = "Oops! Something went wrong. Please report the issue.";
    public static final String CLOUD_CANNOT_FETCH="We are unable to fetch the attachment from cloud service. Please try again.";
    public static final String INVALID_EMAIL_VALUE  = "Enter an email address in the format example@example.com";
    public static final String INVALID_LOOKUP_VALUE  = "Enter a value that's present in the parent column of this lookup relationship";
    public static final String INVALID_DATE_VALUE  = "Enter a valid date value of the format {0}";
    public static final String INVALID_BOOLEAN_VALUE  = "Enter a boolean value (true/false)";
    public static final String INVALID_DATE_TIME_VALUE  = "Enter a valid date-time value of the format {0}";
    public static final String INVALID_DECIMAL_VALUE  = "Enter a decimal value";
    public static final String SERVER_DOWN  = "Server is down.Please try after sometime.";
    public static final String ERR_500  = "Internal server error occurred. Please report the issue.";
    public static final String FILE_PWD_ERROR  = "Importing data from a password-protected file is not supported.";
    /**
     * {0} appears twice, and both positions stand for the same column limit; for example, a limit
     * of 100 yields "more than 100 columns" and "100 columns at most".
     */
    public static final String COLUMNS_EXCEEDED  = "One or more sheets in your file contain more than {0} columns. Please ensure that a sheet contains {0} columns at most, and then upload your file.";
    /**
     * The 255 is literal wording, so the limit stated to users changes only by editing this text
     * and its Chinese counterpart.
     */
    public static final String INVALID_SINGLE_LINE_VALUE  = "Enter a text that contains up to 255 characters";
}
