package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/*
Util methods for Creator API calls
*/
public class CreatorAPIUtils {
	private static final Logger LOGGER = Logger.getLogger(CreatorAPIUtils.class.getName());
	private static final String ZOHO_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";
	private static final String ZOHO_USER_AGENT = "Z-USERAGENT";
	/**
	 * adds mandatory headers for creator API calls
	 */
	public static Map<String, String> addMandatoryHeaders(Map<String, String> headers) {
		// A null map is replaced, and otherwise the caller's map is changed in place and returned.
		if (headers == null) {
			headers = new HashMap<>();
		}
		headers.put("agent-type", "sheetapp");
		// If signing fails, the error is logged and only agent-type is sure to be set; the
		// user-agent header is also skipped when the signature call throws first.
		try {
			headers.put(ZOHO_REMOTE_USER_IP, IAMApiWrapper.generateRemoteUserIPSignature());
			headers.put(ZOHO_USER_AGENT,IAMApiWrapper.getUserAgent());
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating IP signature", e);
		}
		return headers;
	}

	/**
	 * Replaces the subdomain of the url with the given domain.
	 * @param url
	 * @param toDomain
	 */
	public static String changeSubDomain(String url, String toDomain) {
		if (url != null && toDomain != null) {
			String protocol = "https://";
			// Needs a ':' in url, because indexOf returns -1 otherwise and substring throws.
			protocol = url.substring(0, url.indexOf(':')) + "://";
			if (url.contains(".")) {
				String subdomain = url.substring(0, url.indexOf('.'));
				url = url.replace(subdomain, protocol+toDomain);
			}
		}
		// Called even when the rewrite above was skipped, so url must be non-null when DEV_MODE is
		// on.
		String devSetupUrl = CreatorAPIUtils.getDevelopmentSetupUrl(url, toDomain);
		if (devSetupUrl != null) {
			url = devSetupUrl;
			LOGGER.log(Level.INFO, "Creator dev setup URL {0}", url);
		}
		return url;
	}

	/**
	 * returns dev setup URL if any in creator screen
	 * @param url
	 * @param domain
	 * @return
	 */
	public static String getDevelopmentSetupUrl(String url, String domain) {
		if (SheetAppConstants.DEV_MODE) {
			if (url.contains(SheetAppConstants.DEV_DOMAIN) && domain!=null) {
				// Any domain that is a substring of "creator", for example "creator" itself, is
				// left alone. Otherwise it must fully match letters, a hyphen and digits, such as
				// "abc-12", for the port to be added.
				if (!"creator".contains(domain)) {
					String regex = "[a-zA-Z]+-[0-9]+";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(domain);
					if (matcher.matches()) {
						return url.replace(SheetAppConstants.DEV_DOMAIN, SheetAppConstants.DEV_DOMAIN+":"+SheetAppConstants.HTTPS_PORT);
					}
				}
			}
		}
		return null;
	}

	/**
	 * @param request
	 * @return IP address
	 */
	public static String getClientIpAddress(HttpServletRequest request) {
		// Headers such as X-Forwarded-For are set by the client itself, so only the connection's
		// own address is taken.
		return request.getRemoteAddr();
	}

	/**
	 * Parses the record push response and adds the form name and record count to it.
	 * A response with neither "status" nor "code" is treated as an error and an exception is thrown.
	 *
	 * @param responseString
	 * @throws Exception
	 */
	public static JSONObject importRecordsResponseHandler(String responseString, String formLinkName, CreatorAPIParameters parameters) throws Exception {
		JSONObject resp = null;
		// An empty response is only logged here; the parse below then throws, and the catch logs
		// it and rethrows.
		if (responseString == null || responseString.trim().length() == 0) {
			LOGGER.log(Level.SEVERE, "SHEET2APP::Empty response for record push.");
		}

		try {
			resp = new JSONObject(responseString);
			if (resp.has("status") || resp.has("code")) {
				resp.put("formname", formLinkName);
				resp.put("recordcount", parameters.getCurrentNumberOfRecords());
				return resp;
			} else throw new Exception();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, String.format("SHEET2APP::Error parsing record push response.Response: %s", responseString), e);
			throw e;
		}
	}
}
