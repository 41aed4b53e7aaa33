/*
 * Reads back the rows of a table imported by UndoRedoUtilTest.importPeople through
 * /listViewAction.do, with a ranged read, a call that answers an empty object and a read without a
 * range.
 */
package com.zoho.sheet2app.external.creator.action;

import static org.junit.Assert.assertEquals;

import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.ext.version.UndoRedoUtilTest;

import org.json.JSONArray;
import org.junit.Test;

public class ListViewActionTest {

	@Test
	public void listViewGivesTheStoredRows() throws Exception {
		String jkey = UndoRedoUtilTest.importPeople();
		// The range 0 to 10 is wider than the table, and each row comes back as an array of cell
		// objects whose text is under "v".
		JSONArray rows = new JSONArray(TestWebapp.get("/listViewAction.do?action=10&jkey=" + jkey + "&sid=0&tid=0&start=0&end=10"));
		assertEquals(3, rows.length());
		assertEquals("Rome", rows.getJSONArray(2).getJSONObject(1).getString("v"));
		assertEquals("{}", TestWebapp.get("/listViewAction.do?action=3&jkey=" + jkey));
		// Without a range nothing is written, and no error either.
		assertEquals("", TestWebapp.get("/listViewAction.do?action=10&jkey=" + jkey + "&sid=0&tid=0"));
	}
}
