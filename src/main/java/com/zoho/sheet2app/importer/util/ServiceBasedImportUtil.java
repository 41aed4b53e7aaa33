/*
 * Supports imports that target a Creator form. It keeps a process-wide cache of customer portal
 * URLs by portal id. It also reads the request's importDetails JSON, fetches the form's field
 * types from the Creator API, and installs them on the FileWrapper as its table schema along with
 * the request's import options. The schema call must run before the FileWrapper is used for the
 * import, since it sets the date format, trimming and CSV options there.
 */
package com.zoho.sheet2app.importer.util;

import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorFormFields;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.TableSchema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceBasedImportUtil {

	private static final Logger LOGGER = Logger.getLogger(ServiceBasedImportUtil.class.getName());

	/**
	 * Portal URLs already looked up, by portal id.
	 */
	private static final Map<String, String> PORTAL_URLS = new ConcurrentHashMap<>();

	/**
	 * URL of a Creator customer portal, asked of the Creator API (callback is the domain to ask)
	 * and kept by portal id; forceRead asks again even when one is kept. Null for a null portal id
	 * or when the lookup fails.
	 */
	public static String getCustomerPortalUrl(String portalId, String callback, boolean forceRead) {
		if (portalId == null) {
			return null;
		}
		// forceRead skips only the cache read; a fresh non-null result still overwrites the kept
		// URL.
		String portalUrl = forceRead ? null : PORTAL_URLS.get(portalId);
		if (portalUrl == null) {
			try {
				portalUrl = CreatorAPIManager.api.getPortalUrl(portalId, callback);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting the customer portal url", e);
			}
			if (portalUrl != null) {
				PORTAL_URLS.put(portalId, portalUrl);
			}
		}
		return portalUrl;
	}

	/**
	 * Returns null both when importDetails is absent and on success; it returns {"error": message}
	 * only when the API answer has "code" but no "fields". formLinkName, appLinkName and username
	 * are required, or getString throws.
	 */
	public static JSONObject getCreatorFormSchema(HttpServletRequest request, FileWrapper fileWrapper) throws Exception {
		String importDetails = request.getParameter("importDetails");
		if (importDetails != null) {
			JSONObject details = new JSONObject(importDetails);
			String formLinkName = details.getString("formLinkName");
			String appLinkName = details.getString("appLinkName");
			String sharedBy = details.getString("username");
			String callbackDomain = details.has("callback") ? details.getString("callback") : null;
			String appdateformat = details.has("appDateFormat") ? details.getString("appDateFormat").trim() : null;
			fileWrapper.setAppdateformat(appdateformat);
			fileWrapper.setDontTrimMiddleSpaces();
			CreatorAPIParameters parameters = new CreatorAPIParameters(sharedBy);
			if (callbackDomain != null) {
				parameters.setCreatorDomain(callbackDomain);
			}
			parameters.setLookupFetch(false);
			if (details.has("isCreatorVertical")) {
				boolean isCreatorOne = details.getBoolean("isCreatorVertical");
				fileWrapper.setCreatorVertical(isCreatorOne);
				parameters.setCreatorOne(isCreatorOne);
			}
			String environment = request.getParameter("environment");
			parameters.setEnvironment(environment);
			JSONObject fieldsResponse = CreatorAPIManager.api.getFormFieldTypesForAD(appLinkName, formLinkName, parameters);
			// A null response, or one with neither "fields" nor "code", leaves the schema unset
			// but still copies the options below.
			if (fieldsResponse != null) {
				if (fieldsResponse.has("fields")) {
					JSONArray fieldsJSON = fieldsResponse.getJSONArray("fields");
					TableSchema schema = new CreatorFormFields(fieldsJSON, appLinkName, formLinkName);
					schema.setService(Service.creator);
					fileWrapper.setTableSchema(schema);
				} else if (fieldsResponse.has("code")) {
					String message = fieldsResponse.getString("message");
					// This early return skips the csvOptions and isEnvironmentEnabled settings.
					return new JSONObject().put("error", message);
				}
			}
			String csvOptions = request.getParameter("csvOptions");
			if (csvOptions != null && !csvOptions.isEmpty()) {
				fileWrapper.setCsvOptions(new JSONObject(csvOptions));
			}
			String isEnvironmentEnabled = request.getParameter("isEnvironmentEnabled");
			// Boolean.valueOf gives true only for "true" in any case; any other text sets false.
			if (isEnvironmentEnabled != null) {
				fileWrapper.setEnviromentEnabled(Boolean.valueOf(isEnvironmentEnabled));
			}
		}
		return null;
	}
}
