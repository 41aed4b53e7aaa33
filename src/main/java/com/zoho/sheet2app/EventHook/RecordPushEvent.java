/*
 * One SSE connection for record pushes, addressed by key through ClientHook's store. Construction
 * switches the request to async mode with no timeout, registers the shared listener and
 * immediately writes the retry hint. Afterwards each sendNotification writes one "data:" event,
 * and closeClient ends the stream and unregisters the key.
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

public class RecordPushEvent implements ClientEvent {

    private AsyncContext    context=null;
    private String          key=null;
    public static final long  ASYNC_THREAD_TIMEOUT = Integer.valueOf(SheetAppConstants.ASYNC_CONNECTION_TIMEOUT);
    public static final String MESSAGE_SEPARATOR = "\n";
    /**
     * Reconnect delay sent to the browser: 3600000 ms is one hour.
     */
    private static final long RETRY_TIMEOUT = 3600000;
    private final static Logger LOGGER = Logger.getLogger(RecordPushEvent.class.getName()); 
    
    private RecordPushEvent(String key, AsyncContext context){
        
        this.context=context;
        this.key=key;
        // A timeout of 0 disables the async timeout, so the stream stays open until an error or
        // closeClient.
        this.context.setTimeout(0);
        this.context.addListener(getAsyncListener(this));
        // The retry hint is the first output on the stream, so it applies before any data arrives.
        writeMessage(getRetryString(RETRY_TIMEOUT));
    }
    
  

    @Override
    public void closeClient() {
        
        // The "closed" event must be written before complete(), because the response can no longer
        // be written after that. Removal from the store comes last.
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
            // The extra newline ends the event: "data: x\n" followed by "\n" forms the blank line
            // that triggers dispatch.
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

    
    public static ClientEvent getEventInstance(String key, HttpServletRequest request, HttpServletResponse response){
        
        LOGGER.log(Level.INFO, "SHEET2APP::ASYNC Context Created");
        return new RecordPushEvent(key, request.startAsync());
        
    }
    
    
   
}
