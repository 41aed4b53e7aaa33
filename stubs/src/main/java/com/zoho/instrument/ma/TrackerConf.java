/*
 * Stand-in for the usage tracker's per-URL settings (com.zoho.instrument.ma), which no registry
 * serves. Every URL is tracked as a feature named after its path.
 */
package com.zoho.instrument.ma;

public class TrackerConf {

	private final String featureURL;

	TrackerConf(String featureURL) {
		this.featureURL = featureURL;
	}

	String getFeatureURL() {
		return featureURL;
	}

	@Override
	public String toString() {
		return "TrackerConf[" + featureURL + "]";
	}
}
