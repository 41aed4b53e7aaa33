/*
 * Puts the status and the URL into the message, e.g. "HTTP 404 from" followed by the URL, and
 * keeps the response JSON for callers.
 */
package com.zoho.sheet2app.external.common;

import org.json.JSONObject;

/**
 * Thrown when a server answers with a status outside 2xx. The response JSON carries the error body
 * text under "response".
 */
public class SheetAppHTTPClientException extends Exception {

    private static final long serialVersionUID = 1L;

    private final JSONObject response;

    public SheetAppHTTPClientException(String url, int statusCode, JSONObject response) {
        super("HTTP " + statusCode + " from " + url);
        this.response = response;
    }

    public JSONObject getResponse() {
        return response;
    }
}
