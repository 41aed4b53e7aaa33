/*
 * Static handlers for Creator actions, each reading request parameters and returning a JSON value,
 * a string or null for the dispatcher to write. Most of them key stored data by the user's zuid
 * and the request's jkey, joined with a colon. App creation and form addition build Deluge script,
 * call CreatorAPIManager.api, and on success store forms meta, child-parent relationships and the
 * Creator URL under that key. The push handlers read those two maps back, push the stored rows and
 * then clear the store. Small getters and setters keep per-import values such as locale, date
 * format, file source and an in-progress flag.
 */
package com.zoho.sheet2app.external.creator.action;

import com.zoho.sheet2app.application.source.ZTables.ZTablesExportUtils;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.DataSource;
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
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.ResourceIdentifier;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.largeFile.utils.LFUWorkspaceUtils;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.upload.Workspace;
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

public class ZCRActions {
	private static final Logger LOGGER = Logger.getLogger(ZCRActions.class.getName());
	public static final String DOMAIN_KEY_PREFIX = "domain";
	/**
	 * Field names under a data-store key. For example, storeFormsMetaData writes the forms meta
	 * under formsJSON and getFormsMetaData parses it back, and the flag methods below use
	 * IMPORT_IN_PROGRESS, sourceType and fileSource.
	 */
	public static final String FORMS_META_KEY = "formsJSON";
	public static final String RELATIONSHIPS_DATA_KEY = "childParents";
	public static final String CREATOR_URL_KEY = "creatorUrl";
	public static final String LOCALE = "locale";
	public static final String APP_DATE_FORMAT_KEY = "creator_adf";
	public static final String LOOKUP_CONFLICT_MAP_KEY = "lkcmap";
        public static final String IMPORT_IN_PROGRESS = "IMPORT_IN_PROGRESS";
        public static final String SOURCE_TYPE = "sourceType";
        public static final String FILE_SOURCE = "fileSource";

	/**
	 * Builds a Deluge script from the formJSON array with ConstructDS and asks Creator to create
	 * the app. On a SUCCESS result it stores relationships, forms meta and the Creator URL under
	 * zuid:jkey. A missing formJSON or appName skips all of this and returns an empty JSON object.
	 * Every exception is logged and rethrown, so the caller gets the exception rather than the
	 * error JSON built on the way.
	 */
	public static Object createApplication(HttpServletRequest request, int action) throws Exception {
		JSONObject response = new JSONObject();
		
		String jkey = request.getParameter("jkey");
 		// The zuid prefix keeps one user's stored data apart from another's, even when both send
 		// the same jkey.
 		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		String formJSON = request.getParameter("formJSON");
		String appName = request.getParameter("appName");
		String sharedBy = request.getParameter("username");
		try {
			if (formJSON != null && appName != null) {
				String callback = request.getParameter("callback");
				
				String dateformat = request.getParameter("dateformat");
				String timezone = request.getParameter("timezone");
				
				// isAccess and isAWA only choose which success line is logged. parseBoolean treats
				// anything other than true, in any case, as false.
				String isAccessParam = request.getParameter("isAccess");
				boolean isAccess = false;
				if (isAccessParam != null) {
					isAccess = Boolean.parseBoolean(isAccessParam);
				}
				String isAWAParam = request.getParameter("isAWA");
				boolean isAWA = false;
				if (isAWAParam != null) {
					isAWA = Boolean.parseBoolean(isAWAParam);
				}
				
				jkey = request.getParameter("jkey");
				jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
				// A formJSON that is not a JSON array throws here and reaches the outer catch,
				// which sets ERR_500 and rethrows.
				JSONArray forms = new JSONArray(formJSON);
				long t1 = System.currentTimeMillis();
				ConstructDS cds = new ConstructDS(jkeyZuid, DataSource.REDIS);
				// The script is built from the forms with the app name, date format and time zone.
				// After a successful creation, the same ConstructDS instance supplies the forms
				// meta and the child-parent links that are stored.
				String dsfile = cds.convertJSONToDS(appName, dateformat, timezone, forms);
				LOGGER.log(Level.INFO, "Time taken for script construction>>  {0}, {1}",
						new Object[] { jkey, System.currentTimeMillis() - t1 });
				LOGGER.log(Level.INFO, "SHEET2APP::Calling creator api for app creation...");
				
				t1 = System.currentTimeMillis();
				
				CreatorAPIParameters extraParameters = new CreatorAPIParameters(sharedBy, CreatorAPIUtils.getClientIpAddress(request));
				// extraParameters carries the username and client IP for the Creator call.
				// storeCreatorParameters later uses the callback domain set here to change the
				// subdomain of the stored Creator URL.
				extraParameters.setCreatorDomain(callback);
				extraParameters.setJkey(jkey);
				String result = CreatorAPIManager.api.createApp(dsfile, extraParameters);
				
				LOGGER.log(Level.INFO, "Time taken for app creation>> {0}", (System.currentTimeMillis() - t1));
				try {
					// Parsing the raw result has its own try, so JSON and other errors log their
					// own line before the outer catch replaces the response with ERR_500.
					JSONObject resultJSON = new JSONObject(result);
					response = (CreatorAPIManager.api instanceof CreatorRestfulAPI) ? CreatorRestfulAPIResponseHandler.createApp(resultJSON, locale):CreatorOnPremiseAPIResponseHandler.createApp(resultJSON, locale);
					if (response.has("result")) {
						String createAppResult = response.getString("result");
						// Only the exact string SUCCESS counts. Any other result, including a
						// lower-case success, goes to the error branch.
						if (("SUCCESS".equals(createAppResult))) {
							LOGGER.log(Level.INFO, "SHEET2APP::webapp created.{0}", action);
							if (isAccess) {
								LOGGER.log(Level.INFO, "SHEET2APP::App created from Access.{0}", action);
							} else if (isAWA){
								LOGGER.log(Level.INFO, "SHEET2APP::App created from AWA.{0}", action);
							}
							// The three stores run before cds.resetAll is called, so the maps are
							// read first. The URL is stored from the same extraParameters that
							// were sent to Creator.
							storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
							storeFormsMetaData(jkeyZuid, cds.getFormsMetaMap());
 							storeCreatorParameters(jkeyZuid, extraParameters);
							cds.resetAll();
							// A sharedBy returned by Creator is kept. Otherwise the request's
							// username is added.
							if (!response.has("sharedBy")) {
								response.put("sharedBy", sharedBy);
							}

						} else {
							LOGGER.log(Level.SEVERE, "SHEET2APP::Error in creating application!:{0}", result);
							// An error set by the response handler is kept. Otherwise
							// APP_CREATION_ERROR is used, or APP_CREATION_FORMULA_ERROR when the
							// forms contained a formula.
							if (!response.has("error")) {
								String msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_ERROR", locale);
								if (cds.isAppContainsFormula()) {
									msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_FORMULA_ERROR", locale);
								}
								response.put("error", msg);
							}
						}
					} else {
						// A response without a result field gets the generic OOPS message.
						response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
					}
				} catch (JSONException e) {
					response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
					LOGGER.log(Level.SEVERE, "SHEET2APP::Invalid JSON response while creating app", e);
					throw e;
				} catch (Exception e) {
					response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
					LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while creating app", e);
					throw e;
				}
			}
		} catch (Exception e) {
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while constructing deluge script:: {0}", e.getMessage());
			throw e;
		} finally {
			// Runs on every exit, including the rethrow paths and the skipped case where formJSON
			// or appName was missing.
			OAuthUtil.revokeRefreshTokenForUser(null, null, null);
		}
		return response;
	}

	/**
	 * Pushes the rows stored for this import into the app appLinkName, using the forms meta and
	 * relationships saved when the app was made. If gparentId is given, a redirect file is first
	 * created in that Gdrive folder and mapped to the app, and failures there are only logged. The
	 * service parameter picks DFS or REDIS, with REDIS as the default, and any other value pushes
	 * nothing and returns null. Exceptions become an ERR_500 JSON rather than propagating.
	 */
	public static Object pushRecords(HttpServletRequest request, int action) throws Exception {

		Object response = null;
		String jkey = request.getParameter("jkey"); 
		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		String appLinkName = request.getParameter("appLinkName");
		String gparentId = request.getParameter("gparentId");
		String sharedBy = request.getParameter("username");		
		try {
			// If any of appLinkName, jkey and username is missing, nothing is pushed and null is
			// returned. The finally below still deletes the store.
			if (appLinkName != null && jkey != null && sharedBy != null) {
				String gdocId = null;
				if (gparentId != null) {
					try {
						gdocId = CreatorAPIManager.api.createRedirectFileInGdrive(appLinkName, gparentId);
						// The returned file id is mapped to the app only when the create call
						// returned one.
						if (gdocId != null) {
							CreatorAPIManager.api.mapDocIdToCreatorApp(sharedBy, appLinkName, gdocId);
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "SHEET2APP::Error in creating redirect file/mapping docid in gdrive integration" +e.getMessage(), e);
					}
				}
				String setEmpty = request.getParameter("setEmpty");
				boolean isSetEmpty = false;
				if (setEmpty != null) {
					// Boolean.valueOf gives true only for the text true in any case, so any other
					// value leaves setOnEmpty false.
					isSetEmpty = Boolean.valueOf(setEmpty);
				}
				String dateOrder = request.getParameter("dateOrder");

				String callbackDomain = request.getParameter("callback");
				CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy, CreatorAPIUtils.getClientIpAddress(request));
				parameters.setSetOnEmpty(isSetEmpty);	
				parameters.setDateOrder(dateOrder);
				parameters.setCreatorDomain(callbackDomain);
				// The zuid-prefixed key is stored as jkey here. processPushRecords reads it back
				// to check for null and to log.
				parameters.setJkey(jkeyZuid);
				
				// Both maps were stored under the same key when the app or forms were created. The
				// DFS path hands them straight to ZCRImportUtils.
				HashMap<String, JSONObject> formsMetaMap = getFormsMetaData(jkeyZuid);
				HashMap<String, JSONArray> childParentMap = getRelationshipsData(jkeyZuid);
						
				String service = request.getParameter("service");
				if (service == null) {
					service = DataSource.REDIS.toString();
				}

				LOGGER.log(Level.INFO, "SHEETAPP::RECORD PUSH DATA STORAGE IS {0}", new Object[] { service });

				try {
					long t1 = System.currentTimeMillis();
					Object errorResponse = null;
					if (DataSource.DFS.toString().equals(service)) {
						String fileId = request.getParameter("fileid");
						String workspaceId = request.getParameter("wkey");
						String columnList = request.getParameter("columnsList");
						// The workspace is looked up by wkey and the current zuid. When
						// columnsList is given, it must be a JSON array of columns for the
						// workspace to ignore.
						Workspace workspace = Workspace.getWorkspace(workspaceId, IAMApiWrapper.getZuid());
						if(columnList != null) {
							workspace.addIgnoreColumns(new JSONArray(columnList));
						}
						// ZCRImportUtils.pushRecords gets the workspace in place of a data
						// connector, and its result becomes the response.
						errorResponse = ZCRImportUtils.pushRecords(jkeyZuid, DataSource.DFS, appLinkName, parameters, formsMetaMap, childParentMap, workspace);
						
					} else if (DataSource.REDIS.toString().equals(service)) {
						// the push that writes the import status; the Gdrive file is made above
						String appSource = request.getParameter("creatorappSource");
						// creatorappSource defaults to 1. A non-numeric value throws and ends as
						// ERR_500, and the value 2 marks the app as AI generated.
						parameters.setAppCreationSource(appSource != null ? Integer.parseInt(appSource) : 1);
						parameters.setAIGenerated(parameters.getAppCreationSource() == 2);
						parameters.setScopeId(request.getParameter("scopeId"));
						parameters.setLocale(locale);
						// The inner finally returns this connection even if the push throws.
						// processPushRecords receives it for its data connector and leaves
						// returning it to this finally.
						Jedis client = RedisDataStore.getJedisConnection();
						try {
							// gparentId is passed as null because the Gdrive step already ran
							// above.
							errorResponse = processPushRecords(service, appLinkName, request.getParameter("appName"), new RedisDataConnector(jkeyZuid, client), client,
									new ResourceIdentifier(jkeyZuid), parameters, null);
						} finally {
							RedisDataStore.returnRedis(client);
						}
					}
					
					LOGGER.log(Level.INFO, "Time taken for record push>> {0}", (System.currentTimeMillis() - t1));
					// The push result becomes the response, or null for an unknown service.
					response = errorResponse;
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "SHEET2APP::Error in pushing records::", e);
					response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
				} finally {
					try {
						// Progress for this key is closed after every push attempt. If it was
						// already closed, the exception is only logged.
						ProgressHandler.closeProgressConnection(jkeyZuid);
					} catch (Exception ex) {
						LOGGER.log(Level.INFO, "Progress handler was closed already :{0}", ex);
					}
				}
			}
		} catch (Exception e) {
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while getting data from DB::", e);
		} finally {
			try {
				// The store is deleted on every path, including missing parameters and failed
				// pushes. A deletion failure is only logged.
				RedisDataStore.deleteStore(jkeyZuid);
				LOGGER.log(Level.INFO, "SHEET2APP::Records deleted from redis after pushing records::{0}", jkey);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting records from redis after push records::{0}", jkey);
			}
		}
		return response;
	}
	
	/**
	 * Returns the file name recorded under dataStoreKey, or null if getting the connection or
	 * reading fails. The connection goes back through returnRedis in every case.
	 */
	private static String getFileName(String dataStoreKey) {
		String fileName = null;
		Jedis client = null;
		try {
			client = RedisDataStore.getJedisConnection();
			fileName = RedisDataStore.getFileName(client, dataStoreKey);
		} catch (Exception e) {
			// lookup failure yields null
		} finally {
			RedisDataStore.returnRedis(client);
		}
		return fileName;
	}
	
	
	/**
	 * Appends stored rows to an existing form of an existing app. When appLinkName, formLinkName,
	 * username and append are all present, append is read as a JSON array mapping fields to
	 * columns. The rows are then pushed from a DFS workspace or from the store, with results added
	 * to summary. The summary array is returned, and it is empty if a required parameter was
	 * missing. Exceptions inside the try become an ERR_500 JSON, and the store under zuid:jkey is
	 * deleted afterwards.
	 */
	public static Object addRecords(HttpServletRequest request, int action) throws Exception {
		Object response = null;
		String jkey = request.getParameter("jkey");
		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		String applink = request.getParameter("appLinkName");
		String formName = request.getParameter("formLinkName");
		String creatorUserName = request.getParameter("username");
		String importErrorMode = request.getParameter("importErrorMode");
		String reportName = request.getParameter("reportLinkName");
		String environment = request.getParameter("environment");
		boolean executeWorkflow = false;

		// execute_workflow defaults to false when absent. Any value other than true, in any case,
		// also gives false.
		if (request.getParameter("execute_workflow") != null)
			executeWorkflow = Boolean.valueOf(request.getParameter("execute_workflow"));

		String importConfigString = request.getParameter("importConfig");
		// A malformed importConfig throws here, before the try. The exception then reaches the
		// caller and the store is not deleted.
		JSONObject importConfig = importConfigString == null ? null : new JSONObject(importConfigString);
		String dateOrder = request.getParameter("dateOrder");
		JSONArray summary = new JSONArray();
		jkey = request.getParameter("jkey");
		String fieldColumnMap = request.getParameter("append");
		jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		
		try {
			if (applink != null && formName != null && creatorUserName != null && fieldColumnMap != null) {
				String callbackDomain = request.getParameter("callback");
				
				CreatorAPIParameters parameters = new CreatorAPIParameters(creatorUserName, CreatorAPIUtils.getClientIpAddress(request));
				// Import error mode, workflow flag, date order, callback domain, the zuid-prefixed
				// key and environment all travel to the import utilities inside parameters.
				parameters.setImportErrorMode(importErrorMode);
				parameters.setExecuteWorkflow(executeWorkflow);
				parameters.setDateOrder(dateOrder);
				parameters.setCreatorDomain(callbackDomain);
				parameters.setJkey(jkeyZuid);
				parameters.setEnvironment(environment);
				String onValidateScript = request.getParameter("validateScript");
				// The script flags are inverted: validateScript=true clears the skip flag, and any
				// other present value sets it. An absent parameter leaves the default.
				if (onValidateScript != null) {
					parameters.setSkipOnCommitScript(! Boolean.valueOf(onValidateScript));
				}
				
				String onSuccessScript = request.getParameter("successScript");
				if (onSuccessScript != null) {
					parameters.setSkipOnSubmitScript(! Boolean.valueOf(onSuccessScript));
				}
				
				String service = request.getParameter("service");
				// Only the exact value DFS takes the workspace path, which gets no report name or
				// import config. Any other or missing service reads from the store.
				if (DataSource.DFS.name().equals(service)) {
					String fileId = request.getParameter("fileid");
					String workspaceId = request.getParameter("wkey");
					String columnList = request.getParameter("columnsList");
					Workspace workspace = Workspace.getWorkspace(workspaceId, IAMApiWrapper.getZuid());
					if(columnList != null) {
						workspace.addIgnoreColumns(new JSONArray(columnList));
					}
					ZCRImportUtils.pushRecordsToExistingAppLFU(jkeyZuid, applink, formName, creatorUserName,
							parameters, new JSONArray(fieldColumnMap), summary, workspace, dateOrder);
				} else {
					ZCRImportUtils.pushRecordsToExistingApp(jkeyZuid, applink, formName, reportName, creatorUserName,
							importConfig, parameters, new JSONArray(fieldColumnMap), summary, dateOrder);
				}
			}
			// Reached on both the skipped and the pushed path, so a missing parameter still
			// returns an empty array rather than an error.
			response = summary;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Error in pushing records::", e);
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
		} finally {
			try {
				RedisDataStore.deleteStore(jkeyZuid);
				LOGGER.log(Level.INFO, "SHEET2APP::Records deleted from redis after pushing records:: {0}", jkey);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting records from redis after push records::{0}", jkey);
			}
		}

		return response;
	}

	/**
	 * Asks Creator to delete appLinkName and returns the raw response string when its status is
	 * SUCCESS in any case. Another status gives ERR_500, and an empty JSON object gives null. An
	 * unparsable body or a missing status gives OOPS_SOME_ERR_REPORT. The delete call sits before
	 * the try, so its own exceptions reach the caller.
	 */
	public static Object deleteApplication(HttpServletRequest request, int action) throws Exception {
		Object response = null;
		String appLinkName = request.getParameter("appLinkName");
		String creatorUserName = request.getParameter("username");
		String jkey = request.getParameter("jkey");
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		String deleteResponse = CreatorAPIManager.api.deleteApp(appLinkName, new CreatorAPIParameters(creatorUserName, CreatorAPIUtils.getClientIpAddress(request)));
		try {
			JSONObject delResponseObj = new JSONObject(deleteResponse);
			if (delResponseObj != null && delResponseObj.length() != 0) {
				if (delResponseObj.getString("status").equalsIgnoreCase("SUCCESS")) {
					response = deleteResponse;
				} else {
					LOGGER.log(Level.SEVERE, "SHEET2APP::Error while deleting app::{0}", delResponseObj);
					response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deleting app::", e);
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
		}
		return response;
	}

	/**
	 * Clears all data for this user's jkey with the current ticket and zuid, then reports success.
	 * An exception from the clear reaches the caller.
	 */
	public static Object clearApplicationData(HttpServletRequest request, int action) throws Exception {
		String jkey = request.getParameter("jkey");
		String zuid = IAMApiWrapper.getZuid();
		ExternalImportUtil.clearAllUserDataWithJkey(IAMApiWrapper.getTicket(), zuid, jkey);
		return new JSONObject().put("SUCCESS", true);
	}

        /**
         * Gives the same result as the request variant, but clears by a data-store key the caller
         * has already built.
         */
        public static Object clearApplicationData(String datastorekey)
        {
             ExternalImportUtil.clearAllUserDataUsingStorageKey(datastorekey);
             return new JSONObject().put("SUCCESS", true);
        }

	/**
	 * Adds forms and views from formJSON to an existing app. The app's current form and view names
	 * are fetched and given to ConstructDS as reserved names before the scripts are built. The
	 * push order from ZCRImportUtils.scheduleRecordPush is passed with the scripts to the V2
	 * add-form call. On a non-null reply, the new relationships, forms meta and Creator URL are
	 * stored under zuid:jkey and the reply is returned as a string. A null reply gives result
	 * FAILURE.
	 */
	public static Object addForms(HttpServletRequest request, int action) throws Exception {
		Object response = null;
		String jkey = request.getParameter("jkey");
		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		try {
			String addFormJSON = request.getParameter("formJSON");
			String sharedByName = request.getParameter("username");
			String appLink = request.getParameter("appLinkName");
			String isAccessParam = request.getParameter("isAccess");
			boolean isAccess = false;
			if (isAccessParam != null) {
				isAccess = Boolean.parseBoolean(isAccessParam);
			}
			String callbackDomain = request.getParameter("callback");
			CreatorAPIParameters parameters = new CreatorAPIParameters(sharedByName, CreatorAPIUtils.getClientIpAddress(request)); 
			parameters.setCreatorDomain(callbackDomain);
			JSONArray forms = new JSONArray(addFormJSON);
			ConstructDS cds = new ConstructDS(jkeyZuid, DataSource.REDIS);
			
			ArrayList<String> formNames = new ArrayList<>();
			ArrayList<String> viewNames = new ArrayList<>();
			// The call fills the two lists in place with the app's existing form and view names.
			CreatorAPIManager.api.getApplicationComponents(appLink, parameters, formNames, viewNames);
			cds.setReservedFormNames(formNames);
			cds.setReservedViewNames(viewNames);
			
			// LinkedHashMap keeps the scripts in the order ConstructDS adds them.
			HashMap<String, JSONObject> formScripts = new LinkedHashMap<>();
			HashMap<String, JSONObject> viewScripts = new LinkedHashMap<>();
			cds.constructFormAndViewScript(forms, formScripts, viewScripts);
			 
			// The order is derived from the child-parent links and forms meta that cds holds after
			// building the scripts.
			ArrayList<String> order = ZCRImportUtils.scheduleRecordPush(cds.getChildParentsMap(), cds.getFormsMetaMap());
			
			boolean useV2API = true;
			try {
				JSONObject responseJSON = null;
				if (useV2API) {
					responseJSON = ZCRAddFormRequestUtils.addFormAPICallV2(order, formScripts, viewScripts, appLink, parameters);
				} 
				
				if (responseJSON != null) {
					if (isAccess) {
			    		LOGGER.log(Level.INFO, "Forms added succesfully from Access.");
			    	} else {
			    		LOGGER.log(Level.INFO, "Forms added succesfully.");
			    	}
					
					// Stored only after a non-null reply, so a failed add leaves the previously
					// stored values untouched.
					storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
					storeFormsMetaData(jkeyZuid, cds.getFormsMetaMap());
					storeCreatorParameters(jkeyZuid, parameters);
					response = responseJSON.toString();					
				} else {
					response = new JSONObject().put("result", "FAILURE");
				}
			} catch (JSONException je) {
				// A JSON error in the reply gives OOPS_SOME_ERR_REPORT. Other exceptions,
				// including a bad formJSON, reach the outer catch and give ERR_500.
				response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
				LOGGER.log(Level.SEVERE, "SHEET2APP::Invalid JSON response while adding form/view");
			}
		} catch (Exception e) {
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while adding form to app::"+e.getMessage(), e);
		}
		return response;
	}

	/**
	 * Pushes rows from the AZURE data source into appLinkName using the stored forms meta and
	 * relationships. Unlike pushRecords, the store is deleted only after the push returns, so a
	 * failed push keeps the stored rows. setOnEmpty is set only when setEmpty is present. The
	 * progress close in the finally is not wrapped in its own try, so its exception reaches the
	 * outer catch and turns the response into ERR_500.
	 */
	public static Object pushRecordsFromAWA(HttpServletRequest request, int action) throws Exception {
		String appLinkName_AWA = request.getParameter("appLinkName");
		String jkey = request.getParameter("jkey");
		String creatorUserName_AWA = request.getParameter("username");
		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		Object response = null;
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		try {
			if (appLinkName_AWA != null && jkey != null && creatorUserName_AWA != null) {
				CreatorAPIParameters parameters = new CreatorAPIParameters(creatorUserName_AWA, CreatorAPIUtils.getClientIpAddress(request));
				String setEmpty = request.getParameter("setEmpty");
				boolean isSetEmpty = false;
				if (setEmpty != null) {
					isSetEmpty = Boolean.valueOf(setEmpty);
					parameters.setSetOnEmpty(isSetEmpty);
				}
				String dateOrder = request.getParameter("dateOrder");
				parameters.setDateOrder(dateOrder);
				
				String callbackDomain = request.getParameter("callback");
				parameters.setCreatorDomain(callbackDomain);
				
				// Both maps must already be stored under this key. Otherwise reading them throws
				// and the outer catch gives ERR_500.
				HashMap<String, JSONObject> formsMetaMap = getFormsMetaData(jkeyZuid);
				HashMap<String, JSONArray> childParentMap = getRelationshipsData(jkeyZuid);
				try {
					long t1 = System.currentTimeMillis();
					// No workspace is passed for this source.
					JSONArray errorResponse = ZCRImportUtils.pushRecords(jkeyZuid, DataSource.AZURE, appLinkName_AWA, parameters, formsMetaMap, childParentMap, null);
					LOGGER.log(Level.INFO, "Time taken for record push {0}>>", (System.currentTimeMillis() - t1));
					// stored records are cleared only after a successful push
					try {
						RedisDataStore.deleteStore(jkeyZuid);
						LOGGER.log(Level.INFO, "SHEET2APP::Records deleted from redis after pushing records::{0}", jkey);
					} catch (Exception e) {
						LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting records from redis after push records::{0}", jkey);
					}
					response = errorResponse;
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "SHEET2APP::Error in pushing records::", e);
					response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
				} finally {
					ProgressHandler.closeProgressConnection(jkeyZuid);
				}
			} 
		} catch (Exception e) {
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while getting data from AWA::", e);
		}
		return response;
	}
	
	/**
	 * Lists a form's fields as objects with delugeName, displayName and typeName. Unknown type
	 * codes are shown as SINGLE_LINE, and single-select lookup, multi-select lookup and multi-line
	 * fields are left out. A null field list gives an empty array. A field missing link_name,
	 * display_name or type throws.
	 */
	public static Object getFormFields(HttpServletRequest request, int action) throws Exception {
		String appLinkName = request.getParameter("appLinkName");
		String formLinkName = request.getParameter("formLinkName");
		String sharedBy = request.getParameter("sharedBy");
		String jkey = request.getParameter("jkey");
		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		String callbackDomain = request.getParameter("callback");
		
		CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy, CreatorAPIUtils.getClientIpAddress(request));
		parameters.setCreatorDomain(callbackDomain);
		JSONArray fields = CreatorAPIManager.api.getFormFieldTypes(appLinkName, formLinkName, parameters);
		JSONArray formFields = new JSONArray();
		if (fields != null) {
			for (int i = 0; i < fields.length(); i++) {
				JSONObject fieldObj = fields.getJSONObject(i);
				String fieldName = fieldObj.getString("link_name");
				String displayName = fieldObj.getString("display_name");
				// FormFieldTypeMap turns the numeric type into a name, and null means the code is
				// not in the map.
				String typeName = FormFieldTypeMap.getTypeName(fieldObj.getInt("type"));
				if (typeName == null) {
					typeName = "SINGLE_LINE";
				} else if ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName) || "MULTI_LINE".equals(typeName)) {
					continue;
				} 
				JSONObject field = new JSONObject();
				field.put("delugeName", fieldName);
				// For NAME and ADDRESS fields, delugeName points at the first_name or
				// address_line_1 subfield. For example, field contact with subfield link name
				// first becomes contact.first. The first match wins, and with no match the plain
				// link name stays.
				if ("NAME".equals(typeName) || "ADDRESS".equals(typeName)) {
					if (fieldObj.has("subfields")) {
						JSONArray subfields = fieldObj.getJSONArray("subfields");
						for(int idx=0; idx < subfields.length(); idx++) {
							JSONObject subfieldJSON = subfields.getJSONObject(idx);
							String columnName = subfieldJSON.has("column_name") ? subfieldJSON.getString("column_name") : null;
							if ("first_name".equals(columnName) || "address_line_1".equals(columnName)) {
								field.put("delugeName", fieldName+"."+subfieldJSON.getString("link_name"));
								break;
							}
						}
					}
				}
				field.put("displayName", displayName);
				field.put("typeName", typeName);
				formFields.put(field);
			}
		}
		return formFields;
	}

	/**
	 * True only for the four named modes that ZCRActionManager maps to action codes. A missing
	 * mode gives false.
	 */
	private static boolean isOAuthSupportedAPICall(HttpServletRequest request) {
		String mode = request.getParameter("mode");
		if ("create".equals(mode) || "recordpush".equals(mode) || "appendrecords".equals(mode) || "addform".equals(mode)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the forms meta JSON stored under dataStoreKey and converts it to a map. A value that
	 * does not parse throws to the caller.
	 */
	private static HashMap<String, JSONObject> getFormsMetaData(String dataStoreKey) throws Exception {
		String formsStr = RedisDataStoreKeysQuery.getValue(null, dataStoreKey, FORMS_META_KEY);
		JSONObject forms = new JSONObject(formsStr);
		HashMap<String, JSONObject> formsMetaMap = ConstructDS.convertJSONtoHashMapObject(forms);
		return formsMetaMap;
	}

	/**
	 * Same as getFormsMetaData, for the child-parent relationships stored under childParents.
	 */
	private static HashMap<String, JSONArray> getRelationshipsData(String dataStoreKey) throws Exception {
		String childParentsMapStr = RedisDataStoreKeysQuery.getValue(null, dataStoreKey, RELATIONSHIPS_DATA_KEY);
		JSONObject childParent = new JSONObject(childParentsMapStr);
		HashMap<String, JSONArray> childParentMap = ConstructDS.convertJSONtoHashMapArray(childParent);
		return childParentMap;
	}
	
	/**
	 * The whole map is written as one JSON string so getFormsMetaData can parse it back.
	 */
	private static void storeFormsMetaData(String dataStoreKey, HashMap<String, JSONObject> formsMetaMap) throws Exception {
		String formMetaData = new JSONObject(formsMetaMap).toString();
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, FORMS_META_KEY, formMetaData);
	}
	
	private static void storeRelationshipsData(String dataStoreKey, HashMap<String, JSONArray> relationshipsMap) throws Exception {
		// A null map is stored as an empty JSON object, so a later getRelationshipsData still
		// parses.
		String relationshipData = relationshipsMap == null ? new JSONObject().toString() : new JSONObject(relationshipsMap).toString();
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, RELATIONSHIPS_DATA_KEY, relationshipData);
	}

	/**
	 * Stores the default Creator URL, or that URL with its subdomain changed to the callback
	 * domain when one was set.
	 */
	private static void storeCreatorParameters(String dataStoreKey, CreatorAPIParameters parameters) throws Exception {
		String url = SheetAppConstants.CREATOR_URL;
		if (parameters.getCreatorDomain() != null) {
			 url = CreatorAPIUtils.changeSubDomain(url, parameters.getCreatorDomain());
		}
		storeCreatorURL(dataStoreKey, url);
	}
	
	private static void storeCreatorURL(String dataStoreKey, String url) throws Exception {
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, CREATOR_URL_KEY, url);
	}
	
	/**
	 * Returns the URL written by storeCreatorParameters for this key.
	 */
	public static String getCreatorURL(String dataStoreKey) throws Exception {
		return  RedisDataStoreKeysQuery.getValue(null, dataStoreKey, CREATOR_URL_KEY);
	}

    /**
     * Stored as the text true or false, which isImportInProgress parses back.
     */
    public static void setImportInProgress(String dataStoreKey, boolean importInProgress) throws Exception
    {
        RedisDataStoreKeysManager.addKeyToStore(null,dataStoreKey, IMPORT_IN_PROGRESS, String.valueOf(importInProgress));
    }  

    public static boolean isImportInProgress(String dataStoreKey) throws Exception
    {
        // A missing key counts as not in progress.
        String status = RedisDataStoreKeysQuery.getValue(null,dataStoreKey, IMPORT_IN_PROGRESS);
        if(null != status)
        return Boolean.valueOf(status);
        else
            return false;
    }

    /**
     * Reads the source type stored as text under sourceType.
     */
    public static int getSourceType(String dataStoreKey)
    {
        
        try
        {
            // Integer.parseInt throws on a missing (null) or non-numeric value, so both cases
            // return -1.
            return Integer.parseInt(RedisDataStoreKeysQuery.getValue(null, dataStoreKey, SOURCE_TYPE));
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * A null fileSource writes nothing, so any earlier value stays.
     */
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
			// Any read failure is reported the same way as an absent value, as null.
			return RedisDataStoreKeysManager.getValueFromStore(null,dataStoreKey, FILE_SOURCE);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * A null locale is stored as EN. The stored text is the enum name.
	 */
	public static void storeLocale(String dataStoreKey, LocaleConstants locale) throws Exception{
		if(locale == null){
			locale = LocaleConstants.EN;
		}
		
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, LOCALE, locale.name());
	}
	
	/**
	 * The code is lowercased first, so zh and ZH both give CN. Anything else, including null,
	 * gives EN.
	 */
	public static LocaleConstants getLocaleConstant(String localeParam){
		if(localeParam == null){
			return LocaleConstants.EN;
		}
		
		switch(localeParam.toLowerCase()){
			case "zh": return LocaleConstants.CN;
			default: return LocaleConstants.EN;
		}
	}

	/**
	 * A null format writes nothing, so an earlier stored format stays.
	 */
	public static void storeAppDateFormat(String dataStoreKey, String dateformat) throws Exception {
		if (dateformat != null) {
			RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, APP_DATE_FORMAT_KEY, dateformat);
		}
	}
	
	/**
	 * Any read failure returns null.
	 */
	public static String getAppDateFormat(String dataStoreKey) {
		try {
			return RedisDataStoreKeysManager.getValueFromStore(null, dataStoreKey, APP_DATE_FORMAT_KEY);
		} catch (Exception e) {
			return null;
		}
	}

	/** Adds componentIds of the forms to respective json object */
	private static HashMap<String, JSONObject> getModifiedFormsMap(String appLinkName, CreatorAPIParameters parameters, HashMap<String, JSONObject> formsMetaMap) throws Exception
	{
		// Maps each formDelugeName back to its form id. If two forms shared a deluge name, only
		// the last id would remain.
		HashMap<String, String> formLinkNames = new HashMap<String, String>();
		// Every meta entry must hold formDelugeName, or getString throws.
		for(String formId : formsMetaMap.keySet())
		{
			formLinkNames.put(formsMetaMap.get(formId).getString("formDelugeName"), formId);
		}
		// Component ids are requested by deluge name. The handler gets both maps, so a name in the
		// reply can be traced back to its form id in formsMetaMap.
		JSONObject response = new JSONObject(CreatorAPIManager.api.getComponentId(appLinkName, parameters, new ArrayList<String>(formLinkNames.keySet())));
		// The response is parsed with the handler matching the active API implementation, Restful
		// or on-premise.
		if(CreatorAPIManager.api instanceof CreatorRestfulAPI)
		{
			CreatorRestfulAPIResponseHandler.setComponentIds(response, formLinkNames, formsMetaMap);
		}
		else
		{
			CreatorOnPremiseAPIResponseHandler.setComponentIds(response, formLinkNames, formsMetaMap);
		}
		// Returns the same map instance that was passed in.
		return formsMetaMap;
	}

        /**
         * Creates an app from a ZCRDatabaseImpl: DelugeScriptGenerator builds the script from the
         * data connector and Creator creates the app. On SUCCESS, component ids are added to the
         * forms meta, which is stored with the relationships and Creator URL under the resource's
         * data-store key. The response then carries the first table's form and report link names,
         * form id and names, when that table has meta. Locale, sharedBy and the Access and AWA
         * flags come from extraParameters.
         */
        public static JSONObject processCreateApp(ZCRDatabaseImpl zcrDatabaseImpl,String appName,CreatorAPIParameters extraParameters,ResourceIdentifier resource,DataConnector dataConnector) throws Exception {
            
            JSONObject response = new JSONObject();

            long t1 = System.currentTimeMillis();
            // Every value stored in this method goes under the resource's data-store key.
            String jkeyZuid = resource.getDataStoreKey();
            Jedis client = null;
            String constructDs = null; 
            ConstructDS cds = null;
            DelugeScriptGenerator zcrConstructDs = null;
            LocaleConstants locale = extraParameters.getLocale();
			// isValidUser is true for users listed in TEST_USERS. Together with
			// ENABLE_NEW_CONSTRUCT_DS, it decides which builder's maps are read below.
			boolean isValidUser = SheetAppConstants.TEST_USERS.contains(IAMApiWrapper.getZuid());            
            try 
            {
                client = RedisDataStore.getJedisConnection();
                // When zcrDatabaseImpl is null, for example because ENABLE_NEW_CONSTRUCT_DS is
                // off, no Creator call is made and an empty JSON object is returned.
                if(zcrDatabaseImpl != null && appName != null)
                {
                    long t2=System.currentTimeMillis();
                    
                    zcrConstructDs =  new DelugeScriptGenerator(zcrDatabaseImpl);
                    // getApplicationNode must run before getDelugeScriptReport, which produces the
                    // script sent to Creator.
                    zcrConstructDs.getApplicationNode(dataConnector);
                    constructDs = zcrConstructDs.getDelugeScriptReport();

                    LOGGER.log(Level.INFO,"Time taken for Deluge script construction >>  {0}",(System.currentTimeMillis() - t2));
                    
                    // These values are read only for the success log lines and the sharedBy
                    // default.
                    String sharedBy = extraParameters.getSharedBy();
                    boolean isAccess = extraParameters.isAccess();
                    boolean isAWA = extraParameters.isAWA();
                    LOGGER.log(Level.INFO, "Time taken for script construction>>        {0}, {1}",new Object[]{jkeyZuid, System.currentTimeMillis() - t1});
                    LOGGER.log(Level.INFO,"SHEET2APP::Calling creator api for app creation...");

                    t1 = System.currentTimeMillis();

                    // The generated script goes to the active API with extraParameters, and the
                    // raw result is parsed below.
                    String result = CreatorAPIManager.api.createApp(constructDs, extraParameters);
                    LOGGER.log(Level.INFO,"Time taken for app creation>> {0}",(System.currentTimeMillis() - t1));
                    try 
                    {
                        JSONObject resultJSON = new JSONObject(result);
                        // The result is parsed by the handler matching the active API
                        // implementation. A body that is not JSON throws JSONException and is
                        // handled below.
                        response = CreatorAPIManager.api instanceof CreatorRestfulAPI ? CreatorRestfulAPIResponseHandler.createApp(resultJSON, locale) : CreatorOnPremiseAPIResponseHandler.createApp(resultJSON, locale);
                        if(response.has("result")) 
                        {
                            // Only the exact string SUCCESS counts, and anything else takes the
                            // error branch.
                            if("SUCCESS".equals(response.getString("result"))) 
                            {
                                LOGGER.log(Level.INFO,"SHEET2APP::webapp created.{0}");
                                if(isAccess) {
                                    LOGGER.log(Level.INFO,"SHEET2APP::App created from Access.{0}");
                                } else if(isAWA) {
                                    LOGGER.log(Level.INFO,"SHEET2APP::App created from AWA.{0}");
                                }
                                HashMap<String, JSONObject> formsMetaMap = null;
                                // Each flag check in this method uses the same condition. The
                                // meta, relationships, first table id, formula check and reset
                                // therefore all come from one builder.
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                    formsMetaMap =  zcrConstructDs.getFormsMetaMap();
                                }
                                else{
                                    formsMetaMap =  cds.getFormsMetaMap();
                                }
                                // Component ids are fetched using the link name Creator returned,
                                // before the meta is stored. The stored meta and the formId added
                                // to the response below both depend on this step running first.
                                formsMetaMap = getModifiedFormsMap(response.getString("applinkname"), extraParameters, formsMetaMap);
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){                               
                                storeRelationshipsData(jkeyZuid, zcrConstructDs.getChildParentsMap());
                                }
                                else{
                                    storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
                                }
                                storeFormsMetaData(jkeyZuid,formsMetaMap);
                                // The stored URL follows the callback domain in extraParameters,
                                // as in storeCreatorParameters.
                                storeCreatorParameters(jkeyZuid, extraParameters);
                                String tableId = null;
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                    tableId = zcrConstructDs.getFirstTableId();
                                }
                                else{
                                    tableId = cds.getFirstTableId();  
                                }
                                // Form and report names are added only when the first table has a
                                // meta entry.
                                if(formsMetaMap.containsKey(tableId)) 
                                {
                                    // formDelugeName becomes formLinkName and reportDelugeName
                                    // becomes reportLinkName. formComponentId becomes formId, and
                                    // formName and reportName are copied under their own keys.
                                    response.put("formLinkName", formsMetaMap.get(tableId).get("formDelugeName"));
                                    response.put("reportLinkName", formsMetaMap.get(tableId).get("reportDelugeName"));
                                    response.put("formId",formsMetaMap.get(tableId).get("formComponentId"));
                                    response.put("reportName", formsMetaMap.get(tableId).get("reportName"));
									response.put("formName", formsMetaMap.get(tableId).get("formName"));
                                }
                                if((Boolean.valueOf(SheetAppConstants.ENABLE_NEW_CONSTRUCT_DS) || isValidUser)){
                                    // Generator state is reset only after every value needed for
                                    // the stored data and the response has been read.
                                    zcrConstructDs.resetAll();
                                }
                                else{
                                    cds.resetAll();  
                                }
			        // The request's owner name is used only if Creator did not return sharedBy.
			        if(!response.has("sharedBy"))
                                {
			           response.put("sharedBy", sharedBy);
                                }
                                if(CreatorAPIManager.api instanceof CreatorRestfulAPI) 
                                {
                                    // The large-file workspace expiry is extended only for the
                                    // Restful Creator API.
                                    LFUWorkspaceUtils.extendLFUWorkspaceExpiry(jkeyZuid);
                                }
                            }
                            else 
                            {
                                LOGGER.log(Level.SEVERE,"SHEET2APP::Error in creating application!:{0}", result);
                                // An error already set by the response handler is kept. Otherwise,
                                // apps containing formulas get the formula-specific message.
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
                            // A Creator response without a result field is reported as a generic
                            // error.
                            response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
                            LOGGER.log(Level.SEVERE,"SHEET2APP::Error in creating application:{0}", response);
                        }
                    } 
                    catch(JSONException e) 
                    {
                        response.put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
                        LOGGER.log(Level.SEVERE,"SHEET2APP::Invalid JSON response while creating app", e);
                        // The error is put on response and the exception is rethrown. The outer
                        // catch then replaces response and rethrows again, so callers receive the
                        // exception, not this JSON.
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
                // Any failure during script construction or creation ends here as ERR_500 and is
                // rethrown to the caller.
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

        /**
         * Pushes records for an app through ZCRImportUtils.pushRecordsFromDatasource, using the
         * given connector and Redis client, which this method never returns. The steps run in this
         * order: optional Gdrive redirect file and mapping, reading forms meta and relationships
         * under the resource key, resolving the data source, loading a workspace for DFS, the
         * push, then the Tables callback and closing progress. The response is the push's JSON
         * array, an ERR_500 JSON on failure, or null when a required value is missing.
         */
        public static Object processPushRecords(String dataSource,String appLinkName,String appName,DataConnector dataConnector,Jedis client,ResourceIdentifier resource,CreatorAPIParameters parameters,String gparentId) throws Exception {
            
            Object response = null;
            // sharedBy, jkey and locale come from parameters, so callers must set them first.
            // pushRecords sets jkey to the zuid-prefixed key.
            String sharedBy = parameters.getSharedBy();
            String jkey = parameters.getJkey();
            LocaleConstants locale = parameters.getLocale();
			try 
			{
				// If appLinkName, jkey or sharedBy is null, nothing is pushed and response stays
				// null. The outer finally still clears the stored data.
				if(appLinkName != null && jkey != null && sharedBy != null) 
				{
					/*Gdrive code starts.*/
					if (gparentId != null) {
						String gdocId = null;
						try
						{
							// A failure in the Gdrive step is only logged, so the push still runs.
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
                    // If either stored value fails to parse, the outer catch gives ERR_500, and
                    // neither the push nor the Tables callback runs.
                    HashMap<String, JSONArray> childParentMap = getRelationshipsData(resource.getDataStoreKey());
                    // A missing dataSource defaults to REDIS.
                    if(dataSource == null) {
						dataSource = DataSource.REDIS.toString();
					}
                    try {
						long t1 = System.currentTimeMillis();
						JSONArray errorResponse = null;
						// DataSource.valueOf throws IllegalArgumentException for an unknown name.
						// It is caught below and becomes ERR_500.
						DataSource source = DataSource.valueOf(dataSource);
						LFUWorkspace ws = null;
						// A workspace is loaded only for DFS. Other sources pass null.
						if(source == DataSource.DFS) {
							// The workspace is found by the resource's zuid and jkey, not by its
							// data-store key.
							ws = LFUWorkspaceUtils.getWorkspace(resource.getZuid(), resource.getJkey());
						}
						// The connector and client pass through unchanged, and ws is null for
						// every source except DFS.
						errorResponse = ZCRImportUtils.pushRecordsFromDatasource(resource, source, appLinkName, parameters, formsMetaMap, childParentMap, ws, client, dataConnector);
						LOGGER.log(Level.INFO,"Time taken for record push>> {0}",(System.currentTimeMillis() - t1));
						response =  errorResponse;
					}
                    catch (Exception e) {
                    	LOGGER.log(Level.SEVERE, "SHEET2APP::Error in pushing records::", e);
                        response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
					}
					finally {
						// For Tables imports the "completed" callback fires whether the push
						// succeeded or threw. A callback failure is only logged, so progress is
						// still closed afterwards.
						try {
                            if(parameters.isZTablesImport()) {
                                // The callback gets the status completed with the app link name,
                                // app name, forms meta and sharedBy.
                                ZTablesExportUtils.appCreationCallback(resource.getZuid(), resource.getJkey(), parameters, appLinkName, appName, formsMetaMap, sharedBy, "completed");
                            }
                        }
                        catch(Exception ex) {
                            LOGGER.log(Level.SEVERE, "SHEET2APP::Error in Tables Callback {0}",ex);
                        }
						try
                        {
                            // An already-closed progress connection throws. The exception is
                            // logged and ignored.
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
					// Stored import data is cleared after every call, whether the push succeeded,
					// failed, or was skipped because a parameter was missing. A second push for
					// the same key finds no forms meta or relationships to read.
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
