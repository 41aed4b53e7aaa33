/*
 * Imports a four-column people CSV, sends it through /zsearchservice.do, and reads back what
 * arrived from SearchServlet.DATA_SOURCES. That map is keyed as appId/dsId, and its documents are
 * keyed by their id value. Every test uses its own dsId, so the shared static map keeps their
 * documents apart.
 */
package com.zoho.sheet2app.external.search.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stub.search.SearchServlet;

/**
 * The search export, run as the program joins it against its search stand-in, on an imported CSV.
 */
public class ZSEActionManagerTest {

	/**
	 * Column 2, Joined, is left out, so only Name, Age and City are sent.
	 */
	private static final String FIELDS = "[{\"col\":0,\"name\":\"Name\",\"type\":\"PRIMARY_KEY\"},{\"col\":1,\"name\":\"Age\",\"type\":\"NUMBER\"},{\"col\":3,\"name\":\"City\",\"type\":\"TEXT\"}]";

	@Test
	public void addFieldsThenIndexTheRowsAndClearTheStore() throws Exception {
		String jkey = importPeople();
		// Action 1 answers an empty object while the import is stored; after the action 2 export,
		// the same call reports that the import is not cached.
		assertEquals("{}", TestWebapp.upload("/zsearchservice.do", null, "action", "1", "jkey", jkey));

		String reply = TestWebapp.upload("/zsearchservice.do", null, "action", "2", "jkey", jkey, "appId", "app-1", "dsId", "people",
				"sid", "0", "tid", "0", "primaryKey", "0", "fieldsJSON", FIELDS);

		assertEquals("{\"result\":\"SUCCESS\"}", reply);
		Map<String, JSONObject> documents = SearchServlet.DATA_SOURCES.get("app-1/people");
		assertEquals("[Asha, Ravi, Meena]", documents.keySet().toString());
		// The doubled quotes of the CSV arrive as Pune "East", the key value goes in
		// object_id_field, and Age arrives as text.
		assertTrue(documents.get("Ravi").similar(new JSONObject().put("object_id_field", "Ravi").put("Age", "45").put("City", "Pune \"East\"")));
		String again = TestWebapp.upload("/zsearchservice.do", null, "action", "1", "jkey", jkey);
		assertTrue(again, new JSONObject(again).getString("error").contains("not cached"));
	}

	@Test
	public void aRowLimitCountsDataRows() throws Exception {
		// rowlimit 1 counts data rows, not the header, so only Asha, the first data row, is
		// indexed.
		TestWebapp.upload("/zsearchservice.do", null, "action", "2", "jkey", importPeople(), "appId", "app-1", "dsId", "limited",
				"sid", "0", "tid", "0", "primaryKey", "0", "fieldsJSON", FIELDS, "rowlimit", "1");

		assertEquals("[Asha]", SearchServlet.DATA_SOURCES.get("app-1/limited").keySet().toString());
	}

	@Test
	public void theServiceRefusalIsPassedOn() throws Exception {
		// The primary key column 2 is not among the fields sent, so no id field reaches the service.
		String reply = TestWebapp.upload("/zsearchservice.do", null, "action", "2", "jkey", importPeople(), "appId", "app-1", "dsId", "other",
				"sid", "0", "tid", "0", "primaryKey", "2", "fieldsJSON", FIELDS.replace("PRIMARY_KEY", "TEXT"));

		// The double space is where the id field's name would be; it is empty because no field in
		// FIELDS is column 2.
		assertEquals("The id field  is not among the fields [Name, Age, City]", new JSONObject(reply).getString("error"));
	}

	@Test
	public void aKeyFieldNameWithASpaceReachesTheService() throws Exception {
		String reply = TestWebapp.upload("/zsearchservice.do", null, "action", "2", "jkey", importPeople(), "appId", "app-1", "dsId", "spaced",
				"sid", "0", "tid", "0", "primaryKey", "0", "fieldsJSON", FIELDS.replace("PRIMARY_KEY", "TEXT").replace("\"Name\"", "\"Full Name\""));

		assertEquals("{\"result\":\"SUCCESS\"}", reply);
		assertEquals("[Asha, Ravi, Meena]", SearchServlet.DATA_SOURCES.get("app-1/spaced").keySet().toString());
	}

	private static String importPeople() throws Exception {
		File file = new File("target/test-people.csv");
		// Ravi's City is a quoted field with doubled quotes; the file is rewritten by each call,
		// and each call returns a fresh jkey.
		Files.writeString(file.toPath(), "Name,Age,Joined,City\nAsha,31,12/03/2020,Chennai\nRavi,45,01/11/2019,\"Pune \"\"East\"\"\"\nMeena,28,23/07/2021,Delhi\n", StandardCharsets.UTF_8);
		return new JSONObject(TestWebapp.upload("/detectTables.do", file)).getString("jkey");
	}
}
