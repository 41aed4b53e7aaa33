/*
 * Checks the on-premise path from end to end. It writes a two-row CSV and imports it through
 * /detectTables.do, names the detected column types after the header, creates an app from that
 * form and pushes the records. It then reads the records back through CreatorsSheetReflectionAPI.
 * The test depends on TestWebapp.start() having set CreatorAPIManager.api to a
 * CreatorOnpremiseAPI.
 */
package com.zoho.sheet2app.external.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.zoho.creator.client.reflection.api.CreatorsSheetReflectionAPI;
import com.zoho.sheet2app.TestWebapp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SheetAppAsCreatorComponentTest {

	/**
	 * The on-premise installation (run by the surefire execution "on-premise", whose settings turn
	 * ON_PREMISE_INTSTALLATION on): the start hands over to SheetAppAsCreatorComponent, and app
	 * creation and the record push go to the host's in-process API.
	 */
	@Test
	public void onPremiseCreatesAndPushesInProcess() throws Exception {
		// Boolean.getBoolean gives false when the property is absent, so in an ordinary run the
		// test is marked skipped rather than failed.
		assumeTrue(Boolean.getBoolean("sheet2app.onPremise"));
		TestWebapp.start();
		assertTrue(CreatorAPIManager.api instanceof CreatorOnpremiseAPI);
		File file = new File("target/creator-test/onpremise.csv");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "Item,Price\nPen,2\nInk,5\n", StandardCharsets.UTF_8);
		JSONObject imported = new JSONObject(TestWebapp.upload("/detectTables.do", file));
		JSONArray types = imported.getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("type");
		types.getJSONObject(0).put("displayName", "Item");
		types.getJSONObject(1).put("displayName", "Price");
		// formJSON nests each form in a per-sheet array inside the outer array, and sid 0 and tid
		// 0 name the only table of the only sheet.
		String forms = new JSONArray().put(new JSONArray().put(new JSONObject().put("sid", 0).put("tid", 0).put("formName", "Stock").put("type", types))).toString();
		String jkey = imported.getString("jkey");

		JSONObject created = new JSONObject(TestWebapp.upload("/appaction.do", null, "jkey", jkey, "mode", "create", "appName", "Stock OnPrem",
				"username", "user@localhost", "formJSON", forms));
		assertEquals("SUCCESS", created.getString("result"));
		String appLinkName = created.getString("applinkname");

		JSONArray pushed = new JSONArray(TestWebapp.upload("/appaction.do", null, "jkey", jkey, "mode", "recordpush", "appLinkName", appLinkName,
				"username", "user@localhost", "scopeId", "onprem"));
		// The header is followed by two data rows, Pen and Ink, so the push reports 2.
		assertEquals(2, pushed.getJSONObject(0).getInt("recordsPushed"));
		JSONArray records = CreatorsSheetReflectionAPI.getInstance().getRecords(appLinkName, "Stock_Report").getJSONArray("data");
		// Ink is at index 1, so the report keeps the rows in the file's order.
		assertEquals("Ink", records.getJSONObject(1).getString("Item"));
	}
}
