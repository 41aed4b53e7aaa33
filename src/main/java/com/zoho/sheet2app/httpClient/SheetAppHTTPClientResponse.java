/*
 * Holds one reply. Either response has the body text and headers, or, for a streamed fetch,
 * inputStream has the unread body.
 */
package com.zoho.sheet2app.httpClient;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * The reply to one request: a JSON with the body text under "response" and any fetched headers
 * under their names, or, for a fetched input stream, the headers and the unread body.
 */
public class SheetAppHTTPClientResponse {

    private final JSONObject response;
    private final InputStream inputStream;

    /**
     * Package-private, so only code in the httpClient package builds responses.
     */
    SheetAppHTTPClientResponse(JSONObject response, InputStream inputStream) {
        this.response = response;
        this.inputStream = inputStream;
    }

    public JSONObject getResponse() {
        return response;
    }

    /**
     * The caller must close it; closing it releases the connection.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public String toString() {
        // Delegates to the JSON, so it needs a non-null response.
        return response.toString();
    }
}
