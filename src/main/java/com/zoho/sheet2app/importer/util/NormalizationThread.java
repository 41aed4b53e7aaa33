/*
 * Wraps a Normalization as a Callable so that normalizeTable can run on an executor and its result
 * can be read through a Future.
 */
package com.zoho.sheet2app.importer.util;

import com.zoho.sheet2app.dc.normalization.Normalization;

import java.util.concurrent.Callable;

import org.json.JSONObject;

class NormalizationThread implements Callable<JSONObject> {

    private Normalization obj;

    public NormalizationThread(Normalization obj) {
        this.obj = obj;
    }

    @Override
    public JSONObject call() throws Exception {
        return obj.normalizeTable();
    }
}
