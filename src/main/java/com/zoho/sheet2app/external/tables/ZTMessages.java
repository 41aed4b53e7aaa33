/*
 * Error message text for a failed table creation.
 */
package com.zoho.sheet2app.external.tables;

public class ZTMessages {

    public static final String TABLE_CREATION_ERROR = "Error in creating the table. Please report the issue.";
}
