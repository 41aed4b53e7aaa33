/*
 * Builds apps through CreatorUpload.createAppWithAI from a definition and sample data written as
 * files under an id, then reads the records back through the /stub/creator report endpoints. The
 * helper writes both files to target/creator-ai and points the creator.ai.files.dir property
 * there. It runs the build with the user signed in and signs out in a finally block, so a failed
 * build leaves no one signed in for later tests. Each test uses its own id so its files do not
 * overwrite another's.
 */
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
		// The Books rows give Writer as an author's name; the assertions below expect it stored as
		// the matching author record's ID.
		JSONObject reply = createAppWithAI("41", new JSONObject().put("app_name", "Library AI").put("has_sample_data", true)
				.put("forms", new JSONArray()
						.put(new JSONObject().put("form_name", "Authors").put("form_link_name", "Authors").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Author").put("field_link_name", "Author").put("field_type", "SINGLE_LINE"))
								.put(new JSONObject().put("field_name", "Born").put("field_link_name", "Born").put("field_type", "NUMBER"))))
						.put(new JSONObject().put("form_name", "Books").put("form_link_name", "Books").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Title").put("field_link_name", "Title").put("field_type", "SINGLE_LINE"))
								.put(new JSONObject().put("field_name", "Writer").put("field_link_name", "Writer").put("field_type", "SINGLE_SELECT_LOOKUP")
										.put("ref_form", "Authors").put("ref_form_field", "Author"))))),
				new JSONObject()
						.put("Authors", new JSONArray().put(new JSONArray().put("Tolkien").put("1892")).put(new JSONArray().put("Austen").put("1775")))
						.put("Books", new JSONArray().put(new JSONArray().put("Emma").put("Austen")).put(new JSONArray().put("The Hobbit").put("Tolkien"))));
		String app = reply.getString("appLinkName");

		// Each form's records are read from a report named after its link name plus _Report, each
		// record with an ID.
		JSONObject authors = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + app + "/report/Authors_Report/records"));
		JSONObject books = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + app + "/report/Books_Report/records"));
		List<String> authorIds = new ArrayList<>();
		for (Object author : authors.getJSONArray("data")) {
			authorIds.add(((JSONObject) author).getString("ID"));
		}
		assertEquals(2, authorIds.size());
		// Emma's writer Austen is the second author row, so the first book's Writer must equal the
		// second author ID; this depends on both reports listing records in the order they were
		// pushed.
		assertEquals(books.toString(), authorIds.get(1), books.getJSONArray("data").getJSONObject(0).getString("Writer"));
	}

	/** An AI app definition whose lookup field is mandatory. */
	@Test
	public void createAppWithAIAcceptsAMandatoryLookup() throws Exception {
		JSONObject reply = createAppWithAI("42", new JSONObject().put("app_name", "Shelf AI").put("has_sample_data", true)
				.put("forms", new JSONArray()
						.put(new JSONObject().put("form_name", "Authors").put("form_link_name", "Authors").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Author").put("field_link_name", "Author").put("field_type", "SINGLE_LINE"))))
						.put(new JSONObject().put("form_name", "Books").put("form_link_name", "Books").put("fields", new JSONArray()
								.put(new JSONObject().put("field_name", "Title").put("field_link_name", "Title").put("field_type", "SINGLE_LINE"))
								.put(new JSONObject().put("field_name", "Writer").put("field_link_name", "Writer").put("field_type", "SINGLE_SELECT_LOOKUP")
										.put("ref_form", "Authors").put("ref_form_field", "Author").put("is_mandatory", true))))),
				new JSONObject()
						.put("Authors", new JSONArray().put(new JSONArray().put("Austen")))
						.put("Books", new JSONArray().put(new JSONArray().put("Emma").put("Austen"))));
		JSONObject books = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + reply.getString("appLinkName") + "/report/Books_Report/records"));
		// The one book row, whose mandatory Writer names an existing author, must be stored.
		assertEquals(1, books.getJSONArray("data").length());
	}

	/** AI sample data of ten rows, the most a table may have. */
	@Test
	public void createAppWithAIPushesTenSampleRows() throws Exception {
		JSONArray notes = new JSONArray();
		// Titles Note 1 to Note 10, one single-column row each.
		for (int i = 1; i <= 10; i++) {
			notes.put(new JSONArray().put("Note " + i));
		}
		JSONObject reply = createAppWithAI("43", new JSONObject().put("app_name", "Notes AI").put("has_sample_data", true)
				.put("forms", new JSONArray().put(new JSONObject().put("form_name", "Notes").put("form_link_name", "Notes").put("fields", new JSONArray()
						.put(new JSONObject().put("field_name", "Title").put("field_link_name", "Title").put("field_type", "SINGLE_LINE"))))),
				new JSONObject().put("Notes", notes));
		JSONObject records = new JSONObject(TestWebapp.get("/stub/creator/api/user@localhost/" + reply.getString("appLinkName") + "/report/Notes_Report/records"));
		assertEquals(10, records.getJSONArray("data").length());
	}

	/**
	 * Puts the AI app definition and sample data where the Creator side holds them, has the
	 * signed-in user (as the security filter binds it to a request) make the app, and checks it
	 * succeeded; the reply.
	 */
	private static JSONObject createAppWithAI(String id, JSONObject meta, JSONObject data) throws Exception {
		TestWebapp.start();
		File dir = new File("target/creator-ai");
		dir.mkdirs();
		// The file names join the id to fixed suffixes; only the id is passed to createAppWithAI,
		// so these names are what tie the files to the call.
		Files.writeString(new File(dir, id + "-metazc_ai_dotjson").toPath(), meta.toString());
		Files.writeString(new File(dir, id + "-datazc_ai_dottxt").toPath(), data.toString());
		// A JVM-wide property left set after the test; each call sets it again to the same
		// directory.
		System.setProperty("creator.ai.files.dir", dir.getAbsolutePath());
		TestWebapp.signIn(true);
		JSONObject reply;
		try {
			reply = new CreatorUpload().createAppWithAI(id, "UTC", "user@localhost", "user@localhost");
		} finally {
			TestWebapp.signIn(false);
		}
		// The reply's text is the assertion message, so a refused build shows what came back.
		assertEquals(reply.toString(), "SUCCESS", reply.getString("result"));
		return reply;
	}
}
