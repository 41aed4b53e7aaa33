/*
 * Carries one import's identity and display flags, and converts the shareable subset to and from a
 * flat string map. getHashMap stores five fields as strings, and getImportMetaFromMap parses them
 * back, using defaults for missing keys. jkey and zuid are not in the map, so they do not survive
 * a round trip and must be set separately. toString joins jkey and zuid with " - ", so both are
 * expected to be set before it is called.
 */
package com.zoho.sheet2app.importStatus;

import java.util.HashMap;

public class ImportMeta {
    private String         jkey;
    private String         sheetId;
    private String         zuid;
    private boolean         showImportStatus = true;
    private String importerName;
    private boolean         isInProgress = false;
    private int appCreationSource = 1;

    public boolean isShowImportStatus() {
        return showImportStatus;
    }

    public void setShowImportStatus(boolean showImportStatus) {
        this.showImportStatus = showImportStatus;
    }

    public String getJkey() {
        return jkey;
    }

    public void setJkey(String jkey) {
        this.jkey = jkey;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getZuid() {
        return zuid;
    }

    public void setZuid(String zuid) {
        this.zuid = zuid;
    }

    /**
     * Booleans and the int are written with String.valueOf, e.g. appCreationSource 1 becomes "1",
     * so getImportMetaFromMap can parse them back.
     */
    public HashMap<String, String> getHashMap() {
        HashMap<String, String> map = new HashMap<>();
            map.put("sheetId",sheetId);
            map.put("importerName",importerName);
            map.put("status",String.valueOf(isInProgress));
            map.put("showImportStatus",String.valueOf(showImportStatus));
            map.put("appCreationSource", String.valueOf(appCreationSource));
        return map;
    }
    /**
     * A missing key falls back to an empty string, to true for both flags, and to 0 for
     * appCreationSource, which differs from the field's own default of 1. A non-numeric
     * appCreationSource makes Integer.parseInt throw NumberFormatException, and any status text
     * other than "true" (case ignored) reads as false.
     */
    public static ImportMeta getImportMetaFromMap(HashMap<String, String> map){
        ImportMeta importMeta = new ImportMeta();
        importMeta.setSheetId(map.getOrDefault("sheetId", ""));
        importMeta.setImporterName(map.getOrDefault("importerName", ""));
        importMeta.setInProgress(Boolean.valueOf(map.getOrDefault("status", "true")));
        importMeta.setShowImportStatus(Boolean.valueOf(map.getOrDefault("showImportStatus", "true")));
        importMeta.setAppCreationSource(Integer.parseInt(map.getOrDefault("appCreationSource", "0")));
        return importMeta;
    }

    public String getImporterName() {
        return importerName;
    }

    public void setImporterName(String importerName) {
        this.importerName = importerName;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    public void setInProgress(boolean isCompleted) {
        this.isInProgress = isCompleted;
    }
    
    @Override
    public String toString () {
        return jkey.concat(" - ").concat(zuid);
    }

    public int getAppCreationSource() {
        return appCreationSource;
    }

    public void setAppCreationSource(int appCreationSource) {
        this.appCreationSource = appCreationSource;
    }
}
