/*
 * Records which service an import belongs to and the set of bucket names linked to it, and
 * converts that to and from JSON. ImportSummaryWorkspace reads one, sets the service, adds a
 * bucket name and writes it back, so names accumulate without duplicates.
 */
package com.zoho.sheet2app.importStatus;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportStatusServiceObject {
    private String     service;
    private boolean    isNewKryo = true;
    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
    
    private Set<String> bucketNames = new HashSet<>();
    
    public Set<String> getBucketNames() {
        return bucketNames;
    }

    public void setBucketNames(Set<String> bucketNames) {
        this.bucketNames = bucketNames;
    }

    public void addBucketName(String bucketName) {
        this.bucketNames.add(bucketName);
    }
    
    /**
     * Requires a "service" key, since getString throws JSONException when it is absent;
     * bucketNames is optional, and its entries go into the set, which drops repeats.
     */
    public ImportStatusServiceObject(JSONObject obj) {
        this.service = obj.getString("service");
        if(obj.has("bucketNames")){
            JSONArray bucketList = obj.getJSONArray("bucketNames");
            for (int i = 0; i < bucketList.length(); i++) {
                bucketNames.add(bucketList.getString(i));
            }
        }
    }
    
    public ImportStatusServiceObject() {
        
    }

    public boolean isNewKryo() {
        return isNewKryo;
    }

    public void setNewKryo(boolean isNewKryo) {
        this.isNewKryo = isNewKryo;
    }

    /**
     * Only service and bucketNames are written; isNewKryo is not part of this JSON, and the
     * HashSet gives no fixed order for the array.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        object.put("service", this.service);
        object.put("bucketNames", new JSONArray(this.bucketNames));
        return object;
    }
}
