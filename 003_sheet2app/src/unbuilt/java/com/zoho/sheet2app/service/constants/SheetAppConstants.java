/*
 * Loads the sheet2app settings from PropertiesUtil into static constants when the class is first
 * initialized, alongside a few literal codes and keys. Static fields and the static block run
 * once, top to bottom, so a constant can only rely on those declared above it. Typed reads pass a
 * PropertyType and often a default, then cast the Object result and unbox it into a primitive.
 * Property-backed values are fixed once initialization ends, so property changes made later are
 * not seen. If any initializer throws, for example an unboxing of null or a failed number parse,
 * class initialization fails and every later use of the class fails too.
 */
package com.zoho.sheet2app.service.constants;

public class SheetAppConstants {

    /**
     * A plain one-argument read kept as returned, so a missing property leaves this String as
     * whatever PropertiesUtil yields for it.
     */
    public static final String SERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("ServiceName");
    /**
     * A literal compile-time constant that ends in a space, so appending a token directly gives
     * the prefix, one space, then the token.
     */
    public static final String ZOHO_OAUTH_PREFIX = "Zoho-oauthtoken ";
    /**
     * The third argument is the default used by the typed read; the Object result is cast to
     * Boolean and unboxed into the primitive field.
     */
    public static final boolean OAUTH_ONLY = (Boolean)PropertiesUtil.getSheetappPropertyValue("OAUTH_ONLY",PropertiesUtil.PropertyType.BOOLEAN,false);
    
    /**
     * Non-final and package-visible, this field exists only to feed LOCALE and must stay declared
     * before it, since static initializers run in textual order.
     */
    static String locale = PropertiesUtil.getSheetappPropertyValue("Locale");
    /**
     * Falls back to "EN" only when the read gives null; an empty string would pass through
     * unchanged.
     */
    public static final String LOCALE = locale != null ? locale : "EN";

    //Creator Url's
    public static final String CREATOR_URL = PropertiesUtil.getSheetappPropertyValue("CreatorUrl");
    public static final String CREATOR_FAV_URL = PropertiesUtil.getSheetappPropertyValue("CreatorFavUrl");
    public static final String CREATOR_LOGO_URL = PropertiesUtil.getSheetappPropertyValue("CreatorLogoUrl");
    public static final String CREATOR_TITLE = PropertiesUtil.getSheetappPropertyValue("CreatorTitle");
    /**
     * Declared as a boxed Boolean, so unlike the primitive flags it is cast but never unboxed
     * here.
     */
    public static final Boolean TOPBAR_ALL_APPS = (Boolean) PropertiesUtil.getSheetappPropertyValue("TOPBAR_ALL_APPS", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final String CREATE_APP_API_URL = PropertiesUtil.getSheetappPropertyValue("CreateAppApiUrl");
    public static final String CREATOR_CSVIMPORTDATA_URL = PropertiesUtil.getSheetappPropertyValue("ImportDataApiUrl");
    public static final String CREATOR_PUSH_API_URL = PropertiesUtil.getSheetappPropertyValue("CreatorPushApiUrl");
    public static final String CREATOR_DELETE_API_URL = PropertiesUtil.getSheetappPropertyValue("DeleteAppApiUrl");
    public static final String GDRIVE_INTEGRATION_URL = PropertiesUtil.getSheetappPropertyValue("GdriveIntegration");
    public static final String UPDATE_INFO_API_URL = PropertiesUtil.getSheetappPropertyValue("UpdateInfoApi");
    public static final String GET_APPS_API_URL = PropertiesUtil.getSheetappPropertyValue("GetAppsApiUrl");
    public static final String GET_SHARED_BY_APPS_API_URL = PropertiesUtil.getSheetappPropertyValue("GetSharedByAppsApiUrl");
    public static final String RESERVED_WORDS_API_URL = PropertiesUtil.getSheetappPropertyValue("ReservedKeywordsApiUrl");
    public static final String GET_COMPONENTS_API_URL = PropertiesUtil.getSheetappPropertyValue("GetComponentsApiUrl");
    public static final String CREATOR_UPDATE_URL = PropertiesUtil.getSheetappPropertyValue("UpdateDataApiUrl");
    public static final String LOOKUP_INFO_URL = PropertiesUtil.getSheetappPropertyValue("LookupInfoUrl");
    public static final String FORM_FIELDS_URL = PropertiesUtil.getSheetappPropertyValue("FormFieldsApiUrl");
    
    /**
     * Typed INT read with defaults of 800 here and 16 for the connection count below.
     */
    public static final int MAX_NUMBER_OF_CHOICES = (Integer)PropertiesUtil.getSheetappPropertyValue("MAX_NUMBER_OF_CHOICES", PropertiesUtil.PropertyType.INT, 800);
    public static final int REDIS_MAX_ACTIVE_CONNECTION = (Integer)PropertiesUtil.getSheetappPropertyValue("REDIS_MAX_ACTIVE_CONNECTION", PropertiesUtil.PropertyType.INT, 16);


    /**
     * Integer codes 0 through 6, one per storage source; the string keys below pair with them by
     * name only, as nothing here ties one to the other.
     */
    public static final int ZOHO_DOC_TYPE = 0,
            DROPBOX_TYPE = 1,
            GDRIVE_TYPE = 2,
            SKYDRIVE_TYPE = 3,
            BOX_TYPE = 4,
            OFC365_TYPE = 5,
            WORKDRIVE_TYPE = 6;

    /**
     * Literal keys, one for each type code above, such as GDRIVE_KEY "gdrive" beside GDRIVE_TYPE
     * 2.
     */
    public static final String ZOHO_DOC_KEY = "zohodocs",
            DROPBOX_KEY = "dropbox",
            GDRIVE_KEY = "gdrive",
            SKYDRIVE_KEY = "skydrive",
            BOX_KEY = "box", OFC365_KEY = "office365",
            WORKDRIVE_KEY = "workdrive";


    /**
     * Several String constants declared and initialized in one statement, each from its own
     * property.
     */
    public static final String //Gadget urls
            GADGET_URL = PropertiesUtil.getSheetappPropertyValue("GadgetUrl"),
            ZOHO_DOCS_URL = PropertiesUtil.getSheetappPropertyValue("ZohoDocUrl"),
            DROPBOX_URL = PropertiesUtil.getSheetappPropertyValue("DropBoxUrl"),
            BOX_URL = PropertiesUtil.getSheetappPropertyValue("BoxUrl"),
            SKYDRIVE_URL = PropertiesUtil.getSheetappPropertyValue("SkyDriveUrl"),
            GDRIVE_URL = PropertiesUtil.getSheetappPropertyValue("GDriveUrl"),
            OFC365_URL = PropertiesUtil.getSheetappPropertyValue("Office365Url"),
            WORKDRIVE_URL =  PropertiesUtil.getSheetappPropertyValue("workdriveUrl");

    public static final String //Static server urls
            JS_STATIC_SERVER_URL = PropertiesUtil.getSheetappPropertyValue("JS_STATIC_SERVER_URL"),
            CSS_STATIC_SERVER_URL = PropertiesUtil.getSheetappPropertyValue("CSS_STATIC_SERVER_URL"),
            IMAGE_STATIC_SERVER_URL = PropertiesUtil.getSheetappPropertyValue("IMAGE_STATIC_SERVER_URL"),
            CONTEXT = PropertiesUtil.getSheetappPropertyValue("CONTEXT");


    //Gdrive integration constants
    public static final String GDRIVE_INTEGRATION_XTNSN = PropertiesUtil.getSheetappPropertyValue("GdriveExtension");
    public static final String GDRIVE_INTEG_SERVICE_NAME  = PropertiesUtil.getSheetappPropertyValue("GdriveIntegServiceName");
    public static final String GDRIVE_FILECREATION_SERVICE_NAME  = PropertiesUtil.getSheetappPropertyValue("GdriveFileCreationServiceName");

    //Access Constants
    public static final String ACCESS_MIGRATION_URL = PropertiesUtil.getSheetappPropertyValue("AccessMigrationUrl");




    /**
     * A default of 0 applies when the property is absent, for both size limits.
     */
    public static final long MAX_FILE_SIZE_BYTES = (Long)PropertiesUtil.getSheetappPropertyValue("MAX_FILE_SIZE_BYTES", PropertiesUtil.PropertyType.LONG,0);
    public static final long MAX_ACCESS_FILE_SIZE_BYTES = (Long)PropertiesUtil.getSheetappPropertyValue("MAX_ACCESS_FILE_SIZE_BYTES", PropertiesUtil.PropertyType.LONG,0);

    public static final int AWA_CHUNK_SIZE = (Integer)PropertiesUtil.getSheetappPropertyValue("AWA_CHUNK_SIZE", PropertiesUtil.PropertyType.INT,0);

    public static final String SSH_USER = (String)PropertiesUtil.getSheetappPropertyValue("SSH_USER");
    public static final String SSH_HOST = (String)PropertiesUtil.getSheetappPropertyValue("SSH_HOST");
    public static final String SSH_PWD = (String)PropertiesUtil.getSheetappPropertyValue("SSH_PWD");
    /**
     * Defaults to -1 when SSH_PORT is not configured.
     */
    public static final int SSH_PORT = (Integer)PropertiesUtil.getSheetappPropertyValue("SSH_PORT", PropertiesUtil.PropertyType.INT,-1);

    //Async Constants
    public static final String ASYNC_CONNECTION_TIMEOUT  = PropertiesUtil.getSheetappPropertyValue("ASYNC_REQUEST_TIMEOUT");
    public static final boolean INSTANT_APP_REDIRECT  = (Boolean)PropertiesUtil.getSheetappPropertyValue("INSTANT_APP_REDIRECT", PropertiesUtil.PropertyType.BOOLEAN,false);
    /**
     * The default 10*60 is 600, computed as an int and widened to long.
     */
    public static final long IMPORT_PROCESS_TIME_THRESHOLD  = (Long)PropertiesUtil.getSheetappPropertyValue("IMPORT_PROCESS_TIME_THRESHOLD", PropertiesUtil.PropertyType.LONG,10*60);

    //OAuth
    public static final String OAUTH_ACCOUNTS_URL = PropertiesUtil.getSheetappPropertyValue("OAuthAccountsUrl");
    public static final String OAUTH_CLIENT_ID =  PropertiesUtil.getSheetappPropertyValue("OAuthclientId");
    public static final String OAUTH_CLIENT_SECRET =  PropertiesUtil.getSheetappPropertyValue("OAuthclientSecret");
    public static final String OAUTH_REDIRECT_URI =  PropertiesUtil.getSheetappPropertyValue("OAuthRedirectUri");
    /**
     * The client id that IAMApiWrapper passes when it asks for refresh and access tokens.
     */
    public static final String INTERNAL_OAUTH_CLIENT_ID =  PropertiesUtil.getSheetappPropertyValue("InternalOAuthclientId");

    public static final String NER_API_URL =  PropertiesUtil.getSheetappPropertyValue("NERApiUrl");
    public static final boolean ENABLE_NER =  (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_NER", PropertiesUtil.PropertyType.BOOLEAN,false);
   
    public static final int MAX_VALUES_ADDRESS_SPLIT =  (Integer)PropertiesUtil.getSheetappPropertyValue("MAX_VALUES_ADDRESS_SPLIT", PropertiesUtil.PropertyType.INT,0);

    //HandsOnTable 
    public static final String HANDSON_LICENSE_KEY = PropertiesUtil.getSheetappPropertyValue("HANDSON_LICENSE_KEY");

    /**
     * Boolean flags with differing defaults: IS_NEW_CLIENT, ENABLE_COMPRESSION and
     * ENABLE_CLOUD_PICKER default to true, the others to false.
     */
    public static final boolean REDIS_SUBSCRIBE_KSE = (Boolean)PropertiesUtil.getSheetappPropertyValue("REDIS_SUBSCRIBE_KSE", PropertiesUtil.PropertyType.BOOLEAN,false);
    public static final boolean IS_NEW_CLIENT = (Boolean)PropertiesUtil.getSheetappPropertyValue("IS_NEW_CLIENT", PropertiesUtil.PropertyType.BOOLEAN,true);
    public static final boolean ENABLE_DFS = (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_DFS", PropertiesUtil.PropertyType.BOOLEAN,false);
    public static final boolean ENABLE_COMPRESSION = (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_COMPRESSION", PropertiesUtil.PropertyType.BOOLEAN,true);
    public static final boolean ENABLE_CLOUD_PICKER = (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_CLOUD_PICKER", PropertiesUtil.PropertyType.BOOLEAN,true);

    //SHEETAPP_REDIS
    public static final boolean ENABLE_SHEETAPP_REDIS = (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_SHEETAPP_REDIS", PropertiesUtil.PropertyType.BOOLEAN,false);
    /**
     * Depends on ENABLE_SHEETAPP_REDIS being set first; when that flag is false the IP property is
     * never read and this stays null, while the pool settings below are read either way.
     */
    public static final String SHEETAPP_REDIS_IP = ENABLE_SHEETAPP_REDIS ? (String)PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_IP") : null;
    public static final String SHEETAPP_REDIS_POOL_NAME = (String)PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_POOL_NAME");
    public static final int SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION = (Integer)PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION", PropertiesUtil.PropertyType.INT, 16);
    /**
     * Defaults of 16 active connections, 2000 for the read timeout and database 2.
     */
    public static final int SHEETAPP_REDIS_READ_TIMEOUT = (Integer)PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_READ_TIMEOUT", PropertiesUtil.PropertyType.INT, 2000);
    public static final int SHEETAPP_REDIS_DATABASE = (Integer)PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_DATABASE", PropertiesUtil.PropertyType.INT, 2);

    public static final long ADD_FORM_DELAY = (Long)PropertiesUtil.getSheetappPropertyValue("ADD_FORM_DELAY", PropertiesUtil.PropertyType.LONG,0);

    /**
     * No default is given, so if the read yields null the unboxing throws NullPointerException and
     * class initialization fails.
     */
    public static final boolean ENABLE_PHONE = (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_PHONE", PropertiesUtil.PropertyType.BOOLEAN);
    public static final boolean ON_PREMISE_INSTALLATION = (Boolean)PropertiesUtil.getSheetappPropertyValue("ON_PREMISE_INTSTALLATION", PropertiesUtil.PropertyType.BOOLEAN,false);
    
    /**
     * Boolean.valueOf(String) gives true only for "true" in any letter case, so "TRUE" enables it
     * while "yes", "1" or a missing value give false.
     */
    public static final boolean ENABLE_ZIA_DATE =  Boolean.valueOf( (String)PropertiesUtil.getSheetappPropertyValue("ENABLE_ZIA_DATE") );
    public static final boolean ENABLE_ICS_VCF =  Boolean.valueOf((String)PropertiesUtil.getSheetappPropertyValue("ENABLE_ICS_VCF"));
    
    //Process by Tabsize
    public static final int MAX_COLUMNS_COUNT = Integer.parseInt((String)PropertiesUtil.getSheetappPropertyValue("MAX_COLUMNS_COUNT"));
    public static final long MAX_PROCESSING_DATA_SIZE = Long.parseLong((String)PropertiesUtil.getSheetappPropertyValue("MAX_PROCESSING_DATA_SIZE"));

    public static final boolean DEV_MODE = (Boolean)PropertiesUtil.getSheetappPropertyValue("DEV_MODE", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final String DEV_DOMAIN = (String)PropertiesUtil.getSheetappPropertyValue("DEV_DOMAIN");
    /**
     * Defaults to 8443 when HTTPS_PORT is absent.
     */
    public static final int HTTPS_PORT = (Integer)PropertiesUtil.getSheetappPropertyValue("HTTPS_PORT", PropertiesUtil.PropertyType.INT, 8443);
    
    public static final String ZOHO_ONE_URL = PropertiesUtil.getSheetappPropertyValue("ZOHO_ONE_URL");
    public static final String CONNECT_URL = PropertiesUtil.getSheetappPropertyValue("CONNECT_URL");
    public static final boolean ENABLE_ABORT_ON_ERROR = (Boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_ABORT_ON_ERROR", PropertiesUtil.PropertyType.BOOLEAN, false);
    public static final boolean NEW_SERVICE_GRID = (Boolean)PropertiesUtil.getSheetappPropertyValue("NEW_SERVICE_GRID", PropertiesUtil.PropertyType.BOOLEAN, false);
    /**
     * The default 100*1024*1024 is 104,857,600, computed in int and then widened to long.
     */
    public static final long LARGE_FILE_CHUNK_SIZE = (Long)PropertiesUtil.getSheetappPropertyValue("LARGE_FILE_CHUNK_SIZE", PropertiesUtil.PropertyType.LONG, 100*1024*1024);
    public static final String UDS_URL = PropertiesUtil.getSheetappPropertyValue("UDS_URL");
    public static final String UDS_KEY = PropertiesUtil.getSheetappPropertyValue("UDS_KEY");

    /**
     * None of these six INT reads has a default, so a null result makes the unboxing throw during
     * initialization; MAX_LINES_IN_SHARED_FILE reads the key MAX_LINES_IN_SHARED_FILE_CHUNK.
     */
    public static final int LFU_SAMPLING_ROW_LIMIT = (Integer)PropertiesUtil.getSheetappPropertyValue("LFU_SAMPLING_ROW_LIMIT", PropertiesUtil.PropertyType.INT);
    public static final int LARGE_FILE_SHADOW_KEY_EXPIRE_TIME = (Integer)PropertiesUtil.getSheetappPropertyValue("LARGE_FILE_SHADOW_KEY_EXPIRE_TIME", PropertiesUtil.PropertyType.INT);
    public static final int ERROR_REPORT_EXPIRE_TIME = (Integer)PropertiesUtil.getSheetappPropertyValue("ERROR_REPORT_EXPIRE_TIME", PropertiesUtil.PropertyType.INT);
    public static final int ERROR_REPORT_FILE_ROW_LIMIT = (Integer)PropertiesUtil.getSheetappPropertyValue("ERROR_REPORT_FILE_ROW_LIMIT", PropertiesUtil.PropertyType.INT);
    public static final int ZUID_ERROR_REPORT_LIST_EXPIRE_TIME = (Integer)PropertiesUtil.getSheetappPropertyValue("ZUID_ERROR_REPORT_LIST_EXPIRE_TIME", PropertiesUtil.PropertyType.INT);
    public static final int MAX_LINES_IN_SHARED_FILE = (Integer)PropertiesUtil.getSheetappPropertyValue("MAX_LINES_IN_SHARED_FILE_CHUNK", PropertiesUtil.PropertyType.INT);
    /**
     * 1024*1024*2000 is computed in int arithmetic and gives 2,097,152,000, just under the int
     * maximum of 2,147,483,647; a factor of 2048 or more would wrap before being widened to long.
     */
    public static final long MAX_FILE_SIZE_FOR_LFU = (Long)PropertiesUtil.getSheetappPropertyValue("MAX_FILE_SIZE_FOR_LFU", PropertiesUtil.PropertyType.LONG,1024*1024*2000);

    public static final boolean LFU_UDS_COMPRESSION = (Boolean)PropertiesUtil.getSheetappPropertyValue("LFU_UDS_COMPRESSION", PropertiesUtil.PropertyType.BOOLEAN, false);

    public static final String DFS_SERVICE_NAME = PropertiesUtil.getSheetappPropertyValue("DFS_SERVICE_NAME");

    /**
     * Parsed with Boolean.valueOf like the flags above, so only a case-insensitive "true" turns it
     * on.
     */
    public static final boolean ENABLE_LARGE_FILE_UPLOAD = Boolean.valueOf((String)PropertiesUtil.getSheetappPropertyValue("ENABLE_LARGE_FILE_UPLOAD"));
    
    static{
		// The static block runs at its place in textual order, after all fields above it and
		// before AUTO_DETECT_CSV_ENCODING.
		String region =  PropertiesUtil.getSheetappPropertyValue("STRATUS_REGION");
		if(region != null) {
				// The JVM-wide system property is set only when STRATUS_REGION is present and only
				// once this class is initialized, so anything reading storage.region before that
				// sees no value from here.
				System.setProperty("storage.region", region);
		}
	}

    /**
     * Initialized after the static block, with a default of false.
     */
    public static final boolean AUTO_DETECT_CSV_ENCODING = (Boolean)PropertiesUtil.getSheetappPropertyValue("AUTO_DETECT_CSV_ENCODING", PropertiesUtil.PropertyType.BOOLEAN,false);
}
