/*
 * Holds the same five constants, in the same order, as DedupDataTypes, so names and ordinals
 * match.
 */
package com.zoho.sheet2app.dc.dedup;

/**
 * Data categories a column is deduplicated as. The names are the ones
 * DedupColumnSort.getDataCategory gives, so a stored category name maps back through valueOf.
 */
public enum DataTypes {
    NUMBER,
    DATE_TIME,
    PHONE_NUMBER,
    SINGLE_LINE_STRING,
    MULTI_LINE_STRING
}
