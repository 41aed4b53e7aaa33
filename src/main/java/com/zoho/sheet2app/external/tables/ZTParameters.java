/*
 * Name constant TID, whose value is the key tid.
 */
package com.zoho.sheet2app.external.tables;

public class ZTParameters {
    public static final String TID = "tid";
}
