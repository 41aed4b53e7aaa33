/*
 * Holds flags for a date value (date-time, timestamp, seconds) and a set of format strings, with
 * only getters and setters.
 */
package com.zoho.sheet2app.validator.datetime.properties;

import java.util.HashSet;
import java.util.Set;

public class DateObject {

	private boolean isDateTime;
	/**
	 * Starts empty; setFormats stores the given set itself, so changes through either reference
	 * are shared.
	 */
	private Set<String> formats = new HashSet<>();
	private boolean isTimeStamp = false;
	private boolean isSeconds = false;
	
	public boolean isDateTime() {
		return isDateTime;
	}
	public void setIsDateTime(boolean isDateTime) {
		this.isDateTime = isDateTime;
	}
	public Set<String> getFormats() {
		return formats;
	}
	public void setFormats(Set<String> formats) {
		this.formats = formats;
	}
	public boolean isTimeStamp() {
		return isTimeStamp;
	}
	public void setTimeStamp(boolean isTimeStamp) {
		this.isTimeStamp = isTimeStamp;
	}
	public boolean isSeconds() {
		return isSeconds;
	}
	public void setSeconds(boolean isSeconds) {
		this.isSeconds = isSeconds;
	}
	
	
}
