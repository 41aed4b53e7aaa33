package com.zoho.sheet2app.external.creator;

import static org.junit.Assert.assertEquals;

import com.zoho.sheet2app.TestWebapp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CreatorUploadTest {

	/** An app from an AI app definition and sample data the Creator side holds, then its records. */
	@Test
	public void createAppWithAIBuildsTheAppAndPushesTheSampleData() throws Exception {
		TestWebapp.start();
		File dir = new File("target/creator-ai");
		dir.mkdirs();
		Files.writeString(new File(dir, "41-metazc_ai_dotjson").toPath(), new JSONObject().put("app_name", "Library AI").put("has_sample_data", true)
				.put("forms", new JSONArray()
						.put(new JSONObject().put("form_name", "Authors").put("form_link_name", "Authors").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Author").put("field_link_name", "Author").put("field_type", "SINGLE_LINE"))
								.put(new JSONObject().put("field_name", "Born").put("field_link_name", "Born").put("field_type", "NUMBER"))))
						.put(new JSONObject().put("form_name", "Books").put("form_link_name", "Books").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Title").put("field_link_name", "Title").put("field_type", "SINGLE_LINE"))
								.put(new JSONObject().put("field_name", "Writer").put("field_link_name", "Writer").put("field_type", "SINGLE_SELECT_LOOKUP")
										.put("ref_form", "Authors").put("ref_form_field", "Author"))))).toString());
		Files.writeString(new File(dir, "41-datazc_ai_dottxt").toPath(), new JSONObject()
				.put("Authors", new JSONArray().put(new JSONArray().put("Tolkien").put("1892")).put(new JSONArray().put("Austen").put("1775")))
				.put("Books", new JSONArray().put(new JSONArray().put("Emma").put("Austen")).put(new JSONArray().put("The Hobbit").put("Tolkien"))).toString());
		System.setProperty("creator.ai.files.dir", dir.getAbsolutePath());

		// the signed-in user, as the security filter binds it to a request
		TestWebapp.signIn(true);
		JSONObject reply;
		try {
			reply = new CreatorUpload().createAppWithAI("41", "UTC", "user@localhost", "user@localhost");
		} finally {
			TestWebapp.signIn(false);
		}
		assertEquals(reply.toString(), "SUCCESS", reply.getString("result"));
		String app = reply.getString("appLinkName");

		JSONObject authors = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + app + "/report/Authors_Report/records"));
		JSONObject books = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + app + "/report/Books_Report/records"));
		List<String> authorIds = new ArrayList<>();
		for (Object author : authors.getJSONArray("data")) {
			authorIds.add(((JSONObject) author).getString("ID"));
		}
		assertEquals(2, authorIds.size());
		assertEquals(books.toString(), authorIds.get(1), books.getJSONArray("data").getJSONObject(0).getString("Writer"));
	}

	/** An AI app definition whose lookup field is mandatory. */
	@Test
	public void createAppWithAIAcceptsAMandatoryLookup() throws Exception {
		TestWebapp.start();
		File dir = new File("target/creator-ai");
		dir.mkdirs();
		Files.writeString(new File(dir, "42-metazc_ai_dotjson").toPath(), new JSONObject().put("app_name", "Shelf AI").put("has_sample_data", true)
				.put("forms", new JSONArray()
						.put(new JSONObject().put("form_name", "Authors").put("form_link_name", "Authors").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Author").put("field_link_name", "Author").put("field_type", "SINGLE_LINE"))))
						.put(new JSONObject().put("form_name", "Books").put("form_link_name", "Books").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Title").put("field_link_name", "Title").put("field_type", "SINGLE_LINE"))
								.put(new JSONObject().put("field_name", "Writer").put("field_link_name", "Writer").put("field_type", "SINGLE_SELECT_LOOKUP")
										.put("ref_form", "Authors").put("ref_form_field", "Author").put("is_mandatory", true))))).toString());
		Files.writeString(new File(dir, "42-datazc_ai_dottxt").toPath(), new JSONObject()
				.put("Authors", new JSONArray().put(new JSONArray().put("Austen")))
				.put("Books", new JSONArray().put(new JSONArray().put("Emma").put("Austen"))).toString());
		System.setProperty("creator.ai.files.dir", dir.getAbsolutePath());

		TestWebapp.signIn(true);
		JSONObject reply;
		try {
			reply = new CreatorUpload().createAppWithAI("42", "UTC", "user@localhost", "user@localhost");
		} finally {
			TestWebapp.signIn(false);
		}
		assertEquals(reply.toString(), "SUCCESS", reply.getString("result"));
		JSONObject books = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + reply.getString("appLinkName") + "/report/Books_Report/records"));
		assertEquals(1, books.getJSONArray("data").length());
	}

	/** AI sample data of ten rows, the most a table may have. */
	@Test
	public void createAppWithAIPushesTenSampleRows() throws Exception {
		TestWebapp.start();
		File dir = new File("target/creator-ai");
		dir.mkdirs();
		Files.writeString(new File(dir, "43-metazc_ai_dotjson").toPath(), new JSONObject().put("app_name", "Notes AI").put("has_sample_data", true)
				.put("forms", new JSONArray().put(new JSONObject().put("form_name", "Notes").put("form_link_name", "Notes").put("fields", new JSONArray()
						.put(new JSONObject().put("field_name", "Title").put("field_link_name", "Title").put("field_type", "SINGLE_LINE"))))).toString());
		JSONArray notes = new JSONArray();
		for (int i = 1; i <= 10; i++) {
			notes.put(new JSONArray().put("Note " + i));
		}
		Files.writeString(new File(dir, "43-datazc_ai_dottxt").toPath(), new JSONObject().put("Notes", notes).toString());
		System.setProperty("creator.ai.files.dir", dir.getAbsolutePath());

		TestWebapp.signIn(true);
		JSONObject reply;
		try {
			reply = new CreatorUpload().createAppWithAI("43", "UTC", "user@localhost", "user@localhost");
		} finally {
			TestWebapp.signIn(false);
		}
		assertEquals(reply.toString(), "SUCCESS", reply.getString("result"));
		JSONObject records = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + reply.getString("appLinkName") + "/report/Notes_Report/records"));
		assertEquals(10, records.getJSONArray("data").length());
	}
}
