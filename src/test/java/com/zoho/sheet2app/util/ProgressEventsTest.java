/*
 * Opens two server-sent event streams over HTTP, each read line by line on a daemon thread into a
 * queue, and checks what ZCRImportUtils.sendStatusToClient writes to them. The /progressHandler.do
 * stream is keyed by the user's zuid and the jkey of an uploaded CSV; it ends with "event: close"
 * when a Tables push fails. The /ClientHook stream is keyed push-1; it ends with "event: closed"
 * when its client event is closed. Before each send the test waits until the server has registered
 * the client under its key, so that the send finds it.
 */
package com.zoho.sheet2app.util;

import static org.junit.Assert.assertEquals;

import com.zoho.conf.Configuration;
import com.zoho.sheet2app.EventHook.ClientHook;
import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A client listening on /progressHandler.do or /ClientHook receives the progress a record push
 * sends (ZCRImportUtils.sendStatusToClient) and the end of the push.
 */
public class ProgressEventsTest {

	@Test
	public void eventStreamsReceiveThePushMessages() throws Exception {
		TestWebapp.start();
		File csv = new File("target/progress.csv");
		Files.writeString(csv.toPath(), "Name,Amount\nAsha,120\nRavi,80\n");
		String jkey = new JSONObject(TestWebapp.upload("/detectTables.do", csv)).getString("jkey");
		// The same key format ProgressHandler.keysVsClients is checked for, zuid:jkey; for
		// example, zuid 123 and jkey abc give 123:abc.
		String storeKey = Configuration.getString("iam.user.zuid") + ":" + jkey;

		BlockingQueue<String> progress = listen("/progressHandler.do?jkey=" + jkey);
		// The server's first non-empty line is its retry field. Reading it shows the stream is
		// open.
		assertEquals("retry: 3600000", next(progress));
		// Waits until the handler has registered this stream's client under storeKey, so the send
		// below reaches it.
		while (!ProgressHandler.keysVsClients.containsKey(storeKey)) {
			Thread.sleep(20);
		}
		// Sends 2 of 3; assertProgress reads these back as records_completed and total.
		ZCRImportUtils.sendStatusToClient(storeKey, 2, 3);
		assertProgress(2, 3, next(progress));
		// A Tables push of this store that fails (no tables sent) ends the stream.
		TestWebapp.get("/tableservice.do?action=0&jkey=" + jkey);
		assertEquals("event: close", next(progress));

		BlockingQueue<String> hook = listen("/ClientHook?key=push-1&connection-type=1");
		assertEquals("retry: 3600000", next(hook));
		while (ClientHook.getClientEvent("push-1") == null) {
			Thread.sleep(20);
		}
		ZCRImportUtils.sendStatusToClient("push-1", 3, 3);
		assertProgress(3, 3, next(hook));
		// Closing the client from the server side must make this stream answer "event: closed", a
		// different line from the progress stream's "event: close".
		ClientHook.getClientEvent("push-1").closeClient();
		assertEquals("event: closed", next(hook));
	}

	/** The non-empty lines of an event stream, read on their own thread. */
	private static BlockingQueue<String> listen(String path) {
		// Unbounded, so the reader never blocks on add; next() waits at most 10 seconds for each
		// line.
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(TestWebapp.url(path)).openStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					// Blank lines only separate events, so dropping them makes each queue entry
					// one field line.
					if (!line.isEmpty()) {
						lines.add(line);
					}
				}
			} catch (Exception e) {
				// A failure becomes a queue line, so the next assert shows the exception instead
				// of a null from a timeout.
				lines.add(e.toString());
			}
		});
		// A daemon thread, so a stream the server keeps open does not keep the JVM alive after the
		// tests.
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	private static void assertProgress(long completed, long total, String event) {
		// Expects a data line such as data: {"records_completed":2,"total":3}; the "data: " prefix
		// is cut off before parsing.
		JSONObject data = new JSONObject(event.substring("data: ".length()));
		assertEquals(completed, data.getLong("records_completed"));
		assertEquals(total, data.getLong("total"));
	}

	private static String next(BlockingQueue<String> lines) throws InterruptedException {
		// Gives null if no line arrives within 10 seconds, so the equality asserts fail instead of
		// the test hanging.
		return lines.poll(10, TimeUnit.SECONDS);
	}
}
