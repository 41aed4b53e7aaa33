/*
 * Imports a four-row customer CSV with the upload helpers of DetectTablesActionTest and checks
 * that its two columns are typed as a name and an address. It then sends code 46 to /dcaction.do
 * to split the address column, and code 69 to ask for column suggestions. The split cells are read
 * back from the Redis column store, header row first.
 */
package com.zoho.sheet2app.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.sheet2app.TestWebapp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Name and address jobs, which ask the parser service (its stand-in under /stub/ner/). */
public class DataCleaningActionManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void importMarksNamesAndAddressesAndCode46SplitsTheAddresses() throws Exception {
		File file = new File(dir.getRoot(), "customers.csv");
		Files.write(file.toPath(), ("Customer,Address\n"
				+ "John Smith,\"12 Main Street, Springfield, IL 62704, USA\"\n"
				+ "Mary Ann Jones,\"45 Oak Avenue, Portland, OR 97205, USA\"\n"
				+ "Peter Brown,\"10 Downing Street, London SW1A 2AA, United Kingdom\"\n"
				+ "David Miller,\"7 Park Road, Adyar, Chennai, Tamil Nadu 600020, India\"\n").getBytes(StandardCharsets.UTF_8));
		JSONObject reply = DetectTablesActionTest.upload(file);
		JSONObject table = DetectTablesActionTest.table(reply, 0);
		assertArrayEquals(new String[] {"NAME", "ADDRESS"}, DetectTablesActionTest.types(table));

		// Every request below goes to sheet 0, table 0 of the store the import created, and only
		// action and its parameters are appended.
		String query = "/dcaction.do?jkey=" + reply.getString("jkey") + "&sid=0&tid=0";
		JSONObject split = new JSONObject(TestWebapp.get(query + "&action=46&col=1")).getJSONObject("actionResponse");
		assertEquals(5, split.getInt("colsInserted"));
		String[][] rows = DetectTablesActionTest.stored(reply, table);
		assertArrayEquals(new String[] {"Customer", "Address Line 1", "City / District", "State / Province", "Postal Code", "Country"}, rows[0]);
		assertArrayEquals(new String[] {"John Smith", "12 Main Street", "Springfield", "IL", "62704", "USA"}, rows[1]);
		// The UK address has no state part, so State / Province stays empty and the postcode keeps
		// its own column.
		assertArrayEquals(new String[] {"Peter Brown", "10 Downing Street", "London", "", "SW1A 2AA", "United Kingdom"}, rows[3]);
		// Two locality parts, Adyar and Chennai, both go into City / District and keep the comma
		// between them.
		assertArrayEquals(new String[] {"David Miller", "7 Park Road", "Adyar, Chennai", "Tamil Nadu", "600020", "India"}, rows[4]);

		JSONArray suggestions = new JSONObject(TestWebapp.get(query + "&action=69&isAccess=true")).getJSONObject("actionResponse").getJSONObject("result").getJSONArray("tableProperties");
		String customer = null;
		// If several entries carry colId 0, the last one wins. If none does, customer stays null
		// and the assert below fails.
		for (int i = 0; i < suggestions.length(); i++) {
			if (suggestions.getJSONObject(i).getInt("colId") == 0) {
				customer = suggestions.getJSONObject(i).getString("suggestedDataType");
			}
		}
		assertEquals("NAME", customer);
	}
}
