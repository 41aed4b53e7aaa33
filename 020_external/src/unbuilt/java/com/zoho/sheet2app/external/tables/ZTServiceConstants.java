/*
 * Service URLs read from sheetapp properties once, when the class initialises: the base tables URL
 * and the table creation, record import and file notification endpoints.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.service.constants.PropertiesUtil;

public class ZTServiceConstants {

    public static final String ZT_URL = PropertiesUtil.getSheetappPropertyValue("ZTablesUrl");

    public static final String ZT_CREATE_TABLE_URL = PropertiesUtil.getSheetappPropertyValue("ZTCreateTableApiUrl");

    public static final String ZT_IMPORT_URL = PropertiesUtil.getSheetappPropertyValue("ZTImportRecordsApiUrl");

    public static final String ZT_FILE_NOTIFICATION_URL = PropertiesUtil.getSheetappPropertyValue("ZTFileNotificationUrl");
}
