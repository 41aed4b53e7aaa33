/*
 * Reads a Creator import request's parameters into instance fields and turns them into one JSON
 * object that tells the import client how to start. processRequest stores the request and the
 * common parameters. It then calls getProcessingParameters, which reads the data-source flags, the
 * owner, the preview and schema flags and the locale; when an app link name is present,
 * getParametersForExistingApp also chooses the import mode. getResponse then writes those fields
 * out and reads the Drive details again from the stored request, so processRequest must run first,
 * and an instance carries the state of the last request it processed.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.external.common.ImportProcess;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.importer.util.CommonImportUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatorImport implements ImportProcess {

	private String serviceURL;
	private String callbackDomain;
	/**
	 * Starts as true and changes only when a "showPreview" parameter is sent.
	 */
	private boolean showPreview = true;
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
	private String formLinkName;
	private String formDisplayName;
	private String viewLinkName;
	private HttpServletRequest request;
	private LocaleConstants locale;
	private String frameOrigin;
	private String reportLinkName;
	private String appDateFormat;
	private boolean schemaImportOnly = false;
	private String environment;
	private String demoUserName;
	private boolean hasWorkflow = false;
	private String scopeId;
	private String fileId;
	private String formComponentId;
	private String role;
	private String loginUserName;
	private boolean onboarding;
	private String appName;
	private String tablesCallback;
	private String transactionId;
	private String creatorappSource;
	private String portalId;
	/**
	 * -1 means the "setup" parameter was absent, and getResponse then leaves "setup" out of the
	 * response.
	 */
	private int setup = -1;		

	@Override
	public JSONObject processRequest(HttpServletRequest request)
			throws Exception {
		
		this.request = request;
		// The request is kept in a field because getResponse reads the Google Drive parameters
		// from it later.
		callbackDomain = request.getParameter("callback");	
		frameOrigin = request.getParameter("frameorigin");
		// The Creator base URL is passed through CreatorAPIUtils.changeSubDomain together with the
		// callback parameter.
		serviceURL = CreatorAPIUtils.changeSubDomain(SheetAppConstants.CREATOR_URL,
				callbackDomain);
		reportLinkName = request.getParameter("reportLinkName");	
		scopeId = request.getParameter("scopeId");
		role= request.getParameter("role");
		formComponentId = request.getParameter("formId");
		loginUserName = request.getParameter("loginUserName");
		fileId = request.getParameter("fileId");
		creatorappSource = request.getParameter("appCreationSource");
		environment = request.getParameter("environment");
		portalId = request.getParameter("portalId");
		// A numeric value such as "2" is stored as 2; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException, which ends the whole request.
		setup = request.getParameter("setup") != null ? Integer.parseInt(request.getParameter("setup")):-1;
		// appName is read only when "onboarding" is sent; Boolean.valueOf yields true only for
		// "true" in any case, so "yes" gives false.
		if( request.getParameter("onboarding") != null ) {
			onboarding =  Boolean.valueOf(request.getParameter("onboarding"));
			appName =  request.getParameter("appName");
		}

		// This must run before getResponse because it sets the mode flags that getResponse
		// branches on.
		getProcessingParameters(request);

		return getResponse();

	}

	private JSONObject getResponse() throws JSONException {

		JSONObject response = new JSONObject();
		response.put("service", Service.creator.toString());
		response.put("serviceURL", serviceURL);
		response.put("showPreview", showPreview);
		if ( setup != -1) {
			response.put("setup", setup);
		}
		
		if(fileId !=null) {
			response.put("fileId", fileId);
		}

		if (loginUserName != null) {
			response.put("loginUserName", loginUserName);
		}
		
		// getProcessingParameters reads tablesCallback only when transactionId is present, so the
		// two keys are written as a pair.
		if(transactionId != null) {
			response.put("tablesCallback", tablesCallback);
			response.put("transactionId", transactionId);
		}
		
		// Only the first true flag in this order is written; for example, url=true together with
		// cloud=true produces only "isURL".
		if (isURL) {
			response.put("isURL", true);
		} else if (isCloud) {
			response.put("isCloud", true);
		} else if (isPastedData) {
			response.put("isPastedData", true);
		} else if (isGdrive) {
			response.put("isGdrive", true);
			String gdocId = request.getParameter("gdocId");
			String fileName = request.getParameter("fname");
			String fileExtension = request.getParameter("extn");
			String gParentId = request.getParameter("parentId");
			response.put(
					"gdrive",
					new JSONObject().put("gdocId", gdocId).put("fname",
							fileName).put("extn", fileExtension)
							.put("gparentId", gParentId));
		}
		// Written even when no owner parameter came in; org.json drops a key whose value is null.
		response.put("sharedBy", sharedBy);

		if (isAddForm) {
			response.put("isAddForm", true);
			response.put("appLinkName", appLinkName);
			response.put("appDisplayName", appDisplayName);
			response.put("appId", appId);
			try {
				// The forms of the app named by appLinkName are fetched with API parameters built
				// from sharedBy.
				CreatorAPIParameters parameters = new CreatorAPIParameters(
						sharedBy);
				JSONArray formsList = CreatorAPIManager.api
						.getFormsList(appLinkName, parameters);
				response.put("existingForms", formsList);
			} catch (Exception e) {
				// existing forms are left out of the response when they cannot be fetched
			}
		} else if (isImportData || isAddData) {
			response.put("appLinkName", appLinkName);
			response.put("formLinkName", formLinkName);
			response.put("formDisplayName", formDisplayName);
			if (isAddData) {
				response.put("isAddData", true);
				response.put("formId", formComponentId);
			} else {
				response.put("isImportData", true);
				response.put("viewLinkName", viewLinkName);
			}
			response.put("reportLinkName", reportLinkName);
			response.put("appDateFormat",
					appDateFormat != null && !appDateFormat.isEmpty() ? appDateFormat : "dd-MMM-yyyy");
			response.put("environment", environment);
			if (demoUserName != null) {
				response.put("demoUserName", demoUserName);
			}
			response.put("hasWorkflow", hasWorkflow);
		}
		response.put("locale", locale);
		response.put("callback", callbackDomain);	
		if (frameOrigin != null) {
			response.put("frameorigin", frameOrigin);
		}
		
		if (creatorappSource != null) {
			response.put("creatorappSource", creatorappSource);
		}
		if (environment != null) {
			response.put("environment", environment);
		}
		// Set from either "isEnvironmentEnabled" or "isSchemaImport".
		if (schemaImportOnly) {
			response.put("isSchemaImport", true);
		}
		if (onboarding) {
			response.put("onboarding", true);
			response.put("appName", appName);
		}
		response.put("portalId", portalId);
		response.put("scopeId", scopeId);
		response.put("reportLinkName", reportLinkName);
		response.put("role", role);
		return response;
	}

	/**
	 * Fills the data-source flags, owner, preview, schema and locale fields, and the existing-app
	 * fields when an app link name is sent.
	 */
	private void getProcessingParameters(HttpServletRequest request)
			throws Exception {

		String dataSource = request.getParameter("dataSource");
		transactionId = request.getParameter("transactionId");
		if (transactionId != null) {
			tablesCallback = request.getParameter("tablesCallback");
			transactionId = request.getParameter("transactionId");
		}
		
		String url = request.getParameter("url");
		if (url != null) {
			isURL = Boolean.valueOf(url);
		}
		String cloud = request.getParameter("cloud");
		if (cloud != null) {
			isCloud = Boolean.valueOf(cloud);
		}
		if (request.getParameter("isPastedData") != null) {
			isPastedData = Boolean.valueOf(request
					.getParameter("isPastedData"));
		}
		String gval = request.getParameter("isgdrive");
		// Unlike the other flags, this needs exactly "true": "TRUE" gives false here, while
		// Boolean.valueOf turns "TRUE" into true for url.
		isGdrive = gval != null ? "true".equals(gval) : false;

		// workspace owner takes precedence over sharedBy
		String sharedByParam = request.getParameter("workspaceowner");
		if (sharedByParam != null) {
			sharedBy = sharedByParam;
		} else {
			sharedByParam = request.getParameter("sharedBy");
			if (sharedByParam != null) {
				sharedBy = sharedByParam;
			}
		}
		if (request.getParameter("showPreview") != null) {
			showPreview = Boolean.valueOf(request
					.getParameter("showPreview"));
		}
		if (request.getParameter("isEnvironmentEnabled") != null) {
			schemaImportOnly = Boolean.valueOf(request
					.getParameter("isEnvironmentEnabled"));
		}
		
		// Read after "isEnvironmentEnabled", so it wins when both are sent;
		// isEnvironmentEnabled=true together with isSchemaImport=false leaves schemaImportOnly
		// false.
		if (request.getParameter("isSchemaImport") != null) {
			schemaImportOnly = Boolean.valueOf(request
					.getParameter("isSchemaImport"));
		}
		// This local variable shadows the field and is only checked for presence;
		// getParametersForExistingApp sets the field itself.
		String appLinkName = request.getParameter("appLinkName");
		if (appLinkName != null) {
			getParametersForExistingApp(request);
		}
		
		locale = CommonImportUtil.getLocaleConstant(request.getParameter("locale"));

	}

	/**
	 * An importMode of "ADD_FORM" selects add-form; any other value, including none, takes the
	 * data path, and "ADD_DATA" additionally sets isAddData.
	 */
	private void getParametersForExistingApp(HttpServletRequest request)
			throws Exception {
		appDisplayName = request.getParameter("appDisplayName");
		if (appDisplayName == null) {
			// "appDispNm" is the fallback name for the display-name parameter.
			appDisplayName = request.getParameter("appDispNm");
		}
		appLinkName = request.getParameter("appLinkName");
		boolean previewInFrame = false;
		if (request.getParameter("previewInFrame") != null) {
			previewInFrame = Boolean.valueOf(request
					.getParameter("previewInFrame"));
		}
		String importMode = request.getParameter("importMode");

		if ("ADD_FORM".equals(importMode)) {
			String appId = request.getParameter("appId");
			// The appId field is overwritten only when the parameter is present.
			if (appId != null) {
				this.appId = appId;
			}
			this.isAddForm = true;
		} else {
			isImportData = true;
			formDisplayName = request.getParameter("formDisplayName");
			formLinkName = request.getParameter("formLinkName");

			if ("ADD_DATA".equals(importMode)) {
				isAddData = true;
				// This runs after processRequest, so it replaces the environment read there, even
				// with null when the parameter is missing.
				environment = request.getParameter("environment");
				demoUserName = request.getParameter("demoUserName");
			} else {
				this.isImportData = true;
				viewLinkName = request.getParameter("viewLinkName");
			}
			reportLinkName = request.getParameter("reportLinkName");
			appDateFormat = request.getParameter("appDateFormat");
			// Boolean.valueOf(null) is false, so a missing "hasWorkflow" means no workflow.
			hasWorkflow = Boolean.valueOf(request.getParameter("hasWorkflow"));
		}
	}

}
