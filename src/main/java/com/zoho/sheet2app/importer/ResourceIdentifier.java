/*
 * Builds and parses colon-separated data-store keys of the form service:zuid:jkey, or zuid:jkey
 * when there is no service. An instance is made by parsing a stored key, from the current zuid
 * returned by IAMApiWrapper, or from a caller-supplied zuid. getDataStoreKey joins the parts back
 * into a key.
 */
package com.zoho.sheet2app.importer;

import com.zoho.sheet2app.service.IAMApiWrapper;

import org.apache.commons.lang3.StringUtils;

public class ResourceIdentifier {
    private static final String DELIMITER = ":";
    private String service;
	private String zuid;
	private String jkey;
	
	public ResourceIdentifier(String dataStoreKey) {
	    String[] splitKey = StringUtils.split(dataStoreKey, DELIMITER);
	    // StringUtils.split drops empty tokens, so "svc::k1" yields two parts. Exactly two parts
	    // leave service null; any other count reads the first three parts, as "svc:123:k1" gives
	    // svc, 123 and k1.
	    if(splitKey.length == 2) {
	        this.zuid = splitKey[0];
	        this.jkey = splitKey[1];
	    } else {
	        this.service = splitKey[0];
            this.zuid = splitKey[1];
            this.jkey = splitKey[2];
	    }
	}
	
	public ResourceIdentifier(String service, String jkey) throws Exception {
	    this.service = service;
	    this.zuid = IAMApiWrapper.getZuid();
	    // A null zuid or the value "-1" is rejected before the jkey is stored.
	    if(zuid == null || "-1".equals(zuid)) {
            throw new Exception("Cannot create a resource since zuid is invalid>>"+zuid);         
        }
	    this.jkey = jkey;
	}
	
	private ResourceIdentifier(String service, String zuid, String jkey) {
	        this.service = service;
            this.zuid = zuid;
            this.jkey = jkey;
    }
	
	public String getDataStoreKey() {
        // A null or empty service drops the prefix, so a key parsed from "123:k1" rebuilds as
        // "123:k1".
        return service == null || service.length() == 0 ? zuid + DELIMITER + jkey : service + DELIMITER + zuid + DELIMITER + jkey;
	}
	
	public String getJkey() {
	    return jkey;
	}
	
	public String getService() {
        return service;
    }
	
	public String getZuid() {
        return zuid;
    }
	
	/**
	 * Takes the zuid as given, with no IAMApiWrapper lookup and no "-1" check.
	 */
	public static ResourceIdentifier getResourceIdentifierWithZuid(String service , String zuid, String jkey) {
	    return new ResourceIdentifier(service ,zuid, jkey);
	}
}
