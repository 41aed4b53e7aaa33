/*
 * Tests the data-cleaning action codes sent to /dcaction.do, checking both the reply and the cells
 * afterwards. Each test imports a fresh store through DcStore, so the tests share no state. Within
 * a test the calls build on each other: later assertions see the cells as the earlier codes left
 * them. Row 0 of every column is the header, so data rows start at index 1.
 */
package com.zoho.sheet2app.action;

import static com.zoho.sheet2app.action.DcStore.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The codes of DataCleaningActionManager (/dcaction.do) that change an imported store. */
public class DataCleaningEditActionsTest {

	/**
	 * An edit that the column type refuses must leave the cell unchanged, and the same edit with a
	 * valid number must go through.
	 */
	@Test
	public void cellEditIsValidatedAgainstTheColumnType() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// Row 2 of the Amount column (column 4) is the one blank amount in PEOPLE, so the refused
		// edit should keep it as the empty string.
		JSONObject refused = response(store.dc("action", "17", "col", "4", "row", "2", "cv", "abc", "typeName", "NUMBER"));
		assertFalse(refused.getBoolean("valid"));
		assertEquals("", store.column(4).get(2));
		assertEquals("success", response(store.dc("action", "17", "col", "4", "row", "2", "cv", "15", "typeName", "NUMBER")).getString("result"));
		assertEquals("15", store.column(4).get(2));

		// Code 61 on column 2 returns five entries, one for each of the five data rows in PEOPLE.
		assertEquals(5, store.dc("action", "61", "col", "2", "typeName", "NUMBER").getJSONArray("actionResponse").length());
		// Code 62 checks a single cell: row 1 of Amount holds "10" and passes as a NUMBER, while
		// row 1 of Name holds "john smith" and fails.
		assertTrue(response(store.dc("action", "62", "col", "4", "row", "1", "typeName", "NUMBER")).getBoolean("result"));
		assertFalse(response(store.dc("action", "62", "col", "0", "row", "1", "typeName", "NUMBER")).getBoolean("result"));
	}

	/**
	 * The two fill codes write the blanks directly, and codes 38 and 39 first compute a value and
	 * then write it.
	 */
	@Test
	public void fillsWriteTheBlankCells() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// A fill value that does not fit the type is reported as invalid and writes nothing, so
		// the count below is still 1.
		JSONObject invalid = response(store.dc("action", "24", "col", "4", "rv", "abc", "typeName", "NUMBER"));
		assertTrue(invalid.getBoolean("invalid"));
		// Amount has one blank cell (row 2), so exactly one cell is filled, and the other amounts
		// keep their values.
		assertEquals(1, response(store.dc("action", "24", "col", "4", "rv", "7", "typeName", "NUMBER")).getInt("FILLED"));
		assertEquals(List.of("Amount", "10", "7", "10", "30", "20"), store.column(4));
		// City has one blank cell, at row 4, and code 25 writes "Chennai" there.
		assertEquals(1, response(store.dc("action", "25", "col", "1")).getInt("FILLED"));
		assertEquals("Chennai", store.column(1).get(4));

		// A fresh import brings back the blanks that the first half of the test filled.
		store = DcStore.importCsv(DcStore.PEOPLE);
		// The computed value comes back in "v" and, because "fill" is true, is also written into
		// the blank at row 2.
		assertEquals("17", response(store.dc("action", "38", "col", "4", "typeName", "NUMBER", "fill", "true")).getString("v"));
		assertEquals("17", store.column(4).get(2));
		assertEquals("Chennai", response(store.dc("action", "39", "col", "1")).getString("v"));
		assertEquals("Chennai", store.column(1).get(4));
	}

	/**
	 * Code 57 only previews a split, code 26 performs it, code 54 splits a name into parts, and
	 * code 40 merges columns. Each part uses its own fresh import.
	 */
	@Test
	public void splitAndMergeRewriteTheColumns() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// The preview rows leave out the header, so preview index 3 is store row 4 ("Peter
		// Parker").
		JSONArray preview = response(store.dc("action", "57", "col", "0", "delimiter", "[\" \"]")).getJSONArray("data");
		assertEquals("[\"Peter\",\"Parker\"]", preview.getJSONArray(3).toString());
		// The preview must not change the store, so the unsplit name is still there.
		assertEquals("Peter Parker", store.column(0).get(4));
		JSONObject split = response(store.dc("action", "26", "col", "0", "delimiter", "[\" \"]"));
		assertEquals(2, split.getInt("colsInserted"));
		assertEquals("Peter", store.column(0).get(4));
		// The second id in "ids" is the column that received the second word.
		assertEquals("Parker", store.column(split.getJSONArray("ids").getInt(1)).get(4));

		store = DcStore.importCsv(DcStore.PEOPLE);
		// The reply names the source header and gives the index of the column that holds the last
		// names.
		JSONObject names = response(store.dc("action", "54", "col", "0"));
		assertEquals("Name", names.getJSONObject("nestedHeader").getString("nestedHeader"));
		// The last names keep the case of the source, as in "smith" and "jones".
		assertEquals(List.of("Last Name", "smith", "Jones", "smith", "Parker", "jones"), store.column(names.getJSONObject("nestedHeader").getInt("LAST_NAME")));

		store = DcStore.importCsv(DcStore.PEOPLE);
		// Columns 0 and 1 are joined with "-" into column 0, and the delimiter stays even when
		// City is blank (row 4).
		assertTrue(response(store.dc("action", "40", "columnsList", "[0,1]", "delimiter", "[\"-\"]")).getBoolean("SUCCESS"));
		assertEquals("Peter Parker-", store.column(0).get(4));
		assertEquals("Mary Jones-Madurai", store.column(0).get(2));
	}

	/**
	 * The text codes rewrite whole columns in place: sentence and title case, and phone numbers
	 * formatted for a country.
	 */
	@Test
	public void textCodesRewriteTheCells() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		assertEquals("a & b", store.dc("action", "27", "col", "5").getJSONArray("actionResponse").getJSONObject(0).getString("v"));
		// The reply lists one entry for each of the five data rows.
		assertEquals(5, response(store.dc("action", "30", "col", "5", "case", "SENTENCE")).getJSONArray("data").length());
		assertEquals(List.of("Note", "A & b", "Hello world. Bye now", "X", "Y", "Z"), store.column(5));
		response(store.dc("action", "30", "col", "0", "case", "TITLE"));
		assertEquals("John Smith", store.column(0).get(1));
		// With countryCode US, every phone number ends up in the "+1" form.
		response(store.dc("action", "66", "col", "2", "countryCode", "US"));
		assertEquals(List.of("Phone", "+14155550123", "+14155550199", "+14155550123", "+14155550100", "+14155550199"), store.column(2));
	}

	/**
	 * Code 42 finds cells, code 41 replaces them, code 72 renames the header, and code 21 replaces
	 * by value pairs. Only the matching cells may change.
	 */
	@Test
	public void findAndReplaceChangeOnlyTheMatches() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// Matches come back as row and column pairs. "john smith" is in rows 1 and 3.
		assertEquals("[{\"r\":1,\"c\":0},{\"r\":3,\"c\":0}]", store.dc("action", "42", "col", "0", "v", "john").getJSONArray("actionResponse").toString());
		// Without "col" the search covers the whole table and still finds the two Madurai cells.
		assertEquals(2, store.dc("action", "42", "v", "Madurai").getJSONArray("actionResponse").length());
		assertEquals(2, store.dc("action", "41", "col", "1", "v", "Madurai", "rv", "Trichy").getJSONArray("actionResponse").length());
		assertEquals(List.of("City", "Chennai", "Trichy", "Chennai", "", "Trichy"), store.column(1));
		// Row 0 is the header, so this replace renames the column.
		store.dc("action", "72", "col", "0", "row", "0", "v", "Name", "rv", "FullName");
		assertEquals("FullName", store.column(0).get(0));
		store.dc("action", "21", "col", "1", "replaceCellsJSON", "[{\"v\":\"Chennai\",\"rv\":\"Kovai\"}]");
		assertEquals(List.of("City", "Kovai", "Trichy", "Kovai", "", "Trichy"), store.column(1));

		// The quotes keep "a, b" as one CSV field, which makes the column hold multi-select
		// values.
		store = DcStore.importCsv("Tags,Qty\n\"a, b\",1\n\"c, x\",2\n");
		// With wholeWord, only the item "x" matches. The rewritten cell comes back as "c,y", with
		// no space after the separator, and "a, b" is not touched.
		assertEquals(1, store.dc("action", "41", "col", "0", "v", "x", "rv", "y", "wholeWord", "true", "typeName", "MULTI_SELECT_LIST").getJSONArray("actionResponse").length());
		assertEquals(List.of("Tags", "a, b", "c,y"), store.column(0));
	}

	/**
	 * The search text "*" must be matched as a plain character at both ends of the cell, and C3
	 * has none to strip.
	 */
	@Test
	public void replaceAtBothEndsTakesTheSearchTextLiterally() throws Exception {
		DcStore store = DcStore.importCsv("Code,Qty\n*A1*,1\n*B2*,2\nC3,3\n");
		store.dc("action", "41", "col", "0", "v", "*", "rv", "", "leadingOnly", "true", "trailingOnly", "true");
		assertEquals(List.of("Code", "A1", "B2", "C3"), store.column(0));
	}

	/**
	 * Row codes find duplicates, replace cells by row id, replace whole rows, and hide rows.
	 * Removed rows stay in the store as hidden rows.
	 */
	@Test
	public void rowCodesReplaceAndRemoveRows() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// Duplicates are compared on columns 0 and 2 across all rows (sr 0, er -1). Row 3 is
		// reported under key "1", and rows 2 and 5 differ in the case of the name.
		JSONObject duplicates = response(store.dc("action", "28", "inc", "[\"0\",\"2\"]", "sr", "0", "er", "-1"));
		assertEquals("[3]", duplicates.getJSONArray("1").toString());
		assertEquals(2, response(store.dc("action", "29", "col", "1", "replaceCellsByIdJSON", "[{\"rowsId\":[1,3],\"value\":\"Salem\"}]")).getInt("SUCCESS"));
		assertEquals(List.of("City", "Salem", "Madurai", "Salem", "", "Madurai"), store.column(1));
		String rows = "[{\"rowId\":2,\"columns\":[{\"col\":0,\"v\":\"Zed\"},{\"col\":1,\"v\":\"Pune\"}]}]";
		// One row with two columns gives a count of two cells.
		assertEquals(2, response(store.dc("action", "32", "replaceRows", rows)).getInt("cellsCount"));
		assertEquals("Zed", store.column(0).get(2));
		assertEquals("Pune", store.column(1).get(2));

		assertEquals(1, response(store.dc("action", "33", "removeRows", "[{\"row\":1}]")).getInt("removed"));
		assertEquals(Set.of(1), store.hiddenRows());
		// Code 35 on City removes row 4, the row whose City is blank, and adds it to the hidden
		// rows.
		assertEquals(1, response(store.dc("action", "35", "col", "1")).getInt("removed"));
		assertEquals(Set.of(1, 4), store.hiddenRows());
	}

	/**
	 * These codes rename a header, hide or show a column, and move the header row.
	 */
	@Test
	public void headerAndColumnCodesChangeTheTableShape() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		assertEquals("success", response(store.dc("action", "58", "col", "1", "v", "Town")).getString("result"));
		assertEquals("Town", store.column(1).get(0));
		store.dc("action", "59", "col", "2", "show", "false");
		assertEquals(Set.of(2), store.hiddenCols());
		store.dc("action", "59", "col", "2", "show", "true");
		assertEquals(Set.of(), store.hiddenCols());
		// After headerIndex 2, the stored header entry for table 0 reads "1", and the first cell
		// returned by code 16 is "1" too.
		store.dc("action", "37", "headerIndex", "2");
		assertEquals("1", store.value("hdr:" + DcStore.tableId(0)));
		assertEquals("1", store.dc("action", "16", "start", "0", "end", "0").getJSONArray("actionResponse").getJSONArray(0).getString(0));
	}

	/**
	 * Condition 7 on City with "Madurai" keeps rows 2 and 5 and hides rows 1, 3 and 4. Code 56
	 * clears the filter.
	 */
	@Test
	public void filterHidesTheRowsThatDoNotMatch() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		String criteria = "[{\"col\":1,\"v1\":\"Madurai\",\"fid\":1,\"condition\":7,\"conjunction\":2,\"colType\":0,\"valid\":1}]";
		assertEquals("[1, 3, 4]", response(store.dc("action", "55", "criteria", criteria)).getString("hiddenrows"));
		assertEquals(Set.of(1, 3, 4), store.hiddenRows());
		assertEquals("[]", response(store.dc("action", "56")).getString("hiddenrows"));
		Set<Integer> hidden = store.hiddenRows();
		// After clearing, the hidden set may come back either null or empty, so the test accepts
		// both.
		assertTrue(hidden == null || hidden.isEmpty());
	}

	/**
	 * Code 49 links a column of sheet 1 to column 1 of sheet 0 and adds a "Subform" column that
	 * lists the matching child row numbers.
	 */
	@Test
	public void linkAddsANamedColumnOfChildRows() throws Exception {
		DcStore book = DcStore.importBook();
		JSONObject link = response(book.dc("sid", "1", "action", "49", "sid_u", "1", "tid_u", "0", "colId_u", "0", "sid_d", "0", "tid_d", "0", "colId_d", "1"));
		assertEquals("success", link.getString("result"));
		assertEquals(List.of("Subform", "1,3", "2", ""), book.column(1, link.getInt("insertedColId")));
	}

	/**
	 * Splitting the linked column on "," keeps the first part in place and puts the rest into a
	 * new column headed "Subform1".
	 */
	@Test
	public void splitOfALinkedColumnGetsAColumnOfItsOwn() throws Exception {
		DcStore book = DcStore.importBook();
		int linked = response(book.dc("sid", "1", "action", "49", "sid_u", "1", "tid_u", "0", "colId_u", "0", "sid_d", "0", "tid_d", "0", "colId_d", "1")).getInt("insertedColId");
		JSONObject split = response(book.dc("sid", "1", "action", "26", "col", String.valueOf(linked), "delimiter", "[\",\"]"));
		assertEquals(List.of("Subform", "1", "2", ""), book.column(1, linked));
		assertEquals(List.of("Subform1", "3", "", ""), book.column(1, split.getJSONArray("ids").getInt(1)));
	}

	/**
	 * Undo and redo move one step at a time, and code 47 summarises the steps. An empty history
	 * gives the "No action performed." text.
	 */
	@Test
	public void undoRedoAndSummaryFollowTheSteps() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		assertEquals("No action performed.", response(store.dc("action", "47")).getString("result"));
		String rows = "[{\"rowId\":1,\"columns\":[{\"col\":0,\"v\":\"Zed\"},{\"col\":1,\"v\":\"Pune\"}]}]";
		store.dc("action", "32", "replaceRows", rows);

		JSONObject undo = store.dc("action", "50");
		// After one step and its undo there is nothing left to undo, so the undo flag reads
		// "false" and the redo flag "true".
		assertEquals("false", undo.getString("undo"));
		assertEquals("true", undo.getString("redo"));
		assertEquals(List.of("Name", "john smith", "Mary Jones", "john smith", "Peter Parker", "mary jones"), store.column(0));
		assertEquals(List.of("City", "Chennai", "Madurai", "Chennai", "", "Madurai"), store.column(1));
		store.dc("action", "51");
		assertEquals(List.of("Name", "Zed", "Mary Jones", "john smith", "Peter Parker", "mary jones"), store.column(0));

		store.dc("action", "30", "col", "0", "case", "UPPER");
		// The summary keys run from the newest step ("0") back to the oldest, and undo and redo
		// count as steps.
		JSONObject summary = response(store.dc("action", "47"));
		assertTrue(summary.getString("0").startsWith("To upper case text transformation applied on column 'Name'."));
		assertEquals("Redo", summary.getString("1"));
		assertEquals("Undo", summary.getString("2"));
		assertEquals("Cells replaced", summary.getString("3"));
	}

	@Test
	public void refusedWhenTheStoreIsGoneOrReadOnly() throws Exception {
		DcStore store = DcStore.importCsv(DcStore.PEOPLE);
		// Once the store is flagged read-only, edits come back with an error and leave the cells
		// as they were.
		store.set("read_only", "true");
		assertTrue(store.dc("action", "30", "col", "0", "case", "UPPER").has("error"));
		assertEquals("john smith", store.column(0).get(1));
		assertFalse(response(store.dc("action", "52", "col", "0")).getBoolean("result"));

		// A jkey with no cached store is rejected with an error saying it is "not cached".
		JSONObject gone = new JSONObject(TestWebapp.get("/dcaction.do?jkey=no-such-store&sid=0&tid=0&action=14&col=0"));
		assertTrue(gone.getString("error").contains("not cached"));
	}
}
