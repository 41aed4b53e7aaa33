/*
 * Collects request parameter names as public string constants, so code that writes a request and
 * code that reads it agree on the exact key. The class holds no state or behavior. Each value is
 * the literal key looked up in the request, and changing a value changes the wire name for every
 * caller.
 */
package com.zoho.sheet2app.external.creator.action.util;

public class CreatorRequestParameters
{
    /**
     * The constant name does not match its key "jkey", so trace requests by the value, not by the
     * name.
     */
    public static final String REDIS_KEY_STRING = "jkey";//No I18N
    public static final String FORMS_JSON_ARRAY = "formJSON";//No I18N
    public static final String APP_DISPLAY_NAME = "appName";//No I18N
    public static final String CREATOR_USERNAME = "username";//No I18N
    public static final String CREATOR_AUTHTOKEN = "authtoken";//No I18N
    public static final String CREATOR_DATA_CENTER = "dc";//No I18N
    public static final String SHARED_BY = "sharedBy";//No I18N
    public static final String CALLBACK_SUB_DOMAIN = "callback";//No I18N
    public static final String APP_DATE_FORMAT = "dateformat";//No I18N
    public static final String APP_TIMEZONE = "timezone";//No I18N
    /**
     * Constants ending in BOOLEAN name flags, but the keys carry no type marker and the value
     * arrives as request text.
     */
    public static final String IS_ACCESS_BOOLEAN = "isAccess";//No I18N
    public static final String IS_AWA_BOOLEAN = "isAWA";//No I18N
    public static final String APP_LINK_NAME = "appLinkName";//No I18N
    public static final String FIELD_LINK_NAME = "fieldLinkName";//No I18N
    public static final String FIELD_INDEX = "fieldIndex";//No I18N
    public static final String REPORT_NAME = "reportLinkName";//No I18N
    /**
     * The key is "gparentId"; the constant keeps its spelling as it stands.
     */
    public static final String GRIVE_PARENT_ID = "gparentId";//No I18N
    public static final String SET_EMPTY_BOOLEAN = "setEmpty";//No I18N
    public static final String DATE_ORDER = "dateOrder";//No I18N
    public static final String FORM_LINK_NAME = "formLinkName";//No I18N
    /**
     * The key is "append", while the constant name describes the value as a forms JSON array.
     */
    public static final String APPEND_FORMS_JSON_ARRAY = "append";//No I18N
    public static final String ENABLE_VALIDATE_SCRIPT_BOOLEAN = "validateScript";//No I18N
    public static final String ENABLE_SUCCESS_SCRIPT_BOOLEAN = "successScript";//No I18N
    public static final String LOCALE = "locale";//No I18N
    public static final String REF_COL = "referenceCol";//No I18N
    public static final String IMPORT_CONFIG = "importConfig";//No I18N
    public static final String APPEND_NOT_MATCHING = "appendNoMatch";//No I18N
    public static final String APP_DATE_FORMAT_LIVE = "appDateFormat";//No I18N
    public static final String IS_MULTI_SELECT_LOOKUP = "isMulti";//No I18N
    public static final String IMPORT_ERROR_MODE = "importErrorMode";//No I18N
    /**
     * This is the only key here in snake_case; the others are camelCase, so it must be matched
     * exactly.
     */
    public static final String EXECUTE_WORKFLOW = "execute_workflow";//No I18N
    public static final String IS_ID_LOOKUP = "isIdLookup";//No I18N
    public static final String SCOPE_ID = "scopeId";//No I18N
    public static final String IMPORT_DETAILS = "importDetails";//No I18N
    public static final String CSV_OPTIONS = "csvOptions";//No I18N
    public static final String IS_CREATOR_VERTICAL = "isCreatorVertical";//No I18N
    public static final String LOGIN_USER_NAME = "loginUserName";//No I18N
    /**
     * The key is "isAIGenerated", not a string derived from the constant name.
     */
    public static final String IS_OPENAI  = "isAIGenerated";//No I18N
    public static final String TABLES_BASE_ID = "tablesBaseId";//No I18N
    public static final String TABLES_CALLBACK = "tablesCallback";//No I18N
    public static final String IS_ZTABLES_GENERATED = "isZTablesGenerated";//No I18N
    public static final String CREATOR_APP_SOURCE = "creatorappSource";//No I18N
    public static final String DATA_SOURCE = "dataSource";//No I18N
    public static final String IS_MOBILE = "isMobile";//No I18N
    public static final String FILE_ID = "fileId";//No I18N
    public static final String PORTAL_ID = "portalId";//No I18N
      public static final String SETUP = "setup";//No I18N
      /**
       * This constant shares the key "reportLinkName" with REPORT_NAME, so both constants name the
       * same request parameter.
       */
      public static final String REPORT_LINK_NAME = "reportLinkName";//No I18N

}
