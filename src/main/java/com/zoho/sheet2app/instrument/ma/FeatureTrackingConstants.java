package com.zoho.sheet2app.instrument.ma;

/**
 * Constants which is used in FeatureTracking
 *
 *
 */
public class FeatureTrackingConstants {
    // Operation Tracking Constants
    public static final String SORT                       = "Sort";                       // No I18N
    /**
     * These are the Action Name values that getDCActionName returns for the numeric action
     * parameter of dcaction and normalizeTables requests. Only the string text is recorded, so
     * renaming a constant leaves the data unchanged, while editing a string starts a new value.
     */
    public static final String GET_COL                    = "Get Column";                 // No I18N
    public static final String EXPORT                     = "Export";                     // No I18N
    public static final String GET_TABLE                  = "Get Table";                  // No I18N
    public static final String SET_CELL                   = "Set Cell";                   // No I18N
    public static final String GET_CELL                   = "Get Cell";                   // No I18N
    public static final String CLUSTER                    = "Cluster";                    // No I18N
    public static final String REPLACE_CELL               = "Replace Cell";               // No I18N
    public static final String REPLACE_CELLS              = "Replace Cells";              // No I18N
    public static final String EXPLORE                    = "Explore";                    // No I18N
    public static final String INSERT_ROW                 = "Insert Row";                 // No I18N
    public static final String FILL_MISSING               = "Fill Missing";               // No I18N
    public static final String FILL_DOWN                  = "Fill Down";                  // No I18N
    public static final String SPLIT_COLUMN               = "Split Column";               // No I18N
    public static final String UNESCAPE_HTML              = "Unescape HTML";              // No I18N
    public static final String REPLACE_CELLS_BY_ID        = "Replace Cells By ID";        // No I18N
    public static final String CHANGE_TEXT_CASE           = "Change Text Case";           // No I18N
    public static final String FILTER                     = "Filter";                     // No I18N
    public static final String REPLACE_ROWS               = "Replace Rows";               // No I18N
    public static final String REMOVE_ROWS                = "Remove Rows";                // No I18N
    public static final String CLEAR_SORT                 = "Clear Sort";                 // No I18N
    public static final String REMOVE_BLANKS              = "Remove Blanks";              // No I18N
    public static final String SUGGEST_DUPS               = "Suggest Duplicates";         // No I18N
    public static final String SET_HEADER                 = "Set Header";                 // No I18N
    public static final String FILL_AVERAGE               = "Fill Average";               // No I18N
    public static final String FILL_MAX_OCCURRENCE        = "Fill Max Occurrence";        // No I18N
    public static final String MERGE_COLUMNS              = "Merge Columns";              // No I18N
    public static final String FIND_REPLACE               = "Find Replace";               // No I18N
    public static final String FIND                       = "Find";                       // No I18N
    public static final String SPLIT_ADDRESS_PREVIEW      = "Split Address Preview";      // No I18N
    public static final String SPLIT_ADDRESS              = "Split Address";              // No I18N
    public static final String GET_COL_BY_POS             = "Get Column By Position";     // No I18N
    public static final String UNDO                       = "Undo";                       // No I18N
    public static final String REDO                       = "Redo";                       // No I18N
    public static final String IS_UNIQUE_COLUMN           = "Is Unique Column";           // No I18N
    public static final String IS_SUBSET_COLUMN           = "Is Subset Column";           // No I18N
    public static final String SPLIT_NAME_COLUMN          = "Split Name Column";          // No I18N
    public static final String APPLY_FILTER               = "Apply Filter";               // No I18N
    public static final String CLEAR_FILTER               = "Clear Filter";               // No I18N
    public static final String SPLIT_COLUMN_PREVIEW       = "Split Column Preview";       // No I18N
    public static final String SET_HEADER_VALUE           = "Set Header Value";           // No I18N
    public static final String SELECT_COLUMN              = "Select Column";              // No I18N
    public static final String IS_DECISION_BOX            = "Is Decision Box";            // No I18N
    public static final String VALIDATE_COLUMN            = "Validate Column";            // No I18N
    public static final String VALIDATE_CELL              = "Validate Cell";              // No I18N
    public static final String HAS_BLANKS                 = "Has Blanks";                 // No I18N
    /**
     * The recorded text is "Delete Duplicate", which does not match the constant's name.
     */
    public static final String DEDUPLICATE                = "Delete Duplicate";           // No I18N
    public static final String FORMAT_PHONE_NUMBER        = "Format Phone Number";        // No I18N
    public static final String CLUSTER_V2                 = "Cluster v2";                 // No I18N
    public static final String VALIDATE_MULTI             = "Validate Multi";             // No I18N
    public static final String FORMAT_DATE_PREVIEW        = "Format Date Preview";        // No I18N
    public static final String FORMAT_DATE                = "Format Date";                // No I18N
    public static final String REPLACE_HEADER_VALUES      = "Replace Header Values";      // No I18N
    public static final String GET_DATE_FORMAT            = "Get Date Format";            // No I18N
    public static final String INSERT_COLUMN              = "Insert Column";              // No I18N
    public static final String DELETE_COLUMN              = "Delete Column";              // No I18N
    public static final String SMART_SUGGESTIONS          = "Smart Suggestions";          // No I18N

    // DetectTables Tracking Constants
    public static final String DETECT_TABLES_FEATURE_NAME = "detectTables";               // No I18N
    /**
     * constructTrackerData files non-upload file events under this name and URL.
     */
    public static final String DETECT_TABLES_FEATURE_URL  = "/detectTables.do";           // No I18N
    /**
     * This parameter key is shared by two kinds of event. In file events it holds the file source;
     * in app creation events it holds the label from getAppCreationSource.
     */
    public static final String SOURCE                     = "source";                     // No I18N
    public static final String OPERATION                  = "Operation";                  // No I18N
    public static final String _META                      = "_Meta";                      // No I18N

    // /upload Tracking Constants
    public static final String UPLOAD_FEATURE_URL         = "/upload";                    // No I18N
    /**
     * Holds a band label from getFileSizeRange, such as "1-5MB", and never the byte count.
     */
    public static final String FILE_SIZE                  = "File Size";                  // No I18N
    /**
     * The key text is sent as written, so changing its spelling changes the recorded parameter
     * name.
     */
    public static final String FILE_EXTENSTION            = "File Extenstion";            // No I18N
    /**
     * Used both as the request parameter that doFilter reads and as the key it is stored under.
     */
    public static final String SERVICE                    = "service";                    // No I18N

    // DCAction Tracking Constants
    public static final String DC_ACTION                  = "dcaction";                   // No I18N
    public static final String ACTION_NAME                = "Action Name";                // No I18N
    /**
     * Request parameter carrying the numeric code that getDCActionName turns into a label. It must
     * parse as an int.
     */
    public static final String ACTION                     = "action";                     // No I18N

    // /tablesUpload Tracking Constants
    public static final String SHEET_TO_TABLES            = "SheetToTables";              // No I18N
    public static final String TABLES_UPLOAD_URL          = "/tablesUpload";              // No I18N
    public static final String TABLES_UPLOAD_MOBILE       = "tablesUploadMobile";         // No I18N
    public static final String CLOUD                      = "Cloud";                      // No I18N
    /**
     * App creation events also record a SOURCE label from getAppCreationSource.
     */
    public static final String APP_CREATION               = "App Creation";               // No I18N

    // /appaction Tracking Constants
    public static final String STATUS                     = "status";                     // No I18N
    public static final String SUCCESS                    = "success";                    // No I18N
    public static final String FAILURE                    = "failure";                    // No I18N
    public static final String APP_ACTION_FEATURE_NAME    = "appaction";                  // No I18N
    public static final String APP_ACTION_FEATURE_URL     = "/appaction.do";              // No I18N
    /**
     * Action names passed to appActionFilter; both are filed under APP_ACTION_FEATURE_NAME.
     */
    public static final String ADD_FORM                   = "Add Form";                   // No I18N
    public static final String ADD_RECORDS                = "Add Records";                // No I18N

    // ZSearchService Tracking Constants
    public static final String ZSE_IMPORT_DATA            = "ZSE Import Data";                // No I18N
    public static final String ZSEARCH_SERVICE_FEATURE_URL= "/zsearchservice.do";             // No I18N
    public static final String ZSEARCH_INDEX_FEATURE_NAME = "ZSearch Index";            // No I18N

    // TableService Tracking Constants
    public static final String TABLE_SERVICE_FEATURE_URL  = "/tableservice.do";             // No I18N
    /**
     * Serves as both the action name passed to appActionFilter and the feature name it records.
     */
    public static final String TABLE_CREATION_FEATURE_NAME  = "Table Creation";            // No I18N

    // CreatorUpload Tracking Constants
    public static final String CREATOR_UPLOAD             = "Creator Upload";               // No I18N

    /**
     * doFilter matches the literal "normalizeTables" in the feature URL. Such requests carry the
     * same numeric action parameter, where 76 and 80 map to the two names below.
     */
    public static final String NORMALIZE_TABLES_URL         = "normalizeTables";            // No I18N
    public static final String NORMALIZE_TABLE_PREVIEW      = "Normalize Table Preview";    // No I18N
    public static final String NORMALIZE_TABLE              = "Normalize Table";            // No I18N
}
