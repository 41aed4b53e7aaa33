/*
 * Holds the string keys under which request parameters for the Creator integration are named. The
 * keys cover callback and timezone, preview options, external data source connection details, and
 * pasted data. They also cover ownership, app, form and report names, cloud file picking,
 * environment flags, and AI onboarding and portal identifiers. The class has only public static
 * final String constants and no behaviour. Each value is the exact key a caller reads or writes,
 * so changing a value changes the name on the wire, not just in Java.
 */
package com.zoho.sheet2app.external.creator;

public class CreatorParameters {
    public static final String CALLBACK = "callback";
    public static final String TIMEZONE = "timezone";
    
    public static final String SHOW_PREVIEW = "showPreview";
    public static final String LIVE_SUPPORT = "liveSupport";
    
    public static final String DATA_SOURCE = "dataSource";
    public static final String SERVER = "server";
    public static final String DATABASE = "database";
    public static final String USER = "user";
    public static final String PWD = "pwd";
    public static final String URL = "url";
    
    public static final String IS_PASTED_DATA = "isPastedData";
    public static final String PASTED_DATA = "pastedData";
    
    public static final String WORKSPACE_OWNER = "workspaceowner";
    
    public static final String SHARED_BY = "sharedBy";
    public static final String APP_LINK_NAME = "appLinkName";
    /**
     * APP_DISPLAY_NAME and APP_DISP_NAME have different string values, so each must be read under
     * its own key.
     */
    public static final String APP_DISPLAY_NAME  = "appDisplayName";
    public static final String APP_DISP_NAME  = "appDispNm";
    public static final String FORM_LINK_NAME  = "formLinkName";
    public static final String VIEW_LINK_NAME = "viewLinkName";
    public static final String FORM_DISPLAY_NAME  = "formDisplayName";
    public static final String PREVIEW_IN_FRAME  = "previewInFrame";
    public static final String IMPORT_MODE  = "importMode";
    /**
     * The value is reportLinkName, so requests carry that name rather than one matching the
     * constant.
     */
    public static final String REPORT_NAME  = "reportLinkName";
    public static final String APP_ID  = "appId";
    public static final String SEAPARATOR  = "separator";
    
    public static final String SERVICE = "service";
    public static final String CLOUD_PICK_VAL = "cloudPickVal";
    public static final String DOC_NAME = "docName";
    public static final String FILE_PATH = "filePath";
    public static final String DOC_TYPE = "docType";
    public static final String ACCOUNT_ID = "accountId";
    public static final String DOC_ID = "docId";
    public static final String IS_GDRIVE = "isgdrive";
    public static final String GDOC_ID = "gdocId";
    public static final String MODE = "mode";
    public static final String FNAME = "fname";
    public static final String PARENT_ID = "parentId";
    public static final String EXTN = "extn";
    public static final String FRAME_ORIGIN = "frameorigin";
    public static final String APP_DATE_FORMAT = "appDateFormat";

    public static final String IS_ENV_ENABLED="isEnvironmentEnabled";
    public static final String IS_SCHEMA_IMPORT="isSchemaImport";
    public static final String ENVIRONMENT="environment";
    public static final String HAS_WORKFLOW="hasWorkflow";

    public static final String SCOPEID = "scopeId";
    public static final String ROLE = "role";
    /**
     * The value is formId, the key that appears in requests for the form component id.
     */
    public static final String FORM_COMPONENT_ID = "formId";
    public static final String LOGIN_USER_NAME = "loginUserName";
    public static final String FILE_ID = "fileId";
    public static final String ONBOARDING = "onboarding";
    public static final String APP_NAME = "appName";
    public static final String DEMO_USER_NAME = "demoUserName";
    public static final String BASE_ID = "baseId";
    public static final String TABLES_CALLBACK = "tablesCallback";
    public static final String BASE_NAME = "baseName";
    public static final String TRANSACTION_ID = "transactionId";
    /**
     * The value is appCreationSource, while CreatorOnpremiseAPI sends the creation source under
     * the different key app_creation_source.
     */
    public static final String CREATOR_APP_SOURCE = "appCreationSource";
    public static final String PORTAL_ID = "portalId";
    public static final String SETUP = "setup";
    
}
