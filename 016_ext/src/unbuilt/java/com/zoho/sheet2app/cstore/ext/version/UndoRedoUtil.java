/*
 * Keeps per-store undo and redo history for table edits. Each history record maps Redis store key
 * names to the values those keys should be restored to. The undo stack (Pair.key) and the redo
 * stack (Pair.value) are serialised together into a DFS file named version.bin, whose block id is
 * kept in the store key "version". addVersion pushes a record onto the undo stack. doUndo and
 * doRedo pop a stack, capture the current values of the same keys as the inverse record, write the
 * popped record into Redis, and log "Undo" or "Redo" through DataSummaryUtil. After each change,
 * the store keys "undo" and "redo" are set to "true" or "false" by whether the matching stack is
 * non-empty.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteria;
import com.zoho.sheet2app.cstore.operation.filter.Pair;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.files.storage.IOHelper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class UndoRedoUtil {

	private static final Logger LOGGER = Logger.getLogger(UndoRedoUtil.class.getName());

	/**
	 * Record key holding the ordinal of the operation that produced the record; it is copied as-is
	 * into inverse records and is not written to a Redis key.
	 */
	public static final String OPERATION_CONSTANT_KEY = "opr";
	/**
	 * When this key maps to true, each "data" entry in a record holds only the changed entries,
	 * not the whole map, so applying merges it into the stored map and capturing reads only those
	 * entries.
	 */
	public static final String DATA_CHANGES_ONLY_KEY = "changesOnly";
	/**
	 * Name of the DFS file holding the serialised undo/redo Pair; getPath returns it for every
	 * read and write of that file.
	 */
	public static final String VERSION_FILE_PREFIX = "version.bin";

	public static String getPath() {
		return VERSION_FILE_PREFIX;
	}

	public static void addVersion(Jedis client, OperationResultTable oprt, Map<Object, Object> dataSet) {
		// Null inputs fail at once with a NullPointerException, while later failures are only
		// logged.
		if (dataSet == null || oprt == null) {
			throw new NullPointerException("dataSet => Empty : UndoRedoUtil.java");
		}
		if (dataSet != null && oprt.getOperation() != null) {
			// Tags the record with the operation ordinal; this changes the caller's map.
			dataSet.put(UndoRedoUtil.OPERATION_CONSTANT_KEY, oprt.getOperation().ordinal());
		}
		// A null block id means no history file is known for the store, or the lookup failed, so a
		// new Pair is created; otherwise the existing file is read, extended and rewritten.
		String blockId = getBlockID(client, oprt.getStoreId(), oprt.getTableId());
		Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>> undoRedoPair = null;
		if (blockId == null) {
			undoRedoPair = new Pair<>();
			undoRedoPair.key = new Persistor<>();
			undoRedoPair.value = new Persistor<>();
			Persistor<Map<Object, Object>> undoList = undoRedoPair.key;
			undoList.push(dataSet);
			try {
				// Passing a null block id lets the file system create the file and return its id,
				// which is saved under "version" so later calls take the read branch.
				blockId = FileSystemManager.api.write(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath(),
						IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
				RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "undo", undoList.size() > 0 ? "true" : "false");
				RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "redo", undoRedoPair.value.size() > 0 ? "true" : "false");
				RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "version", blockId);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding version", e);
			}
		} else {
			try {
				// The whole file is read, changed and written back: the record is pushed onto the
				// deserialised undo stack, the redo stack is kept as it was, and the "version" key
				// is left unchanged.
				byte[] dfsContent = IOHelper.streamToByes(FileSystemManager.api.read(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath()));
				undoRedoPair = (Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>>) RedisDataUtils.deserialiseCustomClass(dfsContent);
				Persistor<Map<Object, Object>> undoList = undoRedoPair.key;
				undoList.push(dataSet);
				blockId = FileSystemManager.api.write(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath(),
						IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
				RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "undo", undoList.size() > 0 ? "true" : "false");
				RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "redo", undoRedoPair.value.size() > 0 ? "true" : "false");
			} catch (Exception e) {
				// Failures are logged and swallowed, so the caller cannot tell whether the record
				// was saved.
				LOGGER.log(Level.SEVERE, "Exception while adding version with new block id", e);
			}
		}
	}

	/**
	 * Throws when no version file exists. Later failures are logged, and null is returned.
	 */
	public static Map<Object, Object> doUndo(Jedis client, String storeId, String tableId) {
		// The lookup uses only storeId; tableId is not part of the "version" key.
		String blockId = getBlockID(client, storeId, tableId);
		if (blockId == null) {
			throw new NullPointerException("No more version to Undo");
		}
		Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>> undoRedoPair = null;
		Map<Object, Object> actionRecord = null;
		try {
			// The stacks change only in memory until the write below; if anything throws first,
			// the file keeps its earlier stacks, while Redis keys already written by
			// updateUndoRedoChangesInRedis stay changed.
			byte[] dfsContent = IOHelper.streamToByes(FileSystemManager.api.read(storeId, SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath()));
			undoRedoPair = (Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>>) RedisDataUtils.deserialiseCustomClass(dfsContent);
			actionRecord = undoRedoPair.key.pop();
			// The inverse record must be captured before the popped record is applied, because
			// applying it overwrites the same Redis keys; pushing it on the redo stack is what
			// lets doRedo restore the undone state.
			undoRedoPair.value.push(getCurrentKeyValue(client, storeId, actionRecord));
			// Applying may also add a merged remove_cols entry to actionRecord, so the returned
			// record shows the column removals actually stored.
			updateUndoRedoChangesInRedis(client, storeId, tableId, actionRecord);
			if (actionRecord != null) {
				OperationResultTable oprt = new OperationResultTable(storeId, tableId);
				oprt.setDescription("Undo");
				DataSummaryUtil.write(client, oprt);
			}
			// Both stacks are written back under the existing block id after Redis has been
			// updated.
			FileSystemManager.api.write(storeId, SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath(),
					IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "undo", undoRedoPair.key.size() > 0 ? "true" : "false");
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "redo", undoRedoPair.value.size() > 0 ? "true" : "false");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while undo", e);
			actionRecord = null;
		}
		return actionRecord;
	}

	public static Map<Object, Object> doRedo(Jedis client, String storeId, String tableId) {
		// Same store-wide "version" lookup as doUndo; tableId is not used in it.
		String blockId = getBlockID(client, storeId, tableId);
		if (blockId == null) {
			throw new NullPointerException("No more version to Undo");
		}
		Map<Object, Object> dataset = null;
		Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>> undoRedoPair = null;
		try {
			byte[] dfsContent = IOHelper.streamToByes(FileSystemManager.api.read(storeId, SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath()));
			undoRedoPair = (Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>>) RedisDataUtils.deserialiseCustomClass(dfsContent);
			// Pops a redo record, which doUndo pushed as its inverse record.
			dataset = undoRedoPair.value.pop();
			// The current values of the record's keys are read before it is applied; they become
			// the new undo record.
			Map<Object, Object> actionRecord = getCurrentKeyValue(client, storeId, dataset);
			updateUndoRedoChangesInRedis(client, storeId, tableId, dataset);
			if (dataset != null) {
				OperationResultTable oprt = new OperationResultTable(storeId, tableId);
				oprt.setDescription("Redo");
				DataSummaryUtil.write(client, oprt);
			}
			// The Pair must be written before addVersion runs, because addVersion reads the file
			// again and pushes onto the stored undo stack; writing afterwards would overwrite that
			// push.
			FileSystemManager.api.write(storeId, SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath(),
					IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "undo", undoRedoPair.key.size() > 0 ? "true" : "false");
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "redo", undoRedoPair.value.size() > 0 ? "true" : "false");
			// addVersion tags the record only when getOperation is non-null; actionRecord already
			// carries any "opr" copied by getCurrentKeyValue. addVersion also recomputes the
			// undo/redo flags.
			addVersion(client, new OperationResultTable(storeId, tableId), actionRecord);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while redo", e);
			dataset = null;
		}
		return dataset;
	}

	/**
	 * Returns the block id stored under the store key "version", or null with a logged exception
	 * when the lookup throws; addVersion then starts a new file, and doUndo and doRedo throw.
	 */
	public static String getBlockID(Jedis client, String storeId, String tableId) {
		String blockId = null;
		try {
			blockId = RedisDataStoreKeysQuery.getValue(client, storeId, "version");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting block id", e);
		}
		return blockId;
	}

	/**
	 * Writes each record entry into the store key of the same name, turning the record's shape
	 * back into the stored shape chosen by key prefix. Keys that match no prefix, including "opr"
	 * and "changesOnly", are skipped.
	 */
	private static void updateUndoRedoChangesInRedis(Jedis client, String storeId, String tableId, final Map<Object, Object> previousVersionMap)
			throws Exception {
		try {
			// Column removals from "remove_cols" entries and from shrinking "corder" entries are
			// gathered here and written once, after the loop.
			HashSet<Integer> removeColumns = null;
			String removeColumnsKey = null;
			for (Map.Entry<Object, Object> entry : previousVersionMap.entrySet()) {
				// Keys are cast to String; a non-String key throws ClassCastException, which is
				// logged and rethrown below.
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if (key == null) {
					continue;
				}
				// Scalar keys are stored as strings; a null value skips the write.
				if (key.startsWith("cols") || key.startsWith("rows") || key.startsWith("chunks") || key.startsWith("countryCode")) {
					String stringValue = null;
					if (value != null) {
						stringValue = (String) value;
						RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, stringValue);
					}
				} else if (key.startsWith("nested_hdr")) {
					HashMap<String, String> headerMap = null;
					if (value != null) {
						headerMap = (HashMap<String, String>) value;
					}
					// Unlike scalar keys, a null header map is still passed to addKeyToStore.
					RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, headerMap);
				} else if (key.startsWith("data")) {
					HashMap<Integer, String> dataMap = null;
					if (value != null) {
						dataMap = (HashMap<Integer, String>) value;
					}
					// With changesOnly set, the record's entries replace only the matching stored
					// ones: stored {0:"a",1:"b"} and record {1:"x"} store {0:"a",1:"x"}. Otherwise
					// the record's map replaces the stored value whole.
					if (previousVersionMap.containsKey(UndoRedoUtil.DATA_CHANGES_ONLY_KEY) && (boolean) previousVersionMap.get(UndoRedoUtil.DATA_CHANGES_ONLY_KEY)) {
						Map<Integer, String> version = mergeChangesWithCurrentData(client, storeId, tableId, key, dataMap);
						RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, version);
					} else {
						RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, dataMap);
					}
				} else if (key.startsWith("rorder") || key.startsWith("corder")) {
					LinkedHashMap<Integer, Integer> orderMap = null;
					if (value != null) {
						orderMap = (LinkedHashMap) value;
					}
					// Columns visible now but absent from the restored order count as removed:
					// current keys {1,2,3} and restored keys {1,2} give removeColumns {3} under
					// "remove_cols:"+tableId.
					if (key.startsWith("corder")) {
						Object previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
						if (previousValueObj != null && orderMap != null) {
							LinkedHashMap<Integer, Integer> currValue = (LinkedHashMap<Integer, Integer>) previousValueObj;
							HashSet<Integer> currVisibleCols = new HashSet<Integer>(currValue.keySet());
							HashSet<Integer> newVisibleCols = new HashSet<Integer>(orderMap.keySet());
							if (currVisibleCols.size() > newVisibleCols.size()) {
								HashSet<Integer> diffSet = new HashSet<Integer>();
								diffSet.addAll(currVisibleCols);
								diffSet.removeAll(newVisibleCols);
								if (diffSet.size() > 0) {
									if (removeColumns == null) {
										removeColumns = diffSet;
									} else {
										removeColumns.addAll(diffSet);
									}
									removeColumnsKey = "remove_cols:" + tableId;
								}
							}
							// This also runs when an earlier remove_cols entry set the key. The
							// stored removal set is merged in, then columns visible in the
							// restored order are dropped: {3} plus stored {2,5} is {2,3,5}, and
							// dropping {1,2} leaves {3,5}.
							if (removeColumnsKey != null) {
								Object prevRem = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, removeColumnsKey);
								if (prevRem != null) {
									if (removeColumns == null) {
										removeColumns = (HashSet<Integer>) prevRem;
									} else {
										removeColumns.addAll((HashSet<Integer>) prevRem);
									}
									removeColumns.removeAll(newVisibleCols);
								}
							}
						}
					}
					// The order map is written whether or not the column comparison ran, even when
					// it is null.
					RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, orderMap);
				} else if (key.startsWith("hide") || key.startsWith("remove_rows")) {
					HashMap<Integer, Integer> map = null;
					if (value != null) {
						map = (HashMap<Integer, Integer>) value;
						// Records hold these index sets as maps; only the map keys are kept,
						// giving the HashSet form stored in Redis, and a null value is written as
						// null.
						value = new HashSet<Integer>(map.keySet());
					}
					RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, value);
				} else if (key.startsWith("remove_cols")) {
					// remove_cols is not written here; its indexes join removeColumns and its key
					// is remembered, so it is written once after the loop together with removals
					// derived from corder.
					HashMap<Integer, Integer> map = null;
					if (value != null) {
						map = (HashMap<Integer, Integer>) value;
						value = new HashSet<Integer>(map.keySet());
						if (removeColumns != null) {
							removeColumns.addAll((HashSet<Integer>) value);
						} else {
							removeColumns = (HashSet<Integer>) value;
						}
					}
					removeColumnsKey = key;
				} else if (key.startsWith("fltr_criteria")) {
					LinkedHashMap<FilterCriteria, Byte> map = null;
					if (value != null) {
						map = (LinkedHashMap<FilterCriteria, Byte>) value;
						// Filter criteria are held in the record as a LinkedHashMap; its keys, in
						// insertion order, become the stored list. A null value skips the write.
						value = new ArrayList<FilterCriteria>(map.keySet());
						RedisDataStoreKeysManager.addKeyToStoreByCustomSerialisation(client, storeId, key, value);
					}
				}
			}
			// The record is updated with the map form of the final set, so doUndo and doRedo
			// return the removals that were actually stored.
			if (removeColumnsKey != null) {
				RedisDataStoreKeysManager.addKeyToStore(client, storeId, removeColumnsKey, removeColumns);
				previousVersionMap.put(removeColumnsKey, RedisDataUtils.convertSetToMap(removeColumns));
			}
		} catch (Exception e) {
			// Logged and rethrown so that doUndo and doRedo stop before writing the stacks back.
			LOGGER.log(Level.INFO, "Exception while updating UNDO-REDO changes in redis", e);
			throw e;
		}
	}

	/**
	 * Overlays the changed entries on the map currently stored under key and returns that map;
	 * entries not in changes keep their stored values.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Integer, String> mergeChangesWithCurrentData(Jedis client, String storeId, String tableId, String key, Map<Integer, String> changes)
			throws Exception {
		Map<Integer, String> currentValue = (Map<Integer, String>) RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
		for (Map.Entry<Integer, String> entry : changes.entrySet()) {
			currentValue.put(entry.getKey(), entry.getValue());
		}
		return currentValue;
	}

	/**
	 * Builds the inverse of a changes-only data record, holding the currently stored value for
	 * each changed index, or null if the stored map lacks it: changes {1:"x",4:"y"} over stored
	 * {1:"b"} give {1:"b",4:null}.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Integer, String> getPreviousDataForChanges(Jedis client, String storeId, String key, Map<Integer, String> changes) throws Exception {
		Map<Integer, String> previousValue = new HashMap<Integer, String>();
		Map<Integer, String> currentValue = (Map<Integer, String>) RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
		for (Map.Entry<Integer, String> entry : changes.entrySet()) {
			previousValue.put(entry.getKey(), currentValue.get(entry.getKey()));
		}
		return previousValue;
	}

	/**
	 * Builds the inverse of a record: for each key, the value now in Redis, in the shape the
	 * record uses, so updateUndoRedoChangesInRedis can restore it later. Keys that match no prefix
	 * map to null.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> getCurrentKeyValue(Jedis client, String storeId, Map<Object, Object> actionRecord) throws Exception {
		Map<Object, Object> currentValueActionRecord = new HashMap<Object, Object>();
		Iterator<Object> itr = actionRecord.keySet().iterator();
		while (itr.hasNext()) {
			String keyName = new String((String) itr.next());
			// Marker keys are copied instead of read from Redis, so the inverse keeps the
			// operation tag and the changes-only mode.
			if (UndoRedoUtil.OPERATION_CONSTANT_KEY.equals(keyName)) {
				currentValueActionRecord.put(UndoRedoUtil.OPERATION_CONSTANT_KEY, actionRecord.get(UndoRedoUtil.OPERATION_CONSTANT_KEY));
				continue;
			}
			if (UndoRedoUtil.DATA_CHANGES_ONLY_KEY.equals(keyName)) {
				currentValueActionRecord.put(UndoRedoUtil.DATA_CHANGES_ONLY_KEY, actionRecord.get(UndoRedoUtil.DATA_CHANGES_ONLY_KEY));
				continue;
			}
			Object previousValueObj = null;
			if (keyName.startsWith("data")) {
				// In changes-only mode only the indexes named in the record are read, so the
				// inverse record is changes-only too.
				if (actionRecord.containsKey(UndoRedoUtil.DATA_CHANGES_ONLY_KEY) && (boolean) actionRecord.get(UndoRedoUtil.DATA_CHANGES_ONLY_KEY)) {
					Map<Integer, String> changes = (Map<Integer, String>) actionRecord.get(keyName);
					previousValueObj = getPreviousDataForChanges(client, storeId, keyName, changes);
				} else {
					previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
				}
			}
			// The data branch above sits outside this chain; data keys match none of these
			// prefixes, so the value read for them is kept.
			if (keyName.startsWith("nested_hdr")) {
				previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
			} else if (keyName.startsWith("rorder") || keyName.startsWith("corder")) {
				previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
			} else if (keyName.startsWith("cols") || keyName.startsWith("rows") || keyName.startsWith("chunks") || keyName.startsWith("countryCode")) {
				previousValueObj = RedisDataStoreKeysQuery.getValue(client, storeId, keyName);
			} else if (keyName.startsWith("remove_cols") || keyName.startsWith("remove_rows")
					|| keyName.startsWith("hide") || keyName.startsWith("hide_cols")) {
				Object prevValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
				if (prevValue != null) {
					HashSet<Integer> indexes = (HashSet<Integer>) prevValue;
					if (indexes != null) {
						// Stored HashSets become maps because updateUndoRedoChangesInRedis reads
						// these entries as maps and keeps only their keys.
						HashMap<Integer, Integer> map = RedisDataUtils.convertSetToMap(indexes);
						previousValueObj = map;
					}
				} else {
					previousValueObj = prevValue;
				}
			} else if (keyName.startsWith("fltr_criteria")) {
				// Read with custom deserialisation to match addKeyToStoreByCustomSerialisation,
				// then turned into the LinkedHashMap form that records use.
				Object prevValue = RedisDataStoreKeysQuery.getValueByDeserialisingCustomClass(client, storeId, keyName, ArrayList.class);
				if (prevValue != null) {
					ArrayList<FilterCriteria> criteriaList = (ArrayList<FilterCriteria>) prevValue;
					LinkedHashMap<FilterCriteria, Byte> map = RedisDataUtils.convertListToMap(criteriaList);
					previousValueObj = map;
				}
			}
			currentValueActionRecord.put(keyName, previousValueObj);
		}
		return currentValueActionRecord;
	}
}
