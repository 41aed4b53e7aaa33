/*
 * Holds the mutable settings for one deduplication run: callers set flags and cluster types
 * through setters, and the clustering code reads them back through getters. No setter validates or
 * cross-checks its input, so a value stays exactly as last set until it is changed again.
 */
package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.ClusterType;

public class DedupParams
{
    /**
     * Defaults hold until a setter runs: fuzzy matching with fingerprinting, NYSIIS phonetic and
     * Jaro-Winkler distance clustering, and every method (ALL).
     */
    private boolean isFuzzy = true;
    private ClusterType phoneticType = ClusterType.NYSIIS;
    private ClusterType distanceType = ClusterType.JAROWINKLER;
    private ClusterType method = ClusterType.ALL;
    private boolean enableFingerprint = true;
    private boolean includeEmpty = true;
    /**
     * Starts at 0, and the setter accepts any int, including negative values, without range
     * checks.
     */
    private int distanceTimeout = 0;
    /**
     * This flag is separate from distanceTimeout: setting one never changes the other, and both
     * stay at their defaults until set.
     */
    private boolean distanceTimeoutFlag = false;
    private boolean distanceInterruptStatus = false;
    private boolean ignoreNumericCharacters = true;
    /**
     * This field is independent of includeEmpty; both start true, and changing one leaves the
     * other unchanged.
     */
    private boolean ignoreEmptyRows = true;

    public void setdistanceTimeoutFlag(boolean val){
        distanceTimeoutFlag = val;
    }
    
    public boolean getdistanceTimeoutFlag(){
        return distanceTimeoutFlag;
    }

    /**
     * Protected, so only this package or subclasses can mark the distance step as interrupted;
     * other callers can only read it through isDistanceInterrupted.
     */
    protected void setDistInterruptStatus(boolean val){
        distanceInterruptStatus = val;
    }

    public boolean isDistanceInterrupted(){
        return distanceInterruptStatus;
    }

    public void setFuzzy(boolean val)
    {
        isFuzzy = val;
    }
    public void setFingerprint(boolean val){
    	enableFingerprint = val; 
    }
    /**
     * Stores whatever ClusterType is passed, including null or a non-phonetic type, because
     * nothing checks it against the phonetic kinds.
     */
    public void setPhoneticType(ClusterType type)
    {
        phoneticType = type;
    }
    public void setDistanceType(ClusterType type)
    {
        distanceType = type;
    }
    /**
     * Replaces the default ALL with the given type; it leaves the phonetic and distance types
     * unchanged.
     */
    public void setMethod(ClusterType type)
    {
        method = type;
    }
    public boolean getFuzzy()
    {
        return isFuzzy;
    }
    public boolean getFingerprint()
    {
        return enableFingerprint;
    }
    public ClusterType getPhoneticType()
    {
        return phoneticType;
    }
    public ClusterType getDistanceType()
    {
        return distanceType;
    }
	public ClusterType getMethod() {
		return method;
	}
	public void setIncludeEmpty(boolean val){
	    includeEmpty = val;
    }
    public boolean getIncludeEmpty(){
        return includeEmpty;
    }
    public void setDistanceTimeout(int val){
        distanceTimeout = val;
    }
    public int getDistanceTimeout(){
        return distanceTimeout;
    }
    public void setIgnoreNumericCharacters(boolean val){
        ignoreNumericCharacters = val;
    }
    public boolean getIgnoreNumericCharacters(){
        return ignoreNumericCharacters;
    }
	public boolean isIgnoreEmptyRows() {
		return ignoreEmptyRows;
	}
	/**
	 * This setter is named in bean style, unlike most other setters here, but like them it just
	 * assigns the value.
	 */
	public void setIgnoreEmptyRows(boolean ignoreEmptyRows) {
		this.ignoreEmptyRows = ignoreEmptyRows;
	}
    
    
}
