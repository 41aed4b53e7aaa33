/*
 * String keys for object-storage parameters and object names. LAST_ACCESSED is also the object key
 * under which StratusOperationManager stores each bucket's last-access timestamp.
 */
package com.zoho.sheet2app.stratus;

public class StratusClientConstants
{
	public static final String BUCKET_NAME = "bucketName";
	public static final String ORGANIZATION_NAME = "dataspaceId";
	public static final String OBJECT_NAME = "key";
	public static final String CONTENT_TYPE = "contentType";
	public static final String TIME_TO_LIVE = "ttl";
    public static final String PREFIX = "prefix";
    public static final String CONTAINER_NAME = "containerName";
    public static final String ELEMENT_NAME = "elementName";
    public static final String LAST_ACCESSED = "lastAccessed";

}
