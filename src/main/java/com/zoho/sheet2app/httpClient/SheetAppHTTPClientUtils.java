/*
 * Turns a SheetAppHTTPClient description into an Apache HttpClient request, runs it with optional
 * retries, and packs the chosen headers plus either the decoded body or a live body stream into a
 * SheetAppHTTPClientResponse. getRequest builds the URI, method, entity, headers and connect
 * timeout, and execute sends it. readBody buffers bodies up to the client's maximum. The response
 * and HTTP client are closed in send's finally block unless a successful body is streamed; in that
 * case ResponseInputStream owns them and releases both when closed.
 */
package com.zoho.sheet2app.httpClient;

import com.zoho.sheet2app.external.common.SheetAppHTTPClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a SheetAppHTTPClient and answers with a SheetAppHTTPClientResponse. The HTTP client, its
 * proxy and timeouts are the ones of util.httpClient.SheetAppHTTPClientUtils.
 */
public class SheetAppHTTPClientUtils {

    private static final Logger LOGGER = Logger.getLogger(SheetAppHTTPClientUtils.class.getName());

    /**
     * A status outside 2xx throws SheetAppHTTPClientException carrying the error body.
     */
    public static SheetAppHTTPClientResponse send(SheetAppHTTPClient client) throws Exception {
        HttpRequestBase request = getRequest(client);
        CloseableHttpClient httpClient = com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils._getHttpClient(client);
        CloseableHttpResponse response = null;
        // Set just before ownership of the response and client passes to ResponseInputStream, so
        // the finally block does not close a stream the caller still reads.
        boolean streamed = false;
        try {
            response = execute(httpClient, request, client);
            int status = response.getStatusLine().getStatusCode();
            boolean success = status >= 200 && status < 300;
            JSONObject responseJSON = new JSONObject();
            // A fetch-headers list takes precedence and keeps only the first value of each listed
            // header that is present. Without a list, all headers are kept only in stream mode, so
            // a buffered call then returns just "response".
            if (client.getFetchHeaders() != null) {
                for (String name : client.getFetchHeaders()) {
                    Header header = response.getFirstHeader(name);
                    if (header != null) {
                        responseJSON.put(name, header.getValue());
                    }
                }
            } else if (client.isFetchInputstream()) {
                // Repeated header names overwrite each other in the JSON, so the last value wins.
                for (Header header : response.getAllHeaders()) {
                    responseJSON.put(header.getName(), header.getValue());
                }
            }
            HttpEntity entity = response.getEntity();
            // Error statuses are never streamed, even in stream mode; their body is read below and
            // thrown.
            if (success && client.isFetchInputstream()) {
                // An empty stream stands in for a missing entity, so a streamed caller always gets
                // a non-null stream.
                InputStream body = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
                streamed = true;
                return new SheetAppHTTPClientResponse(responseJSON, new ResponseInputStream(body, response, httpClient));
            }
            // Put after the headers, so a fetched header literally named "response" is overwritten
            // by the body.
            responseJSON.put("response", readBody(entity, client));
            if (!success) {
                throw new SheetAppHTTPClientException(client.getUrl(), status, responseJSON);
            }
            return new SheetAppHTTPClientResponse(responseJSON, null);
        } finally {
            // The response is closed before its client, and on every path except a handed-off
            // stream, including thrown errors.
            if (!streamed) {
                if (response != null) {
                    response.close();
                }
                httpClient.close();
            }
        }
    }

    private static CloseableHttpResponse execute(CloseableHttpClient httpClient, HttpRequestBase request, SheetAppHTTPClient client) throws IOException {
        // For example, retries on with an execution count of 3 allows up to 3 tries, while a count
        // of 0 or less still gives one try.
        int attempts = client.isRetryHandler() ? Math.max(1, client.getExecutionCount()) : 1;
        for (int attempt = 1; ; attempt++) {
            try {
                // Only IOException is retried, and the same request object is sent again each
                // time.
                return httpClient.execute(request);
            } catch (IOException e) {
                // The last failure is rethrown unchanged, so callers see the final IOException.
                if (attempt >= attempts) {
                    throw e;
                }
                LOGGER.log(Level.INFO, "Request to {0} failed, attempt {1} of {2}: {3}", new Object[]{client.getUrl(), attempt, attempts, e.toString()});
            }
        }
    }

    private static HttpRequestBase getRequest(SheetAppHTTPClient client) throws Exception {
        Map<String, String> params = client.getParams();
        boolean hasBody = client.getRequestBody() != null || client.getMultipartData() != null;
        URIBuilder builder = new URIBuilder(client.getUrl());
        // GET and requests with a body carry the params in the query string; the others send
        // them as a form-encoded body.
        if (params != null && (client.getMethod() == SheetAppHTTPClient.Method.GET || hasBody)) {
            // setParameter replaces a same-named parameter already in the URL; for example, "?a=1"
            // with param a=2 becomes a=2.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.setParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpRequestBase request;
        // Any method not matched here, GET included, is sent as a GET, which never carries an
        // entity.
        switch (client.getMethod()) {
            case POST:
                request = new HttpPost(builder.build());
                break;
            case PUT:
                request = new HttpPut(builder.build());
                break;
            case PATCH:
                request = new HttpPatch(builder.build());
                break;
            default:
                request = new HttpGet(builder.build());
        }
        // getEntity may return null, leaving the request without a body.
        if (request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(getEntity(client));
        }
        if (client.getHeaders() != null) {
            for (Map.Entry<String, String> entry : client.getHeaders().entrySet()) {
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        // Set after the custom headers, so it replaces any Content-type given there, whatever its
        // case.
        if (client.isContentTypeHeader()) {
            request.setHeader("Content-type", client.getRequestContentType());
        }
        // Copies the shared timeout config and changes only the connect timeout; 0 or less leaves
        // the request config unset.
        if (client.getConnectionTimeout() > 0) {
            request.setConfig(RequestConfig.copy(com.zoho.sheet2app.util.httpClient.SheetAppHTTPClientUtils._getTimeoutConfig())
                    .setConnectTimeout(client.getConnectionTimeout()).build());
        }
        return request;
    }

    private static HttpEntity getEntity(SheetAppHTTPClient client) throws IOException {
        // An unknown or null encoding name throws here, before any request is sent.
        Charset charset = Charset.forName(client.getRequestEncoding());
        // Multipart data wins over a raw body, which wins over form params; only the first one
        // present is sent.
        if (client.getMultipartData() != null) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(charset);
            for (Map.Entry<String, String> entry : client.getMultipartData().entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", charset));
            }
            return builder.build();
        }
        if (client.getRequestBody() != null) {
            // A charset in the content type overrides the request encoding; for example,
            // "application/json; charset=ISO-8859-1" encodes the body in ISO-8859-1.
            if (client.isUseContentTypeEncoding()) {
                Charset contentTypeCharset = ContentType.parse(client.getRequestContentType()).getCharset();
                if (contentTypeCharset != null) {
                    charset = contentTypeCharset;
                }
            }
            // The bytes always use the chosen charset, but the type names it only when
            // isRequestBodyEncoding is set, e.g. "text/plain; charset=UTF-8" against plain
            // "text/plain".
            ContentType type = client.isRequestBodyEncoding() ? ContentType.create("text/plain", charset) : ContentType.create("text/plain");
            return new ByteArrayEntity(client.getRequestBody().getBytes(charset), type);
        }
        // Params reach here only for a bodyless POST, PUT or PATCH, where getRequest kept them out
        // of the query, so each param goes to exactly one place.
        if (client.getParams() != null) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Map.Entry<String, String> entry : client.getParams().entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            return new UrlEncodedFormEntity(pairs, client.getRequestEncoding());
        }
        return null;
    }

    /**
     * A body longer than the client's maximum response length throws.
     */
    private static String readBody(HttpEntity entity, SheetAppHTTPClient client) throws IOException {
        if (entity == null) {
            return "";
        }
        long max = client.getMaxReponseLength();
        // An unknown length is -1 and passes this check; the copy below then enforces the limit.
        if (entity.getContentLength() > max) {
            throw new IOException("Response of " + entity.getContentLength() + " bytes exceeds the limit of " + max);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = entity.getContent()) {
            // Copies at most max bytes, and one extra read then detects overflow; with max 10, a
            // 10-byte body passes and an 11-byte body throws.
            IOUtils.copyLarge(in, out, 0, max);
            if (in.read() != -1) {
                throw new IOException("Response exceeds the limit of " + max + " bytes");
            }
        }
        // Decoded with the client's response encoding name, not a charset taken from the response
        // headers.
        return new String(out.toByteArray(), client.getResponseEncoding());
    }

    /**
     * The body of a streamed response; closing it releases the response and its client.
     */
    private static class ResponseInputStream extends FilterInputStream {

        private final CloseableHttpResponse response;
        private final CloseableHttpClient httpClient;

        ResponseInputStream(InputStream in, CloseableHttpResponse response, CloseableHttpClient httpClient) {
            super(in);
            this.response = response;
            this.httpClient = httpClient;
        }

        @Override
        public void close() throws IOException {
            try {
                // The finally block still closes the response and then the client if closing the
                // body stream throws.
                super.close();
            } finally {
                response.close();
                httpClient.close();
            }
        }
    }
}
