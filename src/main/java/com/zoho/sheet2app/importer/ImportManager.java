/*
 * Holds the settings for one import run, which ImportRouter fills in before passing it to the
 * format-specific importers: the data store key, the API token, the read-only flag and the
 * detection switches.
 */
package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

public class ImportManager {
    private String dataStoreKey;
    private String apiToken;
    /**
     * ImportRouter sets this when the file size exceeds its MAX_DATA_SIZE, and then adds readOnly
     * and suggestions to the response.
     */
    private boolean readOnly;
    /**
     * Starts from the global NER switch; ImportRouter turns it off when a target schema is given
     * or the service is tables.
     */
    private boolean enableNameAddressDetection=SheetAppConstants.ENABLE_NER;
    private boolean detectEncoding;
    private int dataStoreExpiryTime;
    private boolean enableZia;

    /**
     * Leaves the key and token null and the expiry at 0; ImportRouter sets the key itself right
     * after.
     */
    public ImportManager() {
    }

    /**
     * Takes the data store key, expiry and read-only flag of the resource.
     */
    public ImportManager(ResourceManager resourceManager) throws Exception {
        this.dataStoreKey = resourceManager.getDataStoreKey();
        this.dataStoreExpiryTime = resourceManager.getExpiryTime();
        this.readOnly = resourceManager.isReadOnly();
    }

    public String getDataStoreKey() {
        return dataStoreKey;
    }

    public void setDataStoreKey(String dataStoreKey) {
        this.dataStoreKey = dataStoreKey;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String oauthToken) {
        this.apiToken = oauthToken;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNameAddressDetectionEnabled() {
        return enableNameAddressDetection;
    }

    public void setNameAddressDetectionEnabled(boolean enable) {
        this.enableNameAddressDetection = enable;
    }

    public boolean isDetectEncoding() {
        return detectEncoding;
    }

    public void setDetectEncoding(boolean detectEncoding) {
        this.detectEncoding = detectEncoding;
    }

    /**
     * Seconds the data store lives, as given by the ResourceManager; 0 when none was given.
     */
    public int getDataStoreExpiryTime() {
        return dataStoreExpiryTime;
    }

    public void setEnableZia(boolean enableZia) {
        this.enableZia = enableZia;
    }
}
