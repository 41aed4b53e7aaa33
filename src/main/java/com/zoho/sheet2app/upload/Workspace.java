/*
 * Keeps a large-file upload session in one Redis hash, with the serialized object under the field
 * "workspace" and each status under "status" or "status:" plus a table id. commit creates the hash
 * and writes everything, while updateUploadProgress rewrites only the object and returns if the
 * hash has expired. The status setters write their field at once, and the …FromDB getters read it
 * back. A separate per-user hash lists the workspace keys, and deleteWorkspace removes the file
 * chunks, the hash and the list entry.
 */
package com.zoho.sheet2app.upload;

import com.zoho.sheet2app.application.source.spreadsheet.lightcells.SheetDetails;
import com.zoho.sheet2app.bigdata.io.DFSChunk;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeys;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.redis.RedisHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A large-file upload session of one user: the uploaded file kept in the file store in chunks
 * under the user's scope, the sheets found in it (each with its own DFS file and error report),
 * and the app the sheets are pushed to. It is kept in a Redis store whose key getRedisStoreKey
 * builds and which expires after LARGE_FILE_SHADOW_KEY_EXPIRE_TIME seconds. The push status of the
 * workspace and of each sheet are fields of their own in that store, so that a status set by
 * another request (pause, stop, reset) is seen by a running push through the …FromDB getters and
 * is not overwritten when the running push saves its progress.
 */
public class Workspace implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(Workspace.class.getName());
	/**
	 * Field names inside the workspace's hash; a sheet status field is SHEET_STATUS_PREFIX
	 * followed by the table id.
	 */
	private static final String WORKSPACE_FIELD = "workspace";
	private static final String STATUS_FIELD = "status";
	private static final String SHEET_STATUS_PREFIX = "status:";

	private String workspacekey;
	private String userZuid;
	private String fileId;
	private DFSFile file;
	/**
	 * Maps table id to sheet in insertion order; the sheet-status fields and getSheetDFSFile look
	 * sheets up by this id.
	 */
	private Map<String, SheetDetails> sheets = new LinkedHashMap<String, SheetDetails>();
	private String appName;
	private String appDomain;
	private String appOwner;
	private long timeOfCreation;
	private Set<String> selectedSheets;
	private String currentSheetId;

	/**
	 * The statuses are transient, so they stay out of the serialized object and live only in their
	 * own hash fields, from which getWorkspace rebuilds them.
	 */
	private transient MigrationStatus workspaceStatus;
	/**
	 * getWorkspace assigns a fresh map after reading, so this map is never taken from the stored
	 * bytes.
	 */
	private transient Map<String, MigrationStatus> sheetStatus = new HashMap<String, MigrationStatus>();

	/**
	 * A new workspace of the user around the uploaded file, stored by commit.
	 */
	public Workspace(String workspacekey, String userZuid, String fileId, DFSFile file) {
		this.workspacekey = workspacekey;
		this.userZuid = userZuid;
		this.fileId = fileId;
		this.file = file;
	}

	public static String getRedisStoreKey(String workspacekey, String zuid) {
		return RedisDataStoreKeys.LARGE_FILE + RedisDataStoreKeys.KEY_SEPARATOR + zuid + RedisDataStoreKeys.KEY_SEPARATOR + workspacekey;
	}

	private static String getUserListKey(String zuid) {
		return RedisDataStoreKeys.WORKSPACE_LIST_PREFIX + RedisDataStoreKeys.KEY_SEPARATOR + zuid;
	}

	/**
	 * Loads the workspace with its stored statuses; throws when the user has no such workspace
	 * (never made, expired or deleted).
	 */
	public static Workspace getWorkspace(String workspacekey, String zuid) throws Exception {
		String storeKey = getRedisStoreKey(workspacekey, zuid);
		byte[] bytes = RedisDataStoreKeysManager.getValueAsBytes(null, storeKey, WORKSPACE_FIELD);
		if (bytes == null) {
			throw new Exception("No workspace " + workspacekey + " for user " + zuid);
		}
		// A null result from deserialising becomes an error, so callers never get a null
		// workspace.
		Workspace workspace = (Workspace) RedisDataUtils.deserialiseCustomClass(bytes);
		if (workspace == null) {
			throw new Exception("Workspace " + workspacekey + " of user " + zuid + " could not be read");
		}
		workspace.sheetStatus = new HashMap<String, MigrationStatus>();
		// Every field of the hash is scanned: "status" sets the workspace status and each
		// "status:" field sets one sheet's status, while the "workspace" field and any others are
		// skipped.
		for (Map.Entry<byte[], byte[]> field : RedisDataStoreKeysManager.getHashMap(null, storeKey).entrySet()) {
			String name = new String(field.getKey());
			if (name.equals(STATUS_FIELD)) {
				// valueOf throws on a value that names no MigrationStatus, which makes the whole
				// load fail.
				workspace.workspaceStatus = MigrationStatus.valueOf(new String(field.getValue()));
			} else if (name.startsWith(SHEET_STATUS_PREFIX)) {
				workspace.sheetStatus.put(name.substring(SHEET_STATUS_PREFIX.length()), MigrationStatus.valueOf(new String(field.getValue())));
			}
		}
		return workspace;
	}

	public static boolean isWorkspaceExists(String workspacekey, String zuid) throws Exception {
		return RedisDataStoreKeysQuery.isDataStoreAvailable(null, getRedisStoreKey(workspacekey, zuid));
	}

	/**
	 * Lists the workspace in the user's list of workspaces, which getWorkspaceKeysOfUser reads.
	 */
	public static void storeWorkspaceInRedisForUser(String workspacekey, String zuid, String value) throws Exception {
		String listKey = getUserListKey(zuid);
		// The list hash is created with the user's first workspace, and its expiry is reset on
		// every addition, so the list lasts the same span after its latest addition.
		if (!RedisDataStoreKeysQuery.isDataStoreAvailable(null, listKey)) {
			RedisDataStoreKeysManager.createStore(null, listKey, RedisHelper.LARGE_FILE_SHADOW_KEY_EXPIRY_TIME);
		}
		RedisDataStoreKeysManager.addKeyToStore(null, listKey, workspacekey, value);
		RedisDataStoreKeysManager.setDataStoreExpiry(null, listKey, RedisHelper.LARGE_FILE_SHADOW_KEY_EXPIRY_TIME);
	}

	public static Set<String> getWorkspaceKeysOfUser(String zuid) throws Exception {
		Set<String> keys = new LinkedHashSet<String>();
		for (byte[] field : RedisDataStoreKeysManager.getHashMap(null, getUserListKey(zuid)).keySet()) {
			String key = new String(field);
			// the field every store is created with
			if (!"TIMESTAMP".equals(key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Writes the workspace with its statuses, creating its store on the first write.
	 */
	public void commit() throws Exception {
		String storeKey = getRedisStoreKey(workspacekey, userZuid);
		// The store is created only once; later commits write into it without resetting its
		// expiry.
		if (!RedisDataStoreKeysQuery.isDataStoreAvailable(null, storeKey)) {
			RedisDataStoreKeysManager.createStore(null, storeKey, RedisHelper.LARGE_FILE_SHADOW_KEY_EXPIRY_TIME);
		}
		writeObject(storeKey);
		// A null status writes nothing, so a status already stored stays as it is.
		if (workspaceStatus != null) {
			RedisDataStoreKeysManager.addKeyToStore(null, storeKey, STATUS_FIELD, workspaceStatus.name());
		}
		// Every status this instance holds is written over its stored field, including any that
		// another request has changed since they were read.
		for (Map.Entry<String, MigrationStatus> entry : sheetStatus.entrySet()) {
			RedisDataStoreKeysManager.addKeyToStore(null, storeKey, SHEET_STATUS_PREFIX + entry.getKey(), entry.getValue().name());
		}
	}

	private void writeObject(String storeKey) throws Exception {
		HashMap<byte[], byte[]> map = new HashMap<byte[], byte[]>();
		// Serializes the whole object into the single "workspace" field; the transient statuses
		// are left out, so their own fields are untouched.
		map.put(WORKSPACE_FIELD.getBytes(), RedisDataUtils.serialiseCustomClass(this));
		RedisDataStoreKeysManager.addKeyToStoreAsMap(null, storeKey, map);
	}

	/**
	 * Saves the sheets' error reports and the workspace as they are now. Nothing is written once
	 * the workspace is gone, so a push that was stopped does not bring it back.
	 */
	public void updateUploadProgress() {
		try {
			String storeKey = getRedisStoreKey(workspacekey, userZuid);
			if (!RedisDataStoreKeysQuery.isDataStoreAvailable(null, storeKey)) {
				return;
			}
			// Each sheet's error report is committed by itself, and sheets without one are
			// skipped.
			for (SheetDetails sheet : sheets.values()) {
				if (sheet.getErrorReport() != null) {
					sheet.getErrorReport().commit();
				}
			}
			writeObject(storeKey);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "LFU::Exception while saving the progress of workspace " + workspacekey, e);
		}
	}

	/**
	 * Writes one status field if the workspace is still stored.
	 */
	private void writeStatus(String field, MigrationStatus status) {
		try {
			String storeKey = getRedisStoreKey(workspacekey, userZuid);
			if (RedisDataStoreKeysQuery.isDataStoreAvailable(null, storeKey)) {
				RedisDataStoreKeysManager.addKeyToStore(null, storeKey, field, status.name());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "LFU::Exception while saving the status of workspace " + workspacekey, e);
		}
	}

	/**
	 * The stored status, or the one this instance last knew when none is stored.
	 */
	private MigrationStatus readStatus(String field, MigrationStatus known) {
		try {
			String value = RedisDataStoreKeysQuery.getValue(null, getRedisStoreKey(workspacekey, userZuid), field);
			// A stored value wins over the known one; with nothing stored, for example before the
			// first write, the known status is returned, and it may be null.
			return value == null ? known : MigrationStatus.valueOf(value);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "LFU::Exception while reading the status of workspace " + workspacekey, e);
			// A read failure falls back to the known status rather than throwing.
			return known;
		}
	}

	public void setWorkspaceMigrationStatus(MigrationStatus status) {
		// The field is set in memory even when the write is skipped or fails.
		this.workspaceStatus = status;
		writeStatus(STATUS_FIELD, status);
	}

	public MigrationStatus getWorkspaceMigrationStatusFromDB() {
		// The value read replaces the cached one, so a later commit writes back what was read.
		workspaceStatus = readStatus(STATUS_FIELD, workspaceStatus);
		return workspaceStatus;
	}

	public void setSheetMigrationStatus(String tableId, MigrationStatus status) {
		sheetStatus.put(tableId, status);
		writeStatus(SHEET_STATUS_PREFIX + tableId, status);
	}

	public MigrationStatus getSheetMigrationStatusFromDB(String tableId) {
		MigrationStatus status = readStatus(SHEET_STATUS_PREFIX + tableId, sheetStatus.get(tableId));
		// Null means there is neither a stored nor a known status, and then no entry is added to
		// the map.
		if (status != null) {
			sheetStatus.put(tableId, status);
		}
		return status;
	}

	/**
	 * Resets the expiry of the workspace hash only; the user's list hash and the file chunks are
	 * left as they are.
	 */
	public void extendLife(int seconds) {
		try {
			RedisDataStoreKeysManager.setDataStoreExpiry(null, getRedisStoreKey(workspacekey, userZuid), seconds);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "LFU::Exception while extending the life of workspace " + workspacekey, e);
		}
	}

	/**
	 * Removes the workspace with its error reports and the files it keeps in the file store.
	 */
	public void deleteWorkspace() {
		// Set in memory only; the hash is deleted below, so no stored status remains.
		workspaceStatus = MigrationStatus.STOP;
		// A set, so the same DFSFile instance listed twice is deleted only once.
		Set<DFSFile> files = new HashSet<DFSFile>();
		if (file != null) {
			files.add(file);
		}
		for (SheetDetails sheet : sheets.values()) {
			sheet.removeErrorReport();
			if (sheet.getDFSFile() != null) {
				files.add(sheet.getDFSFile());
			}
		}
		try {
			for (DFSFile dfsFile : files) {
				// Each chunk is deleted by its own call, using its path and block id in the file's
				// store and service.
				for (DFSChunk chunk : dfsFile.getChunks()) {
					FileSystemManager.api.deleteFile(dfsFile.getDFSStoreID(), dfsFile.getServiceName(), Collections.singletonList(chunk.getFilePath()), chunk.getBlockId());
				}
			}
			// Reached only when every chunk deletion succeeded; any failure skips the removal of
			// the hash and the list entry and is only logged.
			RedisDataStoreKeysManager.deleteStore(null, getRedisStoreKey(workspacekey, userZuid));
			RedisDataStoreKeysManager.removeKeyFromStore(null, getUserListKey(userZuid), workspacekey);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "LFU::Exception while deleting workspace " + workspacekey, e);
		}
	}

	/**
	 * columns lists the columns not to push per table: [{"sid":0, "tid":0, "columns":[2, 5]}, …].
	 */
	public void addIgnoreColumns(JSONArray columns) {
		for (int i = 0; i < columns.length(); i++) {
			JSONObject table = columns.getJSONObject(i);
			// Entries whose table id matches no sheet are skipped; a missing sid, tid or columns
			// key makes getInt or getJSONArray throw.
			SheetDetails sheet = sheets.get(RedisDataStore.getRedisTableId(table.getInt("sid"), table.getInt("tid")));
			if (sheet == null) {
				continue;
			}
			Set<Integer> ignore = new HashSet<Integer>();
			JSONArray list = table.getJSONArray("columns");
			for (int j = 0; j < list.length(); j++) {
				ignore.add(list.getInt(j));
			}
			// A fresh set is built for each entry, and duplicate column numbers collapse into one.
			sheet.setIgnoreColumns(ignore);
		}
	}

	public Set<Integer> getIgnoreColumns(String tableId) {
		SheetDetails sheet = sheets.get(tableId);
		return sheet == null ? null : sheet.getIgnoreColumns();
	}

	/**
	 * The DFS file of a sheet by its table id, or the uploaded file by its file id.
	 */
	public DFSFile getSheetDFSFile(String id) {
		// Sheet table ids are checked first, so a table id equal to the file id returns the
		// sheet's file.
		SheetDetails sheet = sheets.get(id);
		if (sheet != null) {
			return sheet.getDFSFile();
		}
		// A null id returns null rather than failing on equals.
		return id != null && id.equals(fileId) ? file : null;
	}

	/**
	 * The extension of the uploaded file, e.g. "xlsx" or "csv".
	 */
	public String getFileExtension() {
		// Empty string when there is no uploaded file.
		return file == null ? "" : file.getFileType();
	}

	public SheetDetails getSheetDetails(String tableId) {
		return sheets.get(tableId);
	}

	public Map<String, SheetDetails> getSheetsList() {
		// The live map, not a copy: changes made through it are saved with the next commit or
		// progress update.
		return sheets;
	}

	public void setSheetsList(Map<String, SheetDetails> sheets) {
		// Keeps the caller's map itself, so later changes the caller makes to it show here.
		this.sheets = sheets;
	}

	public String getWorkspacekey() {
		return workspacekey;
	}

	public String getUserZuid() {
		return userZuid;
	}

	public void setAppNameAndDomain(String appName, String appDomain) {
		this.appName = appName;
		this.appDomain = appDomain;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppDomain() {
		return appDomain;
	}

	public void setAppOwner(String appOwner) {
		this.appOwner = appOwner;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public void setTimeOfCreation(long timeOfCreation) {
		this.timeOfCreation = timeOfCreation;
	}

	public void setSelectedSheetsList(Set<String> selectedSheets) {
		this.selectedSheets = selectedSheets;
	}

	public void setCurrentSheetId(String currentSheetId) {
		this.currentSheetId = currentSheetId;
	}

	/**
	 * The status this copy of the workspace knows for the sheet; getSheetMigrationStatusFromDB
	 * reads the stored one.
	 */
	public MigrationStatus getSheetMigrationStatus(String tableId) {
		// Holds only what this instance set or last read; null for a table that was never given a
		// status.
		return sheetStatus.get(tableId);
	}
}
