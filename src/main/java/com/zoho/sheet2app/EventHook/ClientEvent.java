/*
 * Contract for one open server-sent-events stream: an implementation pushes data to its client and
 * can close itself. The default methods build the SSE text fields ("retry:", "data:", "event:")
 * and a servlet AsyncListener, so every implementation formats output and handles timeouts the
 * same way. Each returned string ends in one newline; the writer appends a second newline, and
 * that blank line is what makes the browser dispatch the event.
 */
package com.zoho.sheet2app.EventHook;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;

public interface ClientEvent {

    public void sendNotification(String message);

    public void closeClient();

    /**
     * Tells the browser how many milliseconds to wait before reconnecting once the stream drops,
     * e.g. 60000 gives "retry: 60000\n".
     */
    default String getRetryString(long reconnectionTime)
    {
        return "retry: "+reconnectionTime+"\n";
    }
    
    default String formatMessage(String message)
    {
        
         return "data: "+message+"\n";
        
    }
    
    /**
     * Emits a named event with an empty data field, because the browser only dispatches an event
     * that has a data line; closeClient uses this to send "closed".
     */
    default String getEvent(String message)
    {
        
         return "event: "+message+"\ndata:  \n";
        
    }
    
    /**
     * Error and timeout both close the passed client, which also drops it from ClientHook's store;
     * start and complete only log.
     */
    default AsyncListener getAsyncListener(ClientEvent clientevent)
    {
         Logger LOGGER = Logger.getLogger(ClientEvent.class.getName());
          return new  AsyncListener(){

        @Override
        public void onComplete(AsyncEvent asynce) throws IOException 
        {
             LOGGER.log(Level.INFO, "SHEET2APP::Async Request Complete");
        }

        @Override
        public void onError(AsyncEvent asynce) throws IOException 
        {
             LOGGER.log(Level.SEVERE, "SHEET2APP::Async Request Error");
             clientevent.closeClient();
        }

        @Override
        public void onStartAsync(AsyncEvent asynce) throws IOException 
        {
            LOGGER.log(Level.INFO, "SHEET2APP::Async Request Started");
        }

        @Override
        public void onTimeout(AsyncEvent asynce) throws IOException 
        {
              LOGGER.log(Level.SEVERE, "SHEET2APP::Async Request Timedout"); 
              clientevent.closeClient();
        }
    };
        
    }
    
    
}
