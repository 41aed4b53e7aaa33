package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatorAPIUtils {

	private static final Logger LOGGER = Logger.getLogger(CreatorAPIUtils.class.getName());

	private static DateFormat created_time_fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	private static DateFormat sheetapp_time_fmt = new SimpleDateFormat("MMM dd, yyyy");

	private static final String REMOTE_USER_IP = "REMOTE_USER_IP";
	private static final String ZOHO_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";

	public static Map<String, String> addMandatoryHeaders( String ipAddress, Map<String, String> headers) {
		if (headers == null) {
			headers = new HashMap<>();
		}
		headers.put("agent-type", "sheetapp");

		headers.put(REMOTE_USER_IP, ipAddress);
		try {
			headers.put(ZOHO_REMOTE_USER_IP, IAMApiWrapper.generateRemoteUserIPSignature());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating IP signature", e);
		}
		return headers;
	}

	public static void getAppList(String responseString, JSONObject appObject, boolean isCreatorAppList)
			throws JSONException {
		JSONArray appName = new JSONArray();
		try {
			JSONObject responseJSON = new JSONObject(responseString);
			String creatorUserName = responseJSON.getJSONObject("result").getString("application_owner");
			if (!isCreatorAppList) {
				appObject.put("application_owner", creatorUserName);
			}
			JSONArray applicationJSON = responseJSON.getJSONObject("result").getJSONObject("application_list")
					.getJSONArray("applications");
			int ilen = applicationJSON.length();
			for (int i = 0; i < ilen; i++) {
				JSONArray applicationDetails = applicationJSON.getJSONObject(i).getJSONArray("application");
				int jlen = applicationDetails.length();
				for (int j = 0; j < jlen; j++) {
					JSONObject applicationNode = applicationDetails.getJSONObject(j);
					String created_time = applicationNode.getString("created_time");
					try {
						synchronized (CreatorAPIUtils.class) {
							Date crdate = created_time_fmt.parse(created_time);
							created_time = sheetapp_time_fmt.format(crdate);
						}
					} catch (Exception e) {
						LOGGER.log(Level.INFO, "SHEET2APP::Error in parsing created time::");
					}
					String appDispName = applicationNode.getString("application_name");
					String appLinkName = applicationNode.getString("link_name");
					JSONObject appNode = new JSONObject();
					appNode.put("application_name", appDispName);
					appNode.put("link_name", appLinkName);
					appNode.put("created_time", created_time);
					appName.put(appNode);
				}
			}
			if (!isCreatorAppList) {
				appObject.put("appList", appName);
			} else {
				appObject.put("creatorAppList", appName);
			}
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while fetching app list", e);
			throw e;
		}
	}

	/**
	 * Changes the sub domain of the url to the given domain
	 * @param url url whose sub domain is replaced
	 * @param toDomain new sub domain
	 * @return url with the new sub domain
	 */
	public static String changeSubDomain(String url, String toDomain) {
		if (url != null && toDomain != null) {
			//protocol
			String protocol = "https://";
			protocol = (String) url.substring(0, url.indexOf(':')) + "://";
			if (url.contains(".")) {
				String subdomain = (String) url.substring(0, url.indexOf('.'));
				url = url.replace(subdomain, protocol + toDomain);
			}
		}
		
		String devSetupUrl = getDevelopmentSetupUrl(url, toDomain);
		if(devSetupUrl != null) {
			url = devSetupUrl;
		}
		return url;
	}
	/**
	 * In development setups the url does not carry the port, so replacing only the
	 * sub domain is not enough. When the domain has the form "name-1234", the
	 * development domain in the url is followed by the HTTPS port.
	 * Sample url - https://accounts.dev.example/orgchooser.do?serviceurl=app.dev.example
	 * @param url url to adjust
	 * @param domain target sub domain
	 * @return url with the port added, or null if no change is needed
	 */
	public static String getDevelopmentSetupUrl(String url, String domain) {
		if(SheetAppConstants.DEV_MODE && url.contains(SheetAppConstants.DEV_DOMAIN)) {
			String regex = "[a-zA-Z]+-[0-9]+";
			Pattern pattern =  Pattern.compile(regex);  
	        Matcher matcher = pattern.matcher(domain);
			if(matcher.matches()) {
				return url.replace(SheetAppConstants.DEV_DOMAIN, SheetAppConstants.DEV_DOMAIN + ":" + SheetAppConstants.HTTPS_PORT);
			}
		}
		return null;
	}
	
	public static String getClientIpAddress(HttpServletRequest request) {
	    // Headers such as X-Forwarded-For are set by the client itself, so only the connection's
	    // own address is taken.
	    return request.getRemoteAddr();
	}
	public static JSONObject importRecordsResponseHandler(String respStr, String formName, CreatorAPIParameters parameters) throws Exception {
		if(parameters.getJkey()!=null){
			ZCRImportUtils.sendStatusToClient(parameters.getJkey(), parameters.getCurrentNumberOfRecords(), -1L);
		}
		if (respStr == null || respStr.trim().length() == 0) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Empty response for record push.");
		}
		JSONObject resp = null;
		try {
			resp = new JSONObject(respStr);
			if (resp.has("status") || resp.has("code")) {
				resp.put("formname", formName);
				resp.put("recordcount", parameters.getCurrentNumberOfRecords());
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, String.format("SHEET2APP::Error parsing record push response.Response: %s", respStr), e);
			throw e;
		}
		return resp;
	}
}
