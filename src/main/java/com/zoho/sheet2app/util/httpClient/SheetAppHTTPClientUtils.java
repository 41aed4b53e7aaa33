/*
 * Sends one HTTP request described by a SheetAppHTTPClient and returns the response body as text.
 * send picks GET, POST or PUT. Each builds a fresh HttpClient through _getHttpClient, which routes
 * through an authenticated proxy from configuration when the client asks for one and otherwise
 * connects directly, both with the timeouts from _getTimeoutConfig. POST and PUT either send a raw
 * request body with params in the query string or form-encode the params as the body, while GET
 * puts params in the query string. Map headers are applied, then the optional content type, and
 * the response and client are closed after each call.
 */
package com.zoho.sheet2app.util.httpClient;

import com.zoho.conf.Configuration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Utility class for sending http request.
 */


public class SheetAppHTTPClientUtils {

    
    private static final Logger LOGGER = Logger.getLogger(SheetAppHTTPClientUtils.class.getName());
    
    /**
     * Returns null for any method other than GET, POST or PUT, without making a request.
     */
    public static String send(SheetAppHTTPClient client) throws Exception {

		switch (client.getMethod()) {
			case GET:
				return executeGetMethod(client);
			case POST:
				return executePostMethod(client);
			case PUT:
				return executePutMethod(client);
			default:
		}
		return null;
    }
    
    /**
     * Connecting and leasing a pooled connection each wait at most 10 seconds. The socket read
     * timeout is 1,000,000 ms, about 16.7 minutes, so a slow response is waited on far longer than
     * a slow connect.
     */
    public static RequestConfig _getTimeoutConfig(){
        return RequestConfig.custom()
        .setConnectTimeout(10 * 1000)
        .setConnectionRequestTimeout(10 * 1000)
        .setSocketTimeout(1000000).build();  
    }
    
    /**
     * Each call builds a new client that the caller must close; the execute methods do so in
     * finally.
     */
    public static CloseableHttpClient _getHttpClient(com.zoho.sheet2app.httpClient.SheetAppHTTPClient client){
        if(client.isProxyEnabled()){
            try{
                // Proxy settings are read from configuration on every call and then written onto
                // the client. The proxy branch runs only when the client afterwards reports a
                // non-null proxy server.
                String proxyServer = Configuration.getString("com.zoho.sas.proxy.server.primary");
                // A missing or non-numeric port throws here, and the outer catch logs it before
                // falling back to a direct client.
                int proxyPort = Integer.valueOf(Configuration.getString("com.zoho.sas.proxy.port"));
                String proxyUsername = Configuration.getString("com.zoho.sas.proxy.username");
                String proxyPassword = Configuration.getString("com.zoho.sas.proxy.password");
                client.setProxyDetails(proxyServer, proxyPort, proxyUsername, proxyPassword);
                LOGGER.log(Level.INFO, "Proxy {0} {1} {2}",new Object[]{proxyServer, proxyUsername, proxyPort});
                if(client.getProxyServer() != null) {
                    HttpHost proxy  = new HttpHost(proxyServer ,proxyPort);
                    DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
                    // If decryption throws, the configured value is used unchanged as the
                    // password.
                    String decryptedPassword = proxyPassword;
                    try{
                        decryptedPassword = com.adventnet.sas.provisioning.Configuration.decrypt(proxyPassword);
                    } catch (Exception e){
                        LOGGER.log(Level.SEVERE, "Proxy password decrypt exception", e);
                    }

                    // Credentials are scoped to the proxy host and port, and the auth cache
                    // registers Basic auth for that host.
                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    credentialsProvider.setCredentials(new AuthScope(proxy),
                            new UsernamePasswordCredentials(proxyUsername,decryptedPassword));
                    AuthCache authCache = new BasicAuthCache();
                    BasicScheme basicAuth = new BasicScheme();
                    authCache.put(proxy, basicAuth);
                    HttpClientContext context = HttpClientContext.create();
                    context.setCredentialsProvider(credentialsProvider);
                    context.setAuthCache(authCache);
                    // The route planner sends every request through the proxy, and the default
                    // credentials provider answers its authentication challenges.
                    return HttpClients.custom()
                                     .setRoutePlanner(routePlanner)
                                     .setDefaultCredentialsProvider(credentialsProvider)
                                     .setDefaultRequestConfig(_getTimeoutConfig())
                                     .build();
                }

            }catch (Exception e){
                LOGGER.log(Level.SEVERE, "Exception while getting proxy details", e);
            } 
        }
        // Reached when no proxy is requested, when the proxy server is null, or when proxy setup
        // threw.
        return  HttpClients.custom()
                         .setDefaultRequestConfig(_getTimeoutConfig())
                         .build();
    }
    
    private static String executePostMethod(SheetAppHTTPClient client) throws Exception{
        CloseableHttpResponse response = null;
        CloseableHttpClient httpClient = _getHttpClient(client);
        try{
            String url = client.getUrl(); 
            HttpPost httpPostRequest = null;
            Map <String, String > params = client.getParams();
            Map <String, String > headers = client.getHeaders();
            // With a raw body the params cannot go in the body, so they are added to the query
            // string. setParameter replaces any same-named parameter already in url; url /x with
            // params {a=1} becomes /x?a=1.
            if(client.getRequestBody() != null) {
                if(params != null) {
                    URIBuilder uriBuilder = new URIBuilder(url);
                    for (Map.Entry<String, String> entry : params.entrySet()){
                        uriBuilder.setParameter(entry.getKey(), entry.getValue());
                    }
                    httpPostRequest = new HttpPost(uriBuilder.build());
                }
                else {
                    httpPostRequest = new HttpPost(url);
                }
                StringEntity entity = new StringEntity(client.getRequestBody(), client.getRequestEncoding());
                httpPostRequest.setEntity(entity);
            }
            else{
                // Without a raw body, params become a form-encoded body, e.g. {a=1, b=x y} gives
                // a=1&b=x+y; with null params the POST has no body.
                List<NameValuePair> postParameters = null;
                if(params != null){
                    postParameters = new ArrayList<NameValuePair>();
                    for (Map.Entry<String, String> entry : params.entrySet()){
                        postParameters.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
                    }
                }
                httpPostRequest = new HttpPost(url);
                if(postParameters != null){
                    httpPostRequest.setEntity(new UrlEncodedFormEntity(postParameters,client.getRequestEncoding()));
                }
            }
            // Map headers are set after the entity. setHeader replaces an earlier header of the
            // same name, so the content-type flag below overrides a Content-type entry from the
            // map.
            if(headers != null){
                for (Map.Entry<String, String> entry : headers.entrySet()){
                    httpPostRequest.setHeader(entry.getKey(), entry.getValue());
                }
            }
			if(client.isContentTypeHeader()){
				httpPostRequest.setHeader("Content-type", client.getRequestContentType());
			}
            response = httpClient.execute(httpPostRequest);
            response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // The body is decoded with the response encoding and returned whatever the status
            // code.
            String responseStr = EntityUtils.toString(entity, client.getResponseEncoding());
            return responseStr;
        }
        catch(Exception e){
            // Exceptions propagate unchanged to the caller of send, and finally still closes the
            // response and the client.
            throw e;
        }
        finally{
            // response stays null if execute threw, so only the client is closed then. Closing the
            // client ends its connections, so none are reused between calls.
            if(response!=null){
                response.close();
            }
            httpClient.close();
        }
    }
    /**
     * GET never sends a body: params, if any, go into the query string, and getRequestBody is not
     * consulted.
     */
    private static String executeGetMethod(SheetAppHTTPClient client) throws Exception{
        CloseableHttpResponse response = null;
        CloseableHttpClient httpClient = _getHttpClient(client);
        try{
            String url = client.getUrl();
            Map <String, String > params = client.getParams();
            Map <String, String > headers = client.getHeaders();        
            HttpGet httpGetRequest = null;
            URIBuilder builder = null;
            if(params != null){
                builder = new URIBuilder(url);
                for (Map.Entry<String, String> entry : params.entrySet()){
                    builder.setParameter(entry.getKey(), entry.getValue());
                }
                httpGetRequest = new HttpGet(builder.build());
            } 
            else {
                httpGetRequest = new HttpGet(url);
            }
            if(headers != null){
                for (Map.Entry<String, String> entry : headers.entrySet()){
                    httpGetRequest.setHeader(entry.getKey(), entry.getValue());
                }
            }
			// Content-type is set on a GET when the client asks for it, even though the request
			// has no entity.
			if(client.isContentTypeHeader()){
				httpGetRequest.setHeader("Content-type", client.getRequestContentType());
			}

            response = httpClient.execute(httpGetRequest);
            response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Decoded with the response encoding and returned whatever the status code, as in
            // POST.
            return EntityUtils.toString(entity, client.getResponseEncoding());
        }
        catch(Exception e){
            throw e;
        }
        finally{
            if(response!=null){
                    response.close();
            }
            httpClient.close();
        }
    }
    /**
     * Mirrors executePostMethod step for step but builds an HttpPut: either a raw body with query
     * params, or form-encoded params as the body.
     */
    private static String executePutMethod(SheetAppHTTPClient client) throws Exception{
        CloseableHttpResponse response = null;
        CloseableHttpClient httpClient = _getHttpClient(client);
        try{
            String url = client.getUrl(); 
            HttpPut httpPutRequest = null;
            Map <String, String > params = client.getParams();
            Map <String, String > headers = client.getHeaders();
            if(client.getRequestBody() != null) {
                if(params != null) {
                    URIBuilder uriBuilder = new URIBuilder(url);
                    for (Map.Entry<String, String> entry : params.entrySet()){
                        uriBuilder.setParameter(entry.getKey(), entry.getValue());
                    }
                    httpPutRequest = new HttpPut(uriBuilder.build());
                }
                else {
                    httpPutRequest = new HttpPut(url);
                }
                StringEntity entity = new StringEntity(client.getRequestBody(), client.getRequestEncoding());
                httpPutRequest.setEntity(entity);
            }
            else{
                // These form the PUT's form-encoded body; with null params the PUT has no body.
                List<NameValuePair> postParameters = null;
                if(params != null){
                    postParameters = new ArrayList<NameValuePair>();
                    for (Map.Entry<String, String> entry : params.entrySet()){
                        postParameters.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
                    }
                }
                httpPutRequest = new HttpPut(url);
                if(postParameters != null){
                    httpPutRequest.setEntity(new UrlEncodedFormEntity(postParameters,client.getRequestEncoding()));
                }
            }
            if(headers != null){
                for (Map.Entry<String, String> entry : headers.entrySet()){
                    httpPutRequest.setHeader(entry.getKey(), entry.getValue());
                }
            }
			if(client.isContentTypeHeader()){
				httpPutRequest.setHeader("Content-type", client.getRequestContentType());
			}
            response = httpClient.execute(httpPutRequest);
            response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String responseStr = EntityUtils.toString(entity, client.getResponseEncoding());
            return responseStr;
        }
        catch(Exception e){
                throw e;
        }
        finally{
            if(response!=null){
                    response.close();
            }
            // A new client is built on every call, so closing it here leaves nothing open between
            // calls.
            httpClient.close();
        }
    }
}
