/*
 * Adds no behaviour: each constructor forwards to the same-named parent class in the httpClient
 * package.
 */
package com.zoho.sheet2app.util.httpClient;

import java.util.Map;

/**
 * The request bean of the older SheetAppHTTPClientUtils, which answers with the body text.
 */
public class SheetAppHTTPClient extends com.zoho.sheet2app.httpClient.SheetAppHTTPClient {

    /**
     * The params are sent as a form-encoded body, or in the query string for GET.
     */
    public SheetAppHTTPClient(String url, Method method, Map<String, String> params) {
        // No headers are given, so null is passed in their place.
        super(url, method, params, null);
    }

    public SheetAppHTTPClient(String url, Method method, Map<String, String> params, Map<String, String> headers) {
        super(url, method, params, headers);
    }

    /**
     * Also passes a request body as text.
     */
    public SheetAppHTTPClient(String url, Method method, Map<String, String> params, Map<String, String> headers, String requestBody) {
        super(url, method, params, headers, requestBody);
    }
}
