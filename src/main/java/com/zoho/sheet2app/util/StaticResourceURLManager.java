/*
 * Returns the base URL or path prefix for a kind of static resource, pointing at a versioned
 * static server when the use.apache system property is set and at a relative path otherwise.
 */
package com.zoho.sheet2app.util;

import com.zoho.sheet2app.service.constants.PropertiesUtil;

import javax.servlet.http.HttpServletRequest;

public class StaticResourceURLManager {

	public static enum StaticResourceType {
		JS, CSS, IMAGE, FEATURE_COMPONENTS_TOPBAR_JS, FEATURE_COMPONENTS_TOPBAR_CSS, FEATURE_COMPONENTS_JS, FEATURE_COMPONENTS_CSS, ASSIST_CHAT_CSS, ASSIST_CHAT_JS, ASSIST_CHAT_IMG, ZOHO_COMPONENTS, ES6_VERSION;
	}

	public static String getPath(StaticResourceType type, HttpServletRequest request) {
            // Boolean.getBoolean is true only when the system property use.apache exists and
            // equals "true", ignoring case.
            boolean useStaticServer = Boolean.getBoolean("use.apache");
		/*
		 * The path and the static server are picked based on the type of resource.
		 */
		String path = null, server = "JS_STATIC_SERVER_URL", product = "sheet2app", version = null, devModePath = null;

		// Types with no branch here, such as the FEATURE_COMPONENTS ones, keep path null.
		if (StaticResourceType.ES6_VERSION.equals(type)) {
			path = "/lab/";
			server = "JS_STATIC_SERVER_URL";
		} else if (StaticResourceType.JS.equals(type)) {
			path = "/js/";
			server = "JS_STATIC_SERVER_URL";
		} else if (StaticResourceType.CSS.equals(type)) {
			path = "/styles/css/";
			server = "CSS_STATIC_SERVER_URL";
		} else if (StaticResourceType.IMAGE.equals(type)) {
			path = "/styles/images/";
			server = "IMAGE_STATIC_SERVER_URL";
		} else if (StaticResourceType.ASSIST_CHAT_JS.equals(type)) {
			path = "/assistChat/";
			server = "JS_STATIC_SERVER_URL";
		} else if (StaticResourceType.ASSIST_CHAT_CSS.equals(type)) {
			path = "/assistChat/";
			server = "CSS_STATIC_SERVER_URL";
		} else if (StaticResourceType.ASSIST_CHAT_IMG.equals(type)) {
			path = "/assistChat/images/";
			server = "IMAGE_STATIC_SERVER_URL";
		} else if (StaticResourceType.ZOHO_COMPONENTS.equals(type)) {
			path = "/zohocomponents";
			server = "JS_STATIC_SERVER_URL";
		}
		if (useStaticServer) {
			version = version == null ? PropertiesUtil.getStaticResourceVersion() : version;
			return request.getScheme() + "://" + PropertiesUtil.getSheetappPropertyValue(server) + "/" + product + "/" + version + path;
		}
		// devModePath is never assigned, so this returns the bare path, e.g. /styles/css/ for CSS.
		return devModePath != null ? devModePath : path;
	}

}
