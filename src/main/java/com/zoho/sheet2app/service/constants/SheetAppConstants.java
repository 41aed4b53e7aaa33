/*
 * Loads the service's configuration into public static constants when the class is first
 * initialized, and other code reads these constants directly. Nearly every value comes from
 * PropertiesUtil.getSheetappPropertyValue. Plain lookups are cast to String, while typed lookups
 * pass a PropertyType, usually with a default, and are unboxed into primitives. A few values come
 * from Configuration instead, or are resolved in two steps, where one property names a
 * Configuration key whose value takes precedence over a fallback property. Static initializers run
 * top to bottom, so each package-private helper field must stay declared above the constant that
 * reads it, and nothing here re-reads a value after class initialization.
 */
package com.zoho.sheet2app.service.constants;

import com.zoho.conf.Configuration;
import com.zoho.sheet2app.service.constants.PropertiesUtil.PropertyType;

import java.util.Arrays;
import java.util.List;

/**
 * Any exception raised while computing a field aborts class initialization, and every later use of
 * the class then fails with NoClassDefFoundError. Examples are a ClassCastException from a value
 * of the wrong type, or a NullPointerException from unboxing null.
 */
public class SheetAppConstants 
{
    public static final String SERVICE_NAME = (String)PropertiesUtil.getSheetappPropertyValue("ServiceName");
	/**
	 * The trailing space lets a token be concatenated straight after the prefix, so "prefix +
	 * token" needs no separator.
	 */
	public static final String ZOHO_OAUTH_PREFIX = "Zoho-oauthtoken ";
	/**
	 * Casting the returned Object to boolean unboxes it through Boolean, so a BOOLEAN lookup has
	 * to return a Boolean here, not a String such as "true".
	 */
	public static final boolean OAUTH_ONLY = (boolean) PropertiesUtil.getSheetappPropertyValue("OAUTH_ONLY", PropertyType.BOOLEAN, false);
	
	static String locale = (String)PropertiesUtil.getSheetappPropertyValue("Locale");
	/**
	 * Falls back to "EN" only when the Locale lookup returns null; any other value is kept
	 * unchanged.
	 */
	public static final String LOCALE  = locale != null? locale : "EN";

	
	/**  Creator URLs **/
	public static final String CREATOR_URL = (String)PropertiesUtil.getSheetappPropertyValue("CreatorUrl");
	public static final String CREATOR_ONE_URL = (String)PropertiesUtil.getSheetappPropertyValue("CreatorOneUrl");
	/**
	 * Casting to Boolean and then assigning to a boolean unboxes in the same way as the (boolean)
	 * cast used by OAUTH_ONLY.
	 */
	public static final boolean INSTANT_APP_REDIRECT = (Boolean) PropertiesUtil.getSheetappPropertyValue("INSTANT_APP_REDIRECT", PropertiesUtil.PropertyType.BOOLEAN, false);
	public static final String CREATOR_ZCODE_URL = (String)PropertiesUtil.getSheetappPropertyValue("CreatorZcodeUrl");
	
	/**
	 * Each endpoint below is a plain String lookup with no default, so an absent key leaves the
	 * constant holding whatever the lookup returns; nothing here checks or combines these URLs.
	 */
	public static final String  GET_USER_API_URL         = (String)PropertiesUtil.getSheetappPropertyValue("GetUserApiUrl");
    public static final String  GENERATE_LINK_NAMES_URL  = (String)PropertiesUtil.getSheetappPropertyValue("generateLinkNames");
    public static final String  CREATE_APP_API_URL       = (String)PropertiesUtil.getSheetappPropertyValue("CreateAppApiUrl");
    public static final String  GET_COMPONENT_API_URL    = (String)PropertiesUtil.getSheetappPropertyValue("GetComponentIdApiUrl");
    public static final String  CREATOR_CSVIMPORTDATA_URL = (String)PropertiesUtil.getSheetappPropertyValue("ImportDataApiUrl");
    public static final String  CREATOR_PUSH_API_URL   = (String)PropertiesUtil.getSheetappPropertyValue("CreatorPushApiUrl");
    public static final String  CREATOR_DELETE_API_URL   = (String)PropertiesUtil.getSheetappPropertyValue("DeleteAppApiUrl");
    public static final String  CREATOR_PORTAL_DOMAIN_API_URL   = (String)PropertiesUtil.getSheetappPropertyValue("PortalDomainApiUrl");
    
    public static final String  CREATOR_ACCESS_APP_URL =   (String)PropertiesUtil.getSheetappPropertyValue("CreatorAccessAppUrl");
    public static final String GDRIVE_INTEGRATION_URL =   (String)PropertiesUtil.getSheetappPropertyValue("GdriveIntegration");
    
    public static final String UPDATE_INFO_API_URL =   (String)PropertiesUtil.getSheetappPropertyValue("UpdateInfoApi");
    public static final String GET_APPS_API_URL =   (String)PropertiesUtil.getSheetappPropertyValue("GetAppsApiUrl");
    public static final String GET_SHARED_BY_APPS_API_URL =   (String)PropertiesUtil.getSheetappPropertyValue("GetSharedByAppsApiUrl");
    public static final String RESERVED_WORDS_API_URL =   (String)PropertiesUtil.getSheetappPropertyValue("ReservedKeywordsApiUrl");
    public static final String GET_COMPONENTS_API_URL =   (String)PropertiesUtil.getSheetappPropertyValue("GetComponentsApiUrl");
    
    public static final String  CREATOR_UPDATE_URL   = (String)PropertiesUtil.getSheetappPropertyValue("UpdateDataApiUrl");
    public static final String  LOOKUP_INFO_URL   = (String)PropertiesUtil.getSheetappPropertyValue("LookupInfoUrl");
    public static final String  FORM_FIELDS_URL   = (String)PropertiesUtil.getSheetappPropertyValue("FormFieldsApiUrl");
    
    public static final int MAX_NUMBER_OF_CHOICES = (int) PropertiesUtil.getSheetappPropertyValue("MAX_NUMBER_OF_CHOICES", PropertyType.INT, 800);
    
    public static final String OPENAI_APP_URL = (String)PropertiesUtil.getSheetappPropertyValue("OpenAIApiUrl");
    public static final String OPENAI_ADMINAPI_APP_URL = (String)PropertiesUtil.getSheetappPropertyValue("OpenAIAdminApiUrl");
        
    public static final boolean  ENABLE_PROXY = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_PROXY", PropertyType.BOOLEAN, false);
    public static final int REDIS_MAX_ACTIVE_CONNECTION = (int) PropertiesUtil.getSheetappPropertyValue("REDIS_MAX_ACTIVE_CONNECTION", PropertyType.INT, 16);
    
    /** File types **/
    public static final int ZOHO_DOC_TYPE = 0;
    public static final int DROPBOX_TYPE = 1;
    public static final int GDRIVE_TYPE = 2;
    public static final int SKYDRIVE_TYPE = 3;
    public static final int BOX_TYPE = 4;
    public static final int OFC365_TYPE = 5;
    public static final int WORKDRIVE_TYPE = 6;

    /**
     * The string keys sit beside the numeric type codes above, but nothing in this class links a
     * key to a number, and ONEDRIVE_KEY has no numeric code.
     */
    public static final String ZOHO_DOC_KEY  = "zohodocs";
    public static final String DROPBOX_KEY   = "dropbox";
    public static final String GDRIVE_KEY    = "gdrive";
    public static final String SKYDRIVE_KEY  = "skydrive";
    public static final String BOX_KEY       = "box";
    public static final String OFC365_KEY    = "office365";
	public static final String WORKDRIVE_KEY = "workdrive";
	public static final String ONEDRIVE_KEY = "onedrive";
	
	/** All other URLs **/
	public static final String GADGET_URL = (String)PropertiesUtil.getSheetappPropertyValue("GadgetUrl");
	public static final String ZOHO_DOCS_URL = (String)PropertiesUtil.getSheetappPropertyValue("ZohoDocUrl");
	public static final String DROPBOX_URL = (String)PropertiesUtil.getSheetappPropertyValue("DropBoxUrl");
	public static final String BOX_URL = (String)PropertiesUtil.getSheetappPropertyValue("BoxUrl");
	public static final String BOX_URL_OLD = (String)PropertiesUtil.getSheetappPropertyValue("BoxUrl_Old");
	public static final String SKYDRIVE_URL = (String)PropertiesUtil.getSheetappPropertyValue("SkyDriveUrl");
	public static final String GDRIVE_URL = (String)PropertiesUtil.getSheetappPropertyValue("GDriveUrl");
	public static final String GDRIVE_URL_OLD = (String)PropertiesUtil.getSheetappPropertyValue("GDriveUrl_Old");
	public static final String OFC365_URL = (String)PropertiesUtil.getSheetappPropertyValue("Office365Url");
	public static final String WORKDRIVE_URL = (String)PropertiesUtil.getSheetappPropertyValue("workdriveUrl");
	public static final String CONTEXT = (String)PropertiesUtil.getSheetappPropertyValue("CONTEXT");
	
	/**
	 * Kept as the raw String rather than parsed into a boolean, so each caller interprets the text
	 * itself.
	 */
	public static final String ENABLE_NEW_CONSTRUCT_DS = (String)PropertiesUtil.getSheetappPropertyValue("ENABLE_NEW_CONSTRUCT_DS");
	/** Test Users **/
	static String testUsers = (String)PropertiesUtil.getSheetappPropertyValue("TEST_USERS");
	/**
	 * Splits on bare commas without trimming, so "a,b" gives ["a", "b"] while "a, b" gives ["a", "
	 * b"], and the second entry keeps its leading space. Arrays.asList returns a fixed-size list,
	 * so add or remove calls on TEST_USERS throw UnsupportedOperationException. When the property
	 * is null, the list is empty.
	 */
	public static final List<String> TEST_USERS = Arrays.asList(testUsers != null ? testUsers.split(",") : new String[0]); 
        
    /** Sheet related **/
    static String sheetDomain = (String)PropertiesUtil.getSheetappPropertyValue("SHEET_DOMAIN");
        
	/**
	 * Resolves in two steps. SHEET_DOMAIN names a Configuration key, and that key's value is used
	 * when both are non-null. Otherwise the SheetUrl property is used. Configuration.getString is
	 * called twice with the same key, once to test the value and once to take it.
	 */
	public static final String SHEET_URL = sheetDomain != null && Configuration.getString(sheetDomain) != null  ? Configuration.getString(sheetDomain) : (String)PropertiesUtil.getSheetappPropertyValue("SheetUrl");
	public static final String SHEET_PATH = (String)PropertiesUtil.getSheetappPropertyValue("SheetPath");
	public static final String GDRIVE_INTEGRATION_XTNSN = (String)PropertiesUtil.getSheetappPropertyValue("GdriveExtension");
    public static final String GDRIVE_INTEG_SERVICE_NAME =   (String)PropertiesUtil.getSheetappPropertyValue("GdriveIntegServiceName");
    public static final String GDRIVE_FILECREATION_SERVICE_NAME =   (String)PropertiesUtil.getSheetappPropertyValue("GdriveFileCreationServiceName");
    public static final String ACCESS_MIGRATION_URL = (String)PropertiesUtil.getSheetappPropertyValue("AccessMigrationUrl");
	
    /** Cloud File Access */
    public static final long MAX_FILE_SIZE_BYTES = (long)PropertiesUtil.getSheetappPropertyValue("MAX_FILE_SIZE_BYTES",PropertyType.LONG, 0);
    public static final long MAX_ACCESS_FILE_SIZE_BYTES = (long)PropertiesUtil.getSheetappPropertyValue("MAX_ACCESS_FILE_SIZE_BYTES",PropertyType.LONG, 0);
    public static final long MAX_CLOUD_FILE_SIZE_BYTES = (long)PropertiesUtil.getSheetappPropertyValue("MAX_CLOUD_FILE_SIZE_BYTES", PropertyType.LONG, 0);
    /**
     * The Integer cast is unboxed on assignment, so the INT lookup must yield an Integer. The
     * default is 3000 when the key is absent.
     */
    public static final int AWA_CHUNK_SIZE=(Integer)PropertiesUtil.getSheetappPropertyValue("AWA_CHUNK_SIZE",PropertiesUtil.PropertyType.INT, 3000);
    /**
     * Reads the key ASYNC_REQUEST_TIMEOUT, not a key matching the constant's name, and keeps it as
     * a String, so callers convert it to a number themselves.
     */
    public static final String ASYNC_CONNECTION_TIMEOUT = (String) PropertiesUtil.getSheetappPropertyValue("ASYNC_REQUEST_TIMEOUT");
    public static final long IMPORT_PROCESS_TIME_THRESHOLD = (long)PropertiesUtil.getSheetappPropertyValue("IMPORT_PROCESS_TIME_THRESHOLD",PropertyType.LONG,600);
    
	/** OAUTH Properties **/
	public static final String OAUTH_ACCOUNTS_URL = (String)PropertiesUtil.getSheetappPropertyValue("OAuthAccountsUrl");
	public static final String OAUTH_CLIENT_ID = (String)PropertiesUtil.getSheetappPropertyValue("OAuthclientId");
	public static final String OAUTH_CLIENT_SECRET = (String)PropertiesUtil.getSheetappPropertyValue("OAuthclientSecret");
	public static final String OAUTH_REDIRECT_URI = (String)PropertiesUtil.getSheetappPropertyValue("OAuthRedirectUri");
	public static final String INTERNAL_OAUTH_CLIENT_ID = (String)PropertiesUtil.getSheetappPropertyValue("InternalOAuthclientId");;
		
	/** NER **/
	public static final String NER_API_URL = (String)PropertiesUtil.getSheetappPropertyValue("NERApiUrl");
	public static final boolean ENABLE_NER = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_NER", PropertyType.BOOLEAN, false);
	public static final int MAX_VALUES_ADDRESS_SPLIT =(int)PropertiesUtil.getSheetappPropertyValue("MAX_VALUES_ADDRESS_SPLIT", PropertyType.INT, 0);
    
    public static final String HANDSON_LICENSE_KEY =(String)PropertiesUtil.getSheetappPropertyValue("HANDSON_LICENSE_KEY");
	
    public static final boolean REDIS_SUBSCRIBE_KSE    = (boolean)PropertiesUtil.getSheetappPropertyValue("REDIS_SUBSCRIBE_KSE", PropertyType.BOOLEAN, false);
	
	/** DFS **/
	public static final boolean ENABLE_DFS = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_DFS", PropertyType.BOOLEAN, false);
	static String dfsStoragePath = (String)PropertiesUtil.getSheetappPropertyValue("DFS_STORAGE_PATH");
	/**
	 * The directory DFSStorage keeps its files under; the temporary directory when unset.
	 */
	public static final String DFS_STORAGE_PATH = dfsStoragePath != null ? dfsStoragePath : System.getProperty("java.io.tmpdir") + "/sheet2app-dfs";
	/**
	 * Unlike most flags in this class, this flag and ENABLE_CLOUD_PICKER default to true. They
	 * stay on unless the property explicitly says false.
	 */
	public static final boolean ENABLE_COMPRESSION = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_COMPRESSION", PropertyType.BOOLEAN, true);
	public static final boolean ENABLE_CLOUD_PICKER = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_CLOUD_PICKER", PropertyType.BOOLEAN, true);

	//Cache server
	public static final boolean ENABLE_SHEETAPP_REDIS = (Boolean) PropertiesUtil.getSheetappPropertyValue("ENABLE_SHEETAPP_REDIS", PropertiesUtil.PropertyType.BOOLEAN, false);
	public static final String SHEETAPP_REDIS_POOL_NAME  = (String) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_POOL_NAME");
	/**
	 * Uses its own key, separate from REDIS_MAX_ACTIVE_CONNECTION, so the two limits are
	 * configured independently even though both default to 16.
	 */
	public static final int SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION = (int) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION", PropertyType.INT, 16);
	public static final int SHEETAPP_REDIS_READ_TIMEOUT = (int) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_READ_TIMEOUT", PropertyType.INT, 2000);
	public static final int SHEETAPP_REDIS_DATABASE = (int) PropertiesUtil.getSheetappPropertyValue("SHEETAPP_REDIS_DATABASE", PropertyType.INT, 2);

	public static final long ADD_FORM_DELAY = (long) PropertiesUtil.getSheetappPropertyValue("ADD_FORM_DELAY", PropertyType.LONG, 0);
	
	/**
	 * This typed lookup passes no default. If the lookup yields null for a missing key, the
	 * boolean unboxing throws and class initialization fails.
	 */
	public static final boolean ENABLE_PHONE = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_PHONE", PropertyType.BOOLEAN);

	/**
	 * The property key is spelled ON_PREMISE_INTSTALLATION, so the properties file must use that
	 * exact spelling for the flag to take effect.
	 */
	public static final boolean ON_PREMISE_INSTALLATION = (boolean)PropertiesUtil.getSheetappPropertyValue("ON_PREMISE_INTSTALLATION", PropertyType.BOOLEAN, false);
	//Zia Date
	public static final boolean ENABLE_ZIA_DATE = Boolean.valueOf(((String)PropertiesUtil.getSheetappPropertyValue("ENABLE_ZIA_DATE")));
	//ICS VCF
	public static final boolean ENABLE_ICS_VCF = Boolean.valueOf(((String)PropertiesUtil.getSheetappPropertyValue("ENABLE_ICS_VCF")));
	
	public static final int MAX_COLUMNS_COUNT = (int) PropertiesUtil.getSheetappPropertyValue("MAX_COLUMNS_COUNT", PropertyType.INT, 400);
	
	public static final int MAX_TABLES_COUNT = (int) PropertiesUtil.getSheetappPropertyValue("MAX_TABLES_COUNT", PropertyType.INT, 1000);
	
	/**
	 * Like ENABLE_PHONE, this long lookup has no default, so a null result would fail class
	 * initialization at the unboxing.
	 */
	public static final long MAX_PROCESSING_DATA_SIZE = (long) PropertiesUtil.getSheetappPropertyValue("MAX_PROCESSING_DATA_SIZE", PropertyType.LONG);

	public static final boolean DEV_MODE = (boolean)PropertiesUtil.getSheetappPropertyValue("DEV_MODE", PropertyType.BOOLEAN, false);

	public static final String DEV_DOMAIN = (String)PropertiesUtil.getSheetappPropertyValue("DEV_DOMAIN");
	
	public static final int HTTPS_PORT = (int)PropertiesUtil.getSheetappPropertyValue("HTTPS_PORT", PropertyType.INT, 8443);

	public static final String ZOHO_ONE_URL = (String)PropertiesUtil.getSheetappPropertyValue("ZOHO_ONE_URL");

	public static final String CONNECT_URL = (String)PropertiesUtil.getSheetappPropertyValue("CONNECT_URL");
	
	static String mlDomain = (String)PropertiesUtil.getSheetappPropertyValue("ML_DOMAIN");
	/**
	 * Follows the same two-step resolution as SHEET_URL. ML_DOMAIN names a Configuration key whose
	 * value wins when present, and the IconUrl property is the fallback.
	 */
	public static final String ICON_URL = mlDomain != null && Configuration.getString(mlDomain) != null ? 
			                               Configuration.getString(mlDomain) : (String)PropertiesUtil.getSheetappPropertyValue("IconUrl");
	public static final String ICON_PATH = (String)PropertiesUtil.getSheetappPropertyValue("IconPath");
	public static final String TEXT_GENERATION_URL = (String)PropertiesUtil.getSheetappPropertyValue("TextGenerationUrl");
	public static final String TEXT_GENERATION_PATH = (String)PropertiesUtil.getSheetappPropertyValue("TextGenerationPath");
	public static final boolean ENABLE_LLM_API = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_LLM_API", PropertyType.BOOLEAN, false);
	public static final boolean ENABLE_TEST_DASHBOARD = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_TEST_DASHBOARD", PropertyType.BOOLEAN, false);
	
	/**
	 * The default 100 * 1024 * 1024 is computed in int arithmetic as 104,857,600 and then widened
	 * to long for the LONG lookup.
	 */
	public static final long LARGE_FILE_CHUNK_SIZE = (long)PropertiesUtil.getSheetappPropertyValue("LARGE_FILE_CHUNK_SIZE", PropertyType.LONG, 100* 1024 * 1024);
	
	public static final String UDS_URL = (String)PropertiesUtil.getSheetappPropertyValue("UDS_URL");

	public static final String UDS_KEY = (String)PropertiesUtil.getSheetappPropertyValue("UDS_KEY");

	/**
	 * This INT lookup and the four that follow pass no default. Each therefore depends on the key
	 * resolving to a non-null Integer, or the unboxing throws during class initialization.
	 */
	public static final int LFU_SAMPLING_ROW_LIMIT = (int)PropertiesUtil.getSheetappPropertyValue("LFU_SAMPLING_ROW_LIMIT", PropertyType.INT);

	public static final int LARGE_FILE_SHADOW_KEY_EXPIRE_TIME = (int)PropertiesUtil.getSheetappPropertyValue("LARGE_FILE_SHADOW_KEY_EXPIRE_TIME", PropertyType.INT);

	public static final int ERROR_REPORT_EXPIRE_TIME = (int)PropertiesUtil.getSheetappPropertyValue("ERROR_REPORT_EXPIRE_TIME", PropertyType.INT);

	public static final int ERROR_REPORT_FILE_ROW_LIMIT = (int)PropertiesUtil.getSheetappPropertyValue("ERROR_REPORT_FILE_ROW_LIMIT", PropertyType.INT);

	public static final int ZUID_ERROR_REPORT_LIST_EXPIRE_TIME = (int)PropertiesUtil.getSheetappPropertyValue("ZUID_ERROR_REPORT_LIST_EXPIRE_TIME", PropertyType.INT);

	/**
	 * 2000 * 1024 * 1024 is 2,097,152,000, still below Integer.MAX_VALUE (2,147,483,647) because
	 * the multiplication happens in int before widening to long. A default of 2048 or more written
	 * the same way would wrap to a negative number.
	 */
	public static final long MAX_FILE_SIZE_FOR_LFU    = (long)PropertiesUtil.getSheetappPropertyValue("MAX_FILE_SIZE_FOR_LFU", PropertyType.LONG, 2000* 1024 * 1024);

	public static final boolean LFU_UDS_COMPRESSION = (boolean)PropertiesUtil.getSheetappPropertyValue("LFU_UDS_COMPRESSION", PropertyType.BOOLEAN, false);

	public static final String DFS_SERVICE_NAME =   (String)PropertiesUtil.getSheetappPropertyValue("DFS_SERVICE_NAME");

	/**
	 * Parsed as text in the same way as ENABLE_ZIA_DATE: "TRUE" or "true" turns it on, and a
	 * missing key turns it off. ENABLE_IMPORT_STATUS and FORCE_CSV_LFU below use the same parse.
	 */
	public static final boolean ENABLE_LARGE_FILE_UPLOAD = Boolean.valueOf(((String)PropertiesUtil.getSheetappPropertyValue("ENABLE_LARGE_FILE_UPLOAD")));

	public static final boolean ENABLE_IMPORT_STATUS = Boolean.valueOf(((String)PropertiesUtil.getSheetappPropertyValue("ENABLE_IMPORT_STATUS")));

	public static final boolean FORCE_CSV_LFU = Boolean.valueOf(((String)PropertiesUtil.getSheetappPropertyValue("FORCE_CSV_LFU")));

	public static final boolean AUTO_DETECT_CSV_ENCODING = (boolean)PropertiesUtil.getSheetappPropertyValue("AUTO_DETECT_CSV_ENCODING", PropertyType.BOOLEAN, false);

	public static final boolean ENABLE_NORMALIZATION = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_NORMALIZATION", PropertyType.BOOLEAN, false);

	public static final boolean ENABLE_SECURITY_PROPERTIES = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_SECURITY_PROPERTIES", PropertyType.BOOLEAN, false);

	public static final String NORMALIZATION_URL = (String)PropertiesUtil.getSheetappPropertyValue("NORMALIZATION_URL");

	public static final boolean IS_ORG_USER_CHECK = (boolean)PropertiesUtil.getSheetappPropertyValue("IS_ORG_USER_CHECK", PropertyType.BOOLEAN, false);

	public static final String INSTALLER_USER_ID   =   (String) PropertiesUtil.getSheetappPropertyValue("INSTALLER_USER_ID");

	/** zsearch - start**/
	
	static String zsearchDomain = (String)PropertiesUtil.getSheetappPropertyValue("ZSEARCH_DOMAIN");
	/**
	 * Unlike SHEET_URL and ICON_URL, there is no second null check here. When ZSEARCH_DOMAIN is
	 * set but names a key missing from Configuration, the result is that null value, and the
	 * ZSearchUrl property is not consulted.
	 */
	public static final String ZSEARCH_URL = zsearchDomain != null? Configuration.getString(zsearchDomain) : (String)PropertiesUtil.getSheetappPropertyValue("ZSearchUrl");
	public static final String ZSEARCH_ADD_FIELDS_API_URL   = (String)PropertiesUtil.getSheetappPropertyValue("ZSAddFieldsApiUrl");
	public static final String ZSEARCH_IMPORT_DATA_API_URL  = (String)PropertiesUtil.getSheetappPropertyValue("ZSImportDataApiUrl");
	public static final String ZSEARCH_FETCH_FIELDS_API_URL = (String)PropertiesUtil.getSheetappPropertyValue("ZSFetchFieldsApiUrl");
	public static final String CREATOR_GADGETS_ZSERVICE_NAME = (String)PropertiesUtil.getSheetappPropertyValue("CREATOR_GADGETS_ZSERVICE_NAME");
	public static final String TABLES_GADGETS_ZSERVICE_NAME = (String)PropertiesUtil.getSheetappPropertyValue("TABLES_GADGETS_ZSERVICE_NAME");
	public static final String SEARCH_GADGETS_ZSERVICE_NAME = (String)PropertiesUtil.getSheetappPropertyValue("SEARCH_GADGETS_ZSERVICE_NAME");

	/**
	 * Defaults to true, so the flag is on unless the property disables it.
	 */
	public static final boolean ENABLE_CLOUD_PICKER_ZSEARCH = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_CLOUD_PICKER_ZSEARCH", PropertyType.BOOLEAN, true);
	public static final boolean ENABLE_SUBFIELD_CHANGES = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_SUBFIELD_CHANGES", PropertyType.BOOLEAN, false);

	public static final long TABLES_MAX_FILE_SIZE = (long)PropertiesUtil.getSheetappPropertyValue("TABLES_MAX_FILE_SIZE", PropertyType.LONG, 0);
	
	/** zsearch - end**/
	
	/**Security**/

	static String earToken = Configuration.getString("sheet2app.ear.token");
	/**
	 * Checks Configuration first and then falls back to the property file under the same key name.
	 * A value present in Configuration therefore overrides the property.
	 */
	public static final String EAR_TOKEN = earToken != null? earToken : (String)PropertiesUtil.getSheetappPropertyValue("sheet2app.ear.token");
	public static final boolean ENABLE_ENCRYPTION = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_ENCRYPTION", PropertyType.BOOLEAN, false);
	public static final boolean ENABLE_REST_API = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_REST_API", PropertyType.BOOLEAN, false);

	public static final String NIMBUS_URL = (String)PropertiesUtil.getSheetappPropertyValue("NIMBUS_URL");

	/**
	 * The constant's name differs from its key: it reads ENABLE_CDN and defaults to true.
	 */
	public static final boolean IS_CDN_ENABLED = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_CDN", PropertyType.BOOLEAN, true);
	public static final String CDN_BUCKET_NAME = (String)PropertiesUtil.getSheetappPropertyValue("CDN_BUCKET_NAME");
	
	/**
	 * The defaults work out as 524,288,000 for 500 MiB, 52,428,800 for 50 MiB, 314,572,800 for 300
	 * MiB and 209,715,200 for 200 MiB. Each is computed in int arithmetic and widened to long.
	 */
	public static final long MAX_CHARACTERS_IN_TABLE        = (long) PropertiesUtil.getSheetappPropertyValue("MAX_CHARACTERS_IN_TABLE",
			PropertyType.LONG, 500 * 1024 * 1024);
	public static final long MAX_CHARACTERS_IN_COLUMN_CHUNK = (long) PropertiesUtil.getSheetappPropertyValue("MAX_CHARACTERS_IN_COLUMN_CHUNK",
			PropertyType.LONG, 50 * 1024 * 1024);
	public static final long MAX_CHARACTERS_IN_TABLE_CHUNK  = (long) PropertiesUtil.getSheetappPropertyValue("MAX_CHARACTERS_IN_TABLE_CHUNK",
			PropertyType.LONG, 300 * 1024 * 1024);
	// Breakpoint to make table as READ-ONLY
	public static final long MAX_CHARACTERS_READ_ONLY_BREAKPOINT = (long) PropertiesUtil
			.getSheetappPropertyValue("MAX_CHARACTERS_READ_ONLY_BREAKPOINT", PropertyType.LONG, 200 * 1024 * 1024);
	public static final long MAX_CHUNK_SIZE_IN_LFU           =     (long)PropertiesUtil.getSheetappPropertyValue("MAX_CHUNK_SIZE_IN_LFU", PropertyType.LONG, 100* 1024 * 1024);
	
	public static final boolean ENABLE_LOOKUP_TABLES = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_LOOKUP_TABLES", PropertyType.BOOLEAN, false);

	/**
	 * Reads the key ENABLE_UNDO_REDO_STRATUS, which lacks the "IN" in the constant's name.
	 */
	public static final boolean ENABLE_UNDO_REDO_IN_STRATUS = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_UNDO_REDO_STRATUS", PropertyType.BOOLEAN, false);
	
	public static final int MAXIMUM_NO_SAMPLE_DATA_AI =	(int)PropertiesUtil.getSheetappPropertyValue("MAXIMUM_NO_SAMPLE_DATA_AI", PropertyType.INT, 10);

	/**
	 * This lookup and the three ZTABLES thresholds below pass no default, so each key must resolve
	 * to an Integer for class initialization to succeed.
	 */
	public static final int ZTABLES_BATCH_SIZE = (int)PropertiesUtil.getSheetappPropertyValue("ZTABLES_BATCH_SIZE", PropertyType.INT);                                                                                 

	public static final int ZTABLES_TABLE_META_SIZE_THRESHOLD = (int)PropertiesUtil.getSheetappPropertyValue("ZTABLES_TABLE_META_SIZE_THRESHOLD", PropertyType.INT);   
	public static final int ZTABLES_CHUNK_SIZE_THRESHOLD = (int)PropertiesUtil.getSheetappPropertyValue("ZTABLES_CHUNK_SIZE_THRESHOLD", PropertyType.INT);

	public static final int ZTABLES_TABLES_COUNT_THRESHOLD = (int)PropertiesUtil.getSheetappPropertyValue("ZTABLES_TABLES_COUNT_THRESHOLD", PropertyType.INT);

	/**
	 * Not final, so other code can reassign the flag at runtime, but nothing here re-reads
	 * Configuration afterwards. It comes straight from Configuration, not PropertiesUtil, and is
	 * true only when the value is "true" in any case. A missing key gives false.
	 */
	public static boolean ENABLE_CREATOR_GADGET_V1 = (Configuration.getString("ENABLE_CREATOR_GADGET_V1") != null ? Boolean.valueOf(Configuration.getString("ENABLE_CREATOR_GADGET_V1")) : false);
	public static final String CREATOR_GADGETS_V1_ZUID = (String)PropertiesUtil.getSheetappPropertyValue("CREATOR_GADGETS_V1_ZUID");
	
	public static final String CREATOR_GET_SCOPE_NAME_API = (String)PropertiesUtil.getSheetappPropertyValue("GetScopeNameApiUrl");

	public static final boolean ENABLE_TABLES_NEW_CALLBACK = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_TABLES_NEW_CALLBACK", PropertyType.BOOLEAN, false);

	public static final boolean ENABLE_MICS_TRACKING = (boolean)PropertiesUtil.getSheetappPropertyValue("ENABLE_MICS_TRACKING", PropertyType.BOOLEAN, false);

	/**
	 * The default 5 * 1024 * 1024 is 5,242,880, which stays well within int range.
	 */
	public static final int FAILED_RECORDS_FILE_SIZE = (int)PropertiesUtil.getSheetappPropertyValue("FAILED_RECORDS_FILE_SIZE",PropertyType.INT, 5 * 1024 * 1024 );
	
	/**
	 * A plain String lookup with no default, like FORM_FIELDS_URL; an absent key leaves whatever
	 * the lookup returns.
	 */
	public static final String     REPORT_FIELDS_URL   = (String)PropertiesUtil.getSheetappPropertyValue("ReportFieldsApiUrl");
}
