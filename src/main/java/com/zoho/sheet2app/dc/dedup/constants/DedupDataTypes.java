/*
 * Holds the same five constants, in the same order, as dedup.DataTypes, so names and ordinals
 * match.
 */
package com.zoho.sheet2app.dc.dedup.constants;

/**
 * Data categories a column is deduplicated as, given by DedupColumnSort.getDataCategory. NUMBER
 * takes exact matches only, DATE_TIME and PHONE_NUMBER fingerprints, and the two string
 * categories the fuzzy methods.
 */
public enum DedupDataTypes {
    NUMBER,
    DATE_TIME,
    PHONE_NUMBER,
    SINGLE_LINE_STRING,
    MULTI_LINE_STRING
}
