/*
 * Stand-in for the usage tracker's event (com.zoho.instrument.ma), which no registry serves: a
 * feature with who used it, from what, and free parameters.
 */
package com.zoho.instrument.ma;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackerData {

	private final String featureName;
	private final String featureURL;
	private final Map<String, String> params = new LinkedHashMap<>();
	private long orgID;
	private long sasID;
	private long zuid;
	private String browser;
	private String browserVersion;
	private String os;
	private String device;

	public TrackerData(String featureName, String featureURL) {
		this.featureName = featureName;
		this.featureURL = featureURL;
	}

	public String getFeatureURL() {
		return featureURL;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void setOrgID(long orgID) {
		this.orgID = orgID;
	}

	public void setSasID(long sasID) {
		this.sasID = sasID;
	}

	public void setZuid(long zuid) {
		this.zuid = zuid;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	@Override
	public String toString() {
		return new JSONObject().put("feature", featureName).put("url", featureURL).put("orgID", orgID).put("sasID", sasID)
				.put("zuid", zuid).put("browser", browser).put("browserVersion", browserVersion).put("os", os)
				.put("device", device).put("params", params).toString();
	}
}
