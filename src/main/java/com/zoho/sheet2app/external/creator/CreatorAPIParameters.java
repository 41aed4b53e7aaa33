/*
 * Carries the settings of one import for Creator API calls as a mutable set of flags, identifiers
 * and counts, each reached through a getter and a setter. toString writes a subset of the fields
 * to a JSON string, and fromJSON rebuilds an instance from that JSON. Fields that the JSON doesn't
 * carry come back at their initializer values. The import error mode is stored as given and
 * translated on read, and setting it to EMPTY also turns on setOnEmpty.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.importer.LocaleConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * All parameters required to be used in Creator ApI calls is considered here.
 */
public class CreatorAPIParameters {
	/**
	 * Defaults that any constructor keeps: both skip-script flags true, setup -1,
	 * appCreationSource 1 (CreatorAppSource.FILE_IMPORT), lookupFetch true, isLastChunk,
	 * isAIGenerated, isZTablesImport and forceReadPortalUrl false.
	 */
	private String creatorDomain;
	private String sharedBy;
	private String ipAddress;
	private String loginUserName;
	private boolean oauth;
	private boolean skipOnSubmitScript = true;
	private boolean skipOnCommitScript = true;
	private boolean setOnEmpty;
	private String dateOrder;
	/**
	 * CreatorAPIUtils.importRecordsResponseHandler reports this value as recordcount after a
	 * record push.
	 */
	private int currentNumberOfRecords;
	private String jkey;
	private boolean successData;
	private String dc;
	/**
	 * Holds the raw mode as it was set, such as "EMPTY" or "ABORT". getImportErrorMode translates
	 * it on every read.
	 */
	private String importErrorMode;
	private boolean executeWorkflow;
	private String environment;
	private boolean isCreatorOne;
	private boolean isAWA;
	private boolean isAccess;
	private boolean isLastChunk = false;
	private LocaleConstants locale;
	private boolean isAIGenerated = false;
	private boolean isZTablesImport = false;
	private String scopeId;
	private String fileId;
	private boolean isOpenAIAPI;
	private boolean isMobile;
	private int setup = -1;
	private String portalId;
	private String customerPortalUrl;
	private boolean forceReadPortalUrl = false;
	private int appCreationSource = 1;
	private String batchImportId;
	private boolean lookupFetch = true;
	private String demoUserName;
	/**
	 * Only fromJSON uses this logger, to log its input.
	 */
	private static final Logger LOGGER = Logger.getLogger(CreatorAPIParameters.class.getName());

	/**
	 * Field initializers still run, so the documented defaults hold here too, and sharedBy and
	 * ipAddress stay null.
	 */
	public CreatorAPIParameters() {

	}

	/**
	 * sharedBy has no setter, so it can be set only here or through fromJSON.
	 */
	public CreatorAPIParameters(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public CreatorAPIParameters(String sharedBy, String ipAddress) {
		this.sharedBy = sharedBy;
		this.ipAddress = ipAddress;
	}

	public String getCreatorDomain() {
		return creatorDomain;
	}

	public void setCreatorDomain(String creatorDomain) {
		this.creatorDomain = creatorDomain;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public boolean isOauth() {
		return oauth;
	}

	public void setOauth(boolean oauth) {
		this.oauth = oauth;
	}

	public boolean isSkipOnSubmitScript() {
		return skipOnSubmitScript;
	}

	public void setSkipOnSubmitScript(boolean skipOnSubmitScript) {
		this.skipOnSubmitScript = skipOnSubmitScript;
	}

	public boolean isSkipOnCommitScript() {
		return skipOnCommitScript;
	}

	public void setSkipOnCommitScript(boolean skipOnCommitScript) {
		this.skipOnCommitScript = skipOnCommitScript;
	}

	public boolean isSetOnEmpty() {
		return setOnEmpty;
	}

	public void setSetOnEmpty(boolean setOnEmpty) {
		this.setOnEmpty = setOnEmpty;
	}

	public String getDateOrder() {
		return dateOrder;
	}

	public void setDateOrder(String dateOrder) {
		this.dateOrder = dateOrder;
	}

	/**
	 * Returns -1 until setSetup is called, and also for any instance built by fromJSON, since
	 * setup isn't serialized.
	 */
	public int getSetup() {
		return setup;
	}

	public void setSetup(int setup) {
		this.setup = setup;
	}

	public String getJkey() {
		return jkey;
	}

	public void setJkey(String jkey) {
		this.jkey = jkey;
	}

	public int getCurrentNumberOfRecords() {
		return currentNumberOfRecords;
	}

	public void setCurrentNumberOfRecords(int currentNumberOfRecords) {
		this.currentNumberOfRecords = currentNumberOfRecords;
	}

	public boolean isSuccessData() {
		return successData;
	}

	public void setSuccessData(boolean successData) {
		this.successData = successData;
	}

	public boolean isLookupFetch() {
		return lookupFetch;
	}

	public void setLookupFetch(boolean lookupFetch) {
		this.lookupFetch = lookupFetch;
	}

	public String getDc() {
		return dc;
	}

	public void setDc(String dc) {
		this.dc = dc;
	}

	/**
	 * Maps the stored mode to the value returned: "EMPTY" gives "setEmpty", "ABORT" gives
	 * "abortImport", and anything else, including null, gives null.
	 */
	public String getImportErrorMode() {
		// This check is needed because a switch on a null String throws NullPointerException.
		if (importErrorMode == null) {
			return null;
		}
		// Matching is exact and case-sensitive, so "empty" or "Abort" fall through to null.
		switch (importErrorMode) {
			case "EMPTY":
				return "setEmpty";
			case "ABORT":
				return "abortImport";
		}
		return null;
	}

	/**
	 * Only turns setOnEmpty on; setting any other mode afterwards leaves it true.
	 */
	public void setImportErrorMode(String importErrorMode) {
		// The value is stored untranslated. For example, setImportErrorMode("ABORT") makes
		// getImportErrorMode return "abortImport" and leaves setOnEmpty as it was.
		this.importErrorMode = importErrorMode;
		if ("EMPTY".equals(importErrorMode)) {
			setOnEmpty = true;
		}
	}

	public boolean isExecuteWorkflow() {
		return executeWorkflow;
	}

	public void setExecuteWorkflow(boolean executeWorkflow) {
		this.executeWorkflow = executeWorkflow;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * This string is the form fromJSON reads back, so only these thirteen fields survive the round
	 * trip. org.json drops keys whose value is null, and currentNumberOfRecords is written as a
	 * string, e.g. "25", which getInt in fromJSON still parses.
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		object.put("creatorDomain", this.creatorDomain);
		object.put("sharedBy", this.sharedBy);
		object.put("jkey", this.jkey);
		object.put("dc", this.dc);
		object.put("dateOrder", this.dateOrder);
		object.put("currentNumberOfRecords", String.valueOf(this.currentNumberOfRecords));
		object.put("oauth", this.oauth);
		object.put("skipOnSubmitScript", this.skipOnSubmitScript);
		object.put("skipOnCommitScript", this.skipOnCommitScript);
		// setOnEmpty is written as its own key, so a value set directly with setSetOnEmpty
		// survives the round trip even when the mode isn't EMPTY.
		object.put("setOnEmpty", this.setOnEmpty);
		object.put("successData", this.successData);
		object.put("lookupFetch", this.lookupFetch);
		object.put("scopeId", this.scopeId);
		// The raw mode is written, not the translated one, so fromJSON restores "EMPTY" rather
		// than "setEmpty".
		object.put("importErrorMode", this.importErrorMode);
		object.put("executeWorkflow", this.executeWorkflow);
		object.put("environment", this.environment);

		return object.toString();
	}

	/**
	 * A missing key gives null instead of throwing, which keeps the seven optional string fields
	 * optional.
	 */
	private static String getOrDefault(JSONObject json, String key) {
		if (json.has(key)) return json.getString(key);
		return null;
	}

	/**
	 * The whole JSON is logged at INFO. sharedBy, the six booleans and
	 * currentNumberOfRecords must be present, or a JSONException is thrown. A missing scopeId
	 * comes back as null, as it was before toString dropped it. Fields not
	 * serialized, such as locale, come back at their defaults.
	 */
	public static CreatorAPIParameters fromJSON(JSONObject json) {
		LOGGER.log(Level.INFO, "Json from dfs {0}", new Object[]{json});
		// sharedBy is read first, so JSON without sharedBy fails before any field is filled.
		String sharedBy = json.getString("sharedBy");
		// The instance is built through the one-argument constructor, so every field that fromJSON
		// doesn't assign keeps its initializer value, such as setup at -1 and appCreationSource at
		// 1.
		CreatorAPIParameters param = new CreatorAPIParameters(sharedBy);
		param.creatorDomain = getOrDefault(json, "creatorDomain");
		param.dc = getOrDefault(json, "dc");
		param.jkey = getOrDefault(json, "jkey");
		param.dateOrder = getOrDefault(json, "dateOrder");
		// Each required boolean key must hold a JSON boolean or a string that getBoolean accepts
		// ("true" or "false", in any case). Otherwise a JSONException stops the rebuild.
		param.oauth = json.getBoolean("oauth");
		param.skipOnSubmitScript = json.getBoolean("skipOnSubmitScript");
		param.skipOnCommitScript = json.getBoolean("skipOnCommitScript");
		param.setOnEmpty = json.getBoolean("setOnEmpty");
		param.successData = json.getBoolean("successData");
		param.currentNumberOfRecords = json.getInt("currentNumberOfRecords");
		param.lookupFetch = json.getBoolean("lookupFetch");
		param.scopeId = getOrDefault(json, "scopeId");
		// The mode is assigned directly rather than through setImportErrorMode, so setOnEmpty
		// comes only from its own key. For example, {"importErrorMode":"EMPTY","setOnEmpty":false}
		// gives setOnEmpty false.
		param.importErrorMode = getOrDefault(json, "importErrorMode");
		// Unlike the other booleans, a missing or unreadable executeWorkflow key gives false
		// instead of throwing.
		param.executeWorkflow = json.optBoolean("executeWorkflow", false);
		param.environment = getOrDefault(json, "environment");
		return param;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public boolean isCreatorOne() {
		return isCreatorOne;
	}

	public void setCreatorOne(boolean creatorOne) {
		isCreatorOne = creatorOne;
	}

	public String getScopeId() {
		return scopeId;
	}

	/**
	 * The argument is stored as scopeId, which toString writes and fromJSON reads back.
	 */
	public void setScopeId(String scopeName) {
		this.scopeId = scopeName;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	/**
	 * Starts false for every instance, including those from fromJSON, because this flag isn't
	 * serialized.
	 */
	public boolean isLastChunk() {
		return isLastChunk;
	}

	public void setLastChunk(boolean lastChunk) {
		isLastChunk = lastChunk;
	}

	public String getBatchImportId() {
		return batchImportId;
	}

	public void setBatchImportId(String batchImportId) {
		this.batchImportId = batchImportId;
	}

	public boolean isAIGenerated() {
		return isAIGenerated;
	}

	public void setAIGenerated(boolean AIGenerated) {
		isAIGenerated = AIGenerated;
	}

	public boolean isAWA() {
		return isAWA;
	}
	public void setAWA(boolean AWA) {
		isAWA = AWA;
	}
	public boolean isAccess() {
		return isAccess;
	}
	public void setAccess(boolean access) {
		isAccess = access;
	}
	public LocaleConstants getLocale() {
		return locale;
	}
	public void setLocale(LocaleConstants locale) {
		this.locale = locale;
	}
	public void setDemoUserName(String demoUserName) {
		this.demoUserName = demoUserName;
	}
	public String getDemoUserName() {
		return demoUserName;
	}

	public boolean isZTablesImport() {
		return isZTablesImport;
	}

	public void setZTablesImport(boolean ZTablesImport) {
		isZTablesImport = ZTablesImport;
	}

	/**
	 * Starts at 1 unless set. fromJSON never restores a changed value, since toString doesn't
	 * write it.
	 */
	public int getAppCreationSource() {
		return appCreationSource;
	}

	public void setAppCreationSource(int appCreationSource) {
		this.appCreationSource = appCreationSource;
	}

	public boolean isOpenAIAPI() {
		return isOpenAIAPI;
	}

	public void setOpenAIAPI(boolean openAIAPI) {
		isOpenAIAPI = openAIAPI;
	}

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean mobile) {
		isMobile = mobile;
	}

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getCustomerPortalUrl() {
		return customerPortalUrl;
	}

	public void setCustomerPortalUrl(String customerPortalUrl) {
		this.customerPortalUrl = customerPortalUrl;
	}

	/**
	 * forceReadPortalUrl, portalId and customerPortalUrl are not serialized, so an instance from
	 * fromJSON has false and null for them.
	 */
	public boolean isForceReadPortalUrl() {
		return forceReadPortalUrl;
	}

	public void setForceReadPortalUrl(boolean forceReadPortalUrl) {
		this.forceReadPortalUrl = forceReadPortalUrl;
	}
}
