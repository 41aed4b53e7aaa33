/*
 * shop.xlsx is built once before all tests, with a Customers sheet and an Orders sheet whose Buyer
 * column repeats customer names. Each test imports that workbook or a small CSV, turns the import
 * reply into form JSON the way the page does, and drives /appaction.do with a mode or action
 * parameter. The outcome is checked through stand, which reads fields and report records back from
 * the stub endpoints. The server keeps created apps and refuses a repeated name, so every test
 * creates its app under a name of its own.
 */
package com.zoho.sheet2app.external.creator.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;
import com.zoho.sheet2app.util.MessageResources_CREATOR_EN;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Creator export (/appaction.do and the add-data uploads) against the Creator stand-in the
 * program serves, on tables imported through /detectTables.do.
 */
public class ZCRActionManagerTest {

	/**
	 * Sent as the username of every action and used as the path segment of every stand lookup, so
	 * stand reads exactly what the actions wrote.
	 */
	private static final String USER = "user@localhost";
	private static final File DIR = new File("target/creator-test");
	/**
	 * Set by files() before any test runs and reused by every createApp(String) call.
	 */
	private static File shop;

	/**
	 * Starts the web app once and writes shop.xlsx, which createApp(String) needs.
	 */
	@BeforeClass
	public static void files() throws Exception {
		TestWebapp.start();
		DIR.mkdirs();
		shop = new File(DIR, "shop.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(shop)) {
			Sheet customers = book.createSheet("Customers");
			// Row 0 is the header, and the three customers are the three Customers records that
			// createApp(String) expects to be pushed.
			String[][] rows = {{"Customer", "City"}, {"Alice", "Paris"}, {"Bob", "Berlin"}, {"Carol", "Madrid"}};
			for (int r = 0; r < rows.length; r++) {
				customers.createRow(r).createCell(0).setCellValue(rows[r][0]);
				customers.getRow(r).createCell(1).setCellValue(rows[r][1]);
			}
			Sheet orders = book.createSheet("Orders");
			Row header = orders.createRow(0);
			String[] names = {"Order No", "Buyer", "Amount", "Total"};
			for (int c = 0; c < names.length; c++) {
				header.createCell(c).setCellValue(names[c]);
			}
			String[] buyers = {"Alice", "Bob", "Alice", "Carol"};
			// 120.5 is kept fractional so the push test can check that "120.5" reaches the record
			// unchanged.
			double[] amounts = {120.5, 80, 42, 17};
			for (int r = 1; r <= buyers.length; r++) {
				Row row = orders.createRow(r);
				// The order number is the row index, so orders are numbered 1 to 4.
				row.createCell(0).setCellValue(r);
				row.createCell(1).setCellValue(buyers[r - 1]);
				row.createCell(2).setCellValue(amounts[r - 1]);
				// Each Total doubles the Amount on its own row; r = 1 sits on sheet row 2, giving
				// C2*2. This formula column is the app's formula, and the push test expects it to
				// be left out of the records.
				row.createCell(3).setCellFormula("C" + (r + 1) + "*2");
			}
			book.write(out);
		}
	}

	@Test
	public void createBuildsTheFormsFromTheScript() throws Exception {
		JSONObject imported = importFile(shop);
		// Only this create sends dateformat and timezone; the other creates leave them out.
		JSONObject reply = new JSONObject(action("jkey", imported.getString("jkey"), "mode", "create", "appName", "Shop1", "username", USER,
				"formJSON", formJSON(imported).toString(), "dateformat", "dd-MMM-yyyy", "timezone", "UTC"));
		assertEquals("SUCCESS", reply.getString("result"));
		assertEquals("Shop1", reply.getString("applinkname"));

		// The fields keep the header order, and the spaces in names become underscores, so "Order
		// No" becomes Order_No.
		JSONArray fields = stand("Shop1/form/Orders/fields").getJSONArray("fields");
		assertEquals(List.of("Order_No", "Buyer", "Amount", "Total"), values(fields, "link_name"));
		assertEquals(List.of(5, 12, 6, 20), values(fields, "type"));
		// Buyer, the second field, must be a lookup whose form is Customers.
		assertEquals("Customers", fields.getJSONObject(1).getJSONObject("lookup").getString("form"));

		// the same name again, then none: the Creator error reply becomes the user's message (the app has a formula)
		reply = new JSONObject(action("jkey", imported.getString("jkey"), "mode", "create", "appName", "Shop1", "username", USER,
				"formJSON", formJSON(imported).toString()));
		assertEquals(MessageResources_CREATOR_EN.APP_NAME_EXISTS, reply.getString("error"));
		reply = new JSONObject(action("jkey", imported.getString("jkey"), "mode", "create", "appName", "", "username", USER,
				"formJSON", formJSON(imported).toString()));
		assertEquals(MessageResourcesUtil.getErrorMessage("APP_CREATION_FORMULA_ERROR", LocaleConstants.EN), reply.getString("error"));
	}

	@Test
	public void createKeepsTheAppWhenABetweenRuleEndsAtACell() throws Exception {
		JSONObject imported = importFile(csv("prices.csv", "Item,Price\nPen,2.5\nInk,5.25\n"));
		JSONArray forms = formJSON(imported);
		// The rule's second bound is the cell reference $B$1 rather than a number, and the create
		// must still succeed.
		JSONObject rule = new JSONObject().put("text", "").put("type", 0).put("operator", 0).put("formula1", "1").put("formula2", "$B$1")
				.put("timeperiod", 0).put("style", new JSONObject().put("isbold", true));
		// The format sits on column 1, the Price column, of the first table of the first sheet.
		forms.getJSONArray(0).getJSONObject(0).put("conditionalFormats", new JSONArray().put(new JSONObject().put("col", 1)
				.put("typeSet", "DECIMAL").put("typeDetected", "DECIMAL").put("cfarray", new JSONArray().put(rule))));
		JSONObject reply = new JSONObject(action("jkey", imported.getString("jkey"), "mode", "create", "appName", "Prices1", "username", USER,
				"formJSON", forms.toString()));
		assertEquals("SUCCESS", reply.getString("result"));
	}

	@Test
	public void recordPushSendsTheRowsWithLookupsAsParentIds() throws Exception {
		createApp("Shop2");
		JSONArray customers = stand("Shop2/report/Customers_Report/records").getJSONArray("data");
		assertEquals(List.of("Alice", "Bob", "Carol"), values(customers, "Customer"));
		JSONArray orders = stand("Shop2/report/Orders_Report/records").getJSONArray("data");
		String alice = customers.getJSONObject(0).getString("ID");
		// Each Buyer holds the ID of a customer record, not the name: the buyers are Alice, Bob,
		// Alice, Carol, so Alice's ID appears at orders 0 and 2.
		assertEquals(List.of(alice, customers.getJSONObject(1).getString("ID"), alice, customers.getJSONObject(2).getString("ID")), values(orders, "Buyer"));
		assertEquals("120.5", orders.getJSONObject(0).getString("Amount"));
		// The formula column Total is not sent with the pushed records.
		assertFalse(orders.getJSONObject(0).has("Total"));
	}

	@Test
	public void appendRecordsUpsertsOnTheReferenceField() throws Exception {
		createApp("Shop3");
		JSONObject more = importFile(csv("more.csv", "Customer,City\nAlice,Lyon\nDave,Rome\n"));
		// With referenceCol Customer, the Alice row updates the existing record, and appendNoMatch
		// lets Dave be added. The mapping sends column 0 to field index 0 and column 1 to field
		// index 1.
		JSONArray summary = new JSONArray(action("jkey", more.getString("jkey"), "mode", "appendrecords", "appLinkName", "Shop3",
				"formLinkName", "Customers", "reportLinkName", "Customers_Report", "username", USER,
				"append", "[{\"sid\":0,\"tid\":0,\"mappings\":[{\"col\":0,\"fieldIndex\":0,\"field\":\"Customer\"},{\"col\":1,\"fieldIndex\":1,\"field\":\"City\"}]}]",
				"importConfig", "{\"referenceCol\":\"Customer\",\"appendNoMatch\":true}"));
		// Both rows count, the updated one and the added one.
		assertEquals(2, summary.getJSONObject(0).getInt("recordcount"));
		JSONArray customers = stand("Shop3/report/Customers_Report/records").getJSONArray("data");
		// Paris becomes Lyon in place while Rome is appended last, giving Lyon, Berlin, Madrid,
		// Rome.
		assertEquals(List.of("Lyon", "Berlin", "Madrid", "Rome"), values(customers, "City"));
	}

	@Test
	public void appendUpdatesOnTheSubfieldsOfANameField() throws Exception {
		createApp("People1", csv("people.csv", "Name,Age\nAlice Smith,31\nBob Jones,45\n"));
		String jkey = importFile(csv("people2.csv", "Name,Age\nAlice Smith,32\n")).getString("jkey");
		// Action 64 lists the form's fields, and the first entry's delugeName is used as the
		// mapping target, so the test follows whatever name the server gives the Name field.
		String name = new JSONArray(action("jkey", jkey, "action", "64", "appLinkName", "People1", "formLinkName", "Sheet1", "sharedBy", USER))
				.getJSONObject(0).getString("delugeName");
		action("jkey", jkey, "mode", "appendrecords", "appLinkName", "People1", "formLinkName", "Sheet1", "reportLinkName", "Sheet1_Report", "username", USER,
				"append", "[{\"sid\":0,\"tid\":0,\"mappings\":[{\"col\":0,\"fieldIndex\":0,\"field\":\"" + name + "\"},{\"col\":1,\"fieldIndex\":1,\"field\":\"Age\"}]}]",
				"importConfig", "{\"referenceCol\":\"Name\",\"appendNoMatch\":true}");
		// Alice Smith matches on Name, so her age becomes 32, Bob's 45 stays, and no third record
		// appears.
		assertEquals(List.of("32", "45"), values(stand("People1/report/Sheet1_Report/records").getJSONArray("data"), "Age"));
	}

	@Test
	public void addFormAddsTheTablesFormAndReport() throws Exception {
		createApp("Shop4");
		JSONObject more = importFile(csv("staff.csv", "Staff,Age\nEve,31\n"));
		JSONArray forms = formJSON(more);
		// A CSV's table is otherwise named Sheet1, as the People1 app shows, so it is renamed to
		// give the new form a name of its own.
		forms.getJSONArray(0).getJSONObject(0).put("formName", "Staff");
		JSONObject reply = new JSONObject(action("jkey", more.getString("jkey"), "mode", "addform", "appLinkName", "Shop4", "username", USER,
				"formJSON", forms.toString()));
		assertEquals("SUCCESS", reply.getString("result"));
		assertEquals(List.of("Staff", "Age"), values(stand("Shop4/form/Staff/fields").getJSONArray("fields"), "link_name"));
	}

	@Test
	public void formFieldsDeleteAndClear() throws Exception {
		createApp("Shop5");
		String jkey = importFile(csv("x.csv", "A\n1\n")).getString("jkey");
		// For a plain import, action 64 gives the Customers fields of the app, not anything from
		// x.csv.
		JSONArray fields = new JSONArray(action("jkey", jkey, "action", "64", "appLinkName", "Shop5", "formLinkName", "Customers", "sharedBy", USER));
		assertEquals(List.of("Customer", "City"), values(fields, "delugeName"));

		// Action 2 removes the app, after which the stub answers its components with code 404, and
		// a second removal gets the generic error.
		assertEquals("SUCCESS", new JSONObject(action("jkey", jkey, "action", "2", "appLinkName", "Shop5", "username", USER)).getString("status"));
		assertEquals(404, stand("Shop5/components").getInt("code"));
		// an unknown app
		assertEquals(MessageResourcesUtil.getErrorMessage("OOPS_SOME_ERR_REPORT", LocaleConstants.EN),
				new JSONObject(action("jkey", jkey, "action", "2", "appLinkName", "Shop5", "username", USER)).getString("error"));

		// Action 8 clears the stored import for this jkey.
		assertTrue(new JSONObject(action("jkey", jkey, "action", "8")).getBoolean("SUCCESS"));
		// The pause gives the clear time to take effect before the next call expects the
		// cleared-store error.
		Thread.sleep(500);
		assertEquals(MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", LocaleConstants.EN),
				new JSONObject(action("jkey", jkey, "action", "64")).getString("error"));
	}

	@Test
	public void addDataMapsTheColumnsOntoTheFormsFields() throws Exception {
		createApp("Shop6");
		File file = csv("add.csv", "City,Customer\nRome,Dave\n");
		// importDetails with callback creator makes the import answer with a fieldsInfo mapping
		// against the named form.
		JSONObject reply = new JSONObject(TestWebapp.upload("/detectTables.do", file, "importDetails",
				"{\"formLinkName\":\"Customers\",\"appLinkName\":\"Shop6\",\"username\":\"" + USER + "\",\"callback\":\"creator\"}"));
		JSONArray mapping = reply.getJSONObject("fieldsInfo").getJSONArray("fieldsMapping").getJSONObject(0).getJSONArray("mapping");
		assertEquals(List.of("City", "Customer"), values(mapping, "field"));
		// The file's columns are City then Customer, so each field maps to its own column index
		// whatever the form's order.
		assertEquals(List.of(0, 1), values(mapping, "col"));

		// an unknown form: the Creator's message
		String error = TestWebapp.upload("/detectTables.do", file, "importDetails",
				"{\"formLinkName\":\"Nope\",\"appLinkName\":\"Shop6\",\"username\":\"" + USER + "\",\"callback\":\"creator\"}");
		// Only the start of the reply is compared, so anything after the JSON object is ignored.
		assertTrue(error, error.startsWith("{\"error\":\"No form Nope in application Shop6\"}"));

		// /upload.do keeps the file's column order in keyPairs but lists the form's fields in the
		// form's order, Customer then City.
		reply = new JSONObject(TestWebapp.upload("/upload.do", file, "formLinkName", "Customers", "appLinkName", "Shop6", "username", USER));
		assertEquals(List.of("City", "Customer"), values(reply.getJSONArray("mappings").getJSONObject(0).getJSONArray("keyPairs"), "field"));
		assertEquals(List.of("Customer", "City"), values(reply.getJSONArray("fields"), "field"));
	}

	@Test
	public void lookupCheckFindsValuesOfSeveralParents() throws Exception {
		createApp("Shop7");
		JSONObject alice = importFile(csv("alice.csv", "Customer,City\nAlice,Nice\n"));
		// Adds a second Alice, from Nice, so Alice now matches two Customers records while Bob
		// still matches one.
		action("jkey", alice.getString("jkey"), "mode", "appendrecords", "appLinkName", "Shop7", "formLinkName", "Customers",
				"reportLinkName", "Customers_Report", "username", USER,
				"append", "[{\"sid\":0,\"tid\":0,\"mappings\":[{\"col\":0,\"fieldIndex\":0,\"field\":\"Customer\"},{\"col\":1,\"fieldIndex\":1,\"field\":\"City\"}]}]");
		String jkey = importFile(csv("orders.csv", "Order No,Buyer\n9,Alice\n10,Bob\n")).getString("jkey");
		// Asks for a check of column 1 against the Buyer lookup, and only Alice, whose name fits
		// more than one parent record, is expected among the conflicts.
		JSONObject reply = new JSONObject(TestWebapp.upload("/dcaction.do", null, "jkey", jkey, "action", "68", "appLinkName", "Shop7",
				"formLinkName", "Orders", "username", USER, "validationData",
				"[{\"sid\":0,\"tid\":0,\"cols\":[{\"col\":1,\"action\":74,\"fieldInfo\":{\"isMulti\":false,\"fieldIndex\":1,\"fieldLinkName\":\"Buyer\"}}]}]"));
		JSONObject check = reply.getJSONArray("actionResponse").getJSONArray(0).getJSONObject(0);
		assertEquals(List.of("Alice"), new ArrayList<>(check.getJSONObject("conflicts").keySet()));
		assertEquals(4, check.getJSONObject("conflicts").getJSONArray("Alice").length());
	}

	/** Creates the app of shop.xlsx and pushes its records. */
	private static void createApp(String name) throws Exception {
		// Expects 3 Customers records and then 4 Orders records, in sheet order.
		assertEquals(List.of(3, 4), values(createApp(name, shop), "recordsPushed"));
	}

	/** Creates the app of a file and pushes its records with the scope the create reply names. */
	private static JSONArray createApp(String name, File file) throws Exception {
		JSONObject imported = importFile(file);
		String jkey = imported.getString("jkey");
		JSONObject created = new JSONObject(action("jkey", jkey, "mode", "create", "appName", name, "username", USER,
				"formJSON", formJSON(imported).toString()));
		assertEquals(name, created.getString("applinkname"));
		// The push must carry the scopeId from the create reply.
		return new JSONArray(action("jkey", jkey, "mode", "recordpush", "appLinkName", name, "username", USER, "scopeId", created.getString("scopeId")));
	}

	private static JSONObject importFile(File file) throws Exception {
		// The reply holds the jkey of the stored import and the detected tables under data.
		return new JSONObject(TestWebapp.upload("/detectTables.do", file));
	}

	/** The forms as the import page sends them: the tables' types named by their header cells. */
	private static JSONArray formJSON(JSONObject imported) {
		// The type arrays of the imported object are edited in place; calling this twice on one
		// import, as the create test does, only rewrites the same keys.
		JSONArray forms = new JSONArray();
		JSONArray sheets = imported.getJSONArray("data");
		for (int s = 0; s < sheets.length(); s++) {
			JSONArray sheet = new JSONArray();
			for (Object item : sheets.getJSONArray(s)) {
				JSONObject table = (JSONObject) item;
				JSONArray header = table.getJSONArray("records").getJSONArray(0);
				JSONArray types = table.getJSONArray("type");
				for (Object typeItem : types) {
					JSONObject type = (JSONObject) typeItem;
					// displayName comes from the header cell of the type's column; for example,
					// col 2 of Orders gives Amount.
					type.put("displayName", header.getJSONObject(type.getInt("col")).getString("v"));
					JSONObject lookup = type.optJSONObject("lookUp");
					if (lookup != null) {
						// A detected lookup names its parent table under range, and its sid and
						// tid are copied onto the lookup itself.
						lookup.put("sid", lookup.getJSONObject("range").getInt("sid")).put("tid", lookup.getJSONObject("range").getInt("tid"));
					}
				}
				// formName is the table's sn value, and type is the array edited above.
				sheet.put(new JSONObject().put("sid", table.getInt("sid")).put("tid", table.getInt("tid")).put("formName", table.getString("sn")).put("type", types));
			}
			forms.put(sheet);
		}
		return forms;
	}

	private static String action(String... params) throws Exception {
		return TestWebapp.upload("/appaction.do", null, params);
	}

	private static JSONObject stand(String path) throws Exception {
		// For example, "Shop2/report/Orders_Report/records" reads the records of that report under
		// USER.
		return new JSONObject(TestWebapp.get("/stub/creator/api/" + USER + "/" + path));
	}

	/**
	 * Overwrites any earlier file of the same name in DIR.
	 */
	private static File csv(String name, String text) throws Exception {
		File file = new File(DIR, name);
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
		return file;
	}

	private static List<Object> values(JSONArray array, String key) {
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			// opt puts null in the list for a missing key instead of failing, so an absent field
			// still shows up in the list.
			values.add(array.getJSONObject(i).opt(key));
		}
		return values;
	}
}
