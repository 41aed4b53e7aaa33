/*
 * Builds a store through the real /detectTables.do import of a file the tests write, then sends
 * data-cleaning requests against it. Reads and writes go straight to Redis under the store id of
 * the configured user and the import's jkey. Each import writes a new numbered file, so tests get
 * separate stores, and every Redis access borrows one pooled connection and gives it back.
 */
package com.zoho.sheet2app.action;

import com.zoho.conf.Configuration;
import com.zoho.sheet2app.TestWebapp;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * A store made by the real import (/detectTables.do) of a small file the test writes, the
 * requests of the data-cleaning and normalization actions on it, and its cells read from Redis.
 */
final class DcStore {

	/**
	 * The tests depend on these rows. Row 3 repeats row 1 except for Note, rows 2 and 5 differ
	 * only in case and amount, row 4 has no city, row 2 has no amount, and the phones come in
	 * three layouts.
	 */
	static final String PEOPLE = "Name,City,Phone,Joined,Amount,Note,Active\n"
			+ "john smith,Chennai,(415) 555-0123,2021-03-05,10,a &amp; b,yes\n"
			+ "Mary Jones,Madurai,415-555-0199,2020-12-01,,hello world. bye now,no\n"
			+ "john smith,Chennai,(415) 555-0123,2021-03-05,10,x,yes\n"
			+ "Peter Parker,,415 555 0100,2019-07-15,30,y,no\n"
			+ "mary jones,Madurai,415-555-0199,2020-12-01,20,z,yes\n";

	/**
	 * Counter for input file names; it is only touched inside the synchronized newFile, so
	 * parallel imports never share a file.
	 */
	private static int files;
	/**
	 * The key the import reply returns; the Redis store id is the user id, ":" and this key.
	 */
	final String jkey;

	private DcStore(String jkey) {
		this.jkey = jkey;
	}

	static DcStore importCsv(String text) throws Exception {
		File file = newFile("csv");
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
		return importFile(file);
	}

	/** Two sheets: Orders (OrderId, Customer, Qty) and Customers (Customer, Country). */
	static DcStore importBook() throws Exception {
		File file = newFile("xlsx");
		// The workbook must be written and closed before importFile uploads the file.
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			fill(book.createSheet("Orders"), new String[][] { { "OrderId", "Customer", "Qty" }, { "1", "Ann", "3" }, { "2", "Bob", "5" }, { "3", "Ann", "2" } });
			fill(book.createSheet("Customers"), new String[][] { { "Customer", "Country" }, { "Ann", "India" }, { "Bob", "USA" }, { "Cid", "UK" } });
			book.write(out);
		}
		return importFile(file);
	}

	/**
	 * Every cell is written as a string, so OrderId and Qty reach the import as text cells.
	 */
	private static void fill(XSSFSheet sheet, String[][] rows) {
		for (int i = 0; i < rows.length; i++) {
			XSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
	}

	private static synchronized File newFile(String ext) throws Exception {
		// The folder is not cleared, and the counter restarts with each JVM, so a run overwrites
		// the inputs left by the last run.
		File dir = new File("target/dc-tests");
		dir.mkdirs();
		return new File(dir, "input" + (files++) + "." + ext);
	}

	/** A store the program made, by its jkey. */
	static DcStore of(String jkey) {
		return new DcStore(jkey);
	}

	private static DcStore importFile(File file) throws Exception {
		return new DcStore(new JSONObject(TestWebapp.upload("/detectTables.do", file)).getString("jkey"));
	}

	/** A /dcaction.do request on table sid/tid 0 (or the "sid" given); the JSON reply. */
	JSONObject dc(String... params) throws Exception {
		return new JSONObject(get("/dcaction.do", params));
	}

	/** A /normalizeTables.do request on table sid/tid 0; the JSON reply. */
	JSONObject normalize(String... params) throws Exception {
		return new JSONObject(get("/normalizeTables.do", params));
	}

	String get(String path, String... params) throws Exception {
		// tid is always 0. params alternate name and value, so an odd count throws when the last
		// value is read.
		StringBuilder query = new StringBuilder(path).append("?jkey=").append(jkey).append("&tid=0");
		boolean sid = false;
		for (int i = 0; i < params.length; i += 2) {
			sid |= params[i].equals("sid");
			// Only the values are URL-encoded; names are sent as given.
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		// sid=0 is added only when the caller gave no sid of its own.
		return TestWebapp.get(sid ? query.toString() : query.append("&sid=0").toString());
	}

	String storeId() {
		return Configuration.getString("iam.user.zuid") + ":" + jkey;
	}

	static String tableId(int sid) {
		// The Redis id of table 0 on the given sheet.
		return RedisDataStore.getRedisTableId(sid, 0);
	}

	/** A JSON reply's actionResponse object. */
	static JSONObject response(JSONObject reply) {
		return reply.getJSONObject("actionResponse");
	}

	private interface Read<T> {
		T from(Jedis client) throws Exception;
	}

	private <T> T read(Read<T> read) throws Exception {
		// The connection goes back to the pool in finally, also when the read throws.
		Jedis client = RedisDataStore.getJedisConnection();
		try {
			return read.from(client);
		} finally {
			RedisDataStore.returnRedis(client);
		}
	}

	/** The column's cells as Redis holds them, the header first. */
	List<String> column(int sid, int col) throws Exception {
		// The range 0 to -1 asks for every cell of the column.
		return read(client -> RedisDataStore.getColumnValuesById(client, storeId(), tableId(sid), col, 0, -1));
	}

	List<String> column(int col) throws Exception {
		return column(0, col);
	}

	/** The rows of table 0 that are hidden (filter) or removed. */
	Set<Integer> hiddenRows() throws Exception {
		return read(client -> RedisDataStoreTable.getHiddenAndRemovedRows(client, storeId(), tableId(0)));
	}

	/** The columns of table 0 that are hidden. */
	Set<Integer> hiddenCols() throws Exception {
		return read(client -> RedisDataStoreTable.getHiddenCols(client, storeId(), tableId(0)));
	}

	String value(String field) throws Exception {
		return read(client -> RedisDataStoreKeysQuery.getValue(client, storeId(), field));
	}

	void set(String field, String value) throws Exception {
		read(client -> {
			// null only satisfies the Read return type; the write has no result.
			RedisDataStoreKeysManager.addKeyToStore(client, storeId(), field, value);
			return null;
		});
	}
}
