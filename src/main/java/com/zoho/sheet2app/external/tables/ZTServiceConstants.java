/*
 * Endpoint URLs for the tables service and its callbacks, each read once from the sheetapp
 * properties when the class is first loaded. Because the fields are static final, a change to
 * those properties takes effect only after the class is loaded again, such as on restart.
 */
package com.zoho.sheet2app.external.tables;

import com.zoho.sheet2app.service.constants.PropertiesUtil;

public class ZTServiceConstants
{
    public static final String ZT_URL = PropertiesUtil.getSheetappPropertyValue("ZTablesUrl");
    public static final String ZT_CREATE_TABLE_URL = PropertiesUtil.getSheetappPropertyValue("ZTCreateTableApiUrl");
    public static final String ZT_IMPORT_URL = PropertiesUtil.getSheetappPropertyValue("ZTImportRecordsApiUrl");
    public static final String ZT_FILE_NOTIFICATION_URL = PropertiesUtil.getSheetappPropertyValue("ZTFileNotificationUrl");
    public static final String ZT_GET_BASE_META_URL = PropertiesUtil.getSheetappPropertyValue("ZTBaseMetaUrl");
    public static final String ZT_GET_TABLE_META_URL = PropertiesUtil.getSheetappPropertyValue("ZTTableMetaUrl");
    public static final String ZT_LIST_DATA_URL = PropertiesUtil.getSheetappPropertyValue("ZTListDataUrl");
    public static final String ZT_CREATOR_CALLBACK = PropertiesUtil.getSheetappPropertyValue("ZTCreatorCallback");
    public static final String ZT_BASE_ID_FETCH = PropertiesUtil.getSheetappPropertyValue("ZTBaseIDUrl");
}
