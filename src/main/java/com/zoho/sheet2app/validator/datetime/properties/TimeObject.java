/*
 * Carries the result of parsing one time string: the LocalTime plus flags for 12/24-hour mode, AM,
 * and whether seconds and a fraction were present. The constructor sets a 24-hour, empty state
 * that delimitTime and getDelimitedTimeTokens then update.
 */
package com.zoho.sheet2app.validator.datetime.properties;

import java.time.LocalTime;

public class TimeObject {
	private boolean isInternationlTime;
	/**
	 * Only meaningful when isInternationlTime is false.
	 */
	private boolean isAM;
	private LocalTime time;
	private boolean isMilli;
	private boolean isSecond;
	
	
	public TimeObject() {
		isInternationlTime = true;
		isAM = false;
		time = null;
		isMilli = false;
		isSecond = false;
	}


	public boolean isAM() {
		return isAM;
	}


	public void setAM(boolean isAM) {
		this.isAM = isAM;
	}


	public boolean isInternationlTime() {
		return isInternationlTime;
	}


	public void setInternationlTime(boolean isInternationlTime) {
		this.isInternationlTime = isInternationlTime;
	}


	public LocalTime getTime() {
		return time;
	}


	public void setTime(LocalTime time) {
		this.time = time;
	}


	public boolean isMilli() {
		return isMilli;
	}


	public void setIsMilli(boolean hasMilli) {
		this.isMilli = hasMilli;
	}


	public boolean isSecond() {
		return isSecond;
	}


	public void setIsSecond(boolean hasSecond) {
		this.isSecond = hasSecond;
	}
	
	

}
