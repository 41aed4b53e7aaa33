/*
 * Uploads files of each supported format to /detectTables.do, the way a browser would, and checks
 * both the detected column types and the rows written to the column store. Every test builds its
 * file in a temporary folder and calls upload. The table helper then picks one table from the
 * reply, and the stored helper reads that table's rows back through a borrowed Redis connection.
 * Row 0 of the stored rows is the header, so index 2 is the second data row.
 */
package com.zoho.sheet2app.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.miachm.sods.Sheet;
import com.github.miachm.sods.SpreadSheet;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.RelationshipBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.zoho.conf.Configuration;
import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Random;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

/** Imports of each file type through /detectTables.do, as an upload from the browser. */
public class DetectTablesActionTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A CSV sent as .txt, longer than the format sniff reads ahead, keeps its first line. */
	@Test
	public void csvWithNumberAndDateColumns() throws Exception {
		// 500 data rows are more than the format sniff reads ahead. The .txt name makes the
		// content decide the format, and the header line must survive.
		StringBuilder text = new StringBuilder("Id,Amount,Joined\n");
		for (int i = 1; i <= 500; i++) {
			// The amounts come from i * 2.5, so row 1 holds "2.5" and row 2 holds "5.0". The day
			// is i % 28 + 1, so i = 1 gives "2024-01-02".
			text.append(i).append(',').append(i * 2.5).append(",2024-01-").append(String.format("%02d", i % 28 + 1)).append('\n');
		}
		JSONObject reply = upload(write("payments.txt", text.toString()));
		JSONObject table = table(reply, 0);
		// 501 is the header plus the 500 data rows.
		assertEquals(501, table.getInt("recordlength"));
		assertArrayEquals(new String[] {"NUMBER", "DECIMAL", "DATE"}, types(table));
		String[][] rows = stored(reply, table);
		assertEquals(501, rows.length);
		assertArrayEquals(new String[] {"Id", "Amount", "Joined"}, rows[0]);
		assertArrayEquals(new String[] {"1", "2.5", "2024-01-02"}, rows[1]);
	}

	@Test
	public void xlsxWithTwoSheetsFormulaAndLookup() throws Exception {
		File file = dir.newFile("orders.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			XSSFSheet products = book.createSheet("Products");
			row(products, 0, "Code", "Price");
			row(products, 1, "P1", 10);
			row(products, 2, "P2", 20);
			row(products, 3, "P3", 30);
			XSSFSheet orders = book.createSheet("Orders");
			row(orders, 0, "Order", "Code", "Qty", "Total");
			String[] codes = {"P1", "P2", "P1", "P3"};
			for (int r = 1; r <= codes.length; r++) {
				row(orders, r, "O" + r, codes[r - 1], r + 1);
				// Total is Qty times the price looked up from Products. For r = 2 (sheet row 3)
				// that is 3 * 20 = 60, as checked below.
				orders.getRow(r).createCell(3).setCellFormula("C" + (r + 1) + "*VLOOKUP(B" + (r + 1) + ",Products!A:B,2,FALSE)");
			}
			// evaluateAll stores the computed results in the workbook, so the written file carries
			// values for the formula cells.
			book.getCreationHelper().createFormulaEvaluator().evaluateAll();
			book.write(out);
		}
		JSONObject reply = upload(file);
		// Index 1 of the reply's data is the second sheet, Orders.
		JSONObject orders = table(reply, 1);
		assertEquals("Orders", orders.getString("sn"));
		assertArrayEquals(new String[] {"SINGLE_LINE", "SINGLE_SELECT_LOOKUP", "NUMBER", "NUMBER"}, types(orders));
		// The Code column is typed as a lookup, and its range points at the Products sheet.
		assertEquals("Products", orders.getJSONArray("type").getJSONObject(1).getJSONObject("lookUp").getJSONObject("range").getString("sn"));
		assertArrayEquals(new String[] {"O2", "P2", "3", "60"}, stored(reply, orders)[2]);
	}

	/** A table whose rows start below the first 10000 rows of the sheet. */
	@Test
	public void xlsxTableFarDownTheSheetIsTyped() throws Exception {
		File file = dir.newFile("far.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			XSSFSheet sheet = book.createSheet("Stock");
			// Row indexes are 0-based, so the header sits just past the first 10000 rows.
			row(sheet, 10000, "Item", "Count");
			row(sheet, 10001, "Pens", 12);
			row(sheet, 10002, "Ink", 5);
			book.write(out);
		}
		assertArrayEquals(new String[] {"SINGLE_LINE", "NUMBER"}, types(table(upload(file), 0)));
	}

	@Test
	public void accessDatabaseWithRelationship() throws Exception {
		File file = new File(dir.getRoot(), "shop.accdb");
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2010, file)) {
			Table customers = new TableBuilder("Customers").addColumn(new ColumnBuilder("Id", DataType.LONG)).addColumn(new ColumnBuilder("Name", DataType.TEXT)).setPrimaryKey("Id").toTable(db);
			Table orders = new TableBuilder("Orders").addColumn(new ColumnBuilder("OrderId", DataType.LONG)).addColumn(new ColumnBuilder("CustomerId", DataType.LONG)).addColumn(new ColumnBuilder("Amount", DataType.DOUBLE)).toTable(db);
			customers.addRow(1, "Alice Martin");
			customers.addRow(2, "Bob Stone");
			orders.addRow(10, 1, 12.5);
			orders.addRow(11, 2, 7.25);
			// The relationship links Customers.Id to Orders.CustomerId, which is why CustomerId is
			// expected to be a lookup into Customers.
			new RelationshipBuilder(customers, orders).addColumns("Id", "CustomerId").setReferentialIntegrity().toRelationship(db);
		}
		JSONObject reply = upload(file);
		// The reply flags that the upload was an Access database.
		assertTrue(reply.getBoolean("access"));
		JSONObject orders = table(reply, 1);
		assertArrayEquals(new String[] {"NUMBER", "SINGLE_SELECT_LOOKUP", "DECIMAL"}, types(orders));
		assertEquals("Customers", orders.getJSONArray("type").getJSONObject(1).getJSONObject("lookUp").getJSONObject("range").getString("sn"));
		// Stored row 2 is the second order: 11, customer 2, 7.25.
		assertArrayEquals(new String[] {"11", "2", "7.25"}, stored(reply, orders)[2]);
	}

	@Test
	public void jsonArrayWithNestedObject() throws Exception {
		JSONObject reply = upload(write("people.json", "[{\"name\":\"Alice\",\"age\":31,\"address\":{\"city\":\"Paris\"}},{\"name\":\"Bob\",\"age\":45,\"address\":{\"city\":\"Rome\"}}]"));
		JSONObject table = table(reply, 0);
		// The nested object becomes a header written with a dot, taken from the header row of
		// "records".
		assertEquals("address.city", table.getJSONArray("records").getJSONArray(0).getJSONObject(2).getString("v"));
		assertArrayEquals(new String[] {"SINGLE_LINE", "NUMBER", "SINGLE_LINE"}, types(table));
		assertArrayEquals(new String[] {"Bob", "45", "Rome"}, stored(reply, table)[2]);
	}

	@Test
	public void jsonObjectsOneAfterAnother() throws Exception {
		// The objects sit one per line, not inside an array, and still form one table.
		JSONObject reply = upload(write("people.json", "{\"name\":\"Alice\",\"age\":31}\n{\"name\":\"Bob\",\"age\":45}\n"));
		JSONObject table = table(reply, 0);
		assertArrayEquals(new String[] {"SINGLE_LINE", "NUMBER"}, types(table));
		assertArrayEquals(new String[] {"Bob", "45"}, stored(reply, table)[2]);
	}

	@Test
	public void icalendarWithTwoEvents() throws Exception {
		// The placeholders are the UID number, the day digit and the summary. Event 2 starts on
		// day 6, which is stored as "06-Jan-2024 09:00:00".
		String event = "BEGIN:VEVENT\r\nUID:%d@test\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:2024010%dT090000Z\r\nSUMMARY:%s\r\nEND:VEVENT\r\n";
		JSONObject reply = upload(write("meetings.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + String.format(event, 1, 5, "Planning") + String.format(event, 2, 6, "Review") + "END:VCALENDAR\r\n"));
		JSONObject table = table(reply, 0);
		assertArrayEquals(new String[] {"SINGLE_LINE", "DATE_TIME", "DATE_TIME", "MULTI_LINE"}, types(table));
		// The second column is DTSTAMP (20240101T000000Z) and the third is DTSTART.
		assertArrayEquals(new String[] {"2@test", "01-Jan-2024 00:00:00", "06-Jan-2024 09:00:00", "Review"}, stored(reply, table)[2]);
	}

	@Test
	public void icalendarToDoWithAReminderAndNoStart() throws Exception {
		// A to-do has DUE and no DTSTART, and its VALARM adds the action and description columns
		// at the end of the row.
		String todo = "BEGIN:VTODO\r\nUID:%d@test\r\nDTSTAMP:20240101T000000Z\r\nDUE:2024010%dT090000Z\r\nSUMMARY:%s\r\n"
				+ "BEGIN:VALARM\r\nACTION:DISPLAY\r\nDESCRIPTION:Reminder\r\nTRIGGER:-PT15M\r\nEND:VALARM\r\nEND:VTODO\r\n";
		JSONObject reply = upload(write("tasks.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + String.format(todo, 1, 5, "Pay rent") + String.format(todo, 2, 6, "Call Bob") + "END:VCALENDAR\r\n"));
		JSONObject table = table(reply, 0);
		assertArrayEquals(new String[] {"2@test", "01-Jan-2024 00:00:00", "06-Jan-2024 09:00:00", "Call Bob", "DISPLAY", "Reminder"}, stored(reply, table)[2]);
	}

	@Test
	public void icalendarAlarmsKeepTheirOwnAttendees() throws Exception {
		// Each alarm gets its own trigger in minutes and its own attendee. Both attendees must
		// show up in the one event row.
		String alarm = "BEGIN:VALARM\r\nACTION:EMAIL\r\nTRIGGER:-PT%dM\r\nSUMMARY:Note\r\nDESCRIPTION:Note\r\nATTENDEE:mailto:%s\r\nEND:VALARM\r\n";
		JSONObject reply = upload(write("alarms.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:1@test\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:20240105T090000Z\r\n"
				+ String.format(alarm, 15, "ann@example.com") + String.format(alarm, 5, "bob@example.com") + "END:VEVENT\r\nEND:VCALENDAR\r\n"));
		String row = String.join(",", stored(reply, table(reply, 0))[1]);
		// The joined row is also the failure message, so a failure shows what was stored.
		assertTrue(row, row.contains("ann@example.com") && row.contains("bob@example.com"));
	}

	@Test
	public void vcardWithTwoContacts() throws Exception {
		String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:%s\r\nEMAIL:%s\r\nEND:VCARD\r\n";
		JSONObject reply = upload(write("contacts.vcf", String.format(card, "Alice Martin", "alice@example.com") + String.format(card, "Bob Stone", "bob@example.com")));
		JSONObject table = table(reply, 0);
		assertArrayEquals(new String[] {"NAME", "EMAIL"}, types(table));
		assertArrayEquals(new String[] {"Bob Stone", "bob@example.com"}, stored(reply, table)[2]);
	}

	@Test
	public void vcardWithOnlyAStructuredNameKeepsTheName() throws Exception {
		// Version 2.1 cards with only N (family;given) give two NAME columns, stored given name
		// first.
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:%s\r\nEMAIL:%s\r\nEND:VCARD\r\n";
		JSONObject reply = upload(write("contacts21.vcf", String.format(card, "Martin;Alice", "alice@example.com") + String.format(card, "Stone;Bob", "bob@example.com")));
		JSONObject table = table(reply, 0);
		assertArrayEquals(new String[] {"NAME", "NAME", "EMAIL"}, types(table));
		assertArrayEquals(new String[] {"Bob", "Stone", "bob@example.com"}, stored(reply, table)[2]);
	}

	@Test
	public void odsValues() throws Exception {
		File file = new File(dir.getRoot(), "staff.ods");
		// Numbers are stored as doubles, yet come back as "45". The date comes back as
		// "15-Jan-2019".
		Sheet sheet = new Sheet("Staff", 3, 3);
		sheet.getDataRange().setValues(new Object[][] {{"Name", "Age", "Joined"}, {"Alice", 31.0, LocalDate.of(2020, 5, 1)}, {"Bob", 45.0, LocalDate.of(2019, 1, 15)}});
		SpreadSheet book = new SpreadSheet();
		book.appendSheet(sheet);
		book.save(file);
		JSONObject reply = upload(file);
		JSONObject table = table(reply, 0);
		assertEquals("Staff", table.getString("sn"));
		assertArrayEquals(new String[] {"SINGLE_LINE", "NUMBER", "DATE"}, types(table));
		assertArrayEquals(new String[] {"Bob", "45", "15-Jan-2019"}, stored(reply, table)[2]);
	}

	@Test
	public void unreadableFileFailsWithTheLibrarysError() throws Exception {
		// A fixed seed makes the same 4096 bytes on every run. Setting the first two bytes and the
		// .exe name makes the file look like an executable.
		byte[] bytes = new byte[4096];
		new Random(1).nextBytes(bytes);
		bytes[0] = 'M';
		bytes[1] = 'Z';
		File file = dir.newFile("tool.exe");
		Files.write(file.toPath(), bytes);
		JSONObject reply = upload(file);
		// A failed import returns no jkey, only the generic error text.
		assertFalse(reply.has("jkey"));
		assertEquals("Internal server error occurred. Please report the issue.", reply.getString("error"));
	}

	@Test
	public void passwordProtectedFileGivesTheProtectedMessage() throws Exception {
		File file = dir.newFile("locked.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); POIFSFileSystem fs = new POIFSFileSystem()) {
			book.createSheet("S").createRow(0).createCell(0).setCellValue("secret");
			// Agile encryption with a password writes the workbook into an encrypted POIFS
			// container, which the import must recognise as protected.
			Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
			encryptor.confirmPassword("pw");
			try (OutputStream os = encryptor.getDataStream(fs)) {
				book.write(os);
			}
			try (OutputStream out = new FileOutputStream(file)) {
				fs.writeFilesystem(out);
			}
		}
		assertEquals("Importing data from a password-protected file is not supported.", upload(file).getString("error"));
	}

	@Test
	public void cancelClearsTheStore() throws Exception {
		// The jkey in the reply identifies the store, and the delete request uses it.
		JSONObject reply = upload(write("small.csv", "A,B\n1,2\n"));
		String jkey = reply.getString("jkey");
		assertEquals(true, new JSONObject(TestWebapp.get("/dataDeleteActionManager.do?action=1&jkey=" + jkey)).getBoolean("SUCCESS"));
		// the store is deleted on a thread of its own
		Jedis client = RedisDataStore.getJedisConnection();
		try {
			// The poll runs up to 50 times at 100 ms, about five seconds, before the final check.
			for (int i = 0; i < 50 && RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId(reply)); i++) {
				Thread.sleep(100);
			}
			assertFalse(RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId(reply)));
		}
		finally {
			// The connection is returned even when the assertion fails.
			RedisDataStore.returnRedis(client);
		}
	}

	/**
	 * Writes the given values into one sheet row from column 0. Integer values become numeric
	 * cells, and anything else is cast to String, so any other type throws ClassCastException.
	 */
	private static void row(XSSFSheet sheet, int index, Object... values) {
		org.apache.poi.ss.usermodel.Row row = sheet.createRow(index);
		for (int c = 0; c < values.length; c++) {
			if (values[c] instanceof Integer) {
				row.createCell(c).setCellValue((Integer) values[c]);
			}
			else {
				row.createCell(c).setCellValue((String) values[c]);
			}
		}
	}

	/**
	 * Writes the text as UTF-8 under the given name in the temporary folder and returns the file.
	 */
	private File write(String name, String text) throws Exception {
		File file = new File(dir.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static JSONObject upload(File file) throws Exception {
		// Sends the file as a multipart upload and parses the reply as JSON.
		return new JSONObject(TestWebapp.upload("/detectTables.do", file));
	}

	static JSONObject table(JSONObject reply, int index) {
		// Takes the first table found in the sheet at that index of the reply's data.
		return reply.getJSONArray("data").getJSONArray(index).getJSONObject(0);
	}

	/** Type names of the table's columns, in column order. */
	static String[] types(JSONObject table) {
		JSONArray list = table.getJSONArray("type");
		String[] types = new String[list.length()];
		for (int i = 0; i < list.length(); i++) {
			// Each type is placed at its "col" index, not at its place in the list, so the array
			// is in column order. A column missing from the list stays null.
			types[list.getJSONObject(i).getInt("col")] = list.getJSONObject(i).getString("typeName");
		}
		return types;
	}

	static String storeId(JSONObject reply) {
		// The store id is the configured user zuid and the jkey, joined by ":".
		return Configuration.getString("iam.user.zuid") + ":" + reply.getString("jkey");
	}

	/** The table's data rows as the column store holds them. */
	static String[][] stored(JSONObject reply, JSONObject table) throws Exception {
		Jedis client = RedisDataStore.getJedisConnection();
		try {
			// The table's key is built from the sid and tid in the reply.
			return RedisDataStore.getTableRows(client, storeId(reply), RedisDataStore.getRedisTableId(table.getInt("sid"), table.getInt("tid")), false);
		}
		finally {
			// Every borrowed connection is handed back, whether the read succeeds or throws.
			RedisDataStore.returnRedis(client);
		}
	}
}
