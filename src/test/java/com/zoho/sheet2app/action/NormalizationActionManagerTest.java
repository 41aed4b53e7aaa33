/*
 * Drives the table-normalization requests on CSV stores built by DcStore. One request answers
 * whether every column of a table repeats. Another returns a preview schema of related tables. A
 * third splits the table by that schema into a new store. The preview's tables, after each column
 * gets a lookUp flag, become the split request's input, so the split test needs the preview first
 * and the split second.
 */
package com.zoho.sheet2app.action;

import static com.zoho.sheet2app.action.DcStore.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** NormalizationActionManager (/normalizeTables.do): check, preview and split of an imported table. */
public class NormalizationActionManagerTest {

	/**
	 * Six orders in which Ann, Bob and Cid recur, each always with the same country, so Customer
	 * and Country can move to a table of their own while OrderId and Qty differ on every row.
	 */
	private static final String ORDERS = "OrderId,Customer,Country,Qty\n1,Ann,India,3\n2,Bob,USA,5\n3,Ann,India,2\n"
			+ "4,Cid,UK,7\n5,Bob,USA,1\n6,Ann,India,4\n";
	/**
	 * Column types keyed by zero-based column index, in the JSON form the normalize requests read
	 * as columnList.
	 */
	private static final String TYPES = "[{\"col\":0,\"type\":\"NUMBER\"},{\"col\":1,\"type\":\"SINGLE_LINE\"},"
			+ "{\"col\":2,\"type\":\"SINGLE_LINE\"},{\"col\":3,\"type\":\"NUMBER\"}]";

	@Test
	public void checkAnswersWhetherEveryColumnRepeats() throws Exception {
		// Every row copies Ann/India or Bob/USA, so no column holds a value of its own and the
		// check answers true; ORDERS, with unique OrderId and Qty, answers false.
		DcStore repeated = DcStore.importCsv("Customer,Country\nAnn,India\nBob,USA\nAnn,India\nBob,USA\nAnn,India\nBob,USA\n");
		String types = "[{\"col\":0,\"type\":\"SINGLE_LINE\"},{\"col\":1,\"type\":\"SINGLE_LINE\"}]";
		assertTrue(response(repeated.normalize("action", "77", "columnList", types)).getBoolean("result"));
		assertFalse(response(DcStore.importCsv(ORDERS).normalize("action", "77", "columnList", TYPES)).getBoolean("result"));
	}

	@Test
	public void splitOfAPreviewMakesTheRelatedTablesInANewStore() throws Exception {
		DcStore store = DcStore.importCsv(ORDERS);
		store.set("read_only", "true");
		JSONObject preview = response(store.normalize("action", "80", "duplicateRowCount", "0", "columnList", TYPES));
		JSONObject schema = preview.getJSONObject("result").getJSONObject("normalizedTables");
		assertEquals(1, schema.getJSONArray("relations").length());
		JSONArray tables = schema.getJSONArray("tables");
		for (int i = 0; i < tables.length(); i++) {
			// The split reads lookUp on each column, so the preview's columns get it set true
			// exactly when their type ends in LOOKUP.
			for (Object col : tables.getJSONObject(i).getJSONArray("col")) {
				((JSONObject) col).put("lookUp", ((JSONObject) col).getString("type").endsWith("LOOKUP"));
			}
		}

		JSONObject split = response(store.normalize("action", "76", "normalizeTables", tables.toString()));
		DcStore copy = DcStore.of(split.getString("jkey"));
		// Table 0 of the new store holds the distinct customers, header first, in first-seen
		// order: Ann, Bob, Cid.
		assertEquals(List.of("Customer", "Ann", "Bob", "Cid"), copy.column(0, 0));
		assertEquals(List.of("Country", "India", "USA", "UK"), copy.column(0, 1));
		// Table 1 keeps one row per order in the original order, with Customer now at column 1.
		assertEquals(List.of("Customer", "Ann", "Bob", "Ann", "Cid", "Bob", "Ann"), copy.column(1, 1));
		// The read_only value set on the source store before the preview carries over to the store
		// the split made.
		assertEquals("true", copy.value("read_only"));
	}
}
