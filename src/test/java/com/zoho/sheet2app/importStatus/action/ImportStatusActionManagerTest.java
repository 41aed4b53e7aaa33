/*
 * Drives the import-status endpoint end to end through TestWebapp. A CSV is uploaded to
 * /detectTables.do to get a jkey, an app is created from it, and its records are pushed. Then
 * /importStatusActionManager.do is queried by action code, and the answers of codes 701 to 704 are
 * checked against what the push wrote for that jkey. The order of calls matters: the status
 * queries only have something to read after the create and recordpush calls have run. An unknown
 * code must answer an empty object.
 */
package com.zoho.sheet2app.importStatus.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ImportStatusActionManagerTest {

	/**
	 * Writes the CSV under target/, replacing any file of the same name from an earlier run, and
	 * uploads it to /detectTables.do. The jkey in the answer names this import in every later
	 * call.
	 */
	private static String importCsv(String name, String text) throws Exception {
		File csv = new File("target/" + name + ".csv");
		Files.writeString(csv.toPath(), text);
		return new JSONObject(TestWebapp.upload("/detectTables.do", csv)).getString("jkey");
	}

	/**
	 * The query is appended as it stands, so callers must URL-encode any JSON they pass, as the
	 * importDetails value below is.
	 */
	private static String status(String query) throws Exception {
		return TestWebapp.get("/importStatusActionManager.do?" + query);
	}

	/**
	 * An app of one form Stock (Item, Qty as a number) pushed from a file whose row Ink holds no
	 * number: the push writes its import status, and the Creator refuses Ink.
	 */
	@Test
	public void importStatusAnswersFromWhatThePushWrote() throws Exception {
		TestWebapp.start();
		String jkey = importCsv("status-stock", "Item,Qty\nPen,2\nInk,many\nCap,5\n");
		// Column 0 becomes a single-line field Item and column 1 a NUMBER field Qty, so the value
		// "many" in Qty is what makes the push refuse the Ink row.
		String form = "[[{\"sid\":0,\"tid\":0,\"formName\":\"Stock\",\"type\":[{\"col\":0,\"typeName\":\"SINGLE_LINE\",\"displayName\":\"Item\"},"
				+ "{\"col\":1,\"typeName\":\"NUMBER\",\"displayName\":\"Qty\"}]}]]";
		TestWebapp.get("/appaction.do?mode=create&appName=StatusApp&username=user&jkey=" + jkey + "&formJSON=" + URLEncoder.encode(form, StandardCharsets.UTF_8));
		// The push must follow the create: it names the app by the appLinkName just created, and
		// scope1 is the scopeId matched again later in importDetails.
		TestWebapp.get("/appaction.do?mode=recordpush&appLinkName=StatusApp&username=user&scopeId=scope1&jkey=" + jkey);

		// The list may also hold entries of earlier imports, so the entry is picked by jkey. If
		// none matches, entry stays null and the asserts below fail with a NullPointerException.
		JSONObject entry = null;
		JSONArray list = new JSONObject(status("action=701")).getJSONObject("actionResponse").getJSONArray("importList");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("jkey").equals(jkey)) {
				entry = list.getJSONObject(i);
			}
		}
		assertEquals("Stock", entry.getString("sheetName"));
		// Three data rows: Pen and Cap are pushed and Ink is refused, so 3 = 2 + 1.
		assertEquals(3, entry.getInt("records"));
		assertEquals(2, entry.getInt("pushedCount"));
		assertEquals(1, entry.getInt("failureCount"));
		assertTrue(entry.getBoolean("importStatus") && entry.getBoolean("hasDownload"));

		String table = "&jkey=" + jkey + "&tableId=" + entry.getString("tableId");
		// The one summary row holds the row number, the field, the message and the value. Row 2 is
		// Ink, counting Pen as row 1.
		String summary = new JSONObject(status("action=702&chunkId=0" + table)).getJSONArray("data").toString();
		assertEquals("[[\"2\",\"Qty\",\"Enter a valid number\",\"many\"]]", summary);
		String failed = status("action=703" + table);
		// The answer is passed as the assert message so that a failure prints it in full. Only the
		// refused row may appear in it.
		assertTrue(failed, failed.contains("\"Ink\",\"many\"") && !failed.contains("Pen"));

		// the Creator's view of the scope's imports (the create action records no form component id)
		String details = "&service=creator&importDetails=" + URLEncoder.encode(new JSONObject().put("scopeId", "scope1").put("role", 1)
				.put("formId", "").put("scopeName", "user").put("appLinkName", "StatusApp").toString(), StandardCharsets.UTF_8);
		// With importDetails the same jkey must still be listed for scope1, and action 704 must
		// answer a status of false.
		assertTrue(status("action=701" + details).contains(jkey));
		assertEquals(false, new JSONObject(status("action=704" + details)).getJSONObject("actionResponse").getBoolean("status"));
	}

	@Test
	public void anUnknownActionAnswersNothing() throws Exception {
		// No import is needed first: an unknown action answers an empty JSON object, not an error.
		assertEquals("{}", status("action=799"));
	}
}
