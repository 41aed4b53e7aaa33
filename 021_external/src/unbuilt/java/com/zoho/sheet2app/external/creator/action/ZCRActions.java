/*
 * Handles HTTP requests that build a remote application from a form description, push imported
 * rows into it, add forms or records to an existing app, and list a form's fields.
 * createApplication picks a DataConnector, converts the form JSON into a ZCRDatabaseImpl and hands
 * it to processCreateApp. processCreateApp turns that model into a Deluge script, sends it through
 * CreatorAPIManager.api, and stores form metadata, child-parent relationships and the server URL
 * in the per-user data store under the resource's data store key. pushRecords and
 * processPushRecords later read that stored state back, so app creation or addForms must have run
 * for the same key first. Once a push finishes, successful or not, the user's stored import data
 * under that key is cleared; the small static helpers read and write single keys of that store.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.application.source.ZTables.ZTablesExportUtils;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.DataSource;
import com.zoho.sheet2app.external.common.SheetAppHTTPClientException;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorAPIUtils;
import com.zoho.sheet2app.external.creator.CreatorOnPremiseAPIResponseHandler;
import com.zoho.sheet2app.external.creator.CreatorRestfulAPI;
import com.zoho.sheet2app.external.creator.CreatorRestfulAPIResponseHandler;
import com.zoho.sheet2app.external.creator.FormFieldTypeMap;
import com.zoho.sheet2app.external.creator.ZCRAddFormRequestUtils;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.creator.deluge.ConstructDS;
import com.zoho.sheet2app.external.creator.deluge.DelugeScriptGenerator;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.importTask.RedisDataConnector;
import com.zoho.sheet2app.external.creator.importTask.ZTablesConnector;
import com.zoho.sheet2app.external.creator.schema.ZCRDBImplConverter;
import com.zoho.sheet2app.external.creator.schema.ZCRDBImplConverterProperties;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.importer.util.CommonImportUtil;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.largeFile.utils.LFUWorkspaceUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;
import com.zoho.sheet2app.util.ProgressHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/** Creator actions: app creation, record push and form handling. */
public class ZCRActions
{
	private static final Logger LOGGER = Logger.getLogger(ZCRActions.class.getName());


    public static final String DOMAIN_KEY_PREFIX = "domain";
	/**
	 * Data store key holding the forms metadata map as one JSON object. storeFormsMetaData writes
	 * it after app creation or a form add, and getFormsMetaData reads it before a record push.
	 */
	public static final String FORMS_META_KEY = "formsJSON";
	/**
	 * Key for the child-to-parents relationship map, stored as a JSON object whose values are
	 * arrays. A null map is stored as an empty object so that the later read still parses.
	 */
	public static final String RELATIONSHIPS_DATA_KEY = "childParents";
	/**
	 * Key for the server URL that storeCreatorURL writes, after any subdomain change from the
	 * callback domain.
	 */
	public static final String CREATOR_URL_KEY = "creatorUrl";
	/**
	 * Read in addRecords through getCreatorDetails. The value goes through Boolean.valueOf, so
	 * only a case-insensitive "true" turns the creatorOne flag on.
	 */
	public static final String IS_CREATOR_VERTICAL = "isCreatorVertical";
	/**
	 * Key for the app date format; storeAppDateFormat writes it only when the format is non-null.
	 */
	public static final String APP_DATE_FORMAT_KEY = "creator_adf";
	public static final String LOOKUP_CONFLICT_MAP_KEY = "lkcmap";
        /**
         * Stored as the text "true" or "false"; isImportInProgress reads a missing entry as false.
         */
        public static final String IMPORT_IN_PROGRESS = "IMPORT_IN_PROGRESS";
        /**
         * Source type stored as a decimal string. The -1 sentinel is never written, and
         * getSourceType returns -1 when the value is missing or not a number.
         */
        public static final String SOURCE_TYPE = "sourceType";
        /**
         * Key for the file source text; storeFileSource skips null values, so a missing entry
         * reads back as null.
         */
        public static final String FILE_SOURCE = "fileSource";






	/** Creates a Creator webapp for the given data. The request should contain the following:
	 * <li> formJSON : JSONArray in IFormJSON format
	 * <li> appName : String
	 * <li> username : String
	 * <li> callback : domain of the Creator server the request is to be sent to
	 * <li> dateformat : value of the Creator date format of this org
	 * <li> timezone : value of the timeZone of this org
	 */
	public static Object createApplication(HttpServletRequest request, int action, ResourceIdentifier resource) throws Exception {

		// Starts as an empty object, so the method returns {} when formJSON or appName is missing
		// and nothing is created.
		JSONObject response = new JSONObject();
		String jkey = request.getParameter("jkey");
		// Only the request's language picks the locale, which is later used to localize error
		// messages.
		LocaleConstants locale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());

		String formJSON = request.getParameter("formJSON");
		String appName = request.getParameter("appName");
		String sharedBy = request.getParameter("username");
		// Both the form description and the app name are required; without either the request is a
		// no-op.
		if(formJSON != null && appName != null){

			boolean isGdrive = false;
			String gdrive = request.getParameter("isgdrive");
			if(gdrive != null) isGdrive = Boolean.parseBoolean(gdrive);
			// The default workspace name replaces the owner only when no username was sent and
			// isgdrive parses to true; in every other case sharedBy keeps the request value, which
			// may be null.
			if(sharedBy == null && isGdrive){
				/**
				 * Use the default workspace for Google Drive imports
				 */
				sharedBy = CreatorAPIManager.api.getDefaultWorkspaceName();
			}
			
			String callback = request.getParameter("callback");
			String dateformat = request.getParameter("dateformat");
			String timezone = request.getParameter("timezone");
			String isAccessParam = request.getParameter("isAccess");
			String environment = request.getParameter("environment");
			boolean isAccess = false;
			// creatorappSource defaults to 1 and setup defaults to -1. A non-numeric value throws
			// NumberFormatException out of the method. Source 2 marks the app as AI-generated and
			// source 4 selects a tables import.
			int appsource =  (request.getParameter("creatorappSource")!=null)? Integer.parseInt(request.getParameter("creatorappSource")) : 1;
			int setup =  (request.getParameter("setup")!=null)? Integer.parseInt(request.getParameter("setup")) : -1;
			ZCRDatabaseImpl zcrDatabaseImpl = null;
                        
			// isAccess and isAWA only change which success message processCreateApp logs; a
			// missing parameter means false.
			if(isAccessParam != null) {
				isAccess = Boolean.parseBoolean(isAccessParam);
			}

			String isAWAParam = request.getParameter("isAWA");
			boolean isAWA = false;
			if(isAWAParam != null) {
				isAWA = Boolean.parseBoolean(isAWAParam);
			}


			// A malformed formJSON throws JSONException here, before any remote call is made.
			JSONArray forms = new JSONArray(formJSON);
			LOGGER.log(Level.INFO, "SHEET2APP::Calling creator api for app creation...");

			// This parameter object carries owner, domain, jkey, date order, locale and source
			// flags through conversion, script generation, the createApp call and the final
			// storage of the server URL.
			CreatorAPIParameters extraParameters = new CreatorAPIParameters(sharedBy);
			extraParameters.setCreatorDomain(callback);
			extraParameters.setJkey(jkey);
			extraParameters.setDateOrder(dateformat);
			extraParameters.setEnvironment(environment);
			extraParameters.setAWA(isAWA);
			extraParameters.setAccess(isAccess);
			extraParameters.setLocale(locale);
			extraParameters.setSetup(setup);
			extraParameters.setAppCreationSource(appsource);
			DataConnector dataConnector = null;
			
			if(appsource==2){
				extraParameters.setAIGenerated(true);
			}
			// The tables path needs both source 4 and ENABLE_TABLES_NEW_CALLBACK. With the flag
			// off, source 4 takes the else branch, where setZTablesImport is not called and
			// getDataConnector builds a Redis connector.
			if(appsource == 4 && SheetAppConstants.ENABLE_TABLES_NEW_CALLBACK) {
				// This must be set before getDataConnector, which reads isZTablesImport to decide
				// between a ZTablesConnector and a RedisDataConnector.
				extraParameters.setZTablesImport(true);
				dataConnector = getDataConnector(extraParameters, resource);
				String actionMsg = "initiated";
				// An "initiated" callback with no app details is sent before any conversion work,
				// and the JSON reply decides whether creation goes ahead.
				JSONObject initiatedResponse = new JSONObject(ZTablesExportUtils.appCreationCallback(resource.getZuid(),resource.getJkey(),null, null, null, null, null, actionMsg));
				//STATUS FROM INITIATED CALLBACK SUCCESS OR FAILED
				LOGGER.log(Level.INFO,"SHEET2APP:: Initiated Response :{0}",initiatedResponse);
				// Creation continues only when status equals "SUCCESS". Any other reply must carry
				// error.message, because getJSONObject and getString throw JSONException when
				// these are absent.
				if(initiatedResponse.has("status") && initiatedResponse.get("status").equals("SUCCESS")){
					zcrDatabaseImpl = getZCRDatabaseImpl(forms, appName, timezone, extraParameters, dataConnector);
					response = processCreateApp(zcrDatabaseImpl, appName, extraParameters, resource, dataConnector);
				} else {
					JSONObject error = initiatedResponse.getJSONObject("error");
					LOGGER.log(Level.INFO,"SHEET2APP:: Error :{0}",error);
					// A refused start is reported to the caller as a plain error message in the
					// response rather than as an exception.
					response.put("error", error.getString("message"));
				}
			}
			else{
				dataConnector = getDataConnector(extraParameters, resource);
				// getZCRDatabaseImpl returns null when ENABLE_NEW_CONSTRUCT_DS is off.
				// processCreateApp then skips all work and returns an empty object.
				zcrDatabaseImpl = getZCRDatabaseImpl(forms, appName, timezone, extraParameters, dataConnector);
				response = processCreateApp(zcrDatabaseImpl, appName, extraParameters, resource, dataConnector);
			}
		}
		return response;
	}

	/** Pushes records to the webapp created by the above method. The request should contain the following:
	 * <li> jkey : String
	 * <li> appLinkName : String, app name that was returned on app creation
	 * <li> username : String, app owner name
	 * <li> setEmpty : boolean
	 * <li> dateOrder : String, the date format to be used while processing dates
	 */
	public static Object pushRecords(HttpServletRequest request, int action, ResourceIdentifier resource) throws Exception
	{
		// Stays null unless processPushRecords runs; that method itself returns null when
		// appLinkName, jkey or username is missing.
		Object response = null;
		String jkey = request.getParameter("jkey");
		LocaleConstants locale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());
		String appLinkName = request.getParameter("appLinkName");
                String appName = request.getParameter("appName");
		Jedis client = null;
		String sharedBy = request.getParameter("username");
		// setEmpty is parsed with Boolean.valueOf, so an absent value or anything but "true"
		// leaves the flag false.
		String setEmpty = request.getParameter("setEmpty");
		boolean isSetEmpty = false;
		if(setEmpty != null)
			isSetEmpty = Boolean.valueOf(setEmpty);
		String dateOrder = request.getParameter("dateOrder");
		String callbackDomain = request.getParameter("callback");
                int appsource = (request.getParameter("creatorappSource")!=null)? Integer.parseInt(request.getParameter("creatorappSource")) : 1;
                int setup =  (request.getParameter("setup")!=null)? Integer.parseInt(request.getParameter("setup")) : -1;
                String scopeId = request.getParameter("scopeId");
                String dataSource = request.getParameter("dataSource");
		String environment = request.getParameter("environment");
		// When gparentId is present, processPushRecords first creates a redirect file under that
		// Drive parent and maps it to the app.
		String gparentId = request.getParameter("gparentId");	
        request.getParameter("tablesBaseId");	
		// Holds the request settings that ZCRImportUtils.pushRecordsFromDatasource uses during the
		// push: owner, empty-value handling, date order, domain, jkey, scope, locale and source.
		CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy);
		parameters.setSetOnEmpty(isSetEmpty);
		parameters.setDateOrder(dateOrder);
		parameters.setCreatorDomain(callbackDomain);
		parameters.setJkey(jkey);
                parameters.setSetup(setup);
                parameters.setScopeId(scopeId);
                parameters.setLoginUserName(request.getParameter("loginUserName"));
                parameters.setSetOnEmpty(isSetEmpty);
		parameters.setLocale(locale);
		parameters.setEnvironment(environment);
		parameters.setAppCreationSource(appsource);
		if(appsource == 2){
			parameters.setAIGenerated(true);
		}
                DataConnector dataConnector = null;
		try{
                    // One pooled Jedis connection is borrowed here. The RedisDataConnector and
                    // processPushRecords both use it, so it is handed back only in the finally
                    // block, after the push has finished.
                    client = RedisDataStore.getJedisConnection();
                    // For source 4 the request's dataSource is overwritten with "ZTABLES" and a
                    // tables connector is built. Unlike createApplication, this choice does not
                    // check ENABLE_TABLES_NEW_CALLBACK.
                    if(appsource == 4) {
						dataSource = "ZTABLES";
						parameters.setZTablesImport(true);
						// Base metadata is looked up by the request jkey and the resource user.
						// baseId and baseMeta are required, since getString and getJSONObject
						// throw when they are missing. Callback and transaction id default to
						// null, and the base name defaults to "TablesBase".
						JSONObject tablesBaseInfo = ZTablesExportUtils.getBaseMetaFromStratus(jkey, resource.getZuid());
						dataConnector = new ZTablesConnector(tablesBaseInfo.getString("baseId"), tablesBaseInfo.optString("tablesCallback", null), resource.getDataStoreKey());
                        ((ZTablesConnector) dataConnector).setBaseMeta(tablesBaseInfo.getJSONObject("baseMeta"));
                        ((ZTablesConnector) dataConnector).setBaseName(tablesBaseInfo.optString("baseName", "TablesBase"));
                        ((ZTablesConnector) dataConnector).setTransactionId(tablesBaseInfo.optString("transactionId", null));
                    }
                    else {
						// In every other case the rows come from the data store under the
						// resource's data store key, read over the borrowed connection.
						dataConnector = new RedisDataConnector(resource.getDataStoreKey(), client);	
                    }
                    response = processPushRecords(dataSource, appLinkName, appName, dataConnector, client, resource, parameters, gparentId);
		}
		catch(Exception e){
			// Exceptions reach the caller unchanged; the finally block still returns the
			// connection to the pool.
			throw e;
		}
		finally{
			RedisDataStore.returnRedis(client);
		}
		/**
                 * Don't add any another script here
                 */
		return response;

	}

	/** Adds the given data to an existing webapp. The request should contain the following:
	 * <li> jkey : String
	 * <li> appLinkName : String
	 * <li> formLinkName : String
	 * <li> username : String
	 * <li> importConfig : String in the IImportConfig JSON
	 * <li> append : String, fieldname-column map JSONArray
	 * <li> dateOrder : String
	 * <li> importErrorMode : String
	 */
        
        public static Object addRecords(HttpServletRequest request, int action, ResourceIdentifier resource) throws Exception
	{
		// Stays null when any of appLinkName, formLinkName, username or append is missing, since
		// the whole push is then skipped.
		Object response = null;
		String jkey = request.getParameter("jkey");
		// The calling user's zuid, paired with jkey, locates the large-file workspace on the DFS
		// path.
		String zuid = IAMApiWrapper.getZuid();
                // This single key serves the Redis connector, the vertical-flag lookup, closing
                // the progress connection and the final cleanup.
                String jkeyZuid = resource.getDataStoreKey();
		LocaleConstants locale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());
		String dataSource = request.getParameter("dataSource");
		String applink = request.getParameter("appLinkName");
		String formName = request.getParameter("formLinkName");
		String creatorUserName = request.getParameter("username");
		String importErrorMode = request.getParameter("importErrorMode");
		String reportName = request.getParameter("reportLinkName");
                String environment = request.getParameter("environment");
                String formId = request.getParameter("formId");
                String portalId = request.getParameter("portalId");
                int setup =  (request.getParameter("setup")!=null)? Integer.parseInt(request.getParameter("setup")) : -1;
                DataConnector dataConnector = null;
		Jedis client = null;
		String demoUserName =request.getParameter("demoUserName");
		boolean executeWorkflow = false;

		// An absent execute_workflow leaves workflow execution off; a present value is parsed with
		// Boolean.valueOf.
		if(request.getParameter("execute_workflow") != null)
		{
			executeWorkflow = Boolean.valueOf(request.getParameter("execute_workflow"));
		}
		String importConfigString = request.getParameter("importConfig");
		// importConfig is optional and is passed down as null when absent; a malformed value
		// throws before the try block, so it escapes as an exception instead of becoming an error
		// response.
		JSONObject importConfig = importConfigString == null ? null : new JSONObject(importConfigString);
		String dateOrder = request.getParameter("dateOrder");
		// Filled by the import utilities while they push. The method does not return it; the
		// caller receives only the utility's return value.
		JSONArray summary = new JSONArray();
		String fieldColumnMap = request.getParameter("append");
		try
		{
			if(applink != null && formName != null && creatorUserName != null && fieldColumnMap != null)
			{
				long t1 = System.currentTimeMillis();
				String callbackDomain = request.getParameter("callback");
				client = RedisDataStore.getJedisConnection();
				CreatorAPIParameters parameters = new CreatorAPIParameters(creatorUserName);
				// The portal id is set only when one is given, leaving the parameter object's
				// default otherwise.
				if(portalId!=null){
					parameters.setPortalId(portalId);
				}
				parameters.setImportErrorMode(importErrorMode);
				parameters.setExecuteWorkflow(executeWorkflow);
				parameters.setDateOrder(dateOrder);
				parameters.setSetup(setup);
				parameters.setCreatorDomain(callbackDomain);
				parameters.setJkey(jkey);
				parameters.setEnvironment(environment);
				parameters.setDemoUserName(demoUserName);
				// Reads a flag stored earlier under the same data store key. When it is absent or
				// the read fails, getCreatorDetails returns null and creatorOne is left unchanged.
				String isCreatorVertical = getCreatorDetails(jkeyZuid, ZCRActions.IS_CREATOR_VERTICAL);
                if(isCreatorVertical != null){
					parameters.setCreatorOne(Boolean.valueOf(isCreatorVertical));
				}

                parameters.setScopeId(request.getParameter("scopeId"));
				
                parameters.setLoginUserName(request.getParameter("loginUserName"));
                // validateScript "true" keeps the on-commit script and "false" skips it;
                // successScript controls the on-submit script in the same way. An absent parameter
                // leaves each default untouched.
                String onValidateScript = request.getParameter("validateScript");
                if(onValidateScript != null)
                {
                    parameters.setSkipOnCommitScript(!Boolean.valueOf(onValidateScript));
                }
				String onSuccessScript = request.getParameter("successScript");
                if(onSuccessScript != null)
                {
                    parameters.setSkipOnSubmitScript(!Boolean.valueOf(onSuccessScript));
                }   
                dataConnector = new RedisDataConnector(resource.getDataStoreKey(), client);
				// DFS means the rows sit in a large-file workspace. Its expiry is extended before
				// the workspace is fetched so it does not lapse during the push. Only the other
				// branch uses the Redis connector.
				if(DataSource.DFS.name().equals(dataSource))
				{
					LFUWorkspaceUtils.extendLFUWorkspaceExpiry(jkeyZuid);
					LFUWorkspace workspace = LFUWorkspaceUtils.getWorkspace(zuid, jkey);
					response = ZCRImportUtils.pushRecordsToExistingAppLFU(resource, applink, formName,reportName, creatorUserName, parameters, new JSONArray(fieldColumnMap), summary, workspace, dateOrder, importConfig, formId);
				}
				else
				{
					response = ZCRImportUtils.pushRecordsToExistingApp(resource, applink, formName,reportName, creatorUserName, importConfig, parameters, new JSONArray(fieldColumnMap), summary, dateOrder, formId, dataConnector);
				}
				LOGGER.log(Level.INFO, "Time taken for live import :: {0} ms", System.currentTimeMillis() - t1);
			}
                        /**
                         * Don't add any another script here
                         */
		}
		catch(Exception e)
		{
			// Any failure, including a malformed append array, is logged and turned into a
			// localized ERR_500 error object instead of being rethrown.
			LOGGER.log(Level.SEVERE, "SHEET2APP::Error in pushing records::", e);
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
		}
		finally
		{
			// The cleanup runs on success and on failure alike: the connection goes back to the
			// pool, the progress connection is closed, and the user's stored data under the key is
			// cleared.
			RedisDataStore.returnRedis(client);
			try
			{
				// Closing can fail when the progress connection is already closed; that is logged
				// at INFO and ignored so it cannot replace the response.
				ProgressHandler.closeProgressConnection(jkeyZuid);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.INFO, "Progress handler was closed already :{0}", ex);
			}
			try
			{
				// Errors while clearing stored data are only logged, so they cannot replace the
				// push result.
				ExternalImportUtil.clearAllUserDataUsingStorageKey(jkeyZuid);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting records from redis after push records::{0}", jkey);
			}
		}
		return response;
	}

        
        
        

	/** Clears the stored import data of the user. Can be used in case of import failure. */
	public static Object clearApplicationData(HttpServletRequest request, int action) throws Exception 
	{
		// This variant clears by the service name and jkey pair rather than by data store key.
		String jkey = request.getParameter("jkey");
		String service = request.getParameter("service");
		ExternalImportUtil.clearAllUserDataUsingResourceKey(service, jkey);
		// Returns SUCCESS true once the clear call returns; any exception from the clear
		// propagates to the caller instead.
		return new JSONObject().put("SUCCESS", true);
	}


        /**
         * Overload that clears by data store key directly and returns the same success object;
         * exceptions from the clear are not caught here.
         */
        public static Object clearApplicationData(String datastorekey)
        {
             ExternalImportUtil.clearAllUserDataUsingStorageKey(datastorekey);
             return new JSONObject().put("SUCCESS", true);
        }
        
	/** Adds forms to the already created application. The request should contain the following: </br>
	 * <li> formJSON : String representing an IFormJSON type data
	 * <li> appLinkName : application link name
	 * <li> username : application owner name
	 * <li> callback : domain of the Creator server
	 * </br>
	 * Details of the newly added forms/report is returned.
	 */
	@SuppressWarnings("unused")
	public static Object addForms(HttpServletRequest request, int action, ResourceIdentifier resource) throws Exception{

		Object response = null;
		String jkeyZuid = resource.getDataStoreKey();
                // A caller whose zuid is in TEST_USERS gets the DelugeScriptGenerator path even
                // when ENABLE_NEW_CONSTRUCT_DS is off. Each later branch tests the same condition
                // because zcrConstructDs is set only on that path and cds only on the other.
                boolean isValidUser = SheetAppConstants.TEST_USERS.contains(IAMApiWrapper.getZuid());

		LocaleConstants locale = CommonImportUtil.getLocaleConstant(request.getLocale().getLanguage());
                Jedis client = null;
		try
		{
			String addFormJSON = request.getParameter("formJSON");
			String sharedByName = request.getParameter("username");
			String appLink = request.getParameter("appLinkName");
                    int setup =  (request.getParameter("setup")!=null)? Integer.parseInt(request.getParameter("setup")) : -1;
			String isAccessParam = request.getParameter("isAccess");
			boolean isAccess = false;

			if(isAccessParam != null) {
				isAccess = Boolean.parseBoolean(isAccessParam);
			}

                        client = RedisDataStore.getJedisConnection();
                        DataConnector dataConnector = new RedisDataConnector(jkeyZuid, client);
                        String callbackDomain = request.getParameter("callback");
                        CreatorAPIParameters parameters = new CreatorAPIParameters(sharedByName);
                        parameters.setCreatorDomain(callbackDomain);
                        parameters.setSetup(setup);

                        JSONArray forms = new JSONArray(addFormJSON);
                        DelugeScriptGenerator zcrConstructDs = null;
                        ZCRDatabaseImpl zcrDatabaseImpl = null;


                        ConstructDS cds = null;
                        if(Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser){
                            ZCRDBImplConverterProperties zCRDBImplConverterProperties = new ZCRDBImplConverterProperties();
                            // Unlike getZCRDatabaseImpl, which calls enableAll and sets a
                            // timezone, adding forms starts from disableAll and sets only the app
                            // name.
                            zCRDBImplConverterProperties.disableAll();
                            zCRDBImplConverterProperties.setAppName(appLink);
                            // The locale is set only on this path, before conversion, so the
                            // converter receives it inside the parameters.
                            parameters.setLocale(locale);
                            zcrDatabaseImpl = (ZCRDatabaseImpl)ZCRDBImplConverter.convert(forms,zCRDBImplConverterProperties,dataConnector, parameters);
                                                       
                        }
                        else {
                            // Legacy builder keyed by the data store key, used when neither the
                            // flag nor the test-user list selects the generator.
                            cds = new ConstructDS(jkeyZuid, null);
                        }
                        
                            ArrayList<String> formNames = new ArrayList<>();
                            ArrayList<String> viewNames = new ArrayList<>();
                            // Fills the two lists with the form and view names that already exist
                            // in the app. They are handed to the builder as taken names before any
                            // scripts are produced.
                            CreatorAPIManager.api.getApplicationComponents(appLink, parameters, formNames, viewNames);
                            if(Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser){
                                zcrDatabaseImpl.setusedFormDelugeNames(formNames);
                                zcrDatabaseImpl.setusedReportDelugeNames(viewNames);
                                // build() runs after the used names are set so that the model is
                                // built with them in place; the generator is created from the
                                // built model.
                                zcrDatabaseImpl.build();
                                zcrConstructDs = new DelugeScriptGenerator(zcrDatabaseImpl);
                            }
                            else 
                            {
                                cds.setReservedFormNames(formNames);
                                cds.setReservedViewNames(viewNames);
                            }
			   // LinkedHashMap keeps form and view scripts in insertion order.
			   HashMap<String,JSONObject> formScripts = new LinkedHashMap<>();
                        HashMap<String,JSONObject> viewScripts = new LinkedHashMap<>();
                        ArrayList<String> order = null;
                        if(Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser){
                            zcrConstructDs.constructFormAndViewScript(formScripts,viewScripts,dataConnector);
                            // scheduleRecordPush derives an order from the child-parent map and
                            // the forms metadata. That list then sets the sequence in which
                            // addFormAPICallV2 sends the forms.
                            order = ZCRImportUtils.scheduleRecordPush(zcrConstructDs.getChildParentsMap(),zcrConstructDs.getFormsMetaMap());
                        }
                        else
                        {
                            cds.constructFormAndViewScript(forms, formScripts, viewScripts);
                            order = ZCRImportUtils.scheduleRecordPush(cds.getChildParentsMap(),cds.getFormsMetaMap());
                        }
			 
                        boolean useV2API = true;

                        try 
                        {
                            JSONObject responseJSON=null;
                            if(useV2API)
                            {
                                if(Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser){
                                    responseJSON= ZCRAddFormRequestUtils.addFormAPICallV2(order, formScripts, viewScripts, appLink, parameters, zcrConstructDs.getFormsMetaMap());
                                }
                                else{
                                    responseJSON = ZCRAddFormRequestUtils.addFormAPICallV2(order, formScripts, viewScripts, appLink, parameters, cds.getFormsMetaMap());
                                }
                            }
                            // A null reply from the add call is reported as result FAILURE, and
                            // nothing is stored.
                            if(responseJSON != null)
                            {
                                if(isAccess) { 
                                    LOGGER.log(Level.INFO, "Forms added succesfully from Access.");
                                } else {
                                    LOGGER.log(Level.INFO, "Forms added succesfully.");
                                }
                                HashMap<String,JSONObject> formsMetaMap = null;
                                String tableId = null;
                                if(Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser){
                                    // Relationships, forms metadata and the server URL are written
                                    // under the same key that a later pushRecords call reads, so
                                    // stored state exists for a push into the added forms.
                                    storeRelationshipsData(jkeyZuid, zcrConstructDs.getChildParentsMap());
                                    storeFormsMetaData(jkeyZuid, zcrConstructDs.getFormsMetaMap());
                                    storeCreatorParameters(jkeyZuid, parameters);
                                    formsMetaMap = zcrConstructDs.getFormsMetaMap();
                                    tableId = zcrConstructDs.getFirstTableId();
                                }
                                else{
                                    storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
                                    storeFormsMetaData(jkeyZuid, cds.getFormsMetaMap());
                                    storeCreatorParameters(jkeyZuid, parameters);
                                    formsMetaMap = cds.getFormsMetaMap();
                                    tableId = cds.getFirstTableId();
                                }                                
				// Names of the first table are copied into the reply only when the metadata holds
				// it. reportLinkName is taken from the API's viewLinkName; if that is missing,
				// getString throws and the JSONException handler below answers with a generic
				// error.
				if(formsMetaMap.containsKey(tableId)){
					responseJSON.put("formLinkName", formsMetaMap.get(tableId).get("formDelugeName"));
					responseJSON.put("reportName", formsMetaMap.get(tableId).get("reportName"));
					responseJSON.put("reportLinkName", responseJSON.getString("viewLinkName"));
					responseJSON.put("formName", formsMetaMap.get(tableId).get("formName"));
                                        responseJSON.put("formId",formsMetaMap.get(tableId).get("formComponentId"));
				}
				response = responseJSON;
				// The large-file workspace expiry is extended only when large-file upload is
				// enabled.
				if(SheetAppConstants.ENABLE_LARGE_FILE_UPLOAD)
                                {
                                    LFUWorkspaceUtils.extendLFUWorkspaceExpiry(jkeyZuid);
				}
                            }
                            else{
                               response = new JSONObject().put("result", "FAILURE");
                            }
                        } 
                        catch(JSONException je) 
                        {
                             // Catches JSON problems in the add reply, such as a missing
                             // viewLinkName, and answers with a localized generic error instead of
                             // failing.
                             response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
                             LOGGER.log(Level.SEVERE,"SHEET2APP::Invalid JSON response while adding form/view");
                        }
		}
		catch(SheetAppHTTPClientException e)
		{
			// HTTP client failures are turned into a localized error built from the server's own
			// response by the response handler.
			response = CreatorRestfulAPIResponseHandler.handleErrorResponse(e.getResponse(), locale);
		}
		catch(Exception e)
		{
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while adding form to app::"+e.getMessage(), e);
		}
		finally
		{
			RedisDataStore.returnRedis(client);
		}
		return response;
	}

	/** Returns the fields of the given form */
	public static Object getFormFields(HttpServletRequest request, int action) throws Exception
	{
		String appLinkName = request.getParameter("appLinkName");
		String formLinkName = request.getParameter("formLinkName");
	    String sharedBy = request.getParameter("sharedBy");
	    String callbackDomain = request.getParameter("callback");
	    CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy);
	    parameters.setCreatorDomain(callbackDomain);
	    // The field list is fetched from the remote app; the loop below reshapes each entry into
	    // delugeName, displayName and typeName.
	    JSONArray fields = CreatorAPIManager.api.getFormFieldTypes(appLinkName, formLinkName, parameters);
	    JSONArray formFields = new JSONArray();
	    if(fields != null)
	    {
	    	for (int i = 0; i < fields.length(); i++)
	    	{
	    		JSONObject fieldObj = fields.getJSONObject(i);
				String fieldName = fieldObj.getString("link_name");
				String displayName = fieldObj.getString("display_name");
				// A type number with no mapping is treated as SINGLE_LINE. Single-select lookup,
				// multi-select lookup and multi-line fields are left out of the result entirely.
				String typeName = FormFieldTypeMap.getTypeName(fieldObj.getInt("type"));
				if(typeName == null)
					typeName = "SINGLE_LINE";
				else if("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName)
						|| "MULTI_LINE".equals(typeName))
					continue;
				JSONObject field = new JSONObject();
				field.put("delugeName", fieldName);
				// For NAME or ADDRESS fields with subfields, the first subfield whose column is
				// first_name or address_line_1 becomes the target. For example, field "Name" with
				// subfield link "first_name" gives delugeName "Name.first_name". With no match,
				// the plain field name stays.
				if(("NAME".equals(typeName) || "ADDRESS".equals(typeName)) && fieldObj.has("subfields"))
				{
					JSONArray subfields = fieldObj.getJSONArray("subfields");
	    			for (int idx = 0; idx < subfields.length(); idx++)
	    			{
	    				JSONObject subfieldJSON = subfields.getJSONObject(idx);
	    				String columnName = subfieldJSON.has("column_name") ? subfieldJSON.getString("column_name") : null;
	    				if("first_name".equals(columnName) || "address_line_1".equals(columnName))
	    				{
	    					field.put("delugeName", fieldName+"."+subfieldJSON.getString("link_name"));
	    					break;
	    				}
	    			}
				}
				field.put("displayName", displayName);
				field.put("typeName", typeName);
				formFields.put(field);
			}
	    }
		// An empty array is returned when the API gives no fields.
		return formFields;
	}

	private static HashMap<String, JSONObject> getFormsMetaData(String dataStoreKey) throws Exception
	{
		// Reads what storeFormsMetaData wrote. A missing value makes the JSON parse throw, which
		// processPushRecords turns into an ERR_500 response.
		String formsStr = RedisDataStoreKeysQuery.getValue(null,dataStoreKey, FORMS_META_KEY);
		JSONObject forms =  new JSONObject(formsStr);
		HashMap<String, JSONObject> formsMetaMap = ConstructDS.convertJSONtoHashMapObject(forms);
		return formsMetaMap;
	}

	private static void storeFormsMetaData(String dataStoreKey, HashMap<String,JSONObject> formsMetaMap) throws Exception
	{
		// Each metadata entry is already a JSONObject, so the whole map serializes as one nested
		// JSON object under FORMS_META_KEY.
		String formMetaData = new JSONObject(formsMetaMap).toString();
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, FORMS_META_KEY, formMetaData);
	}

	private static HashMap<String, JSONArray> getRelationshipsData(String dataStoreKey) throws Exception
	{
		// Reads what storeRelationshipsData wrote and converts each entry back into a JSONArray of
		// parents; a missing value makes the parse throw.
		String childParentsMapStr = RedisDataStoreKeysQuery.getValue(null,dataStoreKey, RELATIONSHIPS_DATA_KEY);
		JSONObject childParent =  new JSONObject(childParentsMapStr);
		HashMap<String, JSONArray> childParentMap = ConstructDS.convertJSONtoHashMapArray(childParent);
		return childParentMap;
	}

	private static void storeRelationshipsData(String dataStoreKey, HashMap<String,JSONArray> relationshipsMap) throws Exception
	{
		String relationshipData = relationshipsMap == null ? new JSONObject().toString() : new JSONObject(relationshipsMap).toString();
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, RELATIONSHIPS_DATA_KEY, relationshipData);
	}

	private static void storeCreatorParameters(String dataStoreKey, CreatorAPIParameters parameters) throws Exception
	{
		// Starts from the configured server URL and swaps in the callback domain as its subdomain
		// only when one was given.
		String url = SheetAppConstants.CREATOR_URL;
		if(parameters.getCreatorDomain() != null)
		{
			url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
		}
		storeCreatorURL(dataStoreKey, url);
	}

	private static void storeCreatorURL(String dataStoreKey, String url) throws Exception
	{
		RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, CREATOR_URL_KEY, url);
	}

	public static String getCreatorURL(String dataStoreKey) throws Exception
	{
		// Returns the URL stored by storeCreatorParameters under CREATOR_URL_KEY.
		return RedisDataStoreKeysQuery.getValue(null,dataStoreKey, CREATOR_URL_KEY);
	}

    public static void setImportInProgress(String dataStoreKey, boolean importInProgress) throws Exception
    {
        RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, IMPORT_IN_PROGRESS, String.valueOf(importInProgress));
    }  

    public static boolean isImportInProgress(String dataStoreKey) throws Exception
    {
        // A missing status reads as false; otherwise only a case-insensitive "true" yields true.
        String status = RedisDataStoreKeysQuery.getValue(null,dataStoreKey, IMPORT_IN_PROGRESS);
        if(null != status)
        return Boolean.valueOf(status);
        else
            return false;
    }
        
    public static void storeSourceType(String dataStoreKey, int sourceInt) throws Exception
    {
        // -1 marks "no source" and is not stored, so getSourceType reports -1 for it through its
        // fallback.
        if(sourceInt != -1)
        {
            RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, SOURCE_TYPE, String.valueOf(sourceInt));
        }
    }  
    
    public static int getSourceType(String dataStoreKey)
    {
        
        try
        {
            // A missing or non-numeric stored value lands in the catch and yields -1.
            return Integer.parseInt(RedisDataStoreKeysQuery.getValue(null, dataStoreKey, SOURCE_TYPE));
        }
        catch(Exception e)
        {
            return -1;
        }
    }
    
    public static void storeFileSource(String dataStoreKey, String fileSource) throws Exception
    {
        if( fileSource != null)
        {
            RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, FILE_SOURCE, fileSource);
        }
    }

	public static String getFileSource(String dataStoreKey)
	{
		try
		{
			// Any failure while reading is mapped to null, the same result as a missing value.
			return RedisDataStoreKeysManager.getValueFromStore(null,dataStoreKey, FILE_SOURCE);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static void storeAppDateFormat(String dataStoreKey, String dateformat) throws Exception
	{
		if(dateformat != null)
		{
			// A null format is skipped, so any earlier stored value stays.
			RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, APP_DATE_FORMAT_KEY, dateformat);
		}
	}

	public static void storeCreatorDetails(String dataStoreKey,String key, String value) throws Exception
	{
		if(value != null)
		{
			// Generic setter for any key; a null value is skipped rather than stored.
			RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, key, value);
		}
	}

	public static String getCreatorDetails(String dataStoreKey,String key)
	{
		try
		{
			// Store errors and missing keys both come back as null, so callers cannot tell them
			// apart.
			return RedisDataStoreKeysManager.getValueFromStore(null,dataStoreKey, key);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static String getAppDateFormat(String dataStoreKey)
	{
		try
		{
			// Errors are reported as null, the same as when no format was stored.
			return RedisDataStoreKeysManager.getValueFromStore(null,dataStoreKey, APP_DATE_FORMAT_KEY);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/** Adds componentIds of the forms to respective json object */
	private static HashMap<String, JSONObject> getModifiedFormsMap(String appLinkName, CreatorAPIParameters parameters, HashMap<String, JSONObject> formsMetaMap) throws Exception
	{
		// Inverts the map into formDelugeName to form id. If two forms share a deluge name, only
		// one id survives in this map.
		HashMap<String, String> formLinkNames = new HashMap<String, String>();
		for(String formId : formsMetaMap.keySet())
		{
			formLinkNames.put(formsMetaMap.get(formId).getString("formDelugeName"), formId);
		}
		// One API call asks for the component ids of all form link names at once.
		JSONObject response = new JSONObject(CreatorAPIManager.api.getComponentId(appLinkName, parameters, new ArrayList<String>(formLinkNames.keySet())));
		// The reply is parsed by the handler that matches the active API implementation. Each
		// handler receives the same metadata map that is returned, so the ids come back through
		// that map.
		if(CreatorAPIManager.api instanceof CreatorRestfulAPI)
		{
			CreatorRestfulAPIResponseHandler.setComponentIds(response, formLinkNames, formsMetaMap);
		}
		else
		{
			CreatorOnPremiseAPIResponseHandler.setComponentIds(response, formLinkNames, formsMetaMap);
		}
		return formsMetaMap;
	}

        public static ZCRDatabaseImpl getZCRDatabaseImpl(JSONArray forms,String appName,String timezone,CreatorAPIParameters extraParameters,DataConnector dataConnector) throws Exception {
            
            ZCRDatabaseImpl zcrDatabaseImpl = null;
            // Returns null when forms or appName is missing, or when ENABLE_NEW_CONSTRUCT_DS is
            // off. This check does not consult the test-user list, unlike processCreateApp and
            // addForms.
            if(forms != null && appName != null){
                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS))){
                    ZCRDBImplConverterProperties zCRDBImplConverterProperties = new ZCRDBImplConverterProperties();
                    // App creation enables every converter option and passes the org timezone,
                    // whereas addForms disables them all.
                    zCRDBImplConverterProperties.enableAll();  
                    zCRDBImplConverterProperties.setAppName(appName);
                    zCRDBImplConverterProperties.setTimezone(timezone);
                    zcrDatabaseImpl = (ZCRDatabaseImpl)ZCRDBImplConverter.convert(forms,zCRDBImplConverterProperties,dataConnector,extraParameters);
                    // The model is built here, so processCreateApp receives it ready for script
                    // generation.
                    zcrDatabaseImpl.build();
                }
            }
            
            return zcrDatabaseImpl;
        }
        
        public static DataConnector getDataConnector(CreatorAPIParameters extraParameters, ResourceIdentifier resource) throws Exception {
            
            String jkeyZuid = resource.getDataStoreKey();
            DataConnector dataConnector = null;
            Jedis client = null;
            try{
                client = RedisDataStore.getJedisConnection(); 
				// A tables import is coded as 4 and everything else as 1, matching the
				// creatorappSource values the actions read.
				Integer dataSource = extraParameters.isZTablesImport() ? 4 : 1;
                if(dataSource==4){
					// Uses the resource's own jkey, whereas pushRecords uses the request
					// parameter. baseId and baseMeta are required; the other fields have defaults.
					JSONObject tablesBaseInfo = ZTablesExportUtils.getBaseMetaFromStratus(resource.getJkey(), resource.getZuid());
					dataConnector = new ZTablesConnector(tablesBaseInfo.getString("baseId"), tablesBaseInfo.optString("tablesCallback", null), jkeyZuid);
                    ((ZTablesConnector) dataConnector).setBaseMeta(tablesBaseInfo.getJSONObject("baseMeta"));
                    ((ZTablesConnector) dataConnector).setBaseName(tablesBaseInfo.optString("baseName", "TablesBase"));
                    ((ZTablesConnector) dataConnector).setTransactionId(tablesBaseInfo.optString("transactionId", null));
                }
				else{
					dataConnector = new RedisDataConnector(jkeyZuid, client);
				}
            }
            catch(Exception e){
                throw e;
            }
            finally{
                RedisDataStore.returnRedis(client);
            }
            return dataConnector;    
        }
        
        public static JSONObject processCreateApp(ZCRDatabaseImpl zcrDatabaseImpl,String appName,CreatorAPIParameters extraParameters,ResourceIdentifier resource,DataConnector dataConnector) throws Exception {
            
            JSONObject response = new JSONObject();

            long t1 = System.currentTimeMillis();
            String jkeyZuid = resource.getDataStoreKey();
            Jedis client = null;
            String constructDs = null; 
            ConstructDS cds = null;
            DelugeScriptGenerator zcrConstructDs = null;
            LocaleConstants locale = extraParameters.getLocale();
			// A zuid in TEST_USERS selects the generator branches below just as the construct flag
			// does.
			boolean isValidUser = SheetAppConstants.TEST_USERS.contains(IAMApiWrapper.getZuid());            
            try 
            {
                // With a null model or app name nothing is sent, and the empty response object is
                // returned.
                if(zcrDatabaseImpl != null && appName != null)
                {
                    long t2=System.currentTimeMillis();
                    
                    // The generator first builds the application node, reading data through the
                    // connector, and only then produces the script text sent to the server.
                    zcrConstructDs =  new DelugeScriptGenerator(zcrDatabaseImpl);
                    zcrConstructDs.getApplicationNode(dataConnector);
                    constructDs = zcrConstructDs.getDelugeScriptReport();

                    LOGGER.log(Level.INFO,"Time taken for Deluge script construction >>  {0}",(System.currentTimeMillis() - t2));
                    
                    String sharedBy = extraParameters.getSharedBy();
                    boolean isAccess = extraParameters.isAccess();
                    boolean isAWA = extraParameters.isAWA();
                    LOGGER.log(Level.INFO, "Time taken for script construction>>        {0}, {1}",new Object[]{jkeyZuid, System.currentTimeMillis() - t1});
                    LOGGER.log(Level.INFO,"SHEET2APP::Calling creator api for app creation...");

                    t1 = System.currentTimeMillis();

                    // The whole app is created by one API call whose raw string reply is parsed
                    // just below.
                    String result = CreatorAPIManager.api.createApp(constructDs, extraParameters);
                    LOGGER.log(Level.INFO,"Time taken for app creation>> {0}",(System.currentTimeMillis() - t1));
                    try 
                    {
                        JSONObject resultJSON = new JSONObject(result);
                        // The reply is normalized by the handler that matches the active API
                        // implementation, so later code can rely on result, applinkname and error
                        // keys.
                        response = CreatorAPIManager.api instanceof CreatorRestfulAPI ? CreatorRestfulAPIResponseHandler.createApp(resultJSON, locale) : CreatorOnPremiseAPIResponseHandler.createApp(resultJSON, locale);
                        // A reply without result is reported with the generic OOPS_SOME_ERR_REPORT
                        // message.
                        if(response.has("result")) 
                        {
                            if("SUCCESS".equals(response.getString("result"))) 
                            {
                                LOGGER.log(Level.INFO,"SHEET2APP::webapp created.{0}");
                                if(isAccess) {
                                    LOGGER.log(Level.INFO,"SHEET2APP::App created from Access.{0}");
                                } else if(isAWA) {
                                    LOGGER.log(Level.INFO,"SHEET2APP::App created from AWA.{0}");
                                }
                                HashMap<String, JSONObject> formsMetaMap = null;
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                    formsMetaMap =  zcrConstructDs.getFormsMetaMap();
                                }
                                else{
                                    formsMetaMap =  cds.getFormsMetaMap();
                                }
                                // Component ids are looked up with the returned applinkname and
                                // merged into the metadata before it is stored. A missing
                                // applinkname throws JSONException here.
                                formsMetaMap = getModifiedFormsMap(response.getString("applinkname"), extraParameters, formsMetaMap);
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){                               
                                storeRelationshipsData(jkeyZuid, zcrConstructDs.getChildParentsMap());
                                }
                                else{
                                    storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
                                }
                                // The metadata is stored only after component ids have been merged
                                // in, together with the relationships and URL, so
                                // processPushRecords can later read all three.
                                storeFormsMetaData(jkeyZuid,formsMetaMap);
                                storeCreatorParameters(jkeyZuid, extraParameters);
                                String tableId = null;
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                    tableId = zcrConstructDs.getFirstTableId();
                                }
                                else{
                                    tableId = cds.getFirstTableId();  
                                }
                                // Names and ids of the first table go into the response. Here
                                // reportLinkName comes from reportDelugeName, whereas addForms
                                // takes it from viewLinkName.
                                if(formsMetaMap.containsKey(tableId)) 
                                {
                                    response.put("formLinkName", formsMetaMap.get(tableId).get("formDelugeName"));
                                    response.put("reportLinkName", formsMetaMap.get(tableId).get("reportDelugeName"));
                                    response.put("formId",formsMetaMap.get(tableId).get("formComponentId"));
                                    response.put("reportName", formsMetaMap.get(tableId).get("reportName"));
									response.put("formName", formsMetaMap.get(tableId).get("formName"));
                                }
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                    // Reset runs only after every value needed for storage and the
                                    // response has been copied out.
                                    zcrConstructDs.resetAll();
                                }
                                else{
                                    cds.resetAll();  
                                }
			        // The owner is added only when the response handler did not already supply
			        // sharedBy.
			        if(!response.has("sharedBy"))
                                {
			           response.put("sharedBy", sharedBy);
                                }
                                // The large-file workspace is extended only when the restful API
                                // implementation is active.
                                if(CreatorAPIManager.api instanceof CreatorRestfulAPI) 
                                {
                                    LFUWorkspaceUtils.extendLFUWorkspaceExpiry(jkeyZuid);
                                }
                            }
                            else 
                            {
                                LOGGER.log(Level.SEVERE,"SHEET2APP::Error in creating application!:{0}", result);
                                // An error already set by the handler is kept. Otherwise a generic
                                // creation error is used, or the formula-specific one when the app
                                // contains a formula.
                                if(!response.has("error")) 
                                {
                                    String msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_ERROR", locale);
                                    if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                        if(zcrConstructDs.isAppContainsFormula()) 
                                        {
                                            msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_FORMULA_ERROR", locale);
                                        }
                                    }
                                    else{
                                        if(cds.isAppContainsFormula()) 
                                        {
                                           msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_FORMULA_ERROR", locale);
                                        }    
                                    }
                                    response.put("error", msg);
                                }
                            }
                        }
                        else 
                        {
                            response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
                            LOGGER.log(Level.SEVERE,"SHEET2APP::Error in creating application:{0}", response);
                        }
                    } 
                    catch(JSONException e) 
                    {
                        response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
                        LOGGER.log(Level.SEVERE,"SHEET2APP::Invalid JSON response while creating app", e);
                        // The error put on the response here is lost: the rethrow reaches the
                        // outer catch, which builds a new ERR_500 object and rethrows again, so
                        // callers receive an exception rather than JSON.
                        throw e;
                    } 
					catch(Exception e) 
                    {
                        response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
                        LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while creating app", e);
                        throw e;
                    }
                }
            }
            catch(Exception e) 
            {
                // Every failure in script construction or creation ends here and is rethrown, so
                // the response object built here is not returned.
                response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
                LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while constructing deluge script:: {0}",e);
                throw e;
            }
            finally 
            {
                RedisDataStore.returnRedis(client);
            }
            return response;
        }
        
        public static Object processPushRecords(String dataSource,String appLinkName,String appName,DataConnector dataConnector,Jedis client,ResourceIdentifier resource,CreatorAPIParameters parameters,String gparentId) throws Exception {
            
            Object response = null;
            String sharedBy = parameters.getSharedBy();
            String jkey = parameters.getJkey();
            LocaleConstants locale = parameters.getLocale();
			try 
			{
				// All three values are required. When one is missing nothing is pushed and null is
				// returned, but the outer finally still clears the stored data.
				if(appLinkName != null && jkey != null && sharedBy != null) 
				{
					/*Gdrive code starts.*/
					if (gparentId != null) {
						// A Drive failure is logged and does not stop the push. The app mapping is
						// made only when a document id comes back.
						String gdocId = null;
						try
						{
							gdocId = CreatorAPIManager.api.createRedirectFileInGdrive(appLinkName, gparentId);
							if(gdocId != null) {
								CreatorAPIManager.api.mapDocIdToCreatorApp(sharedBy, appLinkName, gdocId);
							}
						}
						catch(Exception e)
						{
							LOGGER.log(Level.SEVERE, "SHEET2APP::Error in creating redirect file/mapping docid in gdrive integration" + e.getMessage(), e);
						}
					}
					/*Gdrive code ends.*/
					HashMap<String, JSONObject> formsMetaMap = getFormsMetaData(resource.getDataStoreKey());
                    // Both maps must have been stored by app creation or addForms for this key. If
                    // either is missing, the parse throws and the outer catch answers with
                    // ERR_500.
                    HashMap<String, JSONArray> childParentMap = getRelationshipsData(resource.getDataStoreKey());
                    // A null source means Redis. A name that is not a DataSource constant makes
                    // valueOf throw, which the catch below turns into ERR_500.
                    if(dataSource == null) {
						dataSource = DataSource.REDIS.toString();
					}
                    try {
						long t1 = System.currentTimeMillis();
						JSONArray errorResponse = null;
						DataSource source = DataSource.valueOf(dataSource);
						LFUWorkspace ws = null;
						// Only DFS pushes need the large-file workspace, found by the resource's
						// user and jkey; other sources pass null.
						if(source == DataSource.DFS) {
							ws = LFUWorkspaceUtils.getWorkspace(resource.getZuid(), resource.getJkey());
						}
						// The push result, an array of errors, becomes the method's response as
						// is.
						errorResponse = ZCRImportUtils.pushRecordsFromDatasource(resource, source, appLinkName, parameters, formsMetaMap, childParentMap, ws, client, dataConnector);
						LOGGER.log(Level.INFO,"Time taken for record push>> {0}",(System.currentTimeMillis() - t1));
						response =  errorResponse;
					}
                    catch (Exception e) {
                    	LOGGER.log(Level.SEVERE, "SHEET2APP::Error in pushing records::", e);
                        response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
					}
					finally {
						try {
                            // For tables imports a "completed" callback is sent after the push
                            // whether it succeeded or failed. Callback errors are only logged.
                            if(parameters.isZTablesImport()) {
                                ZTablesExportUtils.appCreationCallback(resource.getZuid(), resource.getJkey(), parameters, appLinkName, appName, formsMetaMap, sharedBy, "completed");
                            }
                        }
                        catch(Exception ex) {
                            LOGGER.log(Level.SEVERE, "SHEET2APP::Error in Tables Callback {0}",ex);
                        }
						try
                        {
                            // The progress connection is closed after each push attempt; an
                            // already closed one is logged at INFO and ignored.
                            ProgressHandler.closeProgressConnection(resource.getDataStoreKey());
                        }
                        catch (Exception ex)
                        {
                            LOGGER.log(Level.INFO, "Progress handler was closed already :{0}", ex);
                        }
					}
					
				}
			}
			catch (Exception e)
			{
				response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
				LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while getting data from DB::", e);
			}
			finally
			{
				try
				{
					// The user's stored import data, including the metadata read above, is cleared
					// on every outcome, so a second push for the same key has no stored metadata
					// to read.
					ExternalImportUtil.clearAllUserDataUsingStorageKey(resource.getDataStoreKey());
					LOGGER.log(Level.INFO, "SHEET2APP::Records deleted from redis after pushing records::{0}", jkey);
				}
				catch (Exception e)
				{
					LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting records from redis after push records::{0}", jkey);
				}
			}
            return response;
        }
}
