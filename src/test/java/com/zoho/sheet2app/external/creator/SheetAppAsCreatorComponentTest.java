package com.zoho.sheet2app.external.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	 * The on-premise component: app creation goes to the host's in-process API. (The record push
	 * takes its on-premise branch by the setting ON_PREMISE_INTSTALLATION, which this JVM reads as
	 * false.)
	 */
	@Test
	public void onPremiseCreatesInProcess() throws Exception {
		TestWebapp.start();
		File settings = new File("target/test-webapp/WEB-INF/conf");
		SheetAppConfiguration config = new SheetAppConfiguration().setPropertiesPath(settings.getPath()).setAsposeLicensePath(settings.getPath())
				.setClientResourcesPath("src/main/webapp").setCsrfParamName("csrf").setCsrfCookieName("csrfcookie");
		config.setUseRedis(true);
		SheetAppAsCreatorComponent.create(config);
		try {
			assertTrue(CreatorAPIManager.api instanceof CreatorOnpremiseAPI);
			File file = new File("target/creator-test/onpremise.csv");
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), "Item,Price\nPen,2\nInk,5\n", StandardCharsets.UTF_8);
			JSONObject imported = new JSONObject(TestWebapp.upload("/detectTables.do", file));
			JSONArray types = imported.getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("type");
			types.getJSONObject(0).put("displayName", "Item");
			types.getJSONObject(1).put("displayName", "Price");
			String forms = new JSONArray().put(new JSONArray().put(new JSONObject().put("sid", 0).put("tid", 0).put("formName", "Stock").put("type", types))).toString();
			String jkey = imported.getString("jkey");

			JSONObject created = new JSONObject(TestWebapp.upload("/appaction.do", null, "jkey", jkey, "mode", "create", "appName", "Stock OnPrem",
					"username", "user@localhost", "formJSON", forms));
			assertEquals("SUCCESS", created.getString("result"));
			assertEquals(3000, CreatorsSheetReflectionAPI.getInstance().getRecords(created.getString("applinkname"), "Stock_Report").getInt("code"));
		} finally {
			CreatorAPIManager.setAPIInterface(CreatorRestfulAPI.getInstance());
		}
	}
}
