/*
 * Declares the callbacks an import task implements: on start, before and after a batch update, on
 * completion, and running the task itself.
 */
package com.zoho.sheet2app.external.common;

import org.json.JSONObject;

public interface ImportDataTask {
	
	public void onStart();
	public void beforeBatchUpdate();
	public void afterBatchUpdate(String key, JSONObject response, Object data);
	public void onComplete();
	public void processTask();
}
