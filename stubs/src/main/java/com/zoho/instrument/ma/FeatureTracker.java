/*
 * Stand-in for the usage tracker (com.zoho.instrument.ma), which no registry serves. start binds an
 * event to the thread handling the request; complete adds the time taken and hands it to
 * TrackerDataStore.
 */
package com.zoho.instrument.ma;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;

import javax.servlet.http.HttpServletRequest;

public class FeatureTracker {

	private static final ThreadLocal<TrackerData> DATA = new ThreadLocal<>();
	private static final ThreadLocal<Long> START = new ThreadLocal<>();

	/**
	 * Every path is tracked; only a request without a path is not.
	 */
	public static TrackerConf getTrackerConf(String url) {
		return url == null ? null : new TrackerConf(url);
	}

	public static void start(TrackerConf conf) {
		DATA.set(new TrackerData(conf.getFeatureURL(), conf.getFeatureURL()));
		START.set(System.currentTimeMillis());
	}

	public static TrackerData getTrackerData() {
		return DATA.get();
	}

	/**
	 * The organisation of the signed-in user, if any.
	 */
	public static void includeSasID(TrackerData data) {
		User user = IAMUtil.getCurrentUser();
		if (user != null) {
			data.setSasID(user.getZOID());
		}
	}

	public static void includeDefaults(TrackerConf conf, HttpServletRequest request) {
		DATA.get().addParam("method", request.getMethod());
	}

	/**
	 * Ends the event started on this thread, if one was.
	 */
	public static void complete() {
		TrackerData data = DATA.get();
		if (data != null) {
			data.addParam("timeTaken", String.valueOf(System.currentTimeMillis() - START.get()));
			DATA.remove();
			START.remove();
			TrackerDataStore.addTrackerData(data);
		}
	}
}
