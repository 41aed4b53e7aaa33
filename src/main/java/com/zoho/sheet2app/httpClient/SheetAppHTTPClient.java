/*
 * Describes one outbound HTTP request. The URL, method, query params and headers are final. At
 * most one of a body string or a multipart map is also final, depending on the public constructor
 * used. Every other field is a sending option with a default set where it is declared, changed
 * through setters and read back through getters. The maps and the fetch-header set are stored by
 * reference, so later changes by the caller show through.
 */
package com.zoho.sheet2app.httpClient;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.Map;
import java.util.Set;

/**
 * One outbound HTTP request and how to send it; SheetAppHTTPClientUtils sends it. The older
 * util.httpClient.SheetAppHTTPClient is this same bean.
 */
public class SheetAppHTTPClient {

    /**
     * Only these four methods can be described.
     */
    public enum Method {
        GET, POST, PUT, PATCH
    }

    /**
     * These are final and set once in the private constructor. The public constructors never set
     * both requestBody and multipartData.
     */
    private final String url;
    private final Method method;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String requestBody;
    private final Map<String, String> multipartData;

    /**
     * By default, both the request and the response use UTF-8, and the content type is JSON with
     * its charset named.
     */
    private String requestEncoding = "UTF-8";
    private String responseEncoding = "UTF-8";
    private String requestContentType = "application/json; charset=UTF-8";
    /**
     * Off by default. Only when it is set does requestContentType go out as a header.
     */
    private boolean contentTypeHeader = false;
    /**
     * True by default, so the charset is named in the body's content type unless a caller turns it
     * off.
     */
    private boolean requestBodyEncoding = true;
    /**
     * False by default, so the body is written in requestEncoding.
     */
    private boolean useContentTypeEncoding = false;
    private boolean skipEncoding = false;

    /**
     * Read from the setting when the object is built. There is no setter, so it stays fixed for
     * this instance.
     */
    private boolean proxyEnabled = SheetAppConstants.ENABLE_PROXY;
    /**
     * These four are set only together, through setProxyDetails. The port stays 0 until then.
     */
    private String proxyServer;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    /**
     * By default there is no retry and a single execution.
     */
    private boolean retryHandler = false;
    private int executionCount = 1;
    private int connectionTimeout = 0;
    /**
     * Null until setFetchHeaders is called, so readers must allow null.
     */
    private Set<String> fetchHeaders;
    private boolean fetchInputstream = false;
    /**
     * Long.MAX_VALUE means no practical limit on the body length.
     */
    private long maxReponseLength = Long.MAX_VALUE;

    /**
     * The only place where the request fields are assigned. Each public constructor passes null
     * for the body kind it does not use.
     */
    private SheetAppHTTPClient(String url, Method method, Map<String, String> params, Map<String, String> headers,
            String requestBody, Map<String, String> multipartData) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.headers = headers;
        this.requestBody = requestBody;
        this.multipartData = multipartData;
    }

    /**
     * Builds a request with neither a body nor multipart data.
     */
    public SheetAppHTTPClient(String url, Method method, Map<String, String> params, Map<String, String> headers) {
        this(url, method, params, headers, null, null);
    }

    /**
     * The body is sent as it is and the params go into the query string.
     */
    public SheetAppHTTPClient(String url, Method method, Map<String, String> params, Map<String, String> headers, String requestBody) {
        this(url, method, params, headers, requestBody, null);
    }

    /**
     * Each entry of multipartData is sent as one text part of a multipart/form-data body, and the
     * params go into the query string.
     */
    public SheetAppHTTPClient(String url, Method method, Map<String, String> params, Map<String, String> headers, Map<String, String> multipartData) {
        this(url, method, params, headers, null, multipartData);
    }

    public String getUrl() {
        return url;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public Map<String, String> getMultipartData() {
        return multipartData;
    }

    public String getRequestEncoding() {
        return requestEncoding;
    }

    public String getResponseEncoding() {
        return responseEncoding;
    }

    public void setResponseEncoding(String responseEncoding) {
        this.responseEncoding = responseEncoding;
    }

    public String getRequestContentType() {
        return requestContentType;
    }

    /**
     * Sets the same field that getRequestContentType returns, even though the names differ.
     */
    public void setContentType(String contentType) {
        this.requestContentType = contentType;
    }

    /**
     * When set, the request carries a Content-type header of getRequestContentType(), which wins
     * over one given in the headers.
     */
    public boolean isContentTypeHeader() {
        return contentTypeHeader;
    }

    public void setContentTypeHeader(boolean contentTypeHeader) {
        this.contentTypeHeader = contentTypeHeader;
    }

    /**
     * Whether the body names its charset; the body is written in that charset either way.
     */
    public boolean isRequestBodyEncoding() {
        return requestBodyEncoding;
    }

    public void setRequestBodyEncoding(boolean requestBodyEncoding) {
        this.requestBodyEncoding = requestBodyEncoding;
    }

    /**
     * Whether the body is written in the charset of the content type instead of the request
     * encoding.
     */
    public boolean isUseContentTypeEncoding() {
        return useContentTypeEncoding;
    }

    public void setUseContentTypeEncoding(boolean useContentTypeEncoding) {
        this.useContentTypeEncoding = useContentTypeEncoding;
    }

    /**
     * Kept for the callers that set it: the URI builder encodes query parameters exactly once,
     * whether it is set or not.
     */
    public boolean isSkipEncoding() {
        return skipEncoding;
    }

    public void setSkipEncoding(boolean skipEncoding) {
        this.skipEncoding = skipEncoding;
    }

    /**
     * Taken from the setting ENABLE_PROXY; the proxy itself comes from Configuration at send time.
     */
    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    /**
     * Only the server has a getter here. The port, user name and password are only stored.
     */
    public void setProxyDetails(String proxyServer, int proxyPort, String proxyUsername, String proxyPassword) {
        this.proxyServer = proxyServer;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public boolean isRetryHandler() {
        return retryHandler;
    }

    /**
     * With the retry handler on, a request that fails with an I/O error is sent again, up to
     * getExecutionCount() times in all.
     */
    public void setRetryHandler(boolean retryHandler) {
        this.retryHandler = retryHandler;
    }

    public int getExecutionCount() {
        return executionCount;
    }

    /**
     * Stored as given, with no range check. The default of 1 means a single attempt.
     */
    public void setExecutionCount(int executionCount) {
        this.executionCount = executionCount;
    }

    /**
     * Connect timeout in milliseconds; 0 keeps the default.
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Stored as given. Only 0 keeps the default timeout.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Names of the response headers copied into the response JSON.
     */
    public Set<String> getFetchHeaders() {
        return fetchHeaders;
    }

    /**
     * Kept by reference, not copied.
     */
    public void setFetchHeaders(Set<String> fetchHeaders) {
        this.fetchHeaders = fetchHeaders;
    }

    /**
     * When set, the body is handed over unread as the response's input stream, and the response
     * JSON carries the response headers.
     */
    public boolean isFetchInputstream() {
        return fetchInputstream;
    }

    public void setFetchInputstream(boolean fetchInputstream) {
        this.fetchInputstream = fetchInputstream;
    }

    /**
     * The longest body, in bytes, that is read into the response JSON.
     */
    public long getMaxReponseLength() {
        return maxReponseLength;
    }

    /**
     * Stored as given. Lower it to cap how many body bytes are read.
     */
    public void setMaxReponseLength(long maxReponseLength) {
        this.maxReponseLength = maxReponseLength;
    }
}
