/*
 * Stand-in for the usage tracker's event store (com.zoho.instrument.ma), which no registry serves.
 * There is no metrics server here: each event is written to the log.
 */
package com.zoho.instrument.ma;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TrackerDataStore {

	private static final Logger LOGGER = Logger.getLogger(TrackerDataStore.class.getName());

	public static void addTrackerData(TrackerData data) {
		LOGGER.log(Level.INFO, "Feature used: {0}", data);
	}
}
