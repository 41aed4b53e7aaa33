package com.zoho.sheet2app.external.creator.action;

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
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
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
	public static final String FORMS_META_KEY = "formsJSON";
	public static final String RELATIONSHIPS_DATA_KEY = "childParents";
	public static final String CREATOR_URL_KEY = "creatorUrl";
	public static final String LOCALE = "locale";
	public static final String APP_DATE_FORMAT_KEY = "creator_adf";
	public static final String LOOKUP_CONFLICT_MAP_KEY = "lkcmap";

	public static Object createApplication(HttpServletRequest request, int action) throws Exception {
		JSONObject response = new JSONObject();
		
		String jkey = request.getParameter("jkey");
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
				JSONArray forms = new JSONArray(formJSON);
				long t1 = System.currentTimeMillis();
				ConstructDS cds = new ConstructDS(jkeyZuid);
				String dsfile = cds.convertJSONToDS(appName, dateformat, timezone, forms);
				LOGGER.log(Level.INFO, "Time taken for script construction>>  {0}, {1}",
						new Object[] { jkey, System.currentTimeMillis() - t1 });
				LOGGER.log(Level.INFO, "SHEET2APP::Calling creator api for app creation...");
				
				t1 = System.currentTimeMillis();
				
				CreatorAPIParameters extraParameters = new CreatorAPIParameters(sharedBy, CreatorAPIUtils.getClientIpAddress(request));
				extraParameters.setCreatorDomain(callback);
				extraParameters.setJkey(jkey);
				String result = CreatorAPIManager.api.createApp(dsfile, extraParameters);
				
				LOGGER.log(Level.INFO, "Time taken for app creation>> {0}", (System.currentTimeMillis() - t1));
				try {
					JSONObject resultJSON = new JSONObject(result);
					response = (CreatorAPIManager.api instanceof CreatorRestfulAPI) ? CreatorRestfulAPIResponseHandler.createApp(resultJSON):CreatorOnPremiseAPIResponseHandler.createApp(resultJSON);
					if (response.has("result")) {
						String createAppResult = response.getString("result");
						if (("SUCCESS".equals(createAppResult))) {
							LOGGER.log(Level.INFO, "SHEET2APP::webapp created.{0}", action);
							if (isAccess) {
								LOGGER.log(Level.INFO, "SHEET2APP::App created from Access.{0}", action);
							} else if (isAWA){
								LOGGER.log(Level.INFO, "SHEET2APP::App created from AWA.{0}", action);
							}
							storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
							storeFormsMetaData(jkeyZuid, cds.getFormsMetaMap());
 							storeCreatorParameters(jkeyZuid, extraParameters);
							cds.resetAll();
							if (!response.has("sharedBy")) {
								response.put("sharedBy", sharedBy);
							}

						} else {
							LOGGER.log(Level.SEVERE, "SHEET2APP::Error in creating application!:{0}", result);
							if (!response.has("error")) {
								String msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_ERROR", locale);
								if (cds.isAppContainsFormula()) {
									msg = MessageResourcesUtil.getErrorMessage("APP_CREATION_FORMULA_ERROR", locale);
								}
								response.put("error", msg);
							}
						}
					} else {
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
			OAuthUtil.revokeRefreshTokenForUser(null, null, null);
		}
		return response;
	}

	public static Object pushRecords(HttpServletRequest request, int action) throws Exception {

		Object response = null;
		String jkey = request.getParameter("jkey"); 
		String jkeyZuid = IAMApiWrapper.getZuid() + ":" + jkey;
		LocaleConstants locale = getLocaleConstant(request.getLocale().getLanguage());
		String appLinkName = request.getParameter("appLinkName");
		String gparentId = request.getParameter("gparentId");
		String sharedBy = request.getParameter("username");		
		try {
			if (appLinkName != null && jkey != null && sharedBy != null) {
				String gdocId = null;
				if (gparentId != null) {
					try {
						gdocId = CreatorAPIManager.api.createRedirectFileInGdrive(appLinkName, gparentId);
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
					isSetEmpty = Boolean.valueOf(setEmpty);
				}
				String dateOrder = request.getParameter("dateOrder");

				String callbackDomain = request.getParameter("callback");
				CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy, CreatorAPIUtils.getClientIpAddress(request));
				parameters.setSetOnEmpty(isSetEmpty);	
				parameters.setDateOrder(dateOrder);
				parameters.setCreatorDomain(callbackDomain);
				parameters.setJkey(jkeyZuid);
				
				HashMap<String, JSONObject> formsMetaMap = getFormsMetaData(jkeyZuid);
				HashMap<String, JSONArray> childParentMap = getRelationshipsData(jkeyZuid);
						
				String service = request.getParameter("service");
				if (service == null) {
					service = DataSource.REDIS.toString();
				}

				LOGGER.log(Level.INFO, "SHEETAPP::RECORD PUSH DATA STORAGE IS {0}", new Object[] { service });

				try {
					long t1 = System.currentTimeMillis();
					JSONArray errorResponse = null;
					if (DataSource.DFS.toString().equals(service)) {
						String fileId = request.getParameter("fileid");
						String workspaceId = request.getParameter("wkey");
						String columnList = request.getParameter("columnsList");
						Workspace workspace = Workspace.getWorkspace(workspaceId, IAMApiWrapper.getZuid());
						if(columnList != null) {
							workspace.addIgnoreColumns(new JSONArray(columnList));
						}
						errorResponse = ZCRImportUtils.pushRecords(jkeyZuid, DataSource.DFS, appLinkName, parameters, formsMetaMap, childParentMap, workspace);
						
					} else if (DataSource.REDIS.toString().equals(service)) {
						errorResponse = ZCRImportUtils.pushRecords(jkeyZuid, DataSource.REDIS, appLinkName, parameters, formsMetaMap, childParentMap, null);
					}
					
					LOGGER.log(Level.INFO, "Time taken for record push>> {0}", (System.currentTimeMillis() - t1));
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
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while getting data from DB::", e);
		} finally {
			try {
				RedisDataStore.deleteStore(jkeyZuid);
				LOGGER.log(Level.INFO, "SHEET2APP::Records deleted from redis after pushing records::{0}", jkey);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "SHEET2APP::Exception while deleting records from redis after push records::{0}", jkey);
			}
		}
		return response;
	}
	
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

		if (request.getParameter("execute_workflow") != null)
			executeWorkflow = Boolean.valueOf(request.getParameter("execute_workflow"));

		String importConfigString = request.getParameter("importConfig");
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
				parameters.setImportErrorMode(importErrorMode);
				parameters.setExecuteWorkflow(executeWorkflow);
				parameters.setDateOrder(dateOrder);
				parameters.setCreatorDomain(callbackDomain);
				parameters.setJkey(jkeyZuid);
				parameters.setEnvironment(environment);
				String onValidateScript = request.getParameter("validateScript");
				if (onValidateScript != null) {
					parameters.setSkipOnCommitScript(! Boolean.valueOf(onValidateScript));
				}
				
				String onSuccessScript = request.getParameter("successScript");
				if (onSuccessScript != null) {
					parameters.setSkipOnSubmitScript(! Boolean.valueOf(onSuccessScript));
				}
				
				String service = request.getParameter("service");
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

	public static Object clearApplicationData(HttpServletRequest request, int action) throws Exception {
		String jkey = request.getParameter("jkey");
		String zuid = IAMApiWrapper.getZuid();
		ExternalImportUtil.clearAllUserDataWithJkey(IAMApiWrapper.getTicket(), zuid, jkey);
		return new JSONObject().put("SUCCESS", true);
	}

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
			ConstructDS cds = new ConstructDS(jkeyZuid);
			
			ArrayList<String> formNames = new ArrayList<>();
			ArrayList<String> viewNames = new ArrayList<>();
			CreatorAPIManager.api.getApplicationComponents(appLink, parameters, formNames, viewNames);
			cds.setReservedFormNames(formNames);
			cds.setReservedViewNames(viewNames);
			
			HashMap<String, JSONObject> formScripts = new LinkedHashMap<>();
			HashMap<String, JSONObject> viewScripts = new LinkedHashMap<>();
			cds.constructFormAndViewScript(forms, formScripts, viewScripts);
			 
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
					
					storeRelationshipsData(jkeyZuid, cds.getChildParentsMap());
					storeFormsMetaData(jkeyZuid, cds.getFormsMetaMap());
					storeCreatorParameters(jkeyZuid, parameters);
					response = responseJSON.toString();					
				} else {
					response = new JSONObject().put("result", "FAILURE");
				}
			} catch (JSONException je) {
				response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", locale));
				LOGGER.log(Level.SEVERE, "SHEET2APP::Invalid JSON response while adding form/view");
			}
		} catch (Exception e) {
			response = new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale));
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while adding form to app::"+e.getMessage(), e);
		}
		return response;
	}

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
				
				HashMap<String, JSONObject> formsMetaMap = getFormsMetaData(jkeyZuid);
				HashMap<String, JSONArray> childParentMap = getRelationshipsData(jkeyZuid);
				try {
					long t1 = System.currentTimeMillis();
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
				String typeName = FormFieldTypeMap.getTypeName(fieldObj.getInt("type"));
				if (typeName == null) {
					typeName = "SINGLE_LINE";
				} else if ("SINGLE_SELECT_LOOKUP".equals(typeName) || "MULTI_SELECT_LOOKUP".equals(typeName) || "MULTI_LINE".equals(typeName)) {
					continue;
				} 
				JSONObject field = new JSONObject();
				field.put("delugeName", fieldName);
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

	private static boolean isOAuthSupportedAPICall(HttpServletRequest request) {
		String mode = request.getParameter("mode");
		if ("create".equals(mode) || "recordpush".equals(mode) || "appendrecords".equals(mode) || "addform".equals(mode)) {
			return true;
		}
		return false;
	}

	private static HashMap<String, JSONObject> getFormsMetaData(String dataStoreKey) throws Exception {
		String formsStr = RedisDataStoreKeysQuery.getValue(null, dataStoreKey, FORMS_META_KEY);
		JSONObject forms = new JSONObject(formsStr);
		HashMap<String, JSONObject> formsMetaMap = ConstructDS.convertJSONtoHashMapObject(forms);
		return formsMetaMap;
	}

	private static HashMap<String, JSONArray> getRelationshipsData(String dataStoreKey) throws Exception {
		String childParentsMapStr = RedisDataStoreKeysQuery.getValue(null, dataStoreKey, RELATIONSHIPS_DATA_KEY);
		JSONObject childParent = new JSONObject(childParentsMapStr);
		HashMap<String, JSONArray> childParentMap = ConstructDS.convertJSONtoHashMapArray(childParent);
		return childParentMap;
	}
	
	private static void storeFormsMetaData(String dataStoreKey, HashMap<String, JSONObject> formsMetaMap) throws Exception {
		String formMetaData = new JSONObject(formsMetaMap).toString();
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, FORMS_META_KEY, formMetaData);
	}
	
	private static void storeRelationshipsData(String dataStoreKey, HashMap<String, JSONArray> relationshipsMap) throws Exception {
		String relationshipData = relationshipsMap == null ? new JSONObject().toString() : new JSONObject(relationshipsMap).toString();
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, RELATIONSHIPS_DATA_KEY, relationshipData);
	}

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
	
	public static String getCreatorURL(String dataStoreKey) throws Exception {
		return  RedisDataStoreKeysQuery.getValue(null, dataStoreKey, CREATOR_URL_KEY);
	}
	
	public static void storeLocale(String dataStoreKey, LocaleConstants locale) throws Exception{
		if(locale == null){
			locale = LocaleConstants.EN;
		}
		
		RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, LOCALE, locale.name());
	}
	
	public static LocaleConstants getLocaleConstant(String localeParam){
		if(localeParam == null){
			return LocaleConstants.EN;
		}
		
		switch(localeParam.toLowerCase()){
			case "zh": return LocaleConstants.CN;
			default: return LocaleConstants.EN;
		}
	}

	public static void storeAppDateFormat(String dataStoreKey, String dateformat) throws Exception {
		if (dateformat != null) {
			RedisDataStoreKeysManager.addKeyToStore(null, dataStoreKey, APP_DATE_FORMAT_KEY, dateformat);
		}
	}
	
	public static String getAppDateFormat(String dataStoreKey) {
		try {
			return RedisDataStoreKeysManager.getValueFromStore(null, dataStoreKey, APP_DATE_FORMAT_KEY);
		} catch (Exception e) {
			return null;
		}
	}
}
