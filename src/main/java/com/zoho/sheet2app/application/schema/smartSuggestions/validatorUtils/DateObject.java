/*
 * Carries the result of DateConversion.parseDate: whether a time part was present, which
 * date-format names fit the date part, whether the input held a T, and whether the time had
 * seconds.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import java.util.HashSet;
import java.util.Set;

public class DateObject {

	private boolean isDateTime;
	/**
	 * Holds names from the DateFormats enum.
	 */
	private Set<String> formats = new HashSet<String>();
	private boolean isTimeStamp = false;
	private boolean isSeconds = false;

	public boolean getIsDateTime() {
		return isDateTime;
	}

	public void setIsDateTime(boolean isDateTime) {
		this.isDateTime = isDateTime;
	}

	public Set<String> getFormats() {
		return formats;
	}

	/**
	 * Stores the given set itself, so later changes to it show through getFormats.
	 */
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
