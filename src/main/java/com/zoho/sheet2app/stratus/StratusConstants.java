/*
 * Shared lifetimes, storage names and key fragments for object-storage use. Each TTL is in
 * seconds.
 */
package com.zoho.sheet2app.stratus;

public class StratusConstants
{
    /**
     * 24 * 3600 = 86400 seconds.
     */
    public static final long TTL_IMPORT_STATUS = 24 * 3600; //secs
    /**
     * 36 * 3600 = 129600 seconds, longer than the import-status TTL.
     */
    public static final long TTL_CONTAINER=36*3600;//secs
    /**
     * Same 86400-second value as TTL_IMPORT_STATUS, so the two change together.
     */
    public static final long TTL_LFU = TTL_IMPORT_STATUS; //secs
    public static final String CREATOR_DATASPACE_NAME="ZohoCreatorOrg";
    public static final String SHEET2APP_DATASPACE_NAME="Sheet2AppOrg";
    public static final String SERVICE_IDENTIFIER = "-s2a";
    public static final String LFU_META_OBJECT_KEY = "LFUMeta";
    public static final String LFU_META_CONTAINER_KEY="LFUChunkMeta";
    public static final String TABLES_BASE_META_KEY="-tablesBaseMeta";
    public static final String TABLES_CHOICE_META_KEY = "-tablesChoiceMeta";

    public static final String PORTAL_BUCKET = "portal-bucket";
    public static final String PORTAL_ID = "portal-id:";
    public static final String PORTAL_DOMAIN = "portalDomain:";

}
