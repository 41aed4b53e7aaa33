/*
 * Every action takes a Workspace and works through the sheets it keeps. parseSheets fills the
 * sheet list once, from the light-cells parser for a spreadsheet or as one CSV table. The app JSON
 * is then built from those sheets or from sampled CSV rows. Push actions work per table id on that
 * list, reading and writing migration statuses and error reports through the workspace.
 * resumeRecordPush runs the push itself from a given row. A missing table or form comes back as an
 * {"error": message} object instead of an exception.
 */
package com.zoho.sheet2app.bigdata.features;

import com.zoho.sheet2app.EventHook.Store;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.LightCellsExcelParser;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.SheetDetails;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.bigdata.io.FileReader;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.CreatorDFSImport;
import com.zoho.sheet2app.external.creator.CreatorFormFields;
import com.zoho.sheet2app.external.creator.ZCRTableImporter;
import com.zoho.sheet2app.importer.FieldInfo;
import com.zoho.sheet2app.importer.TableSchema;
import com.zoho.sheet2app.largeFile.csvParser.CsvFileParser;
import com.zoho.sheet2app.upload.MigrationStatus;
import com.zoho.sheet2app.upload.Workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The workspace actions of WorkspaceActionManager: parse the uploaded file into sheets and build
 * their app JSON, list the user's workspaces, read a sheet's error report, set the push status,
 * resume and reset the push of a sheet. Each step is done by what the import and export code
 * already has: the light-cells and CSV parsers, EventHook.Store for the app JSON, and
 * CreatorDFSImport with ZCRTableImporter for the record push.
 */
public class ActionExecutor {

	private static final Logger LOGGER = Logger.getLogger(ActionExecutor.class.getName());
	/**
	 * The table id a CSV file's one table gets, the same that its app JSON's sid 0 and tid 0 give.
	 */
	private static final String CSV_TABLE_ID = LightCellsExcelParser.getTableIdString(0, 0);

	public static Workspace getWorkspace(String workspacekey, String zuid) throws Exception {
		return Workspace.getWorkspace(workspacekey, zuid);
	}

	/**
	 * start and end are inclusive.
	 */
	public static boolean isInRange(long start, long end, long rowId) {
		// With start 0 and end 100, rowId 100 is in range and rowId 101 is not.
		return rowId >= start && rowId <= end;
	}

	public static void closeParser(CsvFileParser parser) {
		try {
			// Called from inside the parse callback, so an IOException is logged rather than
			// thrown, and the callback carries on.
			parser.close();
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "LFU::Exception while closing parser", e);
		}
	}

	private static JSONObject error(String message) {
		// Callers return this object in place of a result, so a client detects failure by the
		// "error" key.
		return new JSONObject().put("error", message);
	}

	/**
	 * Spreadsheets ("xls", "xlsx", …) are split into sheets by the light-cells parser; any other
	 * file is read as one CSV table. The same test decides the push in the export code.
	 */
	private static boolean isExcel(Workspace workspace) {
		// "xls" and "xlsx" both contain "xls" and "csv" does not, so a CSV takes the other path.
		return workspace.getFileExtension().indexOf("xls") != -1;
	}

	/**
	 * Finds the sheets of the uploaded file once and keeps them in the workspace. For a CSV file it
	 * returns the sampled rows (the header first), which the app JSON is built from; for a
	 * spreadsheet it returns null, and the app JSON is built from the sheets.
	 */
	private static List<List<String>> parseSheets(Workspace workspace, String fileId) throws Exception {
		if (isExcel(workspace)) {
			// An empty list means the file was never split. Later calls reuse the stored sheets
			// and skip the parser.
			if (workspace.getSheetsList().isEmpty()) {
				Map<String, SheetDetails> sheets = new LightCellsExcelParser(fileId, workspace).parse();
				if (sheets == null) {
					// A null parse result becomes an exception, so no sheet list is set or
					// committed for that file.
					throw new Exception("Workspace file " + fileId + " could not be parsed");
				}
				workspace.setSheetsList(sheets);
				// The commit persists the sheet list, so later requests on this workspace see it.
				workspace.commit();
			}
			return null;
		}
		DFSFile file = workspace.getSheetDFSFile(fileId);
		if (file == null) {
			throw new Exception("No file " + fileId + " in workspace " + workspace.getWorkspacekey());
		}
		// The sample is read on every call, even when the sheet list already exists, because the
		// app JSON is built from it each time.
		List<List<String>> rows = readRows(file, 0, Constants.SAMPLING_ROWS);
		if (workspace.getSheetsList().isEmpty()) {
			// A CSV is one table, kept under CSV_TABLE_ID in a single-entry map with its DFS file
			// attached.
			SheetDetails sheet = new SheetDetails(file.getFileName(), CSV_TABLE_ID, 0);
			sheet.setDFSFile(file);
			Map<String, SheetDetails> sheets = new LinkedHashMap<String, SheetDetails>();
			sheets.put(CSV_TABLE_ID, sheet);
			workspace.setSheetsList(sheets);
			workspace.commit();
		}
		return rows;
	}

	private static List<List<String>> readRows(DFSFile file, long start, long end) throws IOException {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (CsvFileParser parser = new CsvFileParser(new FileReader(file))) {
			// rowId is the parser's row number. Rows whose rowId lies from start through end are
			// kept, both ends included.
			parser.parse((row, rowId) -> {
				// A null row is skipped without ending the read.
				if (row != null && isInRange(start, end, rowId)) {
					rows.add(row);
				}
				// Once rowId passes end the parser is closed, since the rest of the file is not
				// needed.
				if (rowId > end) {
					closeParser(parser);
				}
			});
		}
		return rows;
	}

	public static JSONObject parseWorkspace(Workspace workspace, String fileId) throws Exception {
		List<List<String>> rows = parseSheets(workspace, fileId);
		// Non-null rows mark a CSV file, so the app JSON comes from the sample under the workspace
		// key; otherwise it comes from the stored sheets.
		if (rows != null) {
			return Store.constructJSON(workspace.getWorkspacekey(), rows);
		}
		return Store.constructJSON(workspace);
	}

	/**
	 * As parseWorkspace, with the fields of the Creator form the data is added to mapped to the
	 * columns.
	 */
	public static JSONObject parseWorkspaceForAddData(Workspace workspace, String fileId, String formLinkName, String appLinkName,
			CreatorAPIParameters parameters) throws Exception {
		// The form's fields are fetched before any parsing, so an unknown form returns an error
		// without touching the workspace's sheets.
		JSONObject fieldsResponse = CreatorAPIManager.api.getFormFieldTypesForAD(appLinkName, formLinkName, parameters);
		if (fieldsResponse == null || !fieldsResponse.has("fields")) {
			// The app builder's own message is passed on when its reply includes one.
			return error(fieldsResponse != null && fieldsResponse.has("message") ? fieldsResponse.getString("message")
					: "No fields for form " + formLinkName);
		}
		TableSchema schema = new CreatorFormFields(fieldsResponse.getJSONArray("fields"), appLinkName, formLinkName);
		// Set before the schema is handed to Store for the JSON below.
		schema.setService(Service.creator);
		List<List<String>> rows = parseSheets(workspace, fileId);
		if (rows != null) {
			return Store.constructJSONForAddData(workspace.getWorkspacekey(), rows, schema);
		}
		return Store.constructJSONForAddData(schema, workspace);
	}

	private static JSONObject getSheetSummary(Workspace workspace, String tableId, SheetDetails sheet) {
		MigrationStatus status = workspace.getSheetMigrationStatusFromDB(tableId);
		// org.json drops a key put with null, so a sheet with no status or no form name has no
		// "status" or "formName" key at all.
		return new JSONObject()
				.put("tableId", tableId)
				.put("sheetName", sheet.getSheetName())
				.put("formName", sheet.getFormDelugeName())
				.put("status", status == null ? null : status.name())
				.put("rowCount", sheet.getRowCount())
				.put("pushedCount", sheet.getPushedCount())
				.put("percentage", sheet.getPercentagePushed());
	}

	/**
	 * The user's workspaces whose records were pushed to an app, with the push state of each
	 * sheet. Workspaces that have expired since are left out.
	 */
	public static JSONArray getUserImportSummary(String zuid) throws Exception {
		JSONArray summary = new JSONArray();
		for (String workspacekey : Workspace.getWorkspaceKeysOfUser(zuid)) {
			// A key still listed for the user may belong to an expired workspace. Such keys are
			// skipped instead of failing the whole summary.
			if (!Workspace.isWorkspaceExists(workspacekey, zuid)) {
				continue;
			}
			Workspace workspace = Workspace.getWorkspace(workspacekey, zuid);
			JSONArray sheets = new JSONArray();
			// Sheets follow the order of the workspace's sheet list.
			for (Map.Entry<String, SheetDetails> entry : workspace.getSheetsList().entrySet()) {
				sheets.put(getSheetSummary(workspace, entry.getKey(), entry.getValue()));
			}
			MigrationStatus status = workspace.getWorkspaceMigrationStatusFromDB();
			// As in getSheetSummary, a null status, app name or owner leaves its key out.
			summary.put(new JSONObject()
					.put("workspacekey", workspacekey)
					.put("appName", workspace.getAppName())
					.put("appOwner", workspace.getAppOwner())
					.put("status", status == null ? null : status.name())
					.put("sheets", sheets));
		}
		return summary;
	}

	/**
	 * The sheet's push progress with its failed rows from index start on.
	 */
	public static JSONObject getErrorReportForWorkspace(Workspace workspace, String tableId, long start) {
		SheetDetails sheet = workspace.getSheetDetails(tableId);
		if (sheet == null) {
			return error("No table " + tableId + " in workspace " + workspace.getWorkspacekey());
		}
		ErrorReport report = sheet.getErrorReport();
		// With no report yet the result holds only the summary; otherwise it holds the report's
		// failed rows from start on, plus the summary.
		JSONObject result = report == null ? new JSONObject() : report.toJSON(start);
		return result.put("summary", getSheetSummary(workspace, tableId, sheet));
	}

	/**
	 * A running push reads the status after every batch: PAUSE and STOP end it (STOP also deletes
	 * the workspace), RESET ends it and keeps the workspace.
	 */
	public static JSONObject setWorkspaceStatus(Workspace workspace, MigrationStatus status) {
		workspace.setWorkspaceMigrationStatus(status);
		return new JSONObject().put("workspacekey", workspace.getWorkspacekey()).put("status", status.name());
	}

	/**
	 * The link names of the form's fields in form order, the header the rows are pushed under.
	 */
	private static List<String> getFormFieldNames(String appLinkName, String formLinkName, CreatorAPIParameters parameters) throws Exception {
		JSONObject fieldsResponse = CreatorAPIManager.api.getFormFieldTypesForAD(appLinkName, formLinkName, parameters);
		if (fieldsResponse == null || !fieldsResponse.has("fields")) {
			throw new Exception("No fields for form " + formLinkName + " of app " + appLinkName);
		}
		List<String> names = new ArrayList<String>();
		// Every FieldInfo contributes its field name, and nothing is filtered out.
		Iterator<FieldInfo> fields = new CreatorFormFields(fieldsResponse.getJSONArray("fields"), appLinkName, formLinkName).iterator();
		while (fields.hasNext()) {
			names.add(fields.next().getFieldName());
		}
		return names;
	}

	/**
	 * Pushes the sheet's rows after row start (the rows already pushed) into the form it was pushed
	 * to before, in the app the workspace was pushed to. The Creator calls are made with the
	 * signed-in user's ticket as every other push does; authtoken is only logged as given.
	 */
	public static JSONObject resumeRecordPush(Workspace workspace, String tableId, long start, String authtoken) throws Exception {
		SheetDetails sheet = workspace.getSheetDetails(tableId);
		if (sheet == null) {
			return error("No table " + tableId + " in workspace " + workspace.getWorkspacekey());
		}
		// A sheet never pushed has no app or form to resume into, so the push cannot start.
		if (workspace.getAppName() == null || sheet.getFormDelugeName() == null) {
			return error("Table " + tableId + " of workspace " + workspace.getWorkspacekey() + " was never pushed to an app");
		}
		// Only whether a token was given is logged, never the token itself.
		LOGGER.log(Level.INFO, "LFU::Resuming push of table {0} in workspace {1} from row {2} (auth token given: {3})",
				new Object[] { tableId, workspace.getWorkspacekey(), start, authtoken != null });
		// Calls run as the app's owner, on the app's own domain when one was stored.
		CreatorAPIParameters parameters = new CreatorAPIParameters(workspace.getAppOwner());
		if (workspace.getAppDomain() != null) {
			parameters.setCreatorDomain(workspace.getAppDomain());
		}
		// Field names are fetched at resume time, so the push uses the form's current fields.
		List<String> fieldNames = getFormFieldNames(workspace.getAppName(), sheet.getFormDelugeName(), parameters);
		ZCRTableImporter importer = new ZCRTableImporter(workspace.getAppName(), sheet.getFormDelugeName(), parameters, fieldNames);
		// start is narrowed to int for the importer's row number.
		importer.setRowNo((int) start);

		ErrorReport report = sheet.getErrorReport();
		// A sheet that never had a report gets a new one for this table and user before the push
		// writes to it.
		if (report == null) {
			report = ErrorReport.createErrorReport(tableId, workspace.getUserZuid());
			sheet.setErrorReport(report);
		}
		report.setApiStatus(ErrorReport.ApiStatus.PENDING);
		// The report is marked pending and both statuses set to STARTED before the push runs. A
		// running push checks the status after every batch and would otherwise end at once on a
		// PAUSE or STOP left over from before.
		workspace.setWorkspaceMigrationStatus(MigrationStatus.STARTED);
		workspace.setSheetMigrationStatus(tableId, MigrationStatus.STARTED);
		workspace.updateUploadProgress();
		// The same extension test as parseSheets picks the push: sheet by sheet from the
		// spreadsheet, or the whole CSV file, both from row start.
		if (isExcel(workspace)) {
			CreatorDFSImport.migrateExcelSheetToCreator(sheet, workspace, importer, start);
		} else {
			CreatorDFSImport.migrateFileToCreator(sheet, workspace, importer, start);
		}
		// The summary is built after the push call returns, so it shows the counts reached by
		// then.
		return getSheetSummary(workspace, tableId, sheet);
	}

	/**
	 * Clears the sheet's push so that it starts again from its first row. A push of the sheet that
	 * is running is stopped (it then gives the sheet a fresh report itself).
	 */
	public static JSONObject resetPush(Workspace workspace, String tableId) throws Exception {
		SheetDetails sheet = workspace.getSheetDetails(tableId);
		if (sheet == null) {
			return error("No table " + tableId + " in workspace " + workspace.getWorkspacekey());
		}
		// Read before anything changes, because the status is overwritten below.
		boolean running = workspace.getSheetMigrationStatusFromDB(tableId) == MigrationStatus.STARTED;
		// The stored report is deleted and a fresh one attached, so counts and failed rows start
		// from empty.
		ErrorReport.deleteErrorReport(tableId, workspace.getUserZuid());
		sheet.setErrorReport(new ErrorReport(tableId, workspace.getUserZuid()));
		// A running push gets STOP so that it ends; an idle sheet gets RESET.
		workspace.setSheetMigrationStatus(tableId, running ? MigrationStatus.STOP : MigrationStatus.RESET);
		workspace.updateUploadProgress();
		return getSheetSummary(workspace, tableId, sheet);
	}
}
