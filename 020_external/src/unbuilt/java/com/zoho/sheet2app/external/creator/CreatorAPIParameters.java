/*
 * Holds the settings for one Creator import request and carries them through JSON. toString writes
 * every field into a JSON object, and fromJSON rebuilds an instance from that object. The
 * constructor fixes sharedBy and ipAddress, which have no setters. setImportErrorMode also
 * switches setOnEmpty on for "EMPTY", and getImportErrorMode turns the stored code into the value
 * passed to the API.
 */
package com.zoho.sheet2app.external.creator;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CreatorAPIParameters {

  private String creatorDomain;
  private String sharedBy;
  private String ipAddress;
  /**
   * There is no setter for this flag, so it changes only through fromJSON, and toString writes it
   * back out.
   */
  private boolean oauth;
  /**
   * Both script-skipping flags start as true, so a new instance skips the submit and commit
   * scripts until a caller clears them.
   */
  private boolean skipOnSubmitScript = true;
  private boolean skipOnCommitScript = true;
  private boolean setOnEmpty;
  private String dateOrder;
  private int currentNumberOfRecords;
  private String jkey;
  private boolean successData;
  private String dc;
  private String importErrorMode;
  private boolean executeWorkflow;
  private String environment;

  private boolean lookupFetch = true;

  private final static Logger LOGGER = Logger.getLogger(CreatorAPIParameters.class.getName());

  public CreatorAPIParameters(String sharedBy, String ipAddress) {
    this.sharedBy = sharedBy;
    this.ipAddress = ipAddress;
  }

  public String getCreatorDomain() {
    return creatorDomain;
  }

  public void setCreatorDomain(String creatorDomain) {
    this.creatorDomain = creatorDomain;
  }

  public String getSharedBy() {
    return sharedBy;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public boolean isSkipOnSubmitScript() {
    return skipOnSubmitScript;
  }

  public void setSkipOnSubmitScript(boolean skipOnSubmitScript) {
    this.skipOnSubmitScript = skipOnSubmitScript;
  }

  public boolean isSkipOnCommitScript() {
    return skipOnCommitScript;
  }

  public void setSkipOnCommitScript(boolean skipOnCommitScript) {
    this.skipOnCommitScript = skipOnCommitScript;
  }

  public boolean isSetOnEmpty() {
    return setOnEmpty;
  }

  public void setSetOnEmpty(boolean setOnEmpty) {
    this.setOnEmpty = setOnEmpty;
  }

  public String getDateOrder() {
    return dateOrder;
  }

  public void setDateOrder(String dateOrder) {
    this.dateOrder = dateOrder;
  }

  public String getJkey() {
    return jkey;
  }

  public void setJkey(String jkey) {
    this.jkey = jkey;
  }

  public int getCurrentNumberOfRecords() {
    return currentNumberOfRecords;
  }

  public void setCurrentNumberOfRecords(int currentNumberOfRecords) {
    this.currentNumberOfRecords = currentNumberOfRecords;
  }

  public boolean isSuccessData() {
    return successData;
  }

  public void setSuccessData(boolean successData) {
    this.successData = successData;
  }

  public boolean isLookupFetch() {
    return lookupFetch;
  }

  public void setLookupFetch(boolean lookupFetch) {
    this.lookupFetch = lookupFetch;
  }

  public String getDc() {
    return dc;
  }

  public void setDc(String dc) {
    this.dc = dc;
  }

  /**
   * Translates the stored code rather than returning it: "EMPTY" gives "setEmpty", "ABORT" gives
   * "abortImport", and null or any other code gives null.
   */
  public String getImportErrorMode() {
    if (importErrorMode == null) {
      return null;
    }
    switch (importErrorMode) {
    case "EMPTY":
      return "setEmpty"; // $NON-NLS-1$
    case "ABORT":
      return "abortImport"; // $NON-NLS-1$
    default:
      return null;
    }
  }

  /**
   * Only "EMPTY" touches setOnEmpty. Other codes leave the flag as it was and never clear it.
   */
  public void setImportErrorMode(String importErrorMode) {
    this.importErrorMode = importErrorMode;
    if ("EMPTY".equals(importErrorMode)) {
      this.setOnEmpty = true;
    }
  }

  public boolean isExecuteWorkflow() {
    return executeWorkflow;
  }

  public void setExecuteWorkflow(boolean executeWorkflow) {
    this.executeWorkflow = executeWorkflow;
  }

  @Override
  public String toString() {
    // org.json drops a key whose value is null, so unset string fields are left out of the output.
    // fromJSON reads them back as null through getOrDefault.
    JSONObject obj = new JSONObject();

    obj.put("creatorDomain", creatorDomain);
    obj.put("sharedBy", sharedBy);
    obj.put("ipAddress", ipAddress);
    obj.put("jkey", jkey);
    obj.put("dc", dc);
    obj.put("dateOrder", dateOrder);
    // The count is written as a string, and fromJSON's getInt parses it back into a number.
    obj.put("currentNumberOfRecords", String.valueOf(currentNumberOfRecords));
    obj.put("oauth", oauth);
    obj.put("skipOnSubmitScript", skipOnSubmitScript);
    obj.put("skipOnCommitScript", skipOnCommitScript);
    obj.put("setOnEmpty", setOnEmpty);
    obj.put("successData", successData);
    obj.put("lookupFetch", lookupFetch);
    // The raw code is written here, not the translated getImportErrorMode value, so a round trip
    // keeps "EMPTY" or "ABORT".
    obj.put("importErrorMode", importErrorMode);
    obj.put("executeWorkflow", executeWorkflow);
    obj.put("environment", environment);

    return obj.toString();
  }

  /**
   * Returns null when the key is absent, so optional string fields come back unset rather than
   * causing an exception.
   */
  private static String getOrDefault(JSONObject json, String key) {
    if(json.has(key)){
      return json.getString(key);
    }

    return null;
  }

  public static CreatorAPIParameters fromJSON(JSONObject json) {

	LOGGER.log(Level.INFO, "Json from dfs {0}", json); // $NON-NLS-1$
    // sharedBy, ipAddress and the booleans read with getBoolean are required, and a missing key
    // throws JSONException. executeWorkflow alone falls back to false.
    String sharedBy = json.getString("sharedBy");
    String ipAddress = json.getString("ipAddress");
    CreatorAPIParameters param = new CreatorAPIParameters(sharedBy, ipAddress);

    param.creatorDomain = getOrDefault(json, "creatorDomain");
    param.dc = getOrDefault(json, "dc");
    param.jkey = getOrDefault(json, "jkey");
    param.dateOrder = getOrDefault(json, "dateOrder");
    // The assignments below overwrite the field defaults, so the two script flags and lookupFetch
    // take the JSON values rather than true.
    param.oauth = json.getBoolean("oauth");
    param.skipOnSubmitScript = json.getBoolean("skipOnSubmitScript");
    param.skipOnCommitScript = json.getBoolean("skipOnCommitScript");
    param.setOnEmpty = json.getBoolean("setOnEmpty");
    param.successData = json.getBoolean("successData");
    param.currentNumberOfRecords = json.getInt("currentNumberOfRecords");
    param.lookupFetch = json.getBoolean("lookupFetch");
    param.importErrorMode = getOrDefault(json, "importErrorMode");
    param.executeWorkflow = json.optBoolean("executeWorkflow", false);
    param.environment = getOrDefault(json, "environment");
    return param;
  }

public String getEnvironment() {
	return environment;
}

public void setEnvironment(String environment) {
	this.environment = environment;
}
}
