/*
 * Stand-in for the app builder's HTTP API (the Creator API), which cannot be had here. It serves,
 * under /stub/creator/, the paths the settings (CreatorUrl and the *ApiUrl keys) name, and keeps
 * the applications, forms, fields and records in memory through the in-process stand-in
 * CreatorsSheetReflectionAPI, which builds forms from the script it is sent. Replies are JSON in the
 * shapes CreatorRestfulAPI and its callers read; the lookup options are CSV.
 *   POST /api/<owner>/app                              create an app from the script (body)
 *   POST /api/deleteapp                                delete the app appLinkName
 *   POST /api/<owner>/<app>/form/<form>/import         add the CSV records (body; header = field names)
 *   PUT  /api/<owner>/<app>/report/<report>/update     upsert the CSV records (criteria_column, is_update)
 *   GET  /api/<owner>/<app>/form/<form>/fields         fields of a form (…/report/<report>/fields: of its form)
 *   GET  /api/<owner>/<app>/report/<report>/records    the records of the report's form
 *   GET  /api/<owner>/<app>/form/<form>/lookup/<field> "ID,value" CSV of the field's options (from, limit)
 *   GET  /api/<owner>/<app>/components, …/componentids (components=a,b), …/user (email)
 *   POST /api/v2/temp/<owner>/<app>/importscript       add forms and reports ({componentsdefinition})
 *   POST /api/linknames   GET /api/reservedwords, /api/portaldomain, /api/workspaces
 *   GET  /api/ai/<scope>[/<file>] an AI-import file (file_name), PATCH /api/<owner>/<app>/info
 */
package stub.creator;

import com.zoho.conf.Configuration;
import com.zoho.creator.client.reflection.api.CreatorsSheetReflectionAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/stub/creator/*")
public class CreatorStubServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(CreatorStubServlet.class.getName());

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		List<String> parts = new ArrayList<>(Arrays.asList(path.replaceFirst("^/api/", "").split("/")));
		try {
			if (parts.get(0).equals("ai")) {
				String file = parts.size() > 2 ? parts.get(2) : request.getParameter("file_name");
				try (InputStream in = CreatorsSheetReflectionAPI.getInstance().getAIFileStream(file)) {
					IOUtils.copy(in, response.getOutputStream());
				}
				return;
			}
			Object reply = answer(request, parts);
			if (reply == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "No Creator API at " + path);
				return;
			}
			response.setContentType(reply instanceof String ? "text/csv;charset=UTF-8" : "application/json;charset=UTF-8");
			response.getWriter().write(reply.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Creator stand-in failed on " + path, e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().write(new JSONObject().put("code", 500).put("message", String.valueOf(e.getMessage())).toString());
		}
	}

	private Object answer(HttpServletRequest request, List<String> parts) throws Exception {
		CreatorsSheetReflectionAPI creator = CreatorsSheetReflectionAPI.getInstance();
		String method = request.getMethod();
		switch (parts.get(0)) {
			case "deleteapp":
				return creator.deleteApp(request.getParameter("appLinkName"));
			case "linknames":
				return linkNames(new JSONObject(body(request)));
			case "reservedwords":
				// The reply always lists no reserved words, so any name the caller sends passes
				// its reserved-word check here; the Creator service returns the words it reserves.
				return new JSONObject().put("code", 3000).put("reserved_words", new JSONArray());
			case "portaldomain":
				return new JSONObject().put("code", 3000).put("result", new JSONObject().put("portal_url", request.getRequestURL().toString().replaceFirst("/api/portaldomain$", "")));
			case "workspaces":
				return new JSONObject().put("code", 3000).put("workspaces", new JSONArray().put(new JSONObject()
						.put("name", Configuration.getString("iam.user.email")).put("isdefault", true)));
			case "v2":
				// v2/temp/<owner>/<app>/importscript
				return creator.importAppComponents(parts.get(3), new JSONObject(body(request)));
		}
		if (parts.size() == 2 && parts.get(1).equals("app")) {
			JSONObject created = creator.importApp(body(request), new JSONObject().put("unique_name", true));
			if (!created.has("applinkname")) {
				return created.put("code", 5030);
			}
			return new JSONObject().put("code", 3000).put("application_details",
					new JSONObject().put("link_name", created.getString("applinkname")).put("workspace_id", parts.get(0)));
		}
		if (parts.size() < 3) {
			return null;
		}
		String app = parts.get(1);
		switch (parts.get(2)) {
			case "components":
				JSONObject components = creator.getAppComponents(app);
				return components.has("appcomponents") ? components.put("response", components.remove("appcomponents")) : components;
			case "componentids":
				return componentIds(creator.getAppComponents(app), request.getParameter("components"));
			case "user":
				return creator.getAppUsers(app, new String[]{request.getParameter("email")});
			case "info":
				// The PATCH body is never read and the app stays as it was, yet the reply is
				// always success; the Creator API changes the app's details on this call.
				return "PATCH".equals(method) ? new JSONObject().put("status", "success") : null;
		}
		if (parts.size() < 5) {
			return null;
		}
		String component = parts.get(3);
		switch (parts.get(4)) {
			case "fields":
				return "report".equals(parts.get(2)) ? creator.getReportFields(app, component) : creator.getFields(app, component, false);
			case "records":
				return creator.getRecords(app, component);
			case "import":
				// the added records' ids only when asked for (success_data)
				JSONObject imported = creator.importFormData(csv(body(request)), app, component, new JSONObject());
				Object added = imported.remove("success_data");
				return "true".equals(request.getParameter("success_data")) ? imported.putOpt("success_data", added) : imported;
			case "update":
				JSONObject properties = new JSONObject().put("criteria_column", request.getParameter("criteria_column"))
						.put("is_update", request.getParameter("is_update")).put("batch_import_id", request.getParameter("batch_import_id"));
				JSONObject upserted = creator.upsert(app, component, properties, csv(body(request)));
				return upserted.putOpt("data", upserted.remove("success_data"));
			case "lookup":
				int from = Integer.parseInt(request.getParameter("from") == null ? "1" : request.getParameter("from"));
				int limit = Integer.parseInt(request.getParameter("limit") == null ? "10000" : request.getParameter("limit"));
				return creator.getAllOptions(app, component, parts.get(5), from, limit).toString();
		}
		return null;
	}

	/**
	 * {"code":3000,"components":{link name:{"component_id":id}}} for the asked link names the app
	 * holds.
	 */
	private static JSONObject componentIds(JSONObject app, String names) {
		if (!app.has("appcomponents")) {
			return app;
		}
		List<String> asked = names == null ? List.of() : Arrays.asList(names.split(","));
		JSONObject ids = new JSONObject();
		JSONArray components = app.getJSONArray("appcomponents");
		for (int i = 0; i < components.length(); i++) {
			JSONObject component = components.getJSONObject(i);
			if (asked.contains(component.getString("componentlinkname"))) {
				ids.put(component.getString("componentlinkname"), new JSONObject().put("component_id", component.getLong("componentid")));
			}
		}
		return new JSONObject().put("code", 3000).put("components", ids);
	}

	/**
	 * One entry per form asked in "forms", keeping the names it was sent: the success message the
	 * forms of a new app get.
	 */
	private static JSONObject linkNames(JSONObject names) {
		JSONArray result = new JSONArray();
		JSONArray forms = names.optJSONArray("forms");
		for (int i = 0; forms != null && i < forms.length(); i++) {
			result.put(new JSONObject().put("success_message", "Data Added Successfully!"));
		}
		return new JSONObject().put("code", 3000).put("result", result);
	}

	private static String body(HttpServletRequest request) throws IOException {
		return IOUtils.toString(request.getReader());
	}

	private static String[][] csv(String text) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (CSVRecord record : CSVFormat.DEFAULT.parse(new StringReader(text))) {
			rows.add(record.values());
		}
		return rows.toArray(new String[0][]);
	}
}
