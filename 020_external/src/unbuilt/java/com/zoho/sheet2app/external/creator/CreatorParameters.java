/*
 * Collects the string keys used by the Creator integration as compile-time constants. In the code
 * shown, MODE, FNAME and PARENT_ID name form parameters of the Drive file request. GDOC_ID names
 * the field read from that request's JSON reply, and ENVIRONMENT is used as an HTTP header name,
 * so changing a value changes what is sent or read.
 */
package com.zoho.sheet2app.external.creator;

public class CreatorParameters {

    public static final String CALLBACK = "callback";
    public static final String TIMEZONE = "timezone";
    public static final String SHOW_PREVIEW = "showPreview";
    public static final String LIVE_SUPPORT = "liveSupport";

    /**
     * Keys are case-sensitive literals, and several differ from their constant names:
     * WORKSPACE_OWNER is all lower case and REPORT_NAME holds reportLinkName. Always refer to them
     * through the constant rather than retyping the text.
     */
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
    public static final String APP_DISPLAY_NAME = "appDisplayName";
    /**
     * APP_DISPLAY_NAME and APP_DISP_NAME hold different strings, so they are not interchangeable
     * keys.
     */
    public static final String APP_DISP_NAME = "appDispNm";
    public static final String FORM_LINK_NAME = "formLinkName";

    public static final String VIEW_LINK_NAME = "viewLinkName";
    public static final String FORM_DISPLAY_NAME = "formDisplayName";
    
    public static final String PREVIEW_IN_FRAME = "previewInFrame";

    public static final String IMPORT_MODE = "importMode";
    public static final String ENABLE_UPDATE = "enableUpdate";
    
    public static final String REPORT_NAME = "reportLinkName";
    public static final String APP_ID = "appId";
    public static final String SEAPARATOR = "separator";
    public static final String SERVICE = "service";
    public static final String CLOUD_PICK_VAL = "cloudPickVal";

    public static final String DOC_NAME = "docName";
    public static final String FILE_PATH = "filePath";

    public static final String DOC_TYPE = "docType";
    public static final String ACCOUNT_ID = "accountId";
    public static final String DOC_ID = "docId";

    /**
     * IS_GDRIVE here and FRAME_ORIGIN below are all lower case, unlike most keys in this class.
     */
    public static final String IS_GDRIVE = "isgdrive";
    public static final String GDOC_ID = "gdocId";

    /**
     * createRedirectFileInGdrive sends MODE, FNAME and PARENT_ID together, with FNAME already
     * carrying the file extension.
     */
    public static final String MODE = "mode";
    public static final String FNAME = "fname";
    public static final String PARENT_ID = "parentId";
    public static final String EXTN = "extn";

    public static final String FRAME_ORIGIN = "frameorigin";

    public static final String APP_DATE_FORMAT = "appDateFormat";//Creator App Date Format
    public static final String IS_ENV_ENABLED = "isEnvironmentEnabled";
    /**
     * The update, lookup and field-metadata requests send ENVIRONMENT as a header name, and only
     * when an environment is set.
     */
    public static final String ENVIRONMENT = "environment";
    public static final String HAS_WORKFLOW = "hasWorkflow";
}
