/*
 * Checks that an edit, an undo and a redo on an imported store round-trip through object storage.
 * The edit must leave a version object in the user's bucket. Undo must restore the old value and
 * flip the undo and redo flags, and redo must bring the edit back. importPeople is also used by
 * other tests to get a fresh store from the running web app.
 */
package com.zoho.sheet2app.cstore.ext.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class UndoRedoUtilTest {

	/** Uploads a small CSV of three people through /detectTables.do; the new store's jkey. */
	public static String importPeople() throws Exception {
		File csv = new File("target/people.csv");
		Files.writeString(csv.toPath(), "Name,City\nAnn,Paris\nBob,Rome\n");
		return new JSONObject(TestWebapp.upload("/detectTables.do", csv)).getString("jkey");
	}

	/**
	 * Every request targets sheet 0, table 0 of the store.
	 */
	private static String dc(String jkey, String query) throws Exception {
		return TestWebapp.get("/dcaction.do?jkey=" + jkey + "&sid=0&tid=0&" + query);
	}

	@Test
	public void undoAndRedoGoThroughObjectStorage() throws Exception {
		TestWebapp.start();
		String jkey = importPeople();
		dc(jkey, "action=17&col=1&row=1&cv=Lyon&typeName=SINGLE_LINE");

		ObjectOperationParameters version = new ObjectOperationParameters("Sheet2AppOrg", StratusUtils.getBucketName("1000001"), UndoRedoUtil.getObjectName(jkey));
		// The object named for this jkey must exist in user 1000001's bucket once the edit has
		// been made.
		assertTrue((Boolean) StratusUtils.executeOperation(StratusOperations.IS_OBJECT_EXISTS, version).getObject());

		JSONObject undo = new JSONObject(dc(jkey, "action=50"));
		// After the single undo no further undo remains, and the undone edit becomes redoable.
		assertEquals("false", undo.getString("undo"));
		assertEquals("true", undo.getString("redo"));
		// Row 1, column 1 is Ann's City, back to its imported value Paris.
		assertEquals("[\"Paris\"]", new JSONObject(dc(jkey, "action=18&col=1&row=1")).get("actionResponse").toString());

		JSONObject redo = new JSONObject(dc(jkey, "action=51"));
		assertEquals("true", redo.getString("undo"));
		assertEquals("[\"Lyon\"]", new JSONObject(dc(jkey, "action=18&col=1&row=1")).get("actionResponse").toString());
	}
}
