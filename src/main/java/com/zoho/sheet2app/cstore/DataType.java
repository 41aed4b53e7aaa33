/*
 * Enumerates six value kinds: text, number, decimal, date, date-time and time.
 */
package com.zoho.sheet2app.cstore;

public enum DataType {
    TEXT, NUMBER, DECIMAL, DATE, DATE_TIME, TIME
}
