/*
 * Captures what TrackerDataStore logs by adding a java.util.logging handler to its logger. It then
 * causes one tracked request and one direct FeatureTrackingFilter.appActionFilter call. Events
 * arrive on other threads, so the test polls for up to ten seconds before asserting. The handler
 * is removed and the user signed out in finally, so later tests see neither.
 */
package com.zoho.sheet2app.instrument.ma;

import static org.junit.Assert.assertTrue;

import com.zoho.instrument.ma.TrackerDataStore;
import com.zoho.sheet2app.TestWebapp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.Test;

/**
 * With ENABLE_MICS_TRACKING shipped on, tracked request paths and app actions reach the tracker's
 * event store.
 */
public class FeatureTrackingFilterTest {

	@Test
	public void trackedPathsAndAppActionsAreRecorded() throws Exception {
		// Copy-on-write, because the handler adds from logging threads while the test thread
		// streams over the list in has.
		List<String> events = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Keeps only the first log parameter, as text. The asserts search that text for
				// JSON fragments.
				events.add(String.valueOf(record.getParameters()[0]));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger store = Logger.getLogger(TrackerDataStore.class.getName());
		store.addHandler(handler);
		try {
			// This request is expected to be logged with url /dcaction.do and Action Name Sort.
			TestWebapp.get("/dcaction.do?action=13&service=creator");
			TestWebapp.signIn(true);
			// Called directly while signed in. The status SUCCESS passed in is expected back as
			// lower-case success, under feature Table Creation.
			FeatureTrackingFilter.appActionFilter(FeatureTrackingConstants.TABLE_CREATION_FEATURE_NAME, new JSONObject().put("status", "SUCCESS"), -1);

			// Polling stops once both the url event and the feature event are seen, or after 10000
			// ms. The asserts then also require Sort and success.
			long end = System.currentTimeMillis() + 10000;
			while (!(has(events, "\"url\":\"/dcaction.do\"") && has(events, "\"feature\":\"Table Creation\""))
					&& System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(events.toString(), has(events, "\"url\":\"/dcaction.do\"") && has(events, "\"Action Name\":\"Sort\""));
			assertTrue(events.toString(), has(events, "\"feature\":\"Table Creation\"") && has(events, "\"status\":\"success\""));
		} finally {
			store.removeHandler(handler);
			TestWebapp.signIn(false);
		}
	}

	private static boolean has(List<String> events, String text) {
		return events.stream().anyMatch(e -> e.contains(text));
	}
}
