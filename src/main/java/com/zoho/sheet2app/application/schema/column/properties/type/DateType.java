/*
 * Date column kinds. Renaming a constant changes the type name stored for such columns.
 */
package com.zoho.sheet2app.application.schema.column.properties.type;

/**
 * Each constant's name is the type name stored in the column properties. DATE_TIME_MIXED is a
 * column holding both dates and date-times.
 */
public enum DateType {
	DATE, DATE_TIME, TIME, DATE_TIME_MIXED
}
