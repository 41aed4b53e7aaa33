/*
 * Mutable result of TimeConversion.parseTime, holding the parsed LocalTime plus flags for 12-hour
 * input and for whether seconds or a fraction were given. It starts as 24-hour with no time.
 * parseTime clears the 24-hour flag when it finds an AM/PM suffix, and validateTime sets the
 * seconds and fraction flags as it reads those tokens.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import java.time.LocalTime;

public class TimeObject {
    private boolean isInternationlTime = true;
    /**
     * Meaningful only when isInternationlTime is false.
     */
    private boolean isAM = false;
    private LocalTime time = null;
    private boolean hasMilli = false;
    private boolean hasSecond = false;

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
    public boolean isHasMilli() {
        return hasMilli;
    }
    public void setHasMilli(boolean hasMilli) {
        this.hasMilli = hasMilli;
    }
    public boolean isHasSecond() {
        return hasSecond;
    }
    public void setHasSecond(boolean hasSecond) {
        this.hasSecond = hasSecond;
    }
}
