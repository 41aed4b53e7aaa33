/*
 * Loads the service's settings once, when the class is first initialized, into public static
 * constants that other code reads directly. Most values come from
 * PropertiesUtil.getSheetappPropertyValue, either as a raw string or, with a
 * PropertiesUtil.PropertyType and usually a fallback argument, as an object that is cast and
 * unboxed. A few values come from Configuration.getString instead. Java runs the field
 * initializers and the static block in the order they are written, so a field can use only fields
 * declared above it, as SHEETAPP_REDIS_IP does with ENABLE_SHEETAPP_REDIS. If any initializer
 * throws, class initialization fails, and every later use of the class fails with it.
 */
package com.zoho.sheet2app.service.constants;

import com.zoho.conf.Configuration;

/**
 * Every member is static, and the public ones are final, so their values are fixed once
 * initialization finishes; only the package-visible helpers locale and earToken can be reassigned.
 */
public class SheetAppConstants {
    public static final String SERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("ServiceName");
    /**
     * Ends with a space, so appending a token directly gives the prefix, one space and then the
     * token.
     */
    public static final String ZOHO_OAUTH_PREFIX = "Zoho-oauthtoken ";
    /**
     * The typed lookup returns an Object that is cast to Boolean and unboxed; if it yields null,
     * unboxing throws NullPointerException and class initialization aborts. The same applies to
     * every typed field below that is assigned to a primitive.
     */
    public static final boolean OAUTH_ONLY = (Boolean) PropertiesUtil.getSheetappPropertyValue("OAUTH_ONLY", PropertiesUtil.PropertyType.BOOLEAN, false);

    //Creator Service Urls
    static String locale = PropertiesUtil.getSheetappPropertyValue("Locale");
    /**
     * locale is read first into a non-final field; "EN" is substituted only when the lookup gives
     * null, so an empty string passes through unchanged.
     */
    public static final String LOCALE = locale != null ? locale : "EN";
    /**
     * Untyped lookups are stored exactly as returned, with no fallback or check here, so
     * request-building code receives whatever the property holds, including null.
     */
    public static final String CREATOR_URL = PropertiesUtil.getSheetappPropertyValue("CreatorUrl");
    public static final String CREATOR_ONE_URL = PropertiesUtil.getSheetappPropertyValue("CreatorOneUrl");
    public static final String GET_USER_API_URL = PropertiesUtil.getSheetappPropertyValue("GetUserApiUrl");
    public static final String CREATE_APP_API_URL = PropertiesUtil.getSheetappPropertyValue("CreateAppApiUrl");
    /**
     * Read from the key GetComponentIdApiUrl; it is distinct from GET_COMPONENTS_API_URL, which
     * reads GetComponentsApiUrl.
     */
    public static final String GET_COMPONENT_API_URL = PropertiesUtil.getSheetappPropertyValue("GetComponentIdApiUrl");
    public static final String CREATOR_CSVIMPORTDATA_URL = PropertiesUtil.getSheetappPropertyValue("ImportDataApiUrl");
    public static final String CREATOR_PUSH_API_URL = PropertiesUtil.getSheetappPropertyValue("CreatorPushApiUrl");

    public static final String CREATOR_DELETE_API_URL = PropertiesUtil.getSheetappPropertyValue("DeleteAppApiUrl");
    
    public static final String GDRIVE_INTEGRATION_URL = PropertiesUtil.getSheetappPropertyValue("GdriveIntegration");
    public static final String UPDATE_INFO_API_URL = PropertiesUtil.getSheetappPropertyValue("UpdateInfoApi");
    
    //api
    public static final String GET_APPS_API_URL = PropertiesUtil.getSheetappPropertyValue("GetAppsApiUrl");
    public static final String GET_SHARED_BY_APPS_API_URL = PropertiesUtil.getSheetappPropertyValue("GetSharedByAppsApiUrl");
    public static final String RESERVED_WORDS_API_URL = PropertiesUtil.getSheetappPropertyValue("ReservedKeywordsApiUrl");
    public static final String GET_COMPONENTS_API_URL = PropertiesUtil.getSheetappPropertyValue("GetComponentsApiUrl");
    public static final String CREATOR_UPDATE_URL = PropertiesUtil.getSheetappPropertyValue("UpdateDataApiUrl");
    public static final String LOOKUP_INFO_URL = PropertiesUtil.getSheetappPropertyValue("LookupInfoUrl");
    public static final String FORM_FIELDS_URL = PropertiesUtil.getSheetappPropertyValue("FormFieldsApiUrl");
    /**
     * Falls back to 800 when the property is not supplied through the typed lookup.
     */
    public static final int MAX_NUMBER_OF_CHOICES = (Integer) PropertiesUtil.getSheetappPropertyValue("MAX_NUMBER_OF_CHOICES", PropertiesUtil.PropertyType.INT, 800);

    //open ai
    public static final String OPENAI_APP_URL = PropertiesUtil.getSheetappPropertyValue("OpenAIApiUrl");

    // Proxy property
    public static final boolean ENABLE_PROXY = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_PROXY", PropertiesUtil.PropertyType.BOOLEAN, false);

    // Get connection from ConnectionPool
    public static final int REDIS_MAX_ACTIVE_CONNECTION = (Integer) PropertiesUtil.getSheetappPropertyValue("REDIS_MAX_ACTIVE_CONNECTION",PropertiesUtil.PropertyType.INT, 16);
    
    //Integration Type
    public static final int ZOHO_DOC_TYPE = 0;
    /**
     * The numeric integration codes run from 0 to 6, and each matches a string key below in the
     * same order.
     */
    public static final int DROPBOX_TYPE = 1;
    public static final int GDRIVE_TYPE = 2;
    public static final int SKYDRIVE_TYPE = 3;
    public static final int BOX_TYPE = 4;
    public static final int OFC365_TYPE = 5;
    public static final int WORKDRIVE_TYPE = 6;
    
    /**
     * There are eight string keys but only seven numeric codes; ONEDRIVE_KEY has no numeric
     * counterpart in this class.
     */
    public static final String ZOHO_DOC_KEY = "zohodocs";
    public static final String DROPBOX_KEY = "dropbox";
    public static final String GDRIVE_KEY = "gdrive";
    public static final String SKYDRIVE_KEY = "skydrive";
    public static final String BOX_KEY = "box";
    public static final String OFC365_KEY = "office365";     
    public static final String WORKDRIVE_KEY = "workdrive";
    public static final String ONEDRIVE_KEY = "onedrive";

    public static final String GADGET_URL = PropertiesUtil.getSheetappPropertyValue("GadgetUrl");

    public static final String ZOHO_DOCS_URL = PropertiesUtil.getSheetappPropertyValue("ZohoDocUrl");
    public static final String DROPBOX_URL = PropertiesUtil.getSheetappPropertyValue("DropBoxUrl");
    public static final String BOX_URL = PropertiesUtil.getSheetappPropertyValue("BoxUrl");
    /**
     * The _Old URLs are separate properties held alongside the current BoxUrl and GDriveUrl
     * values.
     */
    public static final String BOX_URL_OLD = PropertiesUtil.getSheetappPropertyValue("BoxUrl_Old");
    public static final String SKYDRIVE_URL = PropertiesUtil.getSheetappPropertyValue("SkyDriveUrl");
    public static final String GDRIVE_URL = PropertiesUtil.getSheetappPropertyValue("GDriveUrl");
    public static final String GDRIVE_URL_OLD = PropertiesUtil.getSheetappPropertyValue("GDriveUrl_Old");
    public static final String OFC365_URL = PropertiesUtil.getSheetappPropertyValue("Office365Url");
    public static final String WORKDRIVE_URL = PropertiesUtil.getSheetappPropertyValue("workdriveUrl");

    public static final String JS_STATIC_SERVER_URL = PropertiesUtil.getSheetappPropertyValue("JS_STATIC_SERVER_URL");
    public static final String CSS_STATIC_SERVER_URL = PropertiesUtil.getSheetappPropertyValue("CSS_STATIC_SERVER_URL");
    public static final String IMAGE_STATIC_SERVER_URL = PropertiesUtil.getSheetappPropertyValue("IMAGE_STATIC_SERVER_URL");
    public static final String CONTEXT = PropertiesUtil.getSheetappPropertyValue("CONTEXT");
    
    public static final String GDRIVE_INTEGRATION_XTNSN = PropertiesUtil.getSheetappPropertyValue("GdriveExtension");
    
    public static final String GDRIVE_INTEG_SERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("GdriveIntegServiceName");
    public static final String GDRIVE_FILECREATION_SERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("GdriveFileCreationServiceName");

    public static final String ACCESS_MIGRATION_URL = PropertiesUtil.getSheetappPropertyValue("AccessMigrationUrl");

    /**
     * All three size limits pass 0 as the fallback, so with no property set the limit value is 0.
     */
    public static final long MAX_FILE_SIZE_BYTES = (Long) PropertiesUtil.getSheetappPropertyValue("MAX_FILE_SIZE_BYTES",PropertiesUtil.PropertyType. LONG, 0);
    public static final long MAX_ACCESS_FILE_SIZE_BYTES = (Long) PropertiesUtil.getSheetappPropertyValue("MAX_ACCESS_FILE_SIZE_BYTES",PropertiesUtil.PropertyType. LONG, 0);
    public static final long MAX_CLOUD_FILE_SIZE_BYTES = (Long) PropertiesUtil.getSheetappPropertyValue("MAX_CLOUD_FILE_SIZE_BYTES",PropertiesUtil.PropertyType. LONG, 0);
    /**
     * AWA_CHUNK_SIZE falls back to 3000.
     */
    public static final int AWA_CHUNK_SIZE=(Integer)PropertiesUtil.getSheetappPropertyValue("AWA_CHUNK_SIZE",PropertiesUtil.PropertyType.INT, 3000);
    
    /**
     * This value is kept as a string and not parsed, so callers must convert it themselves. It is
     * read from the key ASYNC_REQUEST_TIMEOUT.
     */
    public static final String ASYNC_CONNECTION_TIMEOUT = PropertiesUtil.getSheetappPropertyValue("ASYNC_REQUEST_TIMEOUT");
    
    public static final boolean INSTANT_APP_REDIRECT = (Boolean) PropertiesUtil.getSheetappPropertyValue("INSTANT_APP_REDIRECT", PropertiesUtil.PropertyType.BOOLEAN, false);
    
    /**
     * Casting an Object to the primitive long means a cast to Long followed by unboxing, so the
     * lookup must yield a Long; an Integer here would throw ClassCastException during
     * initialization.
     */
    public static final long IMPORT_PROCESS_TIME_THRESHOLD = (long) PropertiesUtil.getSheetappPropertyValue("IMPORT_PROCESS_TIME_THRESHOLD",PropertiesUtil.PropertyType.LONG, 600);
    
    public static final String OAUTH_ACCOUNTS_URL = PropertiesUtil.getSheetappPropertyValue("OAuthAccountsUrl");
    public static final String OAUTH_CLIENT_ID = PropertiesUtil.getSheetappPropertyValue("OAuthclientId");
    public static final String OAUTH_CLIENT_SECRET = PropertiesUtil.getSheetappPropertyValue("OAuthclientSecret");
    public static final String OAUTH_REDIRECT_URI = PropertiesUtil.getSheetappPropertyValue("OAuthRedirectUri");
    public static final String INTERNAL_OAUTH_CLIENT_ID = PropertiesUtil.getSheetappPropertyValue("InternalOAuthclientId");
    
    public static final String NER_API_URL = PropertiesUtil.getSheetappPropertyValue("NERApiUrl");
    
    public static final boolean ENABLE_NER = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_NER", PropertiesUtil.PropertyType.BOOLEAN, false);
    
    public static final int MAX_VALUES_ADDRESS_SPLIT = (Integer)PropertiesUtil.getSheetappPropertyValue("MAX_VALUES_ADDRESS_SPLIT",PropertiesUtil.PropertyType.INT, 0);
    
    public static final String HANDSON_LICENSE_KEY = PropertiesUtil.getSheetappPropertyValue("HANDSON_LICENSE_KEY");
    public static final boolean REDIS_SUBSCRIBE_KSE = (Boolean) PropertiesUtil.getSheetappPropertyValue("REDIS_SUBSCRIBE_KSE", PropertiesUtil.PropertyType.BOOLEAN, false);
    /**
     * Unlike most flags here, IS_NEW_CLIENT, ENABLE_COMPRESSION and ENABLE_CLOUD_PICKER fall back
     * to true, so they stay on unless the property turns them off.
     */
    public static final boolean IS_NEW_CLIENT = (Boolean) PropertiesUtil.getSheetappPropertyValue("IS_NEW_CLIENT", PropertiesUtil.PropertyType.BOOLEAN, true);
    public static final boolean ENABLE_DFS = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_DFS", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final boolean ENABLE_COMPRESSION = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_COMPRESSION", PropertiesUtil.PropertyType.BOOLEAN, true);
    public static final boolean ENABLE_CLOUD_PICKER = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_CLOUD_PICKER", PropertiesUtil.PropertyType.BOOLEAN, true);

    public static final boolean ENABLE_SHEETAPP_REDIS = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_SHEETAPP_REDIS", PropertiesUtil.PropertyType.BOOLEAN, false);
    /**
     * SHEETAPP_REDIS_IP is null whenever ENABLE_SHEETAPP_REDIS is false, so code using the IP must
     * check the flag or check for null first.
     */
    public static final String SHEETAPP_REDIS_IP = ENABLE_SHEETAPP_REDIS ? PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_IP") : null;
    /**
     * The pool name, connection limit (16), read timeout (2000) and database (2) are read whether
     * or not this Redis is enabled.
     */
    public static final String SHEETAPP_REDIS_POOL_NAME = PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_POOL_NAME");
    public static final int SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION = (Integer) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION",PropertiesUtil.PropertyType.INT, 16);
    public static final int SHEETAPP_REDIS_READ_TIMEOUT = (Integer) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_READ_TIMEOUT",PropertiesUtil.PropertyType.INT, 2000);
    public static final int SHEETAPP_REDIS_DATABASE = (Integer) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_DATABASE",PropertiesUtil.PropertyType.INT, 2);

    //DELAY FOR ADD FORM
    public static final long ADD_FORM_DELAY = (long) PropertiesUtil.getSheetappPropertyValue("ADD_FORM_DELAY",PropertiesUtil.PropertyType.LONG, 0);
    /**
     * No fallback argument is supplied here, so a missing ENABLE_PHONE value risks the unboxing
     * failure described above.
     */
    public static final boolean ENABLE_PHONE = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_PHONE",PropertiesUtil.PropertyType. BOOLEAN);
    
    public static final boolean ON_PREMISE_INSTALLATION = (Boolean) PropertiesUtil.getSheetappPropertyValue("ON_PREMISE_INTSTALLATION", PropertiesUtil.PropertyType.BOOLEAN, false);

    /**
     * Boolean.valueOf(String) yields true only for "true" in any letter case; null or any other
     * text gives false and never throws.
     */
    public static final boolean ENABLE_ZIA_DATE = Boolean.valueOf(PropertiesUtil.getSheetappPropertyValue("ENABLE_ZIA_DATE"));
    public static final boolean ENABLE_ICS_VCF = Boolean.valueOf(PropertiesUtil.getSheetappPropertyValue("ENABLE_ICS_VCF"));
    
    /**
     * Integer.parseInt throws NumberFormatException on null or on non-numeric text such as "40 "
     * with a trailing space. Either case aborts class initialization, so this property must be
     * present and numeric.
     */
    public static final int MAX_COLUMNS_COUNT = Integer.parseInt(PropertiesUtil.getSheetappPropertyValue("MAX_COLUMNS_COUNT"));
    public static final int MAX_TABLES_COUNT = Integer.parseInt(PropertiesUtil.getSheetappPropertyValue("MAX_TABLES_COUNT"));
    /**
     * Long.parseLong has the same requirement for MAX_PROCESSING_DATA_SIZE.
     */
    public static final long MAX_PROCESSING_DATA_SIZE = Long.parseLong(PropertiesUtil.getSheetappPropertyValue("MAX_PROCESSING_DATA_SIZE"));


    // DEV MODE
    public static final boolean DEV_MODE = (Boolean) PropertiesUtil.getSheetappPropertyValue("DEV_MODE", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final String DEV_DOMAIN = PropertiesUtil.getSheetappPropertyValue("DEV_DOMAIN");
    /**
     * HTTPS_PORT falls back to 8443.
     */
    public static final int HTTPS_PORT = (Integer) PropertiesUtil.getSheetappPropertyValue("HTTPS_PORT",PropertiesUtil.PropertyType.INT, 8443);

    // ZohoOne
    public static final String ZOHO_ONE_URL = PropertiesUtil.getSheetappPropertyValue("ZOHO_ONE_URL");

    public static final String CONNECT_URL = PropertiesUtil.getSheetappPropertyValue("CONNECT_URL");
    
    public static final boolean ENABLE_ABORT_ON_ERROR = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_ABORT_ON_ERROR", PropertiesUtil.PropertyType.BOOLEAN, false);

    
    public static final boolean NEW_SERVICE_GRID = (Boolean) PropertiesUtil.getSheetappPropertyValue("NEW_SERVICE_GRID", PropertiesUtil.PropertyType.BOOLEAN, false);
    
    /**
     * The fallback of 104857600 equals 100 × 1024 × 1024, the same fallback used by
     * MAX_CHUNK_SIZE_IN_LFU.
     */
    public static final long LARGE_FILE_CHUNK_SIZE = (long) PropertiesUtil.getSheetappPropertyValue("LARGE_FILE_CHUNK_SIZE",PropertiesUtil.PropertyType.LONG, 104857600);
    
    public static final String UDS_URL = PropertiesUtil.getSheetappPropertyValue("UDS_URL");
    public static final String UDS_KEY = PropertiesUtil.getSheetappPropertyValue("UDS_KEY");
    /**
     * The fields from here through MAX_LINES_IN_SHARED_FILE pass no fallback, so each needs its
     * property set to avoid the null-unboxing failure.
     */
    public static final int LFU_SAMPLING_ROW_LIMIT = (Integer) PropertiesUtil.getSheetappPropertyValue("LFU_SAMPLING_ROW_LIMIT",PropertiesUtil.PropertyType.INT);
    public static final int LARGE_FILE_SHADOW_KEY_EXPIRE_TIME = (Integer) PropertiesUtil.getSheetappPropertyValue("LARGE_FILE_SHADOW_KEY_EXPIRE_TIME",PropertiesUtil.PropertyType.INT);
    public static final int ERROR_REPORT_EXPIRE_TIME = (Integer) PropertiesUtil.getSheetappPropertyValue("ERROR_REPORT_EXPIRE_TIME",PropertiesUtil.PropertyType.INT);
    public static final int ERROR_REPORT_FILE_ROW_LIMIT = (Integer) PropertiesUtil.getSheetappPropertyValue("ERROR_REPORT_FILE_ROW_LIMIT",PropertiesUtil.PropertyType.INT);
    public static final int ZUID_ERROR_REPORT_LIST_EXPIRE_TIME = (Integer) PropertiesUtil.getSheetappPropertyValue("ZUID_ERROR_REPORT_LIST_EXPIRE_TIME",PropertiesUtil.PropertyType.INT);
    /**
     * Read from the key MAX_LINES_IN_SHARED_FILE_CHUNK.
     */
    public static final int MAX_LINES_IN_SHARED_FILE = (Integer)PropertiesUtil.getSheetappPropertyValue("MAX_LINES_IN_SHARED_FILE_CHUNK",PropertiesUtil.PropertyType.INT);
    
    /**
     * The fallback of 2097152000 equals 2000 × 1024 × 1024.
     */
    public static final long MAX_FILE_SIZE_FOR_LFU = (Long)PropertiesUtil.getSheetappPropertyValue("MAX_FILE_SIZE_FOR_LFU",PropertiesUtil.PropertyType.LONG, 2097152000);
    
    public static final boolean LFU_UDS_COMPRESSION = (Boolean) PropertiesUtil.getSheetappPropertyValue("LFU_UDS_COMPRESSION",PropertiesUtil.PropertyType.BOOLEAN,false);
    public static final String DFS_SERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("DFS_SERVICE_NAME");
    
    /**
     * ENABLE_LARGE_FILE_UPLOAD, ENABLE_IMPORT_STATUS and FORCE_CSV_LFU use Boolean.valueOf, so
     * they are false unless the property text is "true".
     */
    public static final boolean ENABLE_LARGE_FILE_UPLOAD = Boolean.valueOf(PropertiesUtil.getSheetappPropertyValue("ENABLE_LARGE_FILE_UPLOAD"));

    public static final boolean ENABLE_IMPORT_STATUS    = Boolean.valueOf(PropertiesUtil.getSheetappPropertyValue("ENABLE_IMPORT_STATUS"));

    public static final boolean FORCE_CSV_LFU    = Boolean.valueOf(PropertiesUtil.getSheetappPropertyValue("FORCE_CSV_LFU"));

    // Storage region must be set as a system property before the remaining settings are read
    static {
        // This runs after every field above and before AUTO_DETECT_CSV_ENCODING. The system
        // property is written only when STRATUS_REGION is non-null, so an existing storage.region
        // value stays untouched when the setting is absent.
        String stratusRegion = PropertiesUtil.getSheetappPropertyValue("STRATUS_REGION");
        if (stratusRegion != null) {
            System.setProperty("storage.region", stratusRegion);
        }
    }

    public static final boolean AUTO_DETECT_CSV_ENCODING    = (Boolean) PropertiesUtil.getSheetappPropertyValue("AUTO_DETECT_CSV_ENCODING", PropertiesUtil.PropertyType.BOOLEAN, false);
    
    public static final boolean ENABLE_NORMALIZATION = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_NORMALIZATION", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final boolean ENABLE_SECURITY_PROPERTIES = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_SECURITY_PROPERTIES", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final String NORMALIZATION_URL = PropertiesUtil.getSheetappPropertyValue("NORMALIZATION_URL");
    
    public static final boolean IS_ORG_USER_CHECK = (Boolean) PropertiesUtil.getSheetappPropertyValue("IS_ORG_USER_CHECK", PropertiesUtil.PropertyType.BOOLEAN, false);
    
    public static final String INSTALLER_USER_ID = PropertiesUtil.getSheetappPropertyValue("INSTALLER_USER_ID");

    /**
     * Read from Configuration under search.internal.domain, not from the sheetapp properties like
     * its neighbours.
     */
    public static final String ZSEARCH_URL = Configuration.getString("search.internal.domain");
    public static final String ZSEARCH_ADD_FIELDS_API_URL = PropertiesUtil.getSheetappPropertyValue("ZSAddFieldsApiUrl");
    public static final String ZSEARCH_IMPORT_DATA_API_URL = PropertiesUtil.getSheetappPropertyValue("ZSImportDataApiUrl");
    public static final String ZSEARCH_FETCH_FIELDS_API_URL = PropertiesUtil.getSheetappPropertyValue("ZSFetchFieldsApiUrl");
        
    public static final String CREATOR_GADGETS_ZSERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("CREATOR_GADGETS_ZSERVICE_NAME");
    public static final String TABLES_GADGETS_ZSERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("TABLES_GADGETS_ZSERVICE_NAME");
    public static final String SEARCH_GADGETS_ZSERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("SEARCH_GADGETS_ZSERVICE_NAME");
    /**
     * ENABLE_CLOUD_PICKER_ZSEARCH falls back to true, while ENABLE_SUBFIELD_CHANGES falls back to
     * false.
     */
    public static final boolean ENABLE_CLOUD_PICKER_ZSEARCH = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_CLOUD_PICKER_ZSEARCH", PropertiesUtil.PropertyType.BOOLEAN, true);
    public static final boolean ENABLE_SUBFIELD_CHANGES = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_SUBFIELD_CHANGES", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final long TABLES_MAX_FILE_SIZE = (long) PropertiesUtil.getSheetappPropertyValue("TABLES_MAX_FILE_SIZE",PropertiesUtil.PropertyType.LONG, 0);

    static String earToken = Configuration.getString("sheet2app.ear.token");
    /**
     * The Configuration value takes precedence, and the sheetapp property under the same key is
     * read only when the Configuration lookup gives null.
     */
    public static final String EAR_TOKEN = earToken != null ? earToken : PropertiesUtil.getSheetappPropertyValue("sheet2app.ear.token");
    
    public static final boolean ENABLE_ENCRYPTION = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_ENCRYPTION", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final boolean ENABLE_REST_API = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_REST_API", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final String NIMBUS_URL = PropertiesUtil.getSheetappPropertyValue("NIMBUS_URL");
    
    //CDN
    public static final boolean IS_CDN_ENABLED = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_CDN", PropertiesUtil.PropertyType.BOOLEAN, true);
    public static final String CDN_BUCKET_NAME = PropertiesUtil.getSheetappPropertyValue("CDN_BUCKET_NAME");

    /**
     * The fallbacks are 200, 50 and 20 times 1024 × 1024 respectively, so by default the read-only
     * breakpoint is below the column chunk, which is below the Redis store limit. Nothing here
     * enforces that ordering when properties override the values.
     */
    public static final long MAX_CHARACTERS_IN_REDIS_STORE=(long) PropertiesUtil.getSheetappPropertyValue("MAX_CHARACTERS_IN_REDIS_STORE",PropertiesUtil.PropertyType.LONG, 209715200);
    public static final long MAX_CHARACTERS_IN_COLUMN_CHUNK=(long) PropertiesUtil.getSheetappPropertyValue("MAX_CHARACTERS_IN_COLUMN_CHUNK",PropertiesUtil.PropertyType.LONG, 52428800);
    public static final long MAX_CHARACTERS_READ_ONLY_BREAKPOINT=(long) PropertiesUtil.getSheetappPropertyValue("MAX_CHARACTERS_READ_ONLY_BREAKPOINT",PropertiesUtil.PropertyType.LONG, 20971520);
            
    public static final long MAX_CHUNK_SIZE_IN_LFU=(long) PropertiesUtil.getSheetappPropertyValue("MAX_CHUNK_SIZE_IN_LFU",PropertiesUtil.PropertyType.LONG, 104857600);
    
    
    public static final boolean ENABLE_LOOKUP_TABLES = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_LOOKUP_TABLES", PropertiesUtil.PropertyType.BOOLEAN, false);
    /**
     * Read from the key ENABLE_UNDO_REDO_STRATUS and falls back to false.
     */
    public static final boolean ENABLE_UNDO_REDO_IN_STRATUS = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_UNDO_REDO_STRATUS", PropertiesUtil.PropertyType.BOOLEAN, false);

}
