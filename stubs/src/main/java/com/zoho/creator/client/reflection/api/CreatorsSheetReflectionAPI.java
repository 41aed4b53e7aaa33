/*
 * Stand-in for the in-process API of the app builder that hosts this program in the on-premise mode
 * (com.zoho.creator.client.reflection.api), which no registry serves. It keeps in memory what it is
 * sent and answers reads from that:
 * - importApp keeps an application from its script: its name ("application "..."") gives the link
 *   name (numbered when taken, unless the property unique_name refuses a taken one), each "form <link> { ... }" block a form with the fields written in it (type, display name,
 *   "must have", "unique", choices "values = {...}", a lookup's parent "values = <form>.ID", a name
 *   or address field's subfields written inside it), each
 *   "list <link> { ... }" block a report of the form it shows ("show all rows from <form>").
 *   importAppComponents adds such blocks later. A blank application name is refused.
 * - importFormData adds rows (the first row names the fields) as records of a form, a lookup's
 *   display value replaced by the ID of the parent record showing it, and refuses a row with an
 *   empty "must have" field or a number field holding no number; upsert updates
 *   the records of a report's form whose criteria field matches, and adds the others unless told
 *   to update only; a criteria field with subfields matches on the values of its subfields. A
 *   subfield's column may be named "<field>.<subfield>"; records keep it by the subfield's name.
 * - getFields, getAppComponents, getAllOptions and getAppUsers answer from the applications, forms
 *   and records held. The one user of every application is the signed-in user (Configuration key
 *   iam.user.email), its administrator.
 * - getAIFileStream reads the named file from the directory of the Configuration key
 *   creator.ai.files.dir, the host's store of AI-import files.
 * The HTTP stand-in stub.creator.CreatorStubServlet keeps its applications here too.
 * Replies are JSON in the shapes the importer reads. Anything not found gets one failure reply
 * carrying the keys each reader looks at (result, code, message, errortype, errormessage,
 * failure_details).
 */
package com.zoho.creator.client.reflection.api;

import com.zoho.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorsSheetReflectionAPI {

	public enum ClientComponentType {
		FORM(1), REPORT(2);

		private final int type;

		ClientComponentType(int type) {
			this.type = type;
		}

		/**
		 * The component type of a "componenttype" number, or null for another kind of component.
		 */
		public static ClientComponentType getComponent(int type) {
			for (ClientComponentType component : values()) {
				if (component.type == type) {
					return component;
				}
			}
			return null;
		}
	}

	private static final CreatorsSheetReflectionAPI INSTANCE = new CreatorsSheetReflectionAPI();

	private static final String QUOTED = "\"((?:[^\"\\\\]|\\\\.)*)\"";
	private static final Pattern APPLICATION = Pattern.compile("(?m)^\\s*application\\s+" + QUOTED);
	private static final Pattern COMPONENT = Pattern.compile("(?m)^\\s*(form|list)\\s+(\\w+)\\s*\\{");
	private static final Pattern FIELD = Pattern.compile("(?m)^\\s*(must have\\s+)?(unique\\s+)?(\\w+)\\s*\\(");
	private static final Pattern DISPLAY_NAME = Pattern.compile("(?m)^\\s*displayname\\s*=\\s*" + QUOTED);
	private static final Pattern TYPE = Pattern.compile("(?m)^\\s*type\\s*=\\s*(\\w+)");
	private static final Pattern VALUES = Pattern.compile("values\\s*=\\s*\\{([^}]*)\\}");
	private static final Pattern LOOKUP = Pattern.compile("values\\s*=\\s*(\\w+)\\.ID");
	private static final Pattern DISPLAY_FORMAT = Pattern.compile("displayformat\\s*=\\s*\\[\\s*(\\w+)");
	private static final Pattern STRING = Pattern.compile(QUOTED);
	private static final Pattern SHOWN_FORM = Pattern.compile("show\\s+all\\s+rows\\s+from\\s+(\\w+)");
	private static final Pattern CURRENCY = Pattern.compile("[A-Z]{3}");
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");

	/**
	 * Field type numbers by the type names of the script; any three capital letters are a currency.
	 */
	private static final Map<String, Integer> TYPE_CODES = new LinkedHashMap<>();

	static {
		String[] names = {"text", "textarea", "email", "richtext", "number", "decimal", "percentage", null, "autonumber", "date",
				"datetime", "picklist", "radiobuttons", "list", "checkboxes", "checkbox", "url", "image", null, "formula"};
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				TYPE_CODES.put(names[i], i + 1);
			}
		}
		TYPE_CODES.put("phonenumber", 27);
		TYPE_CODES.put("name", 29);
		TYPE_CODES.put("address", 30);
		TYPE_CODES.put("time", 34);
	}

	private static class Form {
		final JSONArray fields;
		final List<Map<String, String>> records = new ArrayList<>();

		Form(JSONArray fields) {
			this.fields = fields;
		}
	}

	private static class App {
		final String owner;
		final Map<String, Form> forms = new LinkedHashMap<>();
		final Map<String, String> reportForms = new LinkedHashMap<>();
		final JSONArray components = new JSONArray();

		App(String owner) {
			this.owner = owner;
		}
	}

	private final Map<String, App> apps = new LinkedHashMap<>();
	private final AtomicLong ids = new AtomicLong();

	public static CreatorsSheetReflectionAPI getInstance() {
		return INSTANCE;
	}

	public synchronized JSONObject importApp(String script, JSONObject properties) throws Exception {
		Matcher name = APPLICATION.matcher(script);
		if (!name.find() || name.group(1).isBlank()) {
			return failure("The script names no application");
		}
		String base = unescape(name.group(1)).replaceAll("[^A-Za-z0-9_]", "_");
		String linkName = base;
		if (apps.containsKey(linkName) && properties.optBoolean("unique_name")) {
			return failure("Application with same name already exist");
		}
		for (int n = 1; apps.containsKey(linkName); n++) {
			linkName = base + "_" + n;
		}
		App app = new App(Configuration.getString("iam.user.email"));
		addComponents(app, script);
		apps.put(linkName, app);
		return new JSONObject().put("result", "success").put("applinkname", linkName);
	}

	/**
	 * Adds the forms and reports of definitions {"formdefinition": script, "viewdefinition":
	 * script} under "componentsdefinition" and tells the link names each pair added.
	 */
	public synchronized JSONObject importAppComponents(String appLinkName, JSONObject properties) throws Exception {
		App app = apps.get(appLinkName);
		if (app == null) {
			return failure("No application " + appLinkName);
		}
		JSONArray sections = new JSONArray();
		JSONArray definitions = properties.getJSONArray("componentsdefinition");
		for (int i = 0; i < definitions.length(); i++) {
			JSONObject definition = definitions.getJSONObject(i);
			List<String> forms = addComponents(app, definition.getString("formdefinition"));
			List<String> views = addComponents(app, definition.optString("viewdefinition", ""));
			sections.put(new JSONObject()
					.put("formdetails", new JSONObject().put("formlinkname", forms.isEmpty() ? null : forms.get(0)))
					.put("viewdetails", new JSONObject().put("viewlinkname", views.isEmpty() ? null : views.get(0))));
		}
		return new JSONObject().put("result", "success").put("response", new JSONObject().put("sectioncomponentdetails", sections));
	}

	public synchronized JSONObject getAppComponents(String appLinkName) throws Exception {
		App app = apps.get(appLinkName);
		if (app == null) {
			return failure("No application " + appLinkName);
		}
		return new JSONObject().put("result", "success").put("appcomponents", new JSONArray(app.components.toList()));
	}

	public synchronized JSONObject getFields(String appLinkName, String formLinkName, boolean flag) throws Exception {
		Form form = form(appLinkName, formLinkName);
		if (form == null) {
			return failure("No form " + formLinkName + " in application " + appLinkName);
		}
		return new JSONObject().put("result", "success").put("code", 3000).put("fields", new JSONArray(form.fields.toList()));
	}

	/**
	 * The fields of the form a report shows (the HTTP stand-in stub.creator serves them too).
	 */
	public synchronized JSONObject getReportFields(String appLinkName, String reportLinkName) throws Exception {
		App app = apps.get(appLinkName);
		String formLinkName = app == null ? null : app.reportForms.get(reportLinkName);
		return formLinkName == null ? failure("No report " + reportLinkName + " in application " + appLinkName) : getFields(appLinkName, formLinkName, false);
	}

	/**
	 * The records held in the form a report shows, each field by its link name (lookups as the
	 * parent record's ID).
	 */
	public synchronized JSONObject getRecords(String appLinkName, String reportLinkName) {
		App app = apps.get(appLinkName);
		Form form = app == null ? null : app.forms.get(app.reportForms.get(reportLinkName));
		return form == null ? failure("No report " + reportLinkName + " in application " + appLinkName)
				: new JSONObject().put("code", 3000).put("data", new JSONArray(form.records));
	}

	public synchronized JSONObject deleteApp(String appLinkName) {
		return apps.remove(appLinkName) == null ? failure("No application " + appLinkName)
				: new JSONObject().put("status", "SUCCESS").put("code", 3000).put("message", "Application " + appLinkName + " deleted");
	}

	/**
	 * Adds the rows after the first (which names the fields) as records; row_number counts them
	 * from 1. A row the form refuses (see refusal) is not added but listed in failure_data, and the
	 * result is then "failure".
	 */
	public synchronized JSONObject importFormData(String[][] data, String appLinkName, String formLinkName, JSONObject properties) throws Exception {
		Form form = form(appLinkName, formLinkName);
		if (form == null) {
			return failure("No form " + formLinkName + " in application " + appLinkName);
		}
		JSONArray added = new JSONArray();
		JSONArray failed = new JSONArray();
		data[0] = fieldNames(form, data[0]);
		for (int row = 1; row < data.length; row++) {
			String refusal = refusal(form, data[0], data[row]);
			if (refusal != null) {
				failed.put(new JSONObject().put("row_number", row).put("values", values(data[0], data[row]))
						.put("error_list", new JSONArray().put(refusal)));
			} else {
				added.put(new JSONObject().put("record_id", addRecord(apps.get(appLinkName), form, data[0], data[row])).put("row_number", row));
			}
		}
		JSONObject response = new JSONObject().put("result", "success").put("code", 3000).put("success_data", added);
		return failed.isEmpty() ? response : response.put("result", "failure").put("failure_data", failed);
	}

	/** A refused row's values by field name, as failure_data lists them. */
	private static JSONObject values(String[] header, String[] row) {
		JSONObject values = new JSONObject();
		for (int column = 0; column < header.length; column++) {
			values.put(header[column], row[column]);
		}
		return values;
	}

	/**
	 * Why the form refuses a row ("field*reason"), or null: a "must have" field left empty, or a
	 * number, decimal or percentage field holding no number.
	 */
	private static String refusal(Form form, String[] header, String[] values) {
		for (int i = 0; i < form.fields.length(); i++) {
			JSONObject field = form.fields.getJSONObject(i);
			String linkName = field.getString("link_name");
			int column = Arrays.asList(header).indexOf(linkName);
			String value = column < 0 || values[column] == null ? "" : values[column].trim();
			if (value.isEmpty() && field.optBoolean("mandatory")) {
				return linkName + "*Enter a value";
			}
			int type = field.optInt("type");
			if (!value.isEmpty() && type >= TYPE_CODES.get("number") && type <= TYPE_CODES.get("percentage") && !NUMBER.matcher(value).matches()) {
				return linkName + "*Enter a valid number";
			}
		}
		return null;
	}

	/**
	 * Updates, in the form the report shows, the records whose field criteria_column equals the
	 * row's; a row matching none is added, or failed when is_update is "true". Without a criteria
	 * field every row is added.
	 */
	public synchronized JSONObject upsert(String appLinkName, String reportLinkName, JSONObject properties, String[][] data) throws Exception {
		App app = apps.get(appLinkName);
		Form form = app == null ? null : app.forms.get(app.reportForms.get(reportLinkName));
		if (form == null) {
			return failure("No report " + reportLinkName + " in application " + appLinkName);
		}
		String criteria = properties.optString("criteria_column", null);
		data[0] = fieldNames(form, data[0]);
		List<Integer> criteriaColumns = new ArrayList<>();
		for (String linkName : criteria == null ? List.<String>of() : linkNames(form, criteria)) {
			int column = Arrays.asList(data[0]).indexOf(linkName);
			if (column >= 0) {
				criteriaColumns.add(column);
			}
		}
		boolean updateOnly = "true".equals(String.valueOf(properties.opt("is_update")));
		JSONArray succeeded = new JSONArray();
		JSONArray failed = new JSONArray();
		for (int row = 1; row < data.length; row++) {
			List<Map<String, String>> matches = new ArrayList<>();
			for (Map<String, String> record : form.records) {
				boolean match = !criteriaColumns.isEmpty();
				for (int column : criteriaColumns) {
					match &= data[row][column] != null && data[row][column].equals(record.get(data[0][column]));
				}
				if (match) {
					matches.add(record);
				}
			}
			for (Map<String, String> record : matches) {
				for (int column = 0; column < data[0].length; column++) {
					record.put(data[0][column], data[row][column]);
				}
				succeeded.put(new JSONObject().put("record_id", record.get("ID")).put("row_number", row));
			}
			if (matches.isEmpty() && updateOnly) {
				failed.put(new JSONObject().put("row_number", row).put("values", values(data[0], data[row]))
						.put("error_list", new JSONArray().put(criteria + "*No record has this value")));
			} else if (matches.isEmpty()) {
				succeeded.put(new JSONObject().put("record_id", addRecord(app, form, data[0], data[row])).put("row_number", row));
			}
		}
		JSONObject response = new JSONObject().put("result", "success").put("code", 3000).put("success_data", succeeded)
				.put("batch_import_id", properties.optString("batch_import_id", String.valueOf(ids.incrementAndGet())));
		return failed.isEmpty() ? response : response.put("failure_data", failed);
	}

	/** The names a field's values are kept under: its subfields' link names, or its own. */
	private static List<String> linkNames(Form form, String fieldName) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < form.fields.length(); i++) {
			JSONObject field = form.fields.getJSONObject(i);
			JSONArray subfields = fieldName.equals(field.getString("link_name")) ? field.optJSONArray("subfields") : null;
			for (int s = 0; subfields != null && s < subfields.length(); s++) {
				names.add(subfields.getJSONObject(s).getString("link_name"));
			}
		}
		return names.isEmpty() ? List.of(fieldName) : names;
	}

	/** The header with each "<field>.<subfield>" of the form as the subfield's name. */
	private static String[] fieldNames(Form form, String[] header) {
		String[] names = header.clone();
		for (int column = 0; column < names.length; column++) {
			int dot = names[column].indexOf('.');
			if (dot > 0 && linkNames(form, names[column].substring(0, dot)).contains(names[column].substring(dot + 1))) {
				names[column] = names[column].substring(dot + 1);
			}
		}
		return names;
	}

	/**
	 * The values of a field as lookup options, CSV: a header line, the separators line
	 * ("seperator" and the text before each value), then "record id,value" for the
	 * records from the from-th (counting from 1), at most limit of them. Of a lookup field, the
	 * options are its parent form's records with the value they show.
	 */
	public synchronized Object getAllOptions(String appLinkName, String formLinkName, String fieldName, int from, int limit) throws Exception {
		Form form = form(appLinkName, formLinkName);
		if (form == null) {
			throw new IllegalArgumentException("No form " + formLinkName + " in application " + appLinkName);
		}
		for (int i = 0; i < form.fields.length(); i++) {
			JSONObject lookup = form.fields.getJSONObject(i).optJSONObject("lookup");
			if (lookup != null && fieldName.equals(form.fields.getJSONObject(i).getString("link_name"))) {
				form = apps.get(appLinkName).forms.get(lookup.getString("form"));
				fieldName = lookup.getString("display_field");
				break;
			}
		}
		StringBuilder csv = new StringBuilder();
		try (CSVPrinter printer = new CSVPrinter(csv, CSVFormat.DEFAULT)) {
			printer.printRecord("ID", fieldName);
			// the text put before each shown value when the values are joined into one
			printer.printRecord("seperator", "");
			for (int i = Math.max(0, from - 1); i < form.records.size() && i < Math.max(0, from - 1) + limit; i++) {
				printer.printRecord(form.records.get(i).get("ID"), form.records.get(i).get(fieldName));
			}
		}
		return csv.toString();
	}

	public synchronized JSONObject getAppUsers(String appLinkName, String[] emails) throws Exception {
		App app = apps.get(appLinkName);
		if (app == null) {
			return failure("No application " + appLinkName);
		}
		JSONArray users = new JSONArray();
		for (String email : emails) {
			if (email != null && email.equalsIgnoreCase(app.owner)) {
				users.put(new JSONObject().put("email_id", app.owner).put("profile_name", "Administrator"));
			}
		}
		return new JSONObject().put("code", 3000).put("users", users);
	}

	public InputStream getAIFileStream(String fileName) throws Exception {
		String directory = Configuration.getString("creator.ai.files.dir");
		if (directory == null) {
			throw new FileNotFoundException("creator.ai.files.dir is not set; no AI file " + fileName);
		}
		return new FileInputStream(new File(directory, fileName));
	}

	private Form form(String appLinkName, String formLinkName) {
		App app = apps.get(appLinkName);
		return app == null ? null : app.forms.get(formLinkName);
	}

	private String addRecord(App app, Form form, String[] header, String[] values) {
		Map<String, String> record = new LinkedHashMap<>();
		String id = String.valueOf(ids.incrementAndGet());
		record.put("ID", id);
		for (int column = 0; column < header.length; column++) {
			record.put(header[column], lookupId(app, form, header[column], values[column]));
		}
		form.records.add(record);
		return id;
	}

	/**
	 * A lookup field holds the ID of the parent record: a value that is no such ID is taken as the
	 * display value and replaced by the ID of the first parent record showing it (kept as sent when
	 * none does).
	 */
	private static String lookupId(App app, Form form, String fieldName, String value) {
		for (int i = 0; i < form.fields.length(); i++) {
			JSONObject lookup = form.fields.getJSONObject(i).optJSONObject("lookup");
			Form parent = lookup == null || !fieldName.equals(form.fields.getJSONObject(i).getString("link_name")) ? null : app.forms.get(lookup.getString("form"));
			for (int r = 0; parent != null && r < parent.records.size(); r++) {
				Map<String, String> record = parent.records.get(r);
				if (record.get("ID").equals(value)) {
					return value;
				}
				if (value != null && value.equals(record.get(lookup.getString("display_field")))) {
					return record.get("ID");
				}
			}
		}
		return value;
	}

	/**
	 * Keeps the forms and reports written in a script that the application does not have yet, and
	 * returns the link names of those written, in order.
	 */
	private List<String> addComponents(App app, String script) {
		List<String> linkNames = new ArrayList<>();
		Matcher component = COMPONENT.matcher(script);
		while (component.find()) {
			int open = component.end() - 1;
			String body = script.substring(open + 1, closing(script, open, '{', '}'));
			boolean isForm = "form".equals(component.group(1));
			String linkName = component.group(2);
			linkNames.add(linkName);
			if (isForm ? app.forms.containsKey(linkName) : app.reportForms.containsKey(linkName)) {
				continue;
			}
			if (isForm) {
				app.forms.put(linkName, new Form(fields(body)));
			} else {
				Matcher shown = SHOWN_FORM.matcher(body);
				app.reportForms.put(linkName, shown.find() ? shown.group(1) : null);
			}
			app.components.put(new JSONObject().put("componenttype", (isForm ? ClientComponentType.FORM : ClientComponentType.REPORT).type)
					.put("componentlinkname", linkName).put("componentdisplayname", displayName(body, linkName))
					.put("componentid", ids.incrementAndGet()));
		}
		return linkNames;
	}

	/**
	 * The fields written in a form block, "[must have ][unique ]<link>\n(type = ... )", of the types
	 * known to TYPE_CODES.
	 */
	private static JSONArray fields(String body) {
		JSONArray fields = new JSONArray();
		Matcher field = FIELD.matcher(body);
		int from = 0;
		while (field.find(from)) {
			int open = field.end() - 1;
			int close = closing(body, open, '(', ')');
			String spec = body.substring(open + 1, close);
			from = close;
			Matcher type = TYPE.matcher(spec);
			String typeName = type.find() ? type.group(1) : null;
			Integer code = typeName != null && CURRENCY.matcher(typeName).matches() ? Integer.valueOf(8) : TYPE_CODES.get(typeName);
			if (code == null) {
				continue;
			}
			String linkName = field.group(3);
			JSONObject json = new JSONObject().put("link_name", linkName).put("display_name", displayName(spec, linkName))
					.put("type", code).put("mandatory", field.group(1) != null).put("unique", field.group(2) != null);
			Matcher parent = LOOKUP.matcher(spec);
			if (parent.find()) {
				Matcher shown = DISPLAY_FORMAT.matcher(spec);
				json.put("is_lookup_field", true).put("lookup", new JSONObject().put("form", parent.group(1)).put("display_field", shown.find() ? shown.group(1) : "ID"));
			}
			Matcher values = VALUES.matcher(spec);
			if (values.find()) {
				JSONArray choices = new JSONArray();
				for (Matcher choice = STRING.matcher(values.group(1)); choice.find();) {
					choices.put(new JSONObject().put("value", unescape(choice.group(1))));
				}
				json.put("choices", choices);
			}
			if ("name".equals(typeName) || "address".equals(typeName)) {
				// "<link>\n(type = <kind> displayname = ...)" blocks inside the field's own spec, one per subfield
				JSONArray subfields = new JSONArray();
				Matcher subfield = FIELD.matcher(spec);
				for (int at = type.end(); subfield.find(at); at = closing(spec, subfield.end() - 1, '(', ')')) {
					String subspec = spec.substring(subfield.end(), closing(spec, subfield.end() - 1, '(', ')'));
					Matcher kind = TYPE.matcher(subspec);
					subfields.put(new JSONObject().put("link_name", subfield.group(3)).put("column_name", kind.find() ? kind.group(1) : subfield.group(3))
							.put("display_name", displayName(subspec, subfield.group(3))));
				}
				json.put("subfields", subfields);
			}
			fields.put(json);
		}
		return fields;
	}

	private static String displayName(String block, String otherwise) {
		Matcher name = DISPLAY_NAME.matcher(block);
		return name.find() ? unescape(name.group(1)) : otherwise;
	}

	private static String unescape(String quoted) {
		return quoted.replaceAll("\\\\(.)", "$1");
	}

	/**
	 * The index of the bracket closing the one at open (the end of the text if none does), skipping
	 * quoted text.
	 */
	private static int closing(String text, int open, char opening, char closingBracket) {
		int depth = 0;
		boolean quoted = false;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == opening) {
				depth++;
			} else if (c == closingBracket && --depth == 0) {
				return i;
			}
		}
		return text.length();
	}

	private static JSONObject failure(String message) {
		return new JSONObject().put("result", "failure").put("code", 404).put("message", message).put("errortype", "NOT_FOUND")
				.put("errormessage", message).put("failure_details", message);
	}
}
