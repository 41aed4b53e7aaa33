/*
 * Stand-in for the search service's data import API (ZSearchRestfulAPI), which cannot be had here.
 * POST apps/{appId}/datasources/{dsId}/import with object_id_field in the query and a body of
 * '|'-delimited, quoted CSV whose first line names the fields: each row becomes a document of the
 * data source, kept in memory under the value of its object_id_field column (a later row with the
 * same id replaces the earlier one). Reply {"response":{"status":"success","imported":n}}; a body
 * without the id field, or a row without an id, is answered 400 with
 * {"response":{"error_message"}}, the shape the importer reads.
 */
package stub.search;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.json.JSONObject;

@WebServlet("/stub/search/*")
public class SearchServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(SearchServlet.class.getName());
	private static final Pattern IMPORT = Pattern.compile("/apps/([^/]+)/datasources/([^/]+)/import");

	/** Documents by id, per data source "appId/dsId". */
	public static final Map<String, Map<String, JSONObject>> DATA_SOURCES = new LinkedHashMap<>();

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Matcher path = IMPORT.matcher(request.getPathInfo() == null ? "" : request.getPathInfo());
		JSONObject reply = new JSONObject();
		if (!path.matches()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			reply.put("error_message", "No such API: " + request.getPathInfo());
		} else {
			String idField = request.getParameter("object_id_field");
			Map<String, JSONObject> documents = new LinkedHashMap<>();
			try (CSVParser parser = CSVFormat.DEFAULT.withDelimiter('|').withEscape('\\').withFirstRecordAsHeader()
					.parse(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8))) {
				if (idField == null || !parser.getHeaderMap().containsKey(idField)) {
					throw new IllegalArgumentException("The id field " + idField + " is not among the fields " + parser.getHeaderNames());
				}
				for (CSVRecord record : parser) {
					if (record.get(idField).isEmpty()) {
						throw new IllegalArgumentException("Row " + record.getRecordNumber() + " has no " + idField);
					}
					documents.put(record.get(idField), new JSONObject(record.toMap()));
				}
				synchronized (DATA_SOURCES) {
					DATA_SOURCES.computeIfAbsent(path.group(1) + "/" + path.group(2), k -> new LinkedHashMap<>()).putAll(documents);
				}
				reply.put("status", "success").put("imported", documents.size());
				LOGGER.log(Level.INFO, "Search stand-in indexed {0} documents into {1}/{2}: {3}", new Object[]{documents.size(), path.group(1), path.group(2), documents.values()});
			} catch (IllegalArgumentException | IllegalStateException e) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				reply.put("error_message", e.getMessage());
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new JSONObject().put("response", reply).toString());
	}
}
