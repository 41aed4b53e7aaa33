/*
 * Checks /stratusConsoleOperationManager.do against a running web app after a store has been
 * imported and edited. The bucket calls list buckets and objects, report organization stats,
 * filter by update time and print a timestamp. The file-store calls test whether a block exists,
 * report a scope's usage and bulk-delete the scopes read from an uploaded file. componentName
 * picks the backend and operationName the call within it. Each reply wraps its answer in a result
 * array.
 */
package com.zoho.sheet2app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.ext.version.UndoRedoUtil;
import com.zoho.sheet2app.cstore.ext.version.UndoRedoUtilTest;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.IOHelper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StratusConsoleOperationManagerTest {

	private static JSONObject console(String query) throws Exception {
		return new JSONObject(TestWebapp.get("/stratusConsoleOperationManager.do?" + query));
	}

	/**
	 * Every bucket call targets org 1 and the bucket of user 1000001, where the imported store's
	 * version objects are expected.
	 */
	private static JSONArray bucketOperation(int operation) throws Exception {
		return console("componentName=1&orgName=1&bucketName=1000001-s2a&operationName=" + operation).getJSONArray("result");
	}

	@Test
	public void consoleAnswersFromObjectStorageAndTheFileStore() throws Exception {
		TestWebapp.start();
		String jkey = UndoRedoUtilTest.importPeople();
		// The cell edit stores a version object named for this jkey, which the object listing
		// below must contain.
		TestWebapp.get("/dcaction.do?action=17&jkey=" + jkey + "&sid=0&tid=0&col=1&row=1&cv=Lyon&typeName=SINGLE_LINE");

		assertTrue(bucketOperation(1).toList().contains("1000001-s2a"));
		assertTrue(bucketOperation(2).toList().contains(UndoRedoUtil.getObjectName(jkey)));
		JSONObject stats = bucketOperation(4).getJSONObject(0);
		assertEquals("Sheet2AppOrg", stats.getString("organization"));
		assertTrue(stats.getInt("objectCount") >= 2 && stats.getLong("size") > 0);
		// A cutoff at the current instant matches no object, since every object was written before
		// it.
		assertEquals(0, console("componentName=1&orgName=1&operationName=5&updatedAfter=" + System.currentTimeMillis()).getJSONArray("result").length());
		assertTrue(bucketOperation(6).getString(0).matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		// File-store scopes take the form userId:jkey; the block is written under this store's
		// scope so the existence check and usage call have something to find.
		String scope = "1000001:" + jkey;
		String block = FileSystemManager.api.write(scope, SheetAppConstants.DFS_SERVICE_NAME, null, UndoRedoUtil.getPath(), IOHelper.byteToStream(new byte[] { 1 }));
		String exists = "componentName=2&operationName=1&zuid=1000001&jkey=" + jkey + "&blockId=" + block;
		assertTrue(console(exists).getJSONArray("result").getJSONObject(0).getBoolean("status"));
		long usage = console("componentName=4&scope=" + scope).getJSONArray("result").getJSONObject(0).getLong("status");
		assertTrue(usage >= 0 && usage <= 100);

		File scopes = new File("target/scopes.txt");
		String other = "1000002:other";
		FileSystemManager.api.write(other, SheetAppConstants.DFS_SERVICE_NAME, "b", "f", IOHelper.byteToStream(new byte[] { 1 }));
		// Three lines counting the trailing blank one: the real scope, an unknown scope and an
		// empty one. That gives three attempts, one success and two failed scopes, the blank
		// reported as an empty string.
		Files.writeString(scopes.toPath(), scope + "\n1000001:no-such-scope\n\n");
		JSONObject deleted = new JSONObject(TestWebapp.upload("/stratusConsoleOperationManager.do?componentName=3", scopes)).getJSONArray("result").getJSONObject(0);
		assertEquals(3, deleted.getInt("deleteAttempted"));
		assertEquals(1, deleted.getInt("deleteSuccessful"));
		assertEquals("[\"1000001:no-such-scope\",\"\"]", deleted.getJSONArray("failedScopes").toString());
		// A scope left out of the file keeps its block after the bulk delete, while the listed
		// scope's block is gone.
		assertTrue(FileSystemManager.api.isExists(other, SheetAppConstants.DFS_SERVICE_NAME, "f", "b"));
		assertEquals(false, console(exists).getJSONArray("result").getJSONObject(0).getBoolean("status"));
	}

	@Test
	public void noSuchBucketFails() throws Exception {
		// An unknown bucket comes back as success set to the string false rather than as an
		// exception.
		assertEquals("false", console("componentName=1&orgName=1&bucketName=no-such-s2a&operationName=2").getString("success"));
	}
}
