/*
 * SSE connection with an async timeout and a grouping id. It serves both as a topic subscriber in
 * ClientHook's topic queues and, for upload status, as a keyed entry in the store. Setup, writing
 * and closing follow the same sequence as the record push connection: the listener closes the
 * stream on timeout or error, and each write is flushed at once.
 */
package com.zoho.sheet2app.EventHook;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SheetAppSubscriber implements ClientEvent{

    private AsyncContext     context=null;
    private String           key=null;
    public static final long ASYNC_THREAD_TIMEOUT = Integer.valueOf(SheetAppConstants.ASYNC_CONNECTION_TIMEOUT);
    public static final String MESSAGE_SEPARATOR = "\n";
    /**
     * Reconnect delay sent to the browser: 60000 ms, one minute.
     */
    private static final long RETRY_TIMEOUT = 60000;
    
    
    /**
     * Grouping id that UNSUBSCRIBE and publishTopicToWorkspace compare with equals. It can differ
     * from key, which is only used for store removal.
     */
    private String              id        = null;
    /**
     * Logs under RecordPushEvent's logger name, so these records appear together with the record
     * push ones.
     */
    private final static Logger LOGGER = Logger.getLogger(RecordPushEvent.class.getName()); 
    
    private SheetAppSubscriber(String key, AsyncContext context,String id){
          
        this.context=context;
        this.key=key;
        this.id  = id;
        // Unlike record pushes, this stream expires after the configured timeout; the listener
        // then calls closeClient.
        this.context.setTimeout(ASYNC_THREAD_TIMEOUT);
        this.context.addListener(getAsyncListener(this));
        writeMessage(getRetryString(RETRY_TIMEOUT));
       
        
    }
    
    public String getID(){
        
        return this.id;
    }
    
  
    /**
     * removeEvent uses key, so a topic subscriber, which is never in the store, stays in its topic
     * queue after closing.
     */
    @Override
    public void closeClient() {
        
        writeMessage(getEvent("closed"));
        context.complete();
        ClientHook.removeEvent(key);
        
    }
    
    private void writeMessage(String message){
        
         PrintWriter out = null;
         LOGGER.log(Level.INFO, "SHEET2APP::Writing Message to Server Send Event Stream {0}", message);
        try {
            out = context.getResponse().getWriter();
            out.write(message);
            out.write(MESSAGE_SEPARATOR);
            out.flush();
        } 
        catch (IOException ex) {
           LOGGER.log(Level.SEVERE,"SHEET2APP::Exception while writing message in Event Streams ",ex);
        }
        
    }

    @Override
    public void sendNotification(String message) {
        writeMessage(formatMessage(message));
    }

    
    public static ClientEvent getEventInstance(String key, HttpServletRequest request, HttpServletResponse response,String id){
        
        LOGGER.log(Level.INFO, "SHEET2APP::ASYNC Context Created key={0}", key);
        return new SheetAppSubscriber(key, request.startAsync(),id);
        
    }
    
}
