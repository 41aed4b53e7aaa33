/*
 * Streams progress updates to a browser as server-sent events over a servlet async connection that
 * stays open after the request thread returns. execute prefixes the jkey parameter with the
 * caller's ZUID and checks that the key exists in the Redis-backed store. It then sets
 * event-stream headers and opens at most one async context per key in the shared keysVsClients
 * map. Other code later pushes data through sendNotification and ends the stream with
 * closeProgressConnection or removeProgressConnection, while the listener drops entries when the
 * container reports an error or timeout.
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

import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class ProgressHandler implements ServletRequestAware, ServletResponseAware {

	/**
	 * Shared across all requests and maps "zuid:jkey" to its open async context, so later calls
	 * can reach the stream by key. Entries are added only in createAsync and dropped on error,
	 * timeout or explicit close.
	 */
	public static ConcurrentHashMap<String, AsyncContext> keysVsClients = new ConcurrentHashMap<>();
	/**
	 * Reconnect delay in milliseconds sent in the retry field; 3600000 ms is one hour.
	 */
	private static final int RETRY_TIMEOUT = 3600000;
	/**
	 * Parsed once when the class loads; a non-numeric constant makes Integer.valueOf throw and
	 * class initialization fail.
	 */
	private static final int ASYNC_THREAD_TIMEOUT = Integer.valueOf(SheetAppConstants.ASYNC_CONNECTION_TIMEOUT);
	private static final String MSG_SEPERATOR = "\n";
	
	private static final Logger LOGGER = Logger.getLogger(ProgressHandler.class.getName());
	
	/**
	 * Filled in by Struts through the Aware setters before execute runs.
	 */
	HttpServletRequest request;
	HttpServletResponse response;

	public void withServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void withServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String execute() throws Exception {
		LOGGER.log(Level.INFO, "Number of clients cached:: {0}",keysVsClients.size());
		String key = request.getParameter("jkey");
		if (key != null) {
			// Keys are scoped per user: jkey abc from ZUID 42 becomes 42:abc, so the same jkey
			// from two users maps to different entries.
			long zuid = IAMUtil.getCurrentUser().getZUID();
			key = zuid + ":" + key;
		}else{
                    // Without jkey no stream is opened, and returning null makes Struts render no
                    // result.
                    return null;
                }
                
                
		// A stream is opened only for a key already present in the data store.
		if (!RedisDataStoreKeysQuery.isDataStoreAvailable(null, key)) {
			LOGGER.log(Level.INFO, "SHEET2APP>>ProgressHandler key not available");
			return null;
		}
		// Lets the container accept startAsync for this request; the headers below disable caching
		// and proxy buffering (X-Accel-Buffering) so each event reaches the browser as soon as it
		// is flushed.
		request.setAttribute("org.apache.catalina.ASYNC_SUPPORTED", true);
		response.setContentType("text/event-stream");
		response.setHeader("Connection", "Keep-Alive");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("X-Accel-Buffering", "no");
		response.setCharacterEncoding("UTF-8");
		createAsync(key, request, response);
		return null;
	}

	private void createAsync(final String key, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
            // Only the first request for a key gets a stream; a second request while one is open
            // is logged, and its response ends without async processing.
            AsyncContext ac = keysVsClients.get(key);
            if (ac == null) {
                ac = request.startAsync();
                LOGGER.log(Level.INFO, "SHEET2APP::Async Request Started");
                // When this timeout expires, the listener's onTimeout removes the entry.
                ac.setTimeout(ASYNC_THREAD_TIMEOUT);
                ac.addListener(getAsyncListener());
                // The first frame tells the browser how long to wait before reconnecting: "retry:
                // 3600000" followed by a blank line.
                writeMessage(ac, getRetryString());
                keysVsClients.put(key, ac);
            } else {
                LOGGER.log(Level.SEVERE, "SHEET2APP::Async Request already running!");
            }
	}

	private AsyncListener getAsyncListener() {
		return new AsyncListener() {
			public void onStartAsync(AsyncEvent event) throws IOException {
			}

			public void onComplete(AsyncEvent event) throws IOException {
				LOGGER.log(Level.INFO, "SHEET2APP::Async Request Complete");
			}

			public void onError(AsyncEvent event) throws IOException {
				AsyncContext ac = event.getAsyncContext();
				// The listener does not know the key, so it removes by value, then sends a close
				// event and completes the context.
				keysVsClients.values().remove(ac);
				closeClient(ac);
			}

			public void onTimeout(AsyncEvent event) throws IOException {
				AsyncContext ac = event.getAsyncContext();
				LOGGER.log(Level.INFO, "SHEET2APP::Async Request Timedout");
				closeClientOnTimeout(ac);
			}
		};
	}

	/**
	 * Each builder already ends its text with a newline, so the extra one here produces the blank
	 * line that dispatches an SSE event; the flush pushes it out at once.
	 */
	private static void writeMessage(AsyncContext ac, String message) throws IOException {
		PrintWriter out = ac.getResponse().getWriter();
		out.write(message);
		out.write(MSG_SEPERATOR);
		out.flush();
	}
	
	/**
	 * Scans entries linearly for this context, completes the first match and returns its key, or
	 * returns null when no entry holds it.
	 */
	private String removeAsyncClient(AsyncContext ac) throws Exception{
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
		LOGGER.log(Level.INFO, "SHEET2APP::Closing async connection on Timeout");
		String key = null;
		try {
			key = removeAsyncClient(ac);
			if(key != null){
				keysVsClients.remove(key);
			} 
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while closing async cnxn {0}", e.getMessage());
		}
	}

	private static void closeClient(AsyncContext ac) throws IOException {
		LOGGER.log(Level.INFO, "SHEET2APP::Closing async Connection");
		writeMessage(ac, getEvent("close"));
		ac.complete();
	}

	/**
	 * ac is normally one looked up from keysVsClients; msg 50 is sent as "data: 50" followed by a
	 * blank line.
	 */
	public static void sendNotification(AsyncContext ac, String msg) throws IOException{
		writeMessage(ac, getMessage(msg));
	}

	/**
	 * jkey is the composite "zuid:jkey" key. The close event is written before completion so the
	 * client receives it on the still-open stream.
	 */
	public static void closeProgressConnection(String jkey) throws IOException {
		AsyncContext ac = keysVsClients.get(jkey);
		if (ac != null) {
			closeClient(ac);
			keysVsClients.remove(jkey);
		}
	}

	/**
	 * Drops the client after a send to it failed: its context is completed without writing to it
	 * again, and the key is forgotten. jkey is the composite "zuid:jkey" key.
	 */
	public static void removeProgressConnection(String jkey) {
		AsyncContext ac = keysVsClients.remove(jkey);
		if (ac != null) {
			try {
				ac.complete();
			} catch (IllegalStateException e) {
				LOGGER.log(Level.INFO, "Async connection was completed already {0}", e.getMessage());
			}
		}
	}

	private static String getRetryString() {
		return "retry: " + RETRY_TIMEOUT + MSG_SEPERATOR;
	}

	private static String getMessage(String msg) {
		return "data: " + msg + MSG_SEPERATOR;
	}
	
	private static String getEvent(String eventName) {
		// Produces "event: close", a data line holding one space, and after writeMessage the
		// terminating blank line.
		return "event: " + eventName + MSG_SEPERATOR + "data: " + " " + MSG_SEPERATOR;
	}

}
