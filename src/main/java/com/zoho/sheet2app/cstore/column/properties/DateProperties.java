/*
 * Holds the settings for a date or time column and validates a value against them. The format and
 * the hasTime and isTime flags are set through setters, and validate hands this whole object to
 * DateValidator so the check can read them. The static constants give default patterns and a list
 * of time patterns that other code can use.
 */
package com.zoho.sheet2app.cstore.column.properties;

import com.zoho.sheet2app.cstore.column.validator.DateValidator;
import com.zoho.sheet2app.validator.datetime.DateFormats;

import java.util.Calendar;

/**
 * This class is used to hold the date type properties.
 */
public class DateProperties implements Properties {

    public static final String DEFAULT_DATE_FORMAT = "dd-MMM-yyyy";
    public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    public static final String DEFAULT_TIME_12_HR_FORMAT = "hh:mm:ss aa";
    public static final String DEFAULT_DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";
    /**
     * Computed once, when the class loads, as the current calendar year minus 80, so a process
     * that runs for a long time keeps the year it started with.
     */
    public static final int DEFAULT_PIVOT_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 80;
    /**
     * Covers 24-hour and 12-hour time, each with and without seconds.
     */
    public static final String[] ACCEPTED_TIME_FORMATS = new String[]{
            DateProperties.DEFAULT_TIME_FORMAT,
            DateProperties.DEFAULT_TIME_12_HR_FORMAT,
            "HH:mm",
            "hh:mm aa"
    };
    DateFormats format;
    boolean hasTime;
    boolean isTime;

    public boolean isHasTime() {
        return hasTime;
    }

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public DateFormats getFormat() {
        return format;
    }

    public void setFormat(DateFormats format) {
        this.format = format;
    }

    public boolean isTime() {
        return isTime;
    }

    public void setTime(boolean isTime) {
        this.isTime = isTime;
    }

    /**
     * Passes this object rather than single fields, so the validator sees the format and both time
     * flags together.
     */
    @Override
    public boolean validate(String value) {
        return DateValidator.validate(this,value);
    }
}
