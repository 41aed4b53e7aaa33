/*
 * Exercises /workspaceActionManager.do on files sent to /stub/uds/upload, with workspaces and
 * Redis stores kept real and removed after each test. A test uploads a generated XLSX or CSV and
 * parses it into typed tables. It then reads the summary, sets a status or resets a table. Through
 * pushCsv it can also build an app from the parsed CSV and push its rows, so the error report and
 * resume can be checked. Action replies carry their payload under actionResponse.
 */
package com.zoho.sheet2app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zoho.conf.Configuration;
import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.largeFile.utils.LFUParserUtils;
import com.zoho.sheet2app.upload.Workspace;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The workspace actions on files sent to the upload-service stand-in, with Redis and the file
 * store real.
 */
public class WorkspaceActionManagerTest {

	/** The signed-in user of the sign-in stand-in. */
	private static final String ZUID = Configuration.getString("iam.user.zuid");

	/**
	 * Filled only by upload, so every workspace a test creates is removed even if the test fails
	 * partway.
	 */
	private final List<String> workspaces = new ArrayList<String>();

	@After
	public void deleteWorkspaces() throws Exception {
		for (String workspacekey : workspaces) {
			Workspace.getWorkspace(workspacekey, ZUID).deleteWorkspace();
			// Parsing keeps data in a Redis store under the user and workspace scope; deleting
			// only the workspace would leave that store behind.
			RedisDataStoreKeysManager.deleteStore(null, LFUParserUtils.getScope(ZUID, workspacekey));
		}
	}

	/**
	 * Two sheets: Customers with three data rows and Orders with two. They are written to a fixed
	 * path that each call overwrites.
	 */
	private static File book() throws Exception {
		File file = new File("target/workspace-test/book.xlsx");
		file.getParentFile().mkdirs();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			String[][] customers = { { "Name", "City" }, { "Asha", "Chennai" }, { "Ben", "Leeds" }, { "Chen", "Taipei" } };
			String[][] orders = { { "OrderId", "Item" }, { "1", "Pen" }, { "2", "Ink" } };
			for (String[][] rows : new String[][][] { customers, orders }) {
				// The sheet name is chosen by array identity, so the order of the outer array sets
				// the sheet order.
				XSSFSheet sheet = workbook.createSheet(rows == customers ? "Customers" : "Orders");
				for (int r = 0; r < rows.length; r++) {
					XSSFRow row = sheet.createRow(r);
					for (int c = 0; c < rows[r].length; c++) {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			workbook.write(out);
		}
		return file;
	}

	private static File csv() throws Exception {
		File file = new File("target/workspace-test/stock.csv");
		file.getParentFile().mkdirs();
		// Cheese's Stock of many is the one value that is not a number, so it is the row the push
		// refuses once Stock is typed NUMBER.
		Files.writeString(file.toPath(), "Product,Price,Stock\nApple,1.20,40\nBread,2.50,12\nCheese,7.00,many\nDates,3.10,8\n");
		return file;
	}

	/** Sends the file to the upload service; the reply holds workspacekey and fileid. */
	private JSONObject upload(File file) throws Exception {
		JSONObject reply = new JSONObject(TestWebapp.upload("/stub/uds/upload", file));
		workspaces.add(reply.getString("workspacekey"));
		return reply;
	}

	private static JSONObject action(String query) throws Exception {
		return new JSONObject(TestWebapp.get("/workspaceActionManager.do?" + query));
	}

	private static JSONObject parse(JSONObject upload) throws Exception {
		return action("action=501&workspacekey=" + upload.getString("workspacekey") + "&fileid=" + upload.getString("fileid"))
				.getJSONObject("actionResponse");
	}

	private static List<String> headers(JSONObject table) {
		List<String> names = new ArrayList<String>();
		// Row 0 of records is the header row.
		for (Object name : table.getJSONArray("records").getJSONArray(0)) {
			names.add((String) name);
		}
		return names;
	}

	/**
	 * Uploads the CSV, parses it, makes an app of it in the Creator stand-in with Stock a number
	 * field, and pushes the rows from the file store; the upload's reply with the app's applinkname.
	 */
	private JSONObject pushCsv() throws Exception {
		return pushCsv(csv());
	}

	private JSONObject pushCsv(File file) throws Exception {
		JSONObject upload = upload(file);
		JSONObject parsed = parse(upload);
		// The first table of the first sheet; a CSV parses to a single sheet with a single table.
		JSONObject table = parsed.getJSONArray("data").getJSONArray(0).getJSONObject(0);
		JSONArray types = table.getJSONArray("type");
		for (int col = 0; col < types.length(); col++) {
			// Each type entry gets its column's header as displayName, because the app form is
			// built from these entries.
			types.getJSONObject(col).put("displayName", headers(table).get(col));
		}
		// Index 2 is Stock; forcing NUMBER makes the text value many fail during the push.
		types.getJSONObject(2).put("typeName", "NUMBER");
		JSONObject form = new JSONObject().put("sid", 0).put("tid", 0).put("formName", "Stock").put("formDelugeName", "Stock").put("type", types);
		String jkey = parsed.getString("jkey");
		// The first call creates the app from one form over sheet 0, table 0. The first eight
		// characters of jkey vary the app name per store, and substring needs jkey to have at
		// least eight characters.
		JSONObject created = new JSONObject(TestWebapp.upload("/appaction.do", null, "action", "0", "jkey", jkey,
				"formJSON", new JSONArray().put(new JSONArray().put(form)).toString(), "appName", "Stock " + jkey.substring(0, 8), "username", "user"));
		// The second call pushes rows into the new app, naming DFS, the workspace key and the file
		// id as where the rows come from.
		TestWebapp.upload("/appaction.do", null, "action", "4", "jkey", jkey, "appLinkName", created.getString("applinkname"), "username", "user",
				"service", "DFS", "wkey", upload.getString("workspacekey"), "fileid", upload.getString("fileid"));
		// put changes and returns the same upload reply, so workspacekey and fileid stay beside
		// applinkname for the caller.
		return upload.put("applinkname", created.getString("applinkname"));
	}

	/** The upload's workspace in the user's import summary. */
	private static JSONObject summary(JSONObject upload) throws Exception {
		// Scans every workspace in the user's summary; returns null when the upload's workspace is
		// not among them.
		for (Object workspace : action("action=507").getJSONArray("actionResponse")) {
			if (((JSONObject) workspace).getString("workspacekey").equals(upload.getString("workspacekey"))) {
				return (JSONObject) workspace;
			}
		}
		return null;
	}

	private static JSONObject errorReport(JSONObject upload, int start) throws Exception {
		// tableid tb_0_0 is sheet 0, table 0. start offsets into the failed rows: with one
		// failure, start 1 gives an empty page.
		return action("action=508&tableid=tb_0_0&start=" + start + "&workspacekey=" + upload.getString("workspacekey")).getJSONObject("actionResponse");
	}

	@Test
	public void parseFindsTheTablesOfTheUploadedFile() throws Exception {
		JSONObject book = upload(book());
		JSONArray data = parse(book).getJSONArray("data");
		// One data entry per sheet, each an array of that sheet's tables.
		assertEquals(2, data.length());
		JSONObject orders = data.getJSONArray(1).getJSONObject(0);
		assertEquals("Orders", orders.getString("sn"));
		assertEquals(List.of("OrderId", "Item"), headers(orders));
		// Types are inferred per column: OrderId, all integers, reads as NUMBER, and Price, with
		// decimals, reads as DECIMAL.
		assertEquals("NUMBER", orders.getJSONArray("type").getJSONObject(0).getString("typeName"));

		JSONObject stock = parse(upload(csv()));
		assertEquals(1, stock.getJSONArray("data").length());
		JSONObject table = stock.getJSONArray("data").getJSONArray(0).getJSONObject(0);
		assertEquals(List.of("Product", "Price", "Stock"), headers(table));
		assertEquals("DECIMAL", table.getJSONArray("type").getJSONObject(1).getString("typeName"));
		assertNotNull(stock.getString("jkey"));
	}

	@Test
	public void summaryListsTheSheetsOfTheUsersWorkspaces() throws Exception {
		JSONObject book = upload(book());
		parse(book);
		JSONArray sheets = summary(book).getJSONArray("sheets");
		assertEquals("Customers", sheets.getJSONObject(0).getString("sheetName"));
		// rowCount includes the header row: three customers plus the header make 4.
		assertEquals(4, sheets.getJSONObject(0).getInt("rowCount"));
		assertEquals("Orders", sheets.getJSONObject(1).getString("sheetName"));
	}

	@Test
	public void statusSetIsKeptForTheWorkspace() throws Exception {
		JSONObject book = upload(book());
		String workspacekey = book.getString("workspacekey");
		JSONObject reply = action("action=510&status=pause&workspacekey=" + workspacekey).getJSONObject("actionResponse");
		// The status comes back upper-cased and is stored, as reading it back from the workspace
		// shows.
		assertEquals("PAUSE", reply.getString("status"));
		assertEquals("PAUSE", Workspace.getWorkspace(workspacekey, ZUID)
				.getWorkspaceMigrationStatusFromDB().name());
	}

	@Test
	public void resetClearsThePushOfATable() throws Exception {
		JSONObject book = upload(book());
		parse(book);
		// tb_1_0 is sheet 1, table 0, which the reply names as Orders; a reset leaves its pushed
		// count at zero.
		JSONObject reply = action("action=512&tableid=tb_1_0&workspacekey=" + book.getString("workspacekey")).getJSONObject("actionResponse");
		assertEquals("Orders", reply.getString("sheetName"));
		assertEquals("RESET", reply.getString("status"));
		assertEquals(0, reply.getInt("pushedCount"));
	}

	@Test
	public void errorReportListsTheRowsThePushRefused() throws Exception {
		JSONObject upload = pushCsv();
		JSONObject report = errorReport(upload, 0);
		// Four data rows were pushed and only Cheese refused; its row_number 2 counts data rows
		// from zero, after Apple 0 and Bread 1.
		assertEquals(4, report.getInt("recordCount"));
		assertEquals(1, report.getInt("failureCount"));
		JSONObject refused = report.getJSONArray("failedRows").getJSONObject(0);
		assertEquals(2, refused.getInt("row_number"));
		assertEquals("many", refused.getJSONObject("values").getString("Stock"));
		// The summary records the app the rows were pushed into.
		assertEquals(upload.getString("applinkname"), summary(upload).getString("appName"));
		assertEquals(0, errorReport(upload, 1).getJSONArray("failedRows").length());
	}

	@Test
	public void resumePushesTheRowsAfterStart() throws Exception {
		JSONObject upload = pushCsv();
		// The table id goes in fileid here. Resuming from start 2 pushes Cheese and Dates again,
		// so recordCount rises by two and Cheese fails a second time, showing at start 1 of the
		// report.
		JSONObject reply = action("action=511&fileid=tb_0_0&start=2&workspacekey=" + upload.getString("workspacekey")).getJSONObject("actionResponse");
		assertEquals("SUCCESS", reply.getString("status"));
		JSONObject report = errorReport(upload, 1);
		assertEquals(4 + 2, report.getInt("recordCount"));
		assertEquals(2, report.getJSONArray("failedRows").getJSONObject(0).getInt("row_number"));
	}

	@Test
	public void aPushWhoseRowsAreAllRefusedLeavesTheSheetPaused() throws Exception {
		File file = new File("target/workspace-test/refused.csv");
		file.getParentFile().mkdirs();
		// Both Stock values are text, so every row fails once Stock is NUMBER.
		Files.writeString(file.toPath(), "Product,Price,Stock\nApple,1.20,many\nBread,2.50,few\n");
		JSONObject upload = pushCsv(file);
		assertEquals("PAUSE", summary(upload).getJSONArray("sheets").getJSONObject(0).getString("status"));
	}

	@Test
	public void unknownWorkspaceStatusOrTableIsRefused() throws Exception {
		// Workspace, status and parse failures come back as the generic 500 message in the reply's
		// top-level error.
		String serverError = MessageResourcesUtil.getErrorMessage("ERR_500", ZCRActions.getLocaleConstant(null));
		JSONObject book = upload(book());
		String workspacekey = book.getString("workspacekey");
		assertEquals(serverError, action("action=510&status=bogus&workspacekey=" + workspacekey).getString("error"));
		assertEquals(serverError, action("action=510&status=pause&workspacekey=none").getString("error"));
		assertEquals(serverError, action("action=501&workspacekey=none&fileid=" + book.getString("fileid")).getString("error"));
		parse(book);
		// tb_9_0 names a sheet the book lacks; table-level errors come inside actionResponse
		// rather than at the top level.
		JSONObject reply = action("action=512&tableid=tb_9_0&workspacekey=" + workspacekey).getJSONObject("actionResponse");
		assertFalse(reply.getString("error").isEmpty());
		// Orders was parsed but never pushed, so resuming it is refused.
		reply = action("action=511&fileid=tb_1_0&workspacekey=" + workspacekey).getJSONObject("actionResponse");
		assertTrue(reply.getString("error").contains("never pushed"));
	}
}
