package com.zoho.sheet2app.importStatus.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.IAMUtil;
import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.ZCRImportUtils;
import com.zoho.sheet2app.external.creator.importTask.RedisDataConnector;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.importer.ResourceIdentifier;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ImportStatusActionManagerTest {

	private static String importCsv(String name, String text) throws Exception {
		File csv = new File("target/" + name + ".csv");
		Files.writeString(csv.toPath(), text);
		return new JSONObject(TestWebapp.upload("/detectTables.do", csv)).getString("jkey");
	}

	private static String status(String query) throws Exception {
		return TestWebapp.get("/importStatusActionManager.do?" + query);
	}

	/**
	 * An app of one form People (Name, City) holding Ann and Bob, then an update of its records by
	 * Name from a second file (Ann moves, Dan is unknown): the update writes its import status. No
	 * action reaches the tasks that write import status (the record push of /appaction.do writes
	 * none), so the update is run here as a request of the signed-in user would run it.
	 */
	@Test
	public void importStatusAnswersFromWhatTheUpdateWrote() throws Exception {
		TestWebapp.start();
		String people = importCsv("status-people", "Name,City\nAnn,Paris\nBob,Rome\n");
		String form = "[[{\"sid\":0,\"tid\":0,\"formName\":\"People\",\"type\":[{\"col\":0,\"typeName\":\"SINGLE_LINE\",\"displayName\":\"Name\"},"
				+ "{\"col\":1,\"typeName\":\"SINGLE_LINE\",\"displayName\":\"City\"}]}]]";
		TestWebapp.get("/appaction.do?mode=create&appName=StatusApp&username=user&jkey=" + people + "&formJSON=" + URLEncoder.encode(form, StandardCharsets.UTF_8));
		TestWebapp.get("/appaction.do?mode=recordpush&appLinkName=StatusApp&username=user&jkey=" + people);

		String jkey = importCsv("status-update", "Name,City\nAnn,Lyon\nDan,Kyiv\n");
		ResourceIdentifier resource = new ResourceIdentifier(ResourceManager.getDataStoreKey("1000001", jkey));
		CreatorAPIParameters parameters = new CreatorAPIParameters("user");
		parameters.setScopeId("scope1");
		JSONArray mappings = new JSONArray().put(new JSONObject().put("col", 0).put("fieldIndex", 0).put("field", "Name"))
				.put(new JSONObject().put("col", 1).put("fieldIndex", 1).put("field", "City"));
		// the signed-in user of a request from this machine, as the security filter binds it
		IAMUtil.setCurrentRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getRemoteAddr") ? "127.0.0.1" : null));
		Jedis client = RedisDataStore.getJedisConnection();
		try {
			ZCRImportUtils.pushRecordsToExistingApp(resource, "StatusApp", "People", "People_Report", "user",
					new JSONObject().put("referenceCol", "Name").put("appendNoMatch", false), parameters,
					new JSONArray().put(new JSONObject().put("sid", 0).put("tid", 0).put("mappings", mappings)), new JSONArray(), null, "People",
					new RedisDataConnector(resource.getDataStoreKey(), client));
		} finally {
			RedisDataStore.returnRedis(client);
			IAMUtil.setCurrentRequest(null);
		}

		JSONObject entry = null;
		JSONArray list = new JSONObject(status("action=701")).getJSONObject("actionResponse").getJSONArray("importList");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("jkey").equals(jkey)) {
				entry = list.getJSONObject(i);
			}
		}
		assertEquals("People", entry.getString("sheetName"));
		assertEquals(2, entry.getInt("records"));
		assertEquals(1, entry.getInt("pushedCount"));
		assertEquals(1, entry.getInt("failureCount"));
		assertTrue(entry.getBoolean("importStatus") && entry.getBoolean("hasDownload"));

		String table = "&jkey=" + jkey + "&tableId=" + entry.getString("tableId");
		String summary = new JSONObject(status("action=702&chunkId=0" + table)).getJSONArray("data").toString();
		assertTrue(summary, summary.contains("Dan") && !summary.contains("Ann"));
		String failed = status("action=703" + table);
		assertTrue(failed, failed.contains("\"Dan\",\"Kyiv\"") && !failed.contains("Ann"));

		String details = "&service=creator&importDetails=" + URLEncoder.encode(new JSONObject().put("scopeId", "scope1").put("role", 1)
				.put("formId", "People").put("scopeName", "user").put("appLinkName", "StatusApp").toString(), StandardCharsets.UTF_8);
		assertTrue(status("action=701" + details).contains(jkey));
		assertEquals(false, new JSONObject(status("action=704" + details)).getJSONObject("actionResponse").getBoolean("status"));
	}

	@Test
	public void anUnknownActionAnswersNothing() throws Exception {
		assertEquals("{}", status("action=799"));
	}
}
