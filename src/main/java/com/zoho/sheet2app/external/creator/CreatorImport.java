/*
 * Handles one Creator import request. It reads request parameters into instance fields, then uses
 * those flags to pick a data source: cloud, pasted text, AWA, or an uploaded file. The chosen
 * import fills `data`, and a response JSON is then built that describes the mode and context.
 * processRequest is the only entry point, and its order matters because getProcessingParameters
 * sets the flags that processDataSources and getResponse read. Nothing resets the fields between
 * calls.
 */
package com.zoho.sheet2app.external.creator;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.external.common.ImportProcess;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.ExternalImportUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.upload.Workspace;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatorImport implements ImportProcess {
	private static final Logger LOGGER = Logger.getLogger(CreatorImport.class.getName());

	/**
	 * Set by whichever import path runs. It stays null when no branch produces data, and is then
	 * sent as-is in the response.
	 */
	private JSONObject data;
	private String serviceURL;
	private String callbackDomain;
	private String timezone;
	/**
	 * Defaults to true, so the preview flow is used unless the request sends showPreview=false.
	 */
	private boolean showPreview = true;
	private boolean liveSupport;
	private boolean isAWA;
	private boolean isURL;
	private boolean isCloud;
	private boolean isPastedData;
	private boolean isGdrive;
	private String sharedBy;
	private boolean isAddForm;
	private boolean isAddData;
	private boolean isImportData;
	private String appLinkName;
	private String appDisplayName;
	private String appId;

	/**
	 * Stays true until an "appLinkName" parameter arrives, which switches the request to an
	 * existing-app mode.
	 */
	private boolean isCreateNewApp = true;
	private String formLinkName;
	private String formDisplayName;
	private String viewLinkName;
	private static final int MAX_NO_OF_FORMS_FETCH = 1000;

	private String ipAddress;
	private HttpServletRequest request;
	private String authtoken;
	private String datacenter;
	private LocaleConstants locale;
	private String frameOrigin;
	private boolean enableUpdate = false;
	private String reportLinkName;
	private String appDateFormat;
	private boolean isEnvEnabled = false;
	private String environment;
	private boolean hasWorkflow = false;

	@Override
	public JSONObject processRequest(HttpServletRequest request) throws Exception {
		this.request = request;
		this.callbackDomain = request.getParameter("callback");
		this.timezone = request.getParameter("timezone");
		this.frameOrigin = request.getParameter("frameorigin");
		this.serviceURL = CreatorAPIUtils.changeSubDomain(SheetAppConstants.CREATOR_URL, this.callbackDomain);
		this.ipAddress = CreatorAPIUtils.getClientIpAddress(request);
		getProcessingParameters(request);
		processDataSources(request);
		return getResponse();
	}

	/**
	 * The else-if chains make some flags exclusive in the output. isAWA hides isURL, and isCloud
	 * takes priority over isPastedData, which takes priority over isGdrive.
	 */
	private JSONObject getResponse() throws JSONException {
		JSONObject response = new JSONObject();
		response.put("service", Service.creator.toString());
		response.put("data", this.data);
		response.put("serviceURL", this.serviceURL);
		response.put("showPreview", this.showPreview);
		if (this.liveSupport) {
			response.put("liveSupport", Boolean.valueOf(this.liveSupport));
		}
		if (this.isAWA) {
			response.put("isAWA", true);
		} else if (this.isURL) {
			response.put("isURL", true);
		}
		if (this.isCloud) {
			response.put("isCloud", true);
		} else if (this.isPastedData) {
			response.put("isPastedData", true);
		} else if (this.isGdrive) {
			response.put("isGdrive", true);
			// The Google Drive details are read from the stored request at response time and are
			// not kept in fields.
			String gdocId = this.request.getParameter("gdocId");
			String fileName = this.request.getParameter("fname");
			String fileExtension = this.request.getParameter("extn");
			response.put("gdrive",
					new JSONObject().put("gdocId", gdocId).put("fname", fileName).put("extn", fileExtension));
		}
		response.put("sharedBy", this.sharedBy);
		if (this.isAddForm) {
			response.put("isAddForm", true);
			response.put("appLinkName", this.appLinkName);
			response.put("appDisplayName", this.appDisplayName);
			response.put("appId", this.appId);
			// If fetching the existing forms throws, the exception is swallowed. The response is
			// still returned, just without "existingForms".
			try {

				CreatorAPIParameters parameters = new CreatorAPIParameters(this.sharedBy, this.ipAddress);

				JSONArray formsList = CreatorAPIManager.api.getFormsList(this.appLinkName, parameters);
				response.put("existingForms", formsList);
			} catch (Exception e) {
			}
		} else if (this.isImportData || this.isAddData) {
			response.put("appLinkName", this.appLinkName);
			response.put("formLinkName", this.formLinkName);
			response.put("formDisplayName", this.formDisplayName);
			// In ADD_DATA mode both isImportData and isAddData are true, so this check is what
			// picks the ADD_DATA output over the plain import output.
			if (this.isAddData) {
				response.put("isAddData", true);
			} else {
				response.put("isImportData", true);
				response.put("viewLinkName", this.viewLinkName);
			}
			response.put("enableUpdate", this.enableUpdate);
			response.put("reportLinkName", this.reportLinkName);
			response.put("appDateFormat",
					(this.appDateFormat != null && !this.appDateFormat.isEmpty()) ? this.appDateFormat : "dd-MMM-yyyy");
			response.put("environment", this.environment);
			response.put("hasWorkflow", this.hasWorkflow);
		}
		// "datacenter" is included only when an authtoken was supplied.
		if (this.authtoken != null) {
			response.put("authtoken", this.authtoken);
			response.put("datacenter", this.datacenter);
		}
		response.put("locale", this.locale);
		response.put("callback", this.callbackDomain);
		if (this.frameOrigin != null) {
			response.put("frameorigin", this.frameOrigin);
		}
		if (this.isEnvEnabled) {
			response.put("isEnvironmentEnabled", true);
		}
		return response;
	}

	private void getProcessingParameters(HttpServletRequest request) throws Exception {
		String liveSupportParam = request.getParameter("liveSupport");
		if (liveSupportParam != null) {
			this.liveSupport = Boolean.parseBoolean(liveSupportParam);
		}
		String dataSource = request.getParameter("dataSource");
		// When dataSource is "AWA", processAWAImport runs here, and it runs again from
		// processDataSources unless the cloud or pasted flags are set.
		this.isAWA = (dataSource != null && "AWA".equals(dataSource));
		if (this.isAWA) {
			processAWAImport(request);
		}
		String url = request.getParameter("url");
		if (url != null) {
			// Boolean.valueOf gives true only for "true" in any letter case. Any other value gives
			// false.
			this.isURL = Boolean.valueOf(url).booleanValue();
		}
		String cloud = request.getParameter("cloud");
		if (cloud != null) {
			this.isCloud = Boolean.valueOf(cloud).booleanValue();
		}
		if (request.getParameter("isPastedData") != null) {
			this.isPastedData = Boolean.valueOf(request.getParameter("isPastedData")).booleanValue();
		}
		String gval = request.getParameter("isgdrive");
		// Unlike the other flags, isgdrive must be exactly lowercase "true". "TRUE" gives false.
		this.isGdrive = (gval != null) ? "true".equals(gval) : false;
		String sharedByParam = request.getParameter("workspaceowner");
		// "workspaceowner" takes priority over "sharedBy". If neither is present, sharedBy stays
		// null.
		if (sharedByParam != null) {
			this.sharedBy = sharedByParam;
		} else {
			sharedByParam = request.getParameter("sharedBy");
			if (sharedByParam != null) {
				this.sharedBy = sharedByParam;
			}
		}
		if (request.getParameter("showPreview") != null) {
			this.showPreview = Boolean.valueOf(request.getParameter("showPreview")).booleanValue();
		}
		if (request.getParameter("isEnvironmentEnabled") != null) {
			this.isEnvEnabled = Boolean.valueOf(request.getParameter("isEnvironmentEnabled")).booleanValue();
		}
		String appLinkName = request.getParameter("appLinkName");
		if (appLinkName != null) {
			this.isCreateNewApp = false;
			getParametersForExistingApp(request);
		}
		this.authtoken = request.getParameter("authtoken");
		this.datacenter = request.getParameter("dc");
		// The locale is resolved even when the parameter is absent, and the raw value is passed
		// straight to ZCRActions.getLocaleConstant.
		this.locale = ZCRActions.getLocaleConstant(request.getParameter("locale"));
	}

	private void getParametersForExistingApp(HttpServletRequest request) throws Exception {
		this.appDisplayName = request.getParameter("appDisplayName");
		// Falls back to the short parameter name "appDispNm" when "appDisplayName" is missing.
		if (this.appDisplayName == null) {
			this.appDisplayName = request.getParameter("appDispNm");
		}
		this.appLinkName = request.getParameter("appLinkName");
		boolean inframe = false;
		if (request.getParameter("previewInFrame") != null) {
			inframe = Boolean.valueOf(request.getParameter("previewInFrame")).booleanValue();
		}
		String mode = request.getParameter("importMode");
		if ("ADD_FORM".equals(mode)) {
			String appIdParam = request.getParameter("appId");
			if (appIdParam != null) {
				this.appId = appIdParam;
			}
			this.isAddForm = true;
		} else {
			this.isImportData = true;
			this.formDisplayName = request.getParameter("formDisplayName");
			this.formLinkName = request.getParameter("formLinkName");
			if ("ADD_DATA".equals(mode)) {
				this.isAddData = true;
				this.environment = request.getParameter("environment");
			} else {
				this.isImportData = true;
				this.viewLinkName = request.getParameter("viewLinkName");
			}
			// A missing parameter gives false, because Boolean.valueOf(null) is false.
			this.enableUpdate = Boolean.valueOf(request.getParameter("enableUpdate")).booleanValue();
			this.reportLinkName = request.getParameter("reportLinkName");
			this.appDateFormat = request.getParameter("appDateFormat");
			this.hasWorkflow = Boolean.valueOf(request.getParameter("hasWorkflow")).booleanValue();
		}
	}

	/**
	 * Only one source is processed, in the fixed priority cloud, pasted, AWA, then file upload.
	 * The file path is the fallback when no flag is set.
	 */
	private void processDataSources(HttpServletRequest request) throws Exception {
		if (this.isCloud) {
			processCloudImport(request);
		} else if (this.isPastedData) {
			processPastedDataImport(request);
		} else if (this.isAWA) {
			processAWAImport(request);
		} else {
			processFileImport(request, null);
		}
	}

	private void processFileImport(HttpServletRequest request, Workspace workspace) throws Exception {
		Object formRequest = request.getAttribute("MULTIPART_FORM_REQUEST");
		// Nothing happens when the multipart attribute is missing or the list is empty, so data
		// stays null.
		if (formRequest != null) {
			ArrayList<UploadedFileItem> uploadedFile = (ArrayList<UploadedFileItem>) formRequest;
			if (uploadedFile.size() > 0) {
				if (this.showPreview) {

					// New apps and added forms only need the sheets parsed into tables. Importing
					// into an existing form also needs the app, form, and owner to match columns
					// against.
					if (this.isCreateNewApp || this.isAddForm) {
						this.data = ExternalImportUtil.getTablesResponse(uploadedFile, false,
								this.callbackDomain, request.getParameter("pwd"), this.locale, null);
					} else {
						this.data = ZCRImportProcessUtils.getTablesResponse(uploadedFile, true, this.callbackDomain,
								request.getParameter("pwd"), this.appLinkName, this.formLinkName, this.sharedBy, false,
								this.locale);
					}
				} else {
					// With preview off, the app and its records are created straight away.
					// INSTANT_APP_REDIRECT decides whether the record push is deferred, and
					// workspace is null when called from processDataSources.
					boolean deferRecordPush = SheetAppConstants.INSTANT_APP_REDIRECT;
					this.data = ZCRImportProcessUtils.createAppWithRecords(uploadedFile, this.sharedBy, deferRecordPush,
							this.callbackDomain, workspace, this.locale);
				}
			}
		}
	}

	private void processAWAImport(HttpServletRequest request) throws Exception {
		String server = request.getParameter("server");
		String db = request.getParameter("database");
		String user = request.getParameter("user");
		String pwd = request.getParameter("pwd");
		if (server != null && db != null && user != null && pwd != null) {
			String tables = request.getParameter("callback");
		}
	}

	private void processPastedDataImport(HttpServletRequest request) throws Exception {
		// The assignment inside the condition clears isPastedData when the "pastedData" parameter
		// is missing. getResponse then leaves out the isPastedData flag.
		if (this.isPastedData && (this.isPastedData = request.getParameter("pastedData") != null)) {
			String pastedData = request.getParameter("pastedData");
			String separatorParam = request.getParameter("separator");
			// The separator defaults to a comma, and unknown values keep it. For example, "PIPE"
			// gives '|' and "COMMA" stays ','.
			char separator = ',';
			if (separatorParam != null) {
				if (separatorParam.equals("TAB")) {
					separator = '\t';
				} else if (separatorParam.equals("PIPE")) {
					separator = '|';
				} else if (separatorParam.equals("SEMICOLON")) {
					separator = ';';
				} else if (separatorParam.equals("SPACE")) {
					separator = ' ';
				}
			}
			// Only existing-app imports set data here. For a new app, pasted data leaves data
			// null.
			if (!this.isCreateNewApp) {
				this.data = ZCRImportProcessUtils.importPastedData(pastedData, separator, this.callbackDomain,
						this.appLinkName, this.formLinkName, this.sharedBy, false);
			}
		}
	}

	private void processCloudImport(HttpServletRequest request) throws Exception {
		String service = request.getParameter("service");
		String docName = request.getParameter("cloudPickVal");
		if (docName == null) {
			docName = request.getParameter("docName");
		}
		String docId = request.getParameter("docId");
		String filePath = request.getParameter("filePath");
		String docType = request.getParameter("docType");
		String accountId = request.getParameter("accountId");
		if ("dropbox".equals(service)) {
			// For Dropbox, the path and id are URL-encoded as UTF-8 before being passed on. A path
			// "a b.xlsx" becomes "a+b.xlsx".
			filePath = (filePath != null) ? URLEncoder.encode(filePath, "UTF-8") : filePath;
			docId = (docId != null) ? URLEncoder.encode(docId, "UTF-8") : docId;
		}
		// This needs a service, a document name, and either a docId or a filePath. Otherwise the
		// request is ignored and data stays null.
		if (service != null && docName != null && (docId != null || filePath != null)) {
			// Without preview, the app is built with its records in one step. With preview, a new
			// app gets a generic table parse, while an existing app is matched against its named
			// form.
			if (!this.showPreview) {
				boolean deferRecordPush = SheetAppConstants.INSTANT_APP_REDIRECT;
				this.data = ZCRImportProcessUtils.createAppWithRecords(this.sharedBy, service, docId, filePath, docType,
						docName, accountId, deferRecordPush, null, this.locale);
			} else if (this.isCreateNewApp) {
				this.data = ExternalImportUtil.importCloudData(service, docId, filePath, docType, docName, accountId,
						this.locale);
			} else {
				this.data = ZCRImportProcessUtils.importCloudData(this.sharedBy, service, docId, filePath, docType,
						docName, accountId, this.appLinkName, this.formLinkName, this.callbackDomain, this.locale);
			}
		}
	}
}
