/*
 * Runs the /dcaction.do codes that read, check or suggest on a store built by DcStore from PEOPLE,
 * from the two-sheet book or from a small inline CSV. Most asserts compare a reply with the cells
 * that Redis holds, so a read code must agree with DcStore.column. The clustering and duplicate
 * tests rely on the repeats planted in PEOPLE: rows 1 and 3 are the same person, and rows 2 and 5
 * differ only in case and amount.
 */
package com.zoho.sheet2app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The reading codes of DataCleaningActionManager (/dcaction.do) on an imported store. */
public class DataCleaningReadActionsTest {

	/**
	 * Unwraps the boolean that most check codes return under actionResponse.
	 */
	private static boolean result(JSONObject reply) {
		return reply.getJSONObject("actionResponse").getBoolean("result");
	}

	@Test
	public void readsColumnsCellsPagesAndExport() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		assertEquals(List.of("Amount", "10", "", "10", "30", "20"), store.column(4));
		// Code 14 returns the same list as Redis, header first, with the blank amount kept as "".
		assertEquals(store.column(4).toString(), store.dc("action", "14", "col", "4").getJSONArray("actionResponse").toList().toString());
		assertEquals("Phone", store.dc("action", "48", "col", "2").getJSONArray("actionResponse").getString(0));
		assertEquals("[\"Madurai\"]", store.dc("action", "18", "col", "1", "row", "2").getJSONArray("actionResponse").toString());

		// Page rows begin with their row number, then one value per column: row 2 has eight
		// fields, and its blank amount is "".
		JSONArray page = store.dc("action", "16", "start", "1", "end", "2").getJSONArray("actionResponse");
		assertEquals("[\"2\",\"Mary Jones\",\"Madurai\",\"415-555-0199\",\"2020-12-01\",\"\",\"hello world. bye now\",\"no\"]", page.getJSONArray(page.length() - 1).toString());
		// Code 15 exports rows 0 to 1 as CSV with CRLF line ends and the row number as the first
		// field. The header row is numbered 0, and "&amp;" is written out as stored.
		String csv = store.get("/dcaction.do", "action", "15", "start", "0", "end", "1");
		assertEquals("0,Name,City,Phone,Joined,Amount,Note,Active\r\n1,john smith,Chennai,(415) 555-0123,2021-03-05,10,a &amp; b,yes\r\n", csv);
	}

	@Test
	public void analysisChecksAnswerFromTheColumnsCells() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		assertFalse(result(store.dc("action", "52", "col", "0")));
		assertTrue(result(store.dc("action", "52", "col", "5")));
		// Active holds only yes and no, so code 60 answers true and lists the distinct values
		// upper-cased. Name, with its many values, answers false.
		JSONObject decision = store.dc("action", "60", "col", "6").getJSONObject("actionResponse");
		assertTrue(decision.getBoolean("result"));
		assertEquals("[\"NO\",\"YES\"]", decision.getString("values"));
		assertFalse(result(store.dc("action", "60", "col", "0")));
		assertTrue(result(store.dc("action", "63", "col", "1")));
		assertFalse(result(store.dc("action", "63", "col", "0")));
		String checks = "[{\"sid\":0,\"tid\":0,\"cols\":[{\"col\":0,\"action\":52},{\"col\":1,\"action\":63}]}]";
		// Code 68 runs several checks in one request and returns one array per table entry, in the
		// order given. The answers match the single calls above: 52 on Name is false, and 63 on
		// City is true.
		assertEquals("[[false,true]]", store.dc("action", "68", "validationData", checks).getJSONArray("actionResponse").toString());

		DcStore book = DcStore.importBook();
		// Every customer in Orders (Ann, Bob) is in Customers, so the subset check is true. The
		// other direction fails because Cid places no order.
		assertTrue(result(book.dc("sid", "1", "action", "53", "col", "0", "sid_subset", "0", "tid_subset", "0", "col_subset", "1")));
		assertFalse(result(book.dc("sid", "0", "action", "53", "col", "1", "sid_subset", "1", "tid_subset", "0", "col_subset", "0")));
	}

	@Test
	public void datesAreDetectedPreviewedAndStandardised() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		assertEquals("YMD", store.dc("action", "73", "col", "3").getJSONObject("actionResponse").getString("format"));
		String[] date = { "col", "3", "format", "YMD", "typeName", "DATE", "pivotYear", "1950" };
		// with puts action first; code 70 only previews the new format, and the stored date is
		// still 2021-03-05.
		JSONArray preview = store.dc(with(date, "action", "70")).getJSONObject("actionResponse").getJSONArray("data");
		assertEquals("05-Mar-2021", preview.getString(0));
		assertEquals("2021-03-05", store.column(3).get(1));

		// Code 71 rewrites all five YMD dates into the previewed form.
		assertEquals(5, store.dc(with(date, "action", "71")).getJSONObject("actionResponse").getInt("formattedCells"));
		assertEquals(List.of("Joined", "05-Mar-2021", "01-Dec-2020", "05-Mar-2021", "15-Jul-2019", "01-Dec-2020"), store.column(3));
	}

	@Test
	public void clustersAndDuplicatesGroupTheSameRows() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// At level 1, only "Mary Jones" and "mary jones" cluster; the two "john smith" rows are
		// identical and form no cluster.
		JSONArray v1 = store.dc("action", "19", "col", "0", "level", "1").getJSONObject("actionResponse").getJSONArray("clusters");
		assertEquals(1, v1.length());
		assertEquals("mary jones", v1.getJSONArray(0).getJSONObject(1).getString("value"));
		JSONArray v2 = store.dc("action", "67", "col", "0", "level", "1").getJSONObject("actionResponse").getJSONArray("clusters");
		assertEquals("[5]", v2.getJSONArray(0).getJSONObject(1).getJSONArray("rowID").toString());

		String nameColumn = "[{\"col\":0,\"type\":\"SINGLE_LINE\"}]";
		// Exact dedup on Name groups rows 1 and 3 only. Fuzzy dedup also pairs rows 2 and 5, which
		// differ only in case.
		JSONArray exact = store.dc("action", "65", "dedupColumnList", nameColumn, "dedupMethod", "exact").getJSONObject("actionResponse").getJSONArray("data");
		assertEquals(1, exact.length());
		assertEquals("[[1,3]]", exact.getJSONObject(0).getJSONArray("rows").toString());
		JSONArray fuzzy = store.dc("action", "65", "dedupColumnList", nameColumn, "dedupMethod", "fuzzy").getJSONObject("actionResponse").getJSONArray("data");
		assertEquals("[[2],[5]]", fuzzy.getJSONObject(1).getJSONArray("rows").toString());

		// With columns 0 and 2, row 3 repeats row 1 and row 5 repeats row 2. With no inc, every
		// column counts, and the differing notes leave no duplicates.
		JSONObject suggested = store.dc("action", "36", "inc", "[\"0\",\"2\"]").getJSONObject("actionResponse");
		assertEquals("[3]", suggested.getJSONArray("1").toString());
		assertEquals("[5]", suggested.getJSONArray("2").toString());
		assertEquals(0, store.dc("action", "36").getJSONObject("actionResponse").length());
	}

	@Test
	public void misspellingsByDistancePairTwoCloseValues() throws Exception {
		// Jonathan and Jonathon differ in one letter, so level 3 puts row 2 in a cluster with row
		// 1, while Peter stays alone.
		DcStore store = DcStore.importCsv("Name,City\nJonathan,Chennai\nJonathon,Madurai\nPeter,Salem\n");
		JSONArray clusters = store.dc("action", "67", "col", "0", "level", "3").getJSONObject("actionResponse").getJSONArray("clusters");
		assertEquals(1, clusters.length());
		assertEquals("[2]", clusters.getJSONArray(0).getJSONObject(1).getJSONArray("rowID").toString());
	}

	@Test(timeout = 60000)
	public void duplicatesEndWhenOtherColumnsNameDifferentParents() throws Exception {
		// Row 8 equals row 2 in every column. Row 4 shares Code and Group with row 2 but not
		// Batch, so only {2: [8]} is reported. The timeout makes a search that never ends fail
		// instead of hanging the build.
		DcStore store = DcStore.importCsv("Code,Group,Batch\na,u,m\na,x,n\na,v,y\na,x,y\nb,w,z\nc,w,z\nd,w,z\na,x,n\n");
		JSONObject duplicates = store.dc("action", "36").getJSONObject("actionResponse");
		assertEquals("{\"2\":[8]}", duplicates.toString());
	}

	@Test
	public void smartSuggestionsDescribeTheColumnsNotLeftOut() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// columnsList names the columns to leave out: of the seven columns, 3 to 6 are described,
		// Joined first as DATE and then Amount as NUMBER.
		JSONObject reply = store.dc("action", "69", "columnsList", "[0,1,2]").getJSONObject("actionResponse");
		JSONArray columns = reply.getJSONObject("result").getJSONArray("tableProperties");
		assertEquals(4, columns.length());
		assertEquals(3, columns.getJSONObject(0).getInt("colId"));
		assertEquals("DATE", columns.getJSONObject(0).getString("suggestedDataType"));
		assertEquals("NUMBER", columns.getJSONObject(1).getString("suggestedDataType"));

		// Both prices carry a currency sign, one with a minus before it, so the Price column's
		// entityMap counts CURRENCY twice.
		JSONObject money = DcStore.importCsv("Item,Price\nTea,$10\nCake,-$5\n").dc("action", "69").getJSONObject("actionResponse");
		JSONObject price = money.getJSONObject("result").getJSONArray("tableProperties").getJSONObject(1);
		assertEquals("[{\"CURRENCY\":2}]", price.getJSONArray("entityMap").toString());
	}

	/**
	 * Returns more followed by params. For example, with(date, "action", "70") gives action=70
	 * first and then the date parameters.
	 */
	static String[] with(String[] params, String... more) {
		String[] all = new String[params.length + more.length];
		System.arraycopy(more, 0, all, 0, more.length);
		System.arraycopy(params, 0, all, more.length, params.length);
		return all;
	}
}
