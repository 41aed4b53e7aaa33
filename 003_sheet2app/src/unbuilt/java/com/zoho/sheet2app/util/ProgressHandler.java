/*
 * Streams server-sent progress events to a browser over a held-open async request. execute reads
 * the jkey parameter and prefixes it with the current user's ZUID to form a store key. It checks
 * that Redis holds that key, sets event-stream headers and parks an AsyncContext in the static
 * keysVsClients map. Other code writes data lines through sendNotification, and
 * closeProgressConnection sends a close event, completes the request and drops the entry.
 * Container timeouts and errors reach the listener, which completes the context and removes it
 * from the map.
 */
package com.zoho.sheet2app.util;

import com.adventnet.iam.IAMUtil;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class ProgressHandler implements ServletRequestAware,ServletResponseAware{
    /**
     * Shared by every request and keyed by "zuid:jkey"; createAsync refuses a second context for a
     * key already present.
     */
    public static ConcurrentHashMap<String, AsyncContext> keysVsClients = new ConcurrentHashMap<String, AsyncContext>();
    /**
     * Sent as the SSE retry field in milliseconds: 1000 * 60 * 60 = 3,600,000, so the browser
     * waits an hour before reconnecting.
     */
    private static final int RETRY_TIMEOUT = 1000 * 60 * 60;
    /**
     * Parsed when the class loads, so a non-numeric constant makes class initialization fail.
     */
    private static final int ASYNC_THREAD_TIMEOUT = Integer.valueOf(SheetAppConstants.ASYNC_CONNECTION_TIMEOUT);
    /**
     * Ends each SSE field line; writeMessage appends one more, giving the blank line that closes
     * an event.
     */
    private static final String MSG_SEPERATOR = "\n";
    private static final Logger LOGGER = Logger.getLogger(ProgressHandler.class.getName());
    HttpServletRequest request;
    HttpServletResponse response;
    
    @Override
    public void setServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }
    
    
    public String execute() throws Exception{
        LOGGER.log(Level.INFO,"Number of clients cached:: {0}",keysVsClients.size());
        String key = request.getParameter("jkey");
        // Without jkey nothing is streamed and the action returns null.
        if(key != null){
            long zuid = IAMUtil.getCurrentUser().getZUID();
            // A ZUID of 42 and jkey "abc" give "42:abc"; callers of closeProgressConnection must
            // pass this combined form, not the bare jkey.
            String storeKey = zuid + ":" + key;
            boolean isDataStoreAvailable = RedisDataStoreKeysQuery.isDataStoreAvailable(null, storeKey);
            if(!isDataStoreAvailable){
                LOGGER.log(Level.INFO,"SHEET2APP>>ProgressHandler key not available");
                // A null result tells Struts to render no view.
                return null;
            }
            // Marks the request async-capable in Tomcat so startAsync below does not throw.
            request.setAttribute(org.apache.catalina.Globals.ASYNC_SUPPORTED_ATTR, true);
            response.setContentType("text/event-stream");
            response.setHeader("Connection", "Keep-Alive");
            response.setHeader("Cache-Control", "no-cache");
            // Tells an nginx proxy not to buffer, so each flushed event reaches the client at
            // once.
            response.setHeader("X-Accel-Buffering", "no");
            response.setCharacterEncoding("UTF-8");
            createAsync(storeKey,request,response);
        }
        return null;
    }
    
    private void createAsync(String key,HttpServletRequest request,HttpServletResponse response) throws IOException {
        AsyncContext ac = keysVsClients.get(key);
        if(ac==null){
            ac = request.startAsync();
            LOGGER.log(Level.INFO,"SHEET2APP::Async Request Started");
            ac.setTimeout(ASYNC_THREAD_TIMEOUT);
            ac.addListener(getAsyncListener());
            // The retry field is flushed first, opening the stream before any progress data
            // arrives.
            writeMessage(ac , getRetryString());
            keysVsClients.put(key, ac);
        }
        else{
            LOGGER.log(Level.SEVERE,"SHEET2APP::Async Request already running!");
        }
    }
    
    private AsyncListener getAsyncListener() {
        return new AsyncListener() {
            @Override
            public void onComplete(AsyncEvent event) throws IOException {
                LOGGER.log(Level.INFO,"SHEET2APP::Async Request Complete");
            }
            @Override
            public void onError(AsyncEvent event) throws IOException {
                AsyncContext ac = event.getAsyncContext();
                // Deletes the entry whose value is this context, whatever its key.
                keysVsClients.values().remove(ac);
                closeClient(ac);
            }
            @Override
            public void onStartAsync(AsyncEvent event) throws IOException {
                //Ignore
            }
            @Override
            public void onTimeout(AsyncEvent event) throws IOException {
                AsyncContext ac = event.getAsyncContext();
                LOGGER.log(Level.INFO,"SHEET2APP::Async Request Timedout");
                // Unlike onError, no close event is written; the context is only completed and
                // unmapped.
                closeClientOnTimeout(ac);
            }
        };
    }
    
    private static void writeMessage(AsyncContext ac,String message) throws IOException {
        PrintWriter out = ac.getResponse().getWriter();
        out.write(message);
        out.write(MSG_SEPERATOR);
        out.flush();
    }
    
    /**
     * Linear scan of the map; completes the matching context and returns its key, or null if the
     * context is not held.
     */
    private String removeAsyncClient(AsyncContext ac) throws Exception {
        for (Map.Entry<String, AsyncContext> pair : keysVsClients.entrySet()) {
            AsyncContext ctx = pair.getValue();
            if(ctx.equals(ac)){
               ctx.complete();
               return pair.getKey();
            }
        }
        return null;
    }
    
    private void closeClientOnTimeout(AsyncContext ac){
        LOGGER.log(Level.INFO,"SHEET2APP::Closing async connection on Timeout");
        String key = null;
        try {
            key = removeAsyncClient(ac);
            if(key != null){
                keysVsClients.remove(key);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Exception while closing async cnxn {0}", ex.getMessage());
        }
    }
    private static void closeClient(AsyncContext ac) throws IOException{
        LOGGER.log(Level.INFO,"SHEET2APP::Closing async Connection");
        writeMessage(ac,getEvent("close"));  
        ac.complete();
    }
    
    public static void sendNotification(AsyncContext ac,String msg) throws IOException{
        writeMessage(ac,getMessage(msg));
    }
    
    public static void closeProgressConnection(String jkey) throws IOException{
        AsyncContext ac = keysVsClients.get(jkey);
        if(ac!=null){
            closeClient(ac);
            // Removal follows the write, so if sending the close event throws, the entry stays in
            // the map.
            keysVsClients.remove(jkey);
        }
    }
    
    private static String getRetryString(){
        return "retry: " + RETRY_TIMEOUT + MSG_SEPERATOR;
    }
    private static String getMessage(String msg){
        return "data: " + msg + MSG_SEPERATOR;
    }
    private static String getEvent(String eventName){
        // The empty data line gives the event a body; with writeMessage's extra newline it forms
        // one complete "close" event.
        return "event: " + eventName + MSG_SEPERATOR + "data:  " + MSG_SEPERATOR;
    }
}
