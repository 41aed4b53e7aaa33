/*
 * Stand-in for the Tables API server (ZTAPIUtils), which cannot be had here. It keeps in memory what
 * it is sent and answers from that:
 * - createtable (tid, tablesJSON, fileName, fileSize, sourceType, dateOrder): a base named after the
 *   file, with one table per table of tablesJSON (sections of tables, each with its formName and
 *   its columns under "type"), its fields the columns that have a typeName (with their
 *   displayName); reply {status, base_id, table_ids}.
 * - importrecords (transId, table_id, recordsJSON, record_response_needed, last_push): CSV rows, one
 *   value per field in field order, become records of the table, named by its position in
 *   tablesJSON or by its "index"; a value that is not a number in a number field rejects its row
 *   (errorInfo). Reply {formName, recordsPushed, success_data (when asked), errorInfo}.
 * - basemeta, tablemeta, listdata (base_id, table_id, count, record_id: the records after that one),
 *   baseid (transaction_id), creatorcallback (transaction_id, action, ...: kept on the base).
 * Anything unknown or missing is answered 400 with {"error":{"message"}}.
 */
package stub.tables;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/stub/tables/*")
public class TablesServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(TablesServlet.class.getName());
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
	private static final String NUMBER_TYPES = "NUMBER DECIMAL PERCENT CURRENCY";

	/** Bases by base id, each {base_id, name, transaction_id, sourceType, dateOrder, tables, callbacks}. */
	public static final Map<String, JSONObject> BASES = new LinkedHashMap<>();

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		JSONObject reply;
		try {
			synchronized (BASES) {
				reply = answer(path, request);
			}
		} catch (IllegalArgumentException e) {
			LOGGER.log(Level.INFO, "Tables stand-in refused {0}: {1}", new Object[]{path, e.getMessage()});
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			reply = new JSONObject().put("error", new JSONObject().put("message", e.getMessage()));
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(reply.toString());
	}

	private static JSONObject answer(String path, HttpServletRequest request) {
		switch (path) {
			case "createtable":
				return createTable(request);
			case "importrecords":
				return importRecords(request);
			case "basemeta":
				JSONObject base = base(request.getParameter("base_id"));
				JSONArray tables = new JSONArray();
				for (Object table : base.getJSONArray("tables")) {
					tables.put(new JSONObject().put("table_id", ((JSONObject) table).get("table_id")).put("name", ((JSONObject) table).get("name")));
				}
				return new JSONObject().put("base_id", base.get("base_id")).put("name", base.get("name")).put("tables", tables);
			case "tablemeta":
				JSONObject table = table(base(request.getParameter("base_id")), request.getParameter("table_id"));
				return new JSONObject().put("table_id", table.get("table_id")).put("name", table.get("name"))
						.put("fields", table.get("fields")).put("noOfRows", table.getJSONArray("records").length());
			case "listdata":
				return listData(request);
			case "baseid":
				return new JSONObject().put("base_id", baseOf(request.getParameter("transaction_id")).get("base_id"));
			case "creatorcallback":
				JSONObject callback = new JSONObject();
				for (String name : new String[]{"action", "table_ids", "creator_workspace_name", "creator_application_name", "creator_application_url"}) {
					callback.putOpt(name, request.getParameter(name));
				}
				baseOf(request.getParameter("transaction_id")).append("callbacks", callback);
				return new JSONObject().put("status", "success");
			default:
				throw new IllegalArgumentException("No such API: " + path);
		}
	}

	private static JSONObject createTable(HttpServletRequest request) {
		String transactionId = required(request, "tid");
		JSONObject base = new JSONObject().put("base_id", String.valueOf(IDS.incrementAndGet()))
				.put("name", request.getParameter("fileName")).put("transaction_id", transactionId)
				.putOpt("sourceType", request.getParameter("sourceType")).putOpt("dateOrder", request.getParameter("dateOrder"))
				.put("tables", new JSONArray()).put("callbacks", new JSONArray());
		JSONArray tableIds = new JSONArray();
		for (Object section : new JSONArray(required(request, "tablesJSON"))) {
			for (Object t : (JSONArray) section) {
				JSONObject source = (JSONObject) t;
				JSONArray fields = new JSONArray();
				for (Object c : source.getJSONArray("type")) {
					JSONObject column = (JSONObject) c;
					if (column.has("typeName")) {
						fields.put(new JSONObject().put("fieldId", String.valueOf(IDS.incrementAndGet()))
								.put("displayName", column.optString("displayName")).put("typeName", column.getString("typeName")));
					}
				}
				String tableId = String.valueOf(IDS.incrementAndGet());
				base.append("tables", new JSONObject().put("table_id", tableId).put("name", source.optString("formName"))
						.put("index", String.valueOf(source.opt("index"))).put("fields", fields).put("records", new JSONArray()));
				tableIds.put(tableId);
			}
		}
		BASES.put(base.getString("base_id"), base);
		LOGGER.log(Level.INFO, "Tables stand-in created base {0}", base);
		return new JSONObject().put("status", "SUCCESS").put("base_id", base.get("base_id")).put("table_ids", tableIds);
	}

	private static JSONObject importRecords(HttpServletRequest request) {
		JSONObject base = baseOf(required(request, "transId"));
		String tableRef = required(request, "table_id");
		JSONArray tables = base.getJSONArray("tables");
		JSONObject table = null;
		for (int index = 0; index < tables.length() && table == null; index++) {
			if (tableRef.equals(String.valueOf(index)) || tableRef.equals(tables.getJSONObject(index).getString("index"))) {
				table = tables.getJSONObject(index);
			}
		}
		if (table == null) {
			throw new IllegalArgumentException("No table " + tableRef + " in base " + base.get("base_id"));
		}
		JSONArray fields = table.getJSONArray("fields");
		JSONObject reply = new JSONObject().put("formName", table.get("name"));
		JSONArray successData = new JSONArray();
		JSONArray occurrences = new JSONArray();
		int row = 0;
		try {
			for (CSVRecord record : CSVFormat.DEFAULT.parse(new StringReader(required(request, "recordsJSON")))) {
				JSONObject data = new JSONObject();
				JSONArray errors = new JSONArray();
				for (int index = 0; index < fields.length(); index++) {
					JSONObject field = fields.getJSONObject(index);
					String value = index < record.size() ? record.get(index).replace("\\\\", "\\") : "";
					if (NUMBER_TYPES.contains(field.getString("typeName")) && !value.isEmpty() && !value.replaceAll("[,%\\s\\p{Sc}]", "").matches("[-+]?\\d*\\.?\\d+")) {
						errors.put(new JSONObject().put("displayName", field.get("displayName")).put("value", value).put("reason", "NOT_A_NUMBER"));
					}
					data.put(field.getString("fieldId"), value);
				}
				if (errors.length() > 0) {
					occurrences.put(new JSONObject().put(String.valueOf(row), errors));
				} else {
					String recordId = String.valueOf(IDS.incrementAndGet());
					table.getJSONArray("records").put(new JSONObject().put("recordID", recordId).put("data", data));
					successData.put(new JSONObject().put("record_id", recordId).put("row_number", row));
				}
				row++;
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Records are not CSV: " + e.getMessage());
		}
		reply.put("recordsPushed", row);
		if (Boolean.parseBoolean(request.getParameter("record_response_needed"))) {
			reply.put("success_data", successData);
		}
		if (occurrences.length() > 0) {
			reply.put("errorInfo", new JSONObject().put("occurences", occurrences).put("causes", new JSONObject().put("NOT_A_NUMBER", "Enter a number")));
		}
		if (Boolean.parseBoolean(request.getParameter("last_push"))) {
			base.put("complete", true);
		}
		LOGGER.log(Level.INFO, "Tables stand-in took {0} rows into table {1}: {2}", new Object[]{row, table.get("name"), reply});
		return reply;
	}

	private static JSONObject listData(HttpServletRequest request) {
		JSONObject table = table(base(request.getParameter("base_id")), request.getParameter("table_id"));
		JSONArray records = table.getJSONArray("records");
		String after = request.getParameter("record_id");
		int start = 0;
		if (after != null) {
			while (start < records.length() && !after.equals(records.getJSONObject(start).getString("recordID"))) {
				start++;
			}
			start++;
		}
		int count = Integer.parseInt(required(request, "count"));
		JSONArray fetched = new JSONArray();
		for (int index = start; index < records.length() && fetched.length() < count; index++) {
			fetched.put(records.get(index));
		}
		return new JSONObject().put("records", new JSONObject().put("fetched", fetched));
	}

	private static JSONObject base(String baseId) {
		JSONObject base = baseId == null ? null : BASES.get(baseId);
		if (base == null) {
			throw new IllegalArgumentException("No base " + baseId);
		}
		return base;
	}

	/** The latest base made in the transaction. */
	private static JSONObject baseOf(String transactionId) {
		JSONObject found = null;
		for (JSONObject base : BASES.values()) {
			found = base.getString("transaction_id").equals(transactionId) ? base : found;
		}
		if (found == null) {
			throw new IllegalArgumentException("No base made in transaction " + transactionId);
		}
		return found;
	}

	private static JSONObject table(JSONObject base, String tableId) {
		for (Object table : base.getJSONArray("tables")) {
			if (((JSONObject) table).getString("table_id").equals(tableId)) {
				return (JSONObject) table;
			}
		}
		throw new IllegalArgumentException("No table " + tableId + " in base " + base.get("base_id"));
	}

	private static String required(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Missing " + name);
		}
		return value;
	}
}
