/*
 * Holds the settings that SheetAppAsCreatorComponent.create reads: directories for properties,
 * license and client resources, CSRF parameter and cookie names, the object storage system and the
 * Redis choice. The five string setters return this so calls can be chained, while the storage and
 * Redis setters return nothing and end a chain.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.stratus.storage.ObjectStorageSystemInterface;

public class SheetAppConfiguration {
    private String propertiesPath;
    private String asposeLicensePath;
    private String clientResourcesPath;
    private String csrfParamName;
    private String csrfCookieName;
    private ObjectStorageSystemInterface storageSystem;
    /**
     * Defaults to false, which makes create install the in-memory data store.
     */
    private boolean useRedis = false;
    /**
     * -1 is the value create checks to fall back to SheetAppConstants.SHEETAPP_REDIS_DATABASE.
     */
    private int redisDatabase = -1;

    public String getPropertiesPath() {
        return propertiesPath;
    }

    public SheetAppConfiguration setPropertiesPath(String propertiesPath) {
        this.propertiesPath = propertiesPath;
        return this;
    }

    public String getAsposeLicensePath() {
        return asposeLicensePath;
    }

    public SheetAppConfiguration setAsposeLicensePath(String asposeLicensePath) {
        this.asposeLicensePath = asposeLicensePath;
        return this;
    }

    public String getClientResourcesPath() {
        return clientResourcesPath;
    }

    public SheetAppConfiguration setClientResourcesPath(String clientResourcesPath) {
        this.clientResourcesPath = clientResourcesPath;
        return this;
    }

    public String getCsrfParamName() {
        return csrfParamName;
    }

    public SheetAppConfiguration setCsrfParamName(String csrfParamName) {
        this.csrfParamName = csrfParamName;
        return this;
    }

    public String getCsrfCookieName() {
        return csrfCookieName;
    }

    public SheetAppConfiguration setCsrfCookieName(String csrfCookieName) {
        this.csrfCookieName = csrfCookieName;
        return this;
    }

    public ObjectStorageSystemInterface getStorageSystem() {
        return storageSystem;
    }

    public void setStorageSystem(ObjectStorageSystemInterface storageSystem) {
        this.storageSystem = storageSystem;
    }

    public boolean isUseRedis() {
        return useRedis;
    }

    public void setUseRedis(boolean useRedis) {
        this.useRedis = useRedis;
    }

    public int getRedisDatabase() {
        return redisDatabase;
    }

    public void setRedisDatabase(int redisDatabase) {
        this.redisDatabase = redisDatabase;
    }
}
