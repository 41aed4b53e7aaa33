/*
 * Builds a workbook of Departments and Employees and pushes its tables through /tableservice.do,
 * /tablesUpload.do, and in-process through QuickImportFactory and ImportProcessor using a proxied
 * request. Results are read from TablesServlet.BASES, where each test finds its base by its own
 * transaction id. A thread reading /progressHandler.do collects the progress stream. Stored
 * imports are keyed as ZUID:jkey, and the busy flag and the store check use the same key.
 */
package com.zoho.sheet2app.external.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.common.ImportProcessor;
import com.zoho.sheet2app.external.common.QuickImportFactory;
import com.zoho.sheet2app.external.creator.action.ZCRActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stub.tables.TablesServlet;

/**
 * The Tables exports, run as the program joins them against its Tables stand-in: a workbook of
 * departments and the employees that name them (a lookup the import finds).
 */
public class ZTActionManagerTest {

	/**
	 * Prefix of every stored-import key, built as ZUID + ":" + jkey.
	 */
	private static final String ZUID = "1000001";

	@Test
	public void importedTablesArePushedParentsFirstWithProgress() throws Exception {
		JSONObject imported = new JSONObject(TestWebapp.upload("/detectTables.do", workbook()));
		String jkey = imported.getString("jkey");
		StringBuilder events = new StringBuilder();
		// listen returns only once the client is registered, so the push cannot start before the
		// listener is attached.
		Thread listener = listen(jkey, events);

		// relations tell the service that Employees looks up Departments, which puts Departments
		// first even though forms sends the child first.
		String reply = TestWebapp.upload("/tableservice.do", null, "action", "0", "jkey", jkey, "transId", "tx-push",
				"formJSON", forms(imported).toString(), "relations", imported.getJSONArray("relations").toString());
		// Waits at most ten seconds for the stream to close.
		listener.join(10000);

		JSONArray summaries = new JSONArray(reply);
		assertEquals("Departments", summaries.getJSONObject(0).getString("formname"));
		assertEquals("Employees", summaries.getJSONObject(1).getString("formname"));
		assertEquals(4, summaries.getJSONObject(1).getInt("successCount"));
		JSONObject base = base("tx-push");
		assertEquals("localFileImport", base.getString("sourceType"));
		JSONObject departments = table(base, "Departments");
		JSONObject employees = table(base, "Employees");
		assertEquals("[Employee, Dept, Salary]", names(employees));
		assertEquals("SINGLE_SELECT_LOOKUP", employees.getJSONArray("fields").getJSONObject(1).getString("typeName"));
		// The child's lookups carry the ids the stand-in gave the parent's records.
		assertEquals("Sales", record(departments, 0).getString(field(departments, 0)));
		assertEquals("Meena", record(employees, 2).getString(field(employees, 0)));
		// Meena works in Sales, the first department record, so her Dept field holds that record's
		// recordID.
		assertEquals(departments.getJSONArray("records").getJSONObject(0).getString("recordID"), record(employees, 2).getString(field(employees, 1)));
		assertTrue(events.toString(), events.toString().contains("\"recordsProcessed\":4") && events.toString().contains("event: close"));
		// The store is cleared in a thread of its own.
		for (int wait = 0; wait < 50 && RedisDataStoreKeysQuery.isDataStoreAvailable(null, ZUID + ":" + jkey); wait++) {
			Thread.sleep(100);
		}
		assertFalse(RedisDataStoreKeysQuery.isDataStoreAvailable(null, ZUID + ":" + jkey));
	}

	@Test
	public void restUploadAnswersTheBaseAndItsTables() throws Exception {
		// The file goes straight to /tablesUpload.do without a prior import; the base is then
		// found by tx-rest.
		JSONObject reply = new JSONObject(TestWebapp.upload("/tablesUpload.do", workbook(), "transId", "tx-rest"));

		JSONObject base = base("tx-rest");
		assertEquals("SUCCESS", reply.getString("status"));
		assertEquals(base.getString("base_id"), reply.getString("base_id"));
		assertEquals(2, reply.getJSONArray("table_ids").length());
		assertEquals("[Employee, Dept, Salary]", names(table(base, "Employees")));
		assertEquals(4, table(base, "Employees").getJSONArray("records").length());
	}

	@Test
	public void quickImportAndTheImportPageRouting() throws Exception {
		// The web app must be running before the factory and router are called in-process.
		TestWebapp.start();
		File file = workbook();
		Map<String, String> params = new HashMap<>();
		params.put("from", "tables");
		// The transaction id travels as tid, and the base is later found as tx-quick.
		params.put("tid", "tx-quick");
		HttpServletRequest request = request(params, file);
		// Set as the current request for these calls and reset in finally, so later tests do not
		// see it.
		IAMUtil.setCurrentRequest(request);
		try {
			JSONArray summaries = new QuickImportFactory().processRequest(request).getJSONArray("result");
			assertEquals(2, summaries.length());
			// Three department rows, not counting the header.
			assertEquals(3, table(base("tx-quick"), "Departments").getJSONArray("records").length());

			JSONObject page = ImportProcessor.routeRequest(request);
			assertEquals("tables", page.getString("service"));
			assertEquals("tx-quick", page.getString("transactionId"));
			assertEquals(2, page.getJSONObject("data").getJSONArray("data").length());
			// getParameter reads the map on every call, so changing params changes what the same
			// request answers and routes it to zsearch.
			params.put("from", "zsearch");
			params.put("appId", "app-1");
			params.put("data_source", "ds-1");
			page = ImportProcessor.routeRequest(request);
			assertEquals("zsearch", page.getString("service"));
			assertEquals("ds-1", page.getString("dsId"));
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
	}

	@Test
	public void storeGoneImportInProgressAndRefusals() throws Exception {
		// A jkey with no stored import is refused with a not-cached error.
		String gone = TestWebapp.upload("/tableservice.do", null, "action", "0", "jkey", "no-such-import", "transId", "tx-gone", "formJSON", "[]");
		assertTrue(gone, new JSONObject(gone).getString("error").contains("not cached"));

		JSONObject imported = new JSONObject(TestWebapp.upload("/detectTables.do", workbook()));
		// With the import marked as running, the service answers an empty string and creates no
		// base.
		ZCRActions.setImportInProgress(ZUID + ":" + imported.getString("jkey"), true);
		assertEquals("", TestWebapp.upload("/tableservice.do", null, "action", "0", "jkey", imported.getString("jkey"), "transId", "tx-busy",
				"formJSON", forms(imported).toString()));
		assertFalse(TablesServlet.BASES.toString().contains("tx-busy"));

		// The stand-in refuses a base without a transaction id.
		imported = new JSONObject(TestWebapp.upload("/detectTables.do", workbook()));
		String refused = TestWebapp.upload("/tableservice.do", null, "action", "0", "jkey", imported.getString("jkey"), "formJSON", forms(imported).toString());
		assertEquals("Error in creating the table. Please report the issue.", new JSONObject(refused).getString("error"));

		// Text in a number field: the stand-in rejects the rows, the summary lists them.
		imported = new JSONObject(TestWebapp.upload("/detectTables.do", workbook()));
		JSONArray forms = forms(imported);
		// forms reverses the sections, so index 1 is Departments; its first column, Dept, is
		// declared NUMBER while it holds text.
		forms.getJSONArray(1).getJSONObject(0).getJSONArray("type").getJSONObject(0).put("typeName", "NUMBER");
		JSONArray summaries = new JSONArray(TestWebapp.upload("/tableservice.do", null, "action", "0", "jkey", imported.getString("jkey"),
				"transId", "tx-bad", "formJSON", forms.toString()));
		// Without relations the tables go in the order sent.
		JSONObject departments = summaries.getJSONObject(1);
		assertEquals("Departments", departments.getString("formname"));
		assertEquals("Failure", departments.getString("status"));
		// Each entry names the field and the message, joined by *.
		assertEquals("[\"Dept*Enter a number\"]", departments.getJSONArray("failure_data").getJSONObject(0).getJSONArray("error_list").toString());
	}

	/**
	 * The tables JSON the host page sends for the import: each table's formName, sid, tid and
	 * columns named by the header row, a lookup naming its parent table; children first.
	 */
	private static JSONArray forms(JSONObject imported) {
		JSONArray forms = new JSONArray();
		JSONArray sections = imported.getJSONArray("data");
		// Walks the sections from last to first, so Employees, the second sheet, is sent before
		// Departments.
		for (int index = sections.length() - 1; index >= 0; index--) {
			JSONArray section = new JSONArray();
			for (Object t : sections.getJSONArray(index)) {
				JSONObject table = (JSONObject) t;
				JSONArray header = table.getJSONArray("records").getJSONArray(0);
				for (Object c : table.getJSONArray("type")) {
					JSONObject column = (JSONObject) c;
					column.put("displayName", header.getJSONObject(column.getInt("col")).getString("v"));
					JSONObject lookUp = column.optJSONObject("lookUp");
					if (lookUp != null) {
						// The lookup's parent sid and tid are copied up from its range.
						lookUp.put("sid", lookUp.getJSONObject("range").getInt("sid")).put("tid", lookUp.getJSONObject("range").getInt("tid"));
					}
				}
				section.put(new JSONObject().put("formName", table.getString("sn")).put("sid", table.getInt("sid")).put("tid", table.getInt("tid"))
						.put("type", table.getJSONArray("type")));
			}
			forms.put(section);
		}
		return forms;
	}

	/**
	 * events is written by the listener thread and read only after join, which makes its writes
	 * visible to the test.
	 */
	private static Thread listen(String jkey, StringBuilder events) throws Exception {
		Thread listener = new Thread(() -> {
			// Reads the whole stream until the server closes it; on failure the exception text is
			// appended instead, so the assertion message shows it.
			try (InputStream in = new URL(TestWebapp.url("/progressHandler.do?jkey=" + jkey)).openStream()) {
				events.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				events.append(e);
			}
		});
		listener.start();
		// Stops waiting once ProgressHandler has a client for ZUID:jkey, or once the thread has
		// already ended, so a failed connection cannot hang the test.
		while (!com.zoho.sheet2app.util.ProgressHandler.keysVsClients.containsKey(ZUID + ":" + jkey) && listener.isAlive()) {
			Thread.sleep(50);
		}
		return listener;
	}

	private static JSONObject base(String transactionId) {
		// Returns the first base with this transaction id, or throws with the whole map in the
		// message.
		for (JSONObject base : TablesServlet.BASES.values()) {
			if (transactionId.equals(base.getString("transaction_id"))) {
				return base;
			}
		}
		throw new AssertionError("No base for " + transactionId + " in " + TablesServlet.BASES);
	}

	private static JSONObject table(JSONObject base, String name) {
		for (Object table : base.getJSONArray("tables")) {
			if (name.equals(((JSONObject) table).getString("name"))) {
				return (JSONObject) table;
			}
		}
		throw new AssertionError("No table " + name + " in " + base);
	}

	private static String names(JSONObject table) {
		List<String> names = new ArrayList<>();
		for (Object field : table.getJSONArray("fields")) {
			names.add(((JSONObject) field).getString("displayName"));
		}
		return names.toString();
	}

	private static String field(JSONObject table, int index) {
		// Records are keyed by field id, not by display name, so the id is looked up by position
		// first.
		return table.getJSONArray("fields").getJSONObject(index).getString("fieldId");
	}

	private static JSONObject record(JSONObject table, int index) {
		return table.getJSONArray("records").getJSONObject(index).getJSONObject("data");
	}

	/** A request as the security filter hands it on: the parameters and the uploaded file. */
	private static HttpServletRequest request(Map<String, String> params, File file) throws Exception {
		// The constructor is reached by reflection and made accessible.
		Constructor<UploadedFileItem> upload = UploadedFileItem.class.getDeclaredConstructor(String.class, Map.class, File.class);
		upload.setAccessible(true);
		ArrayList<UploadedFileItem> files = new ArrayList<>();
		files.add(upload.newInstance(file.getName(), new HashMap<>(), file));
		// Only three methods answer; every other call returns null, which would throw for a method
		// with a primitive result, since null cannot be unboxed.
		return (HttpServletRequest) Proxy.newProxyInstance(ZTActionManagerTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getParameter":
					return params.get(args[0]);
				case "getAttribute":
					// The uploaded file is handed over under the MULTIPART_FORM_REQUEST attribute.
					return "MULTIPART_FORM_REQUEST".equals(args[0]) ? files : null;
				case "getRemoteAddr":
					return "127.0.0.1";
				default:
					return null;
			}
		});
	}

	/** Departments (Dept, Floor) and Employees (Employee, Dept naming a department, Salary). */
	private static File workbook() throws Exception {
		// Rewritten at the same path on every call.
		File file = new File("target/test-staff.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			fill(workbook.createSheet("Departments"), new Object[][]{{"Dept", "Floor"}, {"Sales", 1}, {"Audit", 2}, {"Design", 3}});
			fill(workbook.createSheet("Employees"), new Object[][]{{"Employee", "Dept", "Salary"}, {"Asha", "Sales", 5000}, {"Ravi", "Audit", 6200},
					{"Meena", "Sales", 4800}, {"Kiran", "Design", 7100}});
			workbook.write(out);
		}
		return file;
	}

	private static void fill(XSSFSheet sheet, Object[][] rows) {
		for (int r = 0; r < rows.length; r++) {
			XSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// Integers become numeric cells and every other value is cast to String, so a
				// value of any other type would throw ClassCastException.
				if (rows[r][c] instanceof Integer) {
					row.createCell(c).setCellValue((Integer) rows[r][c]);
				} else {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
	}
}
