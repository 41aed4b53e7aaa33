/*
 * Imports the same three-column CSV, and an XLSX built with POI, from files first POSTed to the
 * webapp's /stub/gadgets/files/{id} path, and checks that every route yields the same parsed rows.
 * The routes are cloudImportAction.do and gdriveAction.do, ImportRouter on a FileWrapper,
 * ExternalImportUtil.importCloudData, and ZCRImportProcessUtils creating an app with records and
 * then mapping the file onto its form. The error test checks which ImportErrorType
 * CloudImportUtils.getCloudStream raises. Tests sign in only where needed, and signOut runs after
 * each test so that no signed-in state carries over.
 */
package com.zoho.sheet2app.importer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.external.creator.ZCRImportProcessUtils;
import com.zoho.sheet2app.external.creator.schema.SheetAPIUtils;
import com.zoho.sheet2app.importer.FileWrapper;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.ImportType;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * Cloud files are fetched over TLS from the gadgets stand-in (stub.gadgets) and imported.
 */
public class CloudImportTest {

	/**
	 * A header and two rows. assertRows expects 3 records, with Chennai at row 1, column 1.
	 */
	private static final String CSV = "Name,City,Amount\nAsha,Chennai,120\nRavi,Pune,80\n";

	@After
	public void signOut() throws Exception {
		// Runs after every test, including failed ones, so a test that signs in never leaves the
		// next one signed in.
		TestWebapp.signIn(false);
	}

	@Test
	public void cloudImportActionsImportTheFileFromTheGadgets() throws Exception {
		putFile("box-orders", "orders.csv", new ByteArrayEntity(CSV.getBytes(StandardCharsets.UTF_8)));

		JSONObject cloud = new JSONObject(TestWebapp.get("/cloudImportAction.do?service=box&docId=box-orders&docName=orders.csv"));
		assertEquals("orders.csv", cloud.getString("fileName"));
		assertRows(cloud);

		// The file put as box-orders is fetched again here, by gdocId, so both actions read from
		// the same store of put files.
		JSONObject gdrive = new JSONObject(TestWebapp.get("/gdriveAction.do?gdocId=box-orders&fname=orders.csv&extn=csv"));
		assertRows(gdrive);
	}

	@Test
	public void workbookAndCloudImportsWithoutAnAction() throws Exception {
		// Every cell is written as a string, so the workbook parses to the same text rows as the
		// CSV and assertRows can check both.
		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet sheet = workbook.createSheet("Orders");
		String[][] cells = {{"Name", "City", "Amount"}, {"Asha", "Chennai", "120"}, {"Ravi", "Pune", "80"}};
		for (int r = 0; r < cells.length; r++) {
			XSSFRow row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				row.createCell(c).setCellValue(cells[r][c]);
			}
		}
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		workbook.write(xlsx);
		// The space stays in the stored name (putFile escapes it as %20). The getFileName assert
		// below shows the .xlsx extension is dropped.
		putFile("wb-1", "Q1 Orders.xlsx", new ByteArrayEntity(xlsx.toByteArray()));
		putFile("drop-1", "orders.csv", new ByteArrayEntity(CSV.getBytes(StandardCharsets.UTF_8)));
		// The direct utility calls below run signed in; signOut undoes this after the test.
		TestWebapp.signIn(true);

		FileWrapper workbookFile = SheetAPIUtils.getFileWrapper("wb-1");
		assertEquals("Q1 Orders", workbookFile.getFileName());
		assertRows(ImportRouter.getImportResponse(ImportType.SPREADSHEET, workbookFile, LocaleConstants.EN));

		JSONObject cloud = ExternalImportUtil.importCloudData("dropbox", null, "drop-1", null, "orders.csv", "acc-1", LocaleConstants.EN);
		assertRows(cloud);

		// an app made from the cloud file with its records, then the same file mapped onto its form
		JSONObject app = ZCRImportProcessUtils.createAppWithRecords("owner1", "dropbox", null, "drop-1", null, "cloudorders.csv", "acc-1", false, null, LocaleConstants.EN);
		assertEquals("SUCCESS", app.getString("result"));
		String appLinkName = app.getString("applinkname");
		JSONObject records = new JSONObject(TestWebapp.get("/stub/creator/api/owner1/" + appLinkName + "/report/Sheet1_Report/records"));
		assertEquals("Pune", records.getJSONArray("data").getJSONObject(1).getString("City"));
		// Mapping the file onto form Sheet1 of the new app must answer the rows, plus 3 fields and
		// 3 key pairs in the first mapping: one per CSV column.
		JSONObject mapped = ZCRImportProcessUtils.importCloudData("owner1", "dropbox", null, "drop-1", null, "orders.csv", "acc-1", appLinkName, "Sheet1", null, LocaleConstants.EN);
		assertRows(mapped);
		assertEquals(3, mapped.getJSONArray("fields").length());
		assertEquals(3, mapped.getJSONArray("mappings").getJSONObject(0).getJSONArray("keyPairs").length());
	}

	@Test
	public void cloudFetchErrors() throws Exception {
		TestWebapp.signIn(true);
		// Neither fetch can succeed: ftp is not a service getCloudStream fetches, and no file was
		// ever put under not-there. Both must raise CLOUD_FETCH_ERROR.
		assertError(ImportErrorType.CLOUD_FETCH_ERROR, "ftp", "any");
		assertError(ImportErrorType.CLOUD_FETCH_ERROR, "zohodocs", "not-there");

		// The file is one byte over MAX_CLOUD_FILE_SIZE_BYTES. setLength extends it without the
		// test writing the bytes itself.
		File big = new File("target/cloud-too-big.csv");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			file.setLength(SheetAppConstants.MAX_CLOUD_FILE_SIZE_BYTES + 1);
		}
		try {
			putFile("too-big", "big.csv", new FileEntity(big));
			assertError(ImportErrorType.CLOUD_FILE_SIZE_EXCEEDED, "zohodocs", "too-big");
		} finally {
			// Runs even if the assert fails. It replaces the stored file with an empty body and
			// deletes the local one, so the large file is not left behind for other tests.
			putFile("too-big", "big.csv", new ByteArrayEntity(new byte[0]));
			big.delete();
		}

		// The action's error goes to the error page, which answers the code's message.
		String page = TestWebapp.get("/cloudImportAction.do?service=ftp&docId=x&docName=a.csv");
		assertTrue(page, page.contains("Internal server error occurred. Please report the issue."));
	}

	/**
	 * Passes only if getCloudStream throws an ImportException of exactly the given type. Any other
	 * exception escapes and fails the test as an error.
	 */
	private static void assertError(ImportErrorType type, String service, String docId) throws Exception {
		try {
			CloudImportUtils.getCloudStream(service, docId, null, null, "a.csv", null, LocaleConstants.EN);
			fail("fetched " + service + " " + docId);
		} catch (ImportException e) {
			assertEquals(type, e.getError());
		}
	}

	private static void assertRows(JSONObject imported) {
		// data[0][0].records is a list of rows, each a list of cells whose text is under "v". Row
		// 1, column 1 is Chennai, Asha's City.
		JSONArray records = imported.getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("records");
		assertEquals(3, records.length());
		assertEquals("Chennai", records.getJSONArray(1).getJSONObject(1).getString("v"));
	}

	/** Puts a file into the gadgets stand-in, as a user would. */
	private static void putFile(String id, String name, HttpEntity body) throws Exception {
		// TestWebapp.start() gives the base URL. Only spaces in the name are escaped, which is all
		// the names used here need.
		HttpPost post = new HttpPost(TestWebapp.start() + "/stub/gadgets/files/" + id + "?name=" + name.replace(" ", "%20"));
		post.setEntity(body);
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			// The response body is consumed so the connection is released before the client is
			// closed.
			EntityUtils.consume(client.execute(post).getEntity());
		}
	}
}
