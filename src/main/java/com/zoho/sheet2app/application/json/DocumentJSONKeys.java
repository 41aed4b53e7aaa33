/*
 * Top-level key names of the application JSON; data holds the grouped table arrays and relations
 * holds the parent/child column pairs.
 */
package com.zoho.sheet2app.application.json;

public class DocumentJSONKeys {
 public static final String FILE_NAME_STR = "fileName";
 public static final String ACCESS_BOOLEAN = "access";
 public static final String CSV_BOOLEAN = "csv";
 public static final String JKEY_STR = "jkey";
 public static final String DATA_JSONARRAY = "data";
 public static final String RELATIONS_JSONARRAY = "relations";
 public static final String DATE_FORMAT_STR = "dateFormat";
 public static final String DATE_TIME_FORMAT_STR = "dateTimeFormat";
 public static final String ENCODING = "encoding";
 public static final String APPLICATION_LINK_NAME = "appLinkName";
}
