/*
 * Keeps an undo/redo history for a data store and replays it against the store's Redis keys. The
 * history is a Pair whose key Persistor is the undo stack and whose value Persistor is the redo
 * stack. It lives either as an encrypted object in a per-user Stratus bucket or as a DFS file
 * whose block id is kept in Redis under "version". addVersion pushes a new action record onto undo
 * and clears redo; doUndo and doRedo pop from one stack, snapshot the current Redis values for the
 * same keys onto the other stack, then write the popped record into Redis. After each change the
 * Redis flags "undo" and "redo" are set to "true" or "false" from the stack sizes.
 */
package com.zoho.sheet2app.cstore.ext.version;

import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteria;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;
import com.zoho.sheet2app.cstore.operation.filter.Pair;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.util.IOHelper;
import com.zoho.sheet2app.importer.ResourceManager;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.StratusUtils;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.DeleteObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class UndoRedoUtil {

	private static final Logger LOGGER = Logger
			.getLogger(UndoRedoUtil.class.getName());

	/**
	 * Key inside an action record that holds the ordinal of the operation that produced it;
	 * getCurrentKeyValue copies it unchanged into snapshots, so it survives both undo and redo.
	 */
	public static final String OPERATION_CONSTANT_KEY = "opr";
	/**
	 * Key of a boolean flag in an action record; when true, the record's "data" entries hold only
	 * changed rows, which are merged into the stored rows instead of replacing the whole map.
	 */
	public static final String DATA_CHANGES_ONLY_KEY = "changesOnly";
	
	/**
	 * File name used as the DFS path and as the suffix of the Stratus object name.
	 */
	public static final String VERSION_FILE_PREFIX = "version.bin";

	public static String getPath() {
		return VERSION_FILE_PREFIX;
	}
	/**
	 * The object name is the jkey, a colon and the file name, e.g. jkey "t9" gives
	 * "t9:version.bin".
	 */
	public static String getObjectName(String jkey) {
		return jkey.concat(":").concat(VERSION_FILE_PREFIX);
	}

	/**
	 * Removes the store's Stratus history object. The existence check means no delete is issued
	 * when nothing is stored, and only the Stratus object is touched.
	 */
	public static void deleteUndoRedo(String zuid, String jkey) {
		String bucketName = StratusUtils.getBucketName(zuid);
		String objectName = getObjectName(jkey);
		boolean exists=(boolean) StratusUtils.executeOperation(StratusOperations.IS_OBJECT_EXISTS,
						new ObjectOperationParameters("Sheet2AppOrg",
								bucketName,
								objectName))
				.getObject();
		
		if(exists) {
			StratusUtils.executeOperation(StratusOperations.DELETE_OBJECT,
					new DeleteObjectParameters("Sheet2AppOrg", bucketName, objectName));
			LOGGER.log(Level.INFO, "Undo redo in stratus deleted");
		} else {
			LOGGER.log(Level.INFO, "No undo redo versions present for deletion");
		}
	}
	
	/**
	 * Records dataSet as a new undo step for the store named in oprt. Storage errors inside the
	 * read and write steps are logged, not thrown, and the Redis flags are then left as they were.
	 */
	public static void addVersion(Jedis client, OperationResultTable oprt,
			Map<Object, Object> dataSet) {
		String[] zuidWithJkey = ResourceManager.splitDataStoreKey(oprt.getStoreId());
		if (dataSet != null && oprt != null) {
			if(dataSet != null && oprt.getOperation() != null) {
				// Tags the record with the operation ordinal, so the step carries which operation
				// it belongs to.
				dataSet.put(OPERATION_CONSTANT_KEY, oprt.getOperation().ordinal());
			}
			boolean isEncrypted=false;
			// get blockId from redis
			String blockId = getBlockID(client, oprt.getStoreId(), oprt.getTableId());
			Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>> undoRedoPair = null;

			boolean isFirstTime = false;
			// With Stratus enabled, a store that already has a DFS block id keeps using DFS
			// (isEncrypted false). Only stores without one use the Stratus object, which counts as
			// new unless undoRedoExists is set. With Stratus disabled, a missing block id alone
			// means a new history.
			if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS) {
				if(blockId == null) {
					isFirstTime = !isVersionExists(client, oprt.getStoreId());
					isEncrypted=true;
				} else {
					isEncrypted=false;
				}
			} else {
				isFirstTime = (blockId == null);
			}

			// First step: build empty undo and redo stacks and seed undo with the record.
			if (isFirstTime) {
				undoRedoPair = new Pair<>();
				undoRedoPair.key = new Persistor<Map<Object, Object>>();
				undoRedoPair.value = new Persistor<Map<Object, Object>>();
				undoRedoPair.key.push(dataSet);
				
				try {
					// clear redo and write the new undoRedoPair
					undoRedoPair.value.clear();
					// The bucket is per user (the zuid, first part of the store id) and is created
					// on demand before the object is written.
					if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
						boolean exists =(boolean) StratusUtils.executeOperation(
							StratusOperations.IS_BUCKET_EXISTS, 
							new BucketOperationParameters("Sheet2AppOrg", StratusUtils.getBucketName(zuidWithJkey[0])))
							.getObject();
						if (!exists) {
							StratusUtils.executeOperation(StratusOperations.CREATE_BUCKET,
									new BucketOperationParameters("Sheet2AppOrg", StratusUtils.getBucketName(zuidWithJkey[0])));
						}
						// The fifth argument is 4 × 60 × 60 = 14400. Later writes in this class
						// call setUpdateTtl(false) on their parameters.
						CreateObjectParameters params = new CreateObjectParameters(
								"Sheet2AppOrg", 
								StratusUtils.getBucketName(zuidWithJkey[0]), 
								getObjectName(zuidWithJkey[1]), 
								(long) 4 * 60 * 60, 
								undoRedoPair);
						params.setEncryptionEnabled(true);
						// The zuid is parsed as a long to serve as the encryption id; a
						// non-numeric zuid fails here and is caught below.
						params.setEncryptionId(Long.valueOf(zuidWithJkey[0]));
						StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, params);
						// isVersionExists reads this flag, so later calls with no block id find
						// the Stratus history.
						RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(),
								"undoRedoExists", Boolean.valueOf(true));
					} else {
						// blockId is null on this path; the id returned by the write is saved
						// under "version" so getBlockID finds the file next time.
						blockId = FileSystemManager.api.write(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME, blockId,
							getPath(), IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));

						// Store blockId in redis
						RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(),
								"version", blockId);
					}
					
					// set undo and redo to redis
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "undo",
							undoRedoPair.key.size() > 0 ? "true" : "false");
					// Redo is "false" here because a new history starts with an empty redo stack.
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "redo", "false");
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while adding version", e);
				}

			} else {
				try {
					// One set of parameters serves both the Stratus read and the Stratus write. It
					// is built on the DFS path too but only used on the Stratus one.
					CreateObjectParameters params = new CreateObjectParameters(
							"Sheet2AppOrg", 
							StratusUtils.getBucketName(zuidWithJkey[0]),
							getObjectName(zuidWithJkey[1]));
					params.setUpdateTtl(false);
					params.setEncryptionEnabled(true);
					params.setEncryptionId(Long.valueOf(zuidWithJkey[0]));
					byte[] dfsContent=null;
					if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
						// read encrypted undo redo from stratus
						undoRedoPair = (Pair) StratusUtils.executeOperation(
								StratusOperations.READ_OBJECT_CONTENT,
								params)
								.getObject();
					} else {
						//read undo redo from dfs
						dfsContent= (IOHelper.streamToByes(FileSystemManager.api.read(oprt.getStoreId(),					
								SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath())));
						undoRedoPair = (Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>>) RedisDataUtils
								.deserialiseCustomClass(dfsContent);
					}
					// A new action invalidates the redo history, so redo is cleared before the
					// record is pushed onto undo.
					undoRedoPair.value.clear();
					undoRedoPair.key.push(dataSet);
					if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
						params.setObject(undoRedoPair);
						StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, params);
					} else {
						// Rewrites the DFS file at the existing block id.
						blockId = FileSystemManager.api.write(oprt.getStoreId(), SheetAppConstants.DFS_SERVICE_NAME,
								blockId, getPath(), IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
					}
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "undo",
							undoRedoPair.key.size() > 0 ? "true" : "false");						
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), "redo", "false");

				} catch (Exception e) {					
					LOGGER.log(Level.SEVERE, "Exception while adding version with new block id", e);
				}
			}
		} else {
			throw new NullPointerException("dataSet => Empty : UndoRedoUtil.java");
		}
	}

	/**
	 * Undoes the newest step and returns the record that was applied to Redis, possibly with a
	 * remove_cols entry added by updateUndoRedoChangesInRedis. Throws NullPointerException when no
	 * history is found, using the same block id and flag rules as addVersion. Returns null if a
	 * later step fails.
	 */
	public static Map<Object, Object> doUndo(Jedis client, String storeId, String tableId) {
		String blockId = getBlockID(client, storeId, tableId);
		Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>> undoRedoPair = null;
		boolean isEncrypted=false;
		String[] zuidWithJkey = ResourceManager.splitDataStoreKey(storeId);
		boolean doesUndoExist = false;
		if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS) {
			if(blockId == null) {
				doesUndoExist = isVersionExists(client, storeId);
				isEncrypted=true;
			} else {
				doesUndoExist = true;
			}
		} else {
			doesUndoExist = blockId != null;
		}
		
		if(!doesUndoExist){
			throw new NullPointerException("No more version to Undo");
		}

		Map<Object, Object> actionRecord = null;

		// Order matters below: the current values must be snapshotted onto redo before the popped
		// record overwrites them. Example: the undo record {"rows:t1"="10"} with Redis holding
		// "12" pushes {"rows:t1"="12"} onto redo, then sets rows:t1 to "10".
		try {
			// read undoRedoPair from stratus or dfs
			CreateObjectParameters params = new CreateObjectParameters(
					"Sheet2AppOrg", 
					StratusUtils.getBucketName(zuidWithJkey[0]),
					getObjectName(zuidWithJkey[1]));
			params.setUpdateTtl(false);
			params.setEncryptionEnabled(true);
			params.setEncryptionId(Long.valueOf(zuidWithJkey[0]));
			byte[] dfsContent=null;
			if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
				// read encrypted undo redo from stratus
				undoRedoPair = (Pair) StratusUtils.executeOperation(
						StratusOperations.READ_OBJECT_CONTENT,
						params)
						.getObject();
			} else {
				//read undo redo from dfs
				dfsContent= (IOHelper.streamToByes(FileSystemManager.api.read(storeId,					
						SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath())));
				undoRedoPair = (Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>>) RedisDataUtils
						.deserialiseCustomClass(dfsContent);
			}

			// pop the top action from the Undo Persistor
			actionRecord = undoRedoPair.key.pop();

			// get previous data and push to Redo Persistor
			undoRedoPair.value.push(getCurrentKeyValue(client, storeId, actionRecord));

			// update changes in actionRecord
			updateUndoRedoChangesInRedis(client, storeId, tableId, actionRecord);
			// Logs an "Undo" entry in the table's summary after Redis has been updated.
			writeSummary(client, storeId, tableId, "Undo");

			// write undoRedoPair back to stratus or dfs
			if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
				params.setObject(undoRedoPair);
				StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, params);
			} else {
				// The block id is unchanged, so the file is overwritten in place.
				FileSystemManager.api.write(storeId,
						SheetAppConstants.DFS_SERVICE_NAME,
						blockId, 
						getPath(),
						IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
			}

			// set undo, redo
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "undo", undoRedoPair.key.size() > 0 ? "true" : "false");
			// Flags follow the stack sizes after the move; e.g. one step left on undo and one on
			// redo gives "true" and "true".
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "redo", undoRedoPair.value.size() > 0 ? "true" : "false");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while undo", e);
			// A failure in any step is logged and makes the method return null.
			actionRecord = null;
		}

		return actionRecord;
	}

	/**
	 * Mirror of doUndo: pops the newest redo record, snapshots the current values of its keys for
	 * the undo stack, applies the record to Redis and returns it, or null on failure.
	 */
	public static Map<Object, Object> doRedo(Jedis client, String storeId, String tableId) {
		String blockId = getBlockID(client, storeId, tableId);
		String[] zuidWithJkey = ResourceManager.splitDataStoreKey(storeId);
		boolean isEncrypted=false;
		boolean doesRedoExist = false;
		if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS) {
			if(blockId == null) {
				doesRedoExist = isVersionExists(client, storeId);
				isEncrypted=true;
			} else {
				doesRedoExist = true;
			}
		} else {
			doesRedoExist = blockId != null;
		}
		
		if(!doesRedoExist){
			throw new NullPointerException("No more version to Undo");
		}
		
 		Map<Object, Object> dataset = null;
 		Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>> undoRedoPair = null;
		// As in doUndo, the snapshot is taken before the record is applied, so the undo stack
		// receives the values this redo replaces.
		try {
			CreateObjectParameters params = new CreateObjectParameters(
					"Sheet2AppOrg", 
					StratusUtils.getBucketName(zuidWithJkey[0]),
					getObjectName(zuidWithJkey[1]));
			params.setUpdateTtl(false);
			params.setEncryptionEnabled(true);
			params.setEncryptionId(Long.valueOf(zuidWithJkey[0]));
			byte[] dfsContent=null;
			if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
				// read encrypted undo redo from stratus
				undoRedoPair = (Pair) StratusUtils.executeOperation(
						StratusOperations.READ_OBJECT_CONTENT,
						params)
						.getObject();
			} else {
				//read undo redo from dfs
				dfsContent= (IOHelper.streamToByes(FileSystemManager.api.read(storeId,					
						SheetAppConstants.DFS_SERVICE_NAME, blockId, getPath())));
				undoRedoPair = (Pair<Persistor<Map<Object, Object>>, Persistor<Map<Object, Object>>>) RedisDataUtils
						.deserialiseCustomClass(dfsContent);
			}
			// pop the top action from the Redo Persistor
			dataset = undoRedoPair.value.pop();

			// get current data to push to Undo Persistor
			Map<Object, Object> actionRecord = getCurrentKeyValue(client, storeId, dataset);

			// update changes in actionRecord
			updateUndoRedoChangesInRedis(client, storeId, tableId, dataset);
			// Logs a "Redo" entry in the table's summary.
			writeSummary(client, storeId, tableId, "Redo");

			// push the current data to the Undo Persistor
			undoRedoPair.key.push(actionRecord);

			// write undoRedoPair back to stratus or dfs
			if(SheetAppConstants.ENABLE_UNDO_REDO_IN_STRATUS && isEncrypted) {
				params.setObject(undoRedoPair);
				StratusUtils.executeOperation(StratusOperations.CREATE_OBJECT, params);
			} else {
				FileSystemManager.api.write(
					storeId,
					SheetAppConstants.DFS_SERVICE_NAME,
					blockId, getPath(),
					IOHelper.byteToStream(RedisDataUtils.serialiseCustomClass(undoRedoPair)));
			}

			// set undo, redo
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "undo", undoRedoPair.key.size() > 0 ? "true" : "false");
			// Flags follow the stack sizes after the move.
			RedisDataStoreKeysManager.addKeyToStore(client, storeId, "redo", undoRedoPair.value.size() > 0 ? "true" : "false");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while redo", e);
			dataset = null;
		}

		return dataset;
	}

	/**
	 * Adds an undo or redo step to the table's operation summary.
	 */
	private static void writeSummary(Jedis client, String storeId, String tableId, String description) {
		// Only storeId, tableId and the description are set before DataSummaryUtil.write records
		// the entry.
		OperationResultTable oprt = new OperationResultTable(storeId, tableId);
		oprt.setDescription(description);
		DataSummaryUtil.write(client, oprt);
	}

	/**
	 * Reads the deserialised "undoRedoExists" value. A missing key gives false, and any exception,
	 * including a non-Boolean value, also gives false instead of propagating.
	 */
	public static boolean isVersionExists(Jedis client, String storeId) {
		boolean exists=false;
		try {
			Object obj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, "undoRedoExists");
			if(obj !=null) {
				exists = (Boolean)obj;
			}
			return exists;
		}catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns the DFS block id saved under "version", or null when it is absent or the lookup
	 * throws.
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
	 * Writes each entry of an action record back to Redis, choosing the value type from the key
	 * prefix. It converts the record's map forms back into the stored forms: maps become index
	 * sets and filter lists. Column removals implied by a column-order change are gathered in
	 * removeColumns and written once at the end. Exceptions are logged and rethrown, so doUndo and
	 * doRedo fall into their catch blocks.
	 */
	private static void updateUndoRedoChangesInRedis(Jedis client, String storeId, String tableId, Map<Object, Object> previousVersionMap) throws Exception{
		try {
			HashSet<Integer> removeColumns = null;
			String removeColumnsKey = null;
			for (Map.Entry<Object, Object> entry : previousVersionMap.entrySet()) {
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if (key != null) {

					// Prefix checks depend on order: "cols_inserted" is caught here by "cols",
					// while "remove_cols" and "hide_cols" fall to later branches. A null value is
					// skipped, leaving the Redis key as it was.
					if(key.startsWith("cols") || key.startsWith("rows") ||
						key.startsWith("chunks") ||
						key.startsWith("countryCode") || key.startsWith("cols_inserted")) {
						// consider as a String value
						String stringValue = null;
						if(value != null) {
							stringValue = (String) value;
							RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, stringValue);
						}
					}
					else if(key.startsWith("nested_hdr")) {
						HashMap<String, String> headerMap = null;
						if(value != null) {
							headerMap = (HashMap<String, String>) value;
						}
						// Unlike the string branch, a null header map is still written.
						RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, headerMap);
					} else if(key.startsWith("data")) {
						
						// consider as HashMap<Integer, String> rowData
						HashMap<Integer, String> dataMap = null;
						if(value != null) {
								dataMap = (HashMap<Integer, String>) value;
						}

						// With changesOnly set, only the rows in dataMap overwrite the stored row
						// map; otherwise the whole map is replaced.
						if(previousVersionMap.containsKey(DATA_CHANGES_ONLY_KEY) && (boolean) previousVersionMap.get(DATA_CHANGES_ONLY_KEY)) {
							Map<Integer, String> version = mergeChangesWithCurrentData(client, storeId, tableId, key, dataMap);
							RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, version);
						} else {
							RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, dataMap);
						}
					} else if(key.startsWith("rorder") || key.startsWith("corder")) {
						LinkedHashMap<Integer, Integer> orderMap = null;
						if(value != null) {
							orderMap = (LinkedHashMap<Integer, Integer>) value;
						}
								 
						// check if column order => corder:tableid
						if(key.startsWith("corder")) {
							// For column order, the current order in Redis is compared with the
							// restored one to keep the removed-column set in step.
							Object previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);
							
							if(previousValueObj != null && orderMap != null) {
								LinkedHashMap<Integer, Integer> currValue = (LinkedHashMap<Integer, Integer>) previousValueObj;
								HashSet<Integer> currVisibleCols = new HashSet<Integer>(currValue.keySet());
								HashSet<Integer> newVisibleCols = new HashSet<Integer>(orderMap.keySet());
								String tempTableId = key.replaceAll("corder:", "");
								// If column is deleted in that case currValue > newValue
								if(currVisibleCols.size() > newVisibleCols.size()) {

									// Restoring drops columns: those present now but missing from
									// the restored order join the removed set, e.g. current
									// {0,1,2} and restored {0,1} give {2}.
									HashSet<Integer> diffSet = new HashSet<>();
									diffSet.addAll(currVisibleCols);
									diffSet.removeAll(newVisibleCols);

									if(diffSet.size()>0) {
										if(removeColumns == null) {
											removeColumns = diffSet;
										} else {
											removeColumns.addAll(diffSet);
										}
										removeColumnsKey = "remove_cols" + ":" + tempTableId;
									}

									if(removeColumnsKey != null) {
										// Merges in the stored remove_cols:<tableId> set, then
										// drops any column that is still visible in the restored
										// order.
										Object prevRem = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, removeColumnsKey);
										if(prevRem!=null) {
											if(removeColumns == null) {
												removeColumns = (HashSet)prevRem;
											} else {
												removeColumns.addAll((Collection)prevRem);
											}
											removeColumns.removeAll(newVisibleCols); 
										}
									}
								} else if(currVisibleCols.size() < newVisibleCols.size()) {

									// Restoring adds columns: those visible again are taken out of
									// the stored removed set, e.g. stored {2,5} with newly visible
									// {2} leaves {5}.
									HashSet<Integer> diffSet = new HashSet<>();
									diffSet.addAll(newVisibleCols);
									diffSet.removeAll(currVisibleCols);
									if(diffSet.size()>0) {
										removeColumnsKey = "remove_cols" + ":" + tempTableId;
										if(removeColumnsKey != null) {
											Object prevRem = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, removeColumnsKey);
											if(prevRem != null) {
												HashSet<Integer> previousRemovedColumn = (HashSet)prevRem;
												previousRemovedColumn.removeAll(diffSet);
												if(removeColumns == null) {
													removeColumns = previousRemovedColumn;
												} else {
													removeColumns.addAll(previousRemovedColumn);
												}
												removeColumns.removeAll(newVisibleCols);
											}
										}
									}
								}
							}
						}
						// The restored order is written whatever the comparison found, including
						// null.
						RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, orderMap);
					} else if(key.startsWith("hide") || key.startsWith("remove_rows")) {
						HashMap<Integer, Integer> map = null;
						if(value != null) {
							map = (HashMap<Integer, Integer>) value;
							// The record holds these indexes as a map; Redis stores them as the
							// set of its keys.
							value = new HashSet(map.keySet());
						}
						RedisDataStoreKeysManager.addKeyToStore(client, storeId, key, value);
					} else if(key.startsWith("remove_cols")) {
						HashMap<Integer, Integer> map = null;
						if(value != null) {
							map = (HashMap<Integer, Integer>) value;
							value = new HashSet(map.keySet());
							if(removeColumns!=null) {
								removeColumns.addAll(((Collection)value));
							} else {
								removeColumns =(HashSet) value;
							}
						}
						// Remembers the key, so the final write below stores these indexes
						// together with any gathered from corder.
						removeColumnsKey = key;
					} else if(key.startsWith("fltr_criteria")) {
						LinkedHashMap<FilterCriteria, Byte> map = null;
						if(value != null) {
							map = (LinkedHashMap<FilterCriteria, Byte>) value;
							// The record keeps the criteria as keys of a LinkedHashMap; Redis gets
							// them as a list in the same order, through custom serialisation.
							value = new ArrayList<FilterCriteria>(map.keySet());
						}
						RedisDataStoreKeysManager.addKeyToStoreByCustomSerialisation(client, storeId, key, value);
					}
				}
			}
			// Writes the removed-column set once, and copies it as a map into the record so the
			// record returned to the caller reflects it.
			if(removeColumnsKey != null) {
				RedisDataStoreKeysManager.addKeyToStore(client, storeId, removeColumnsKey, removeColumns);
				previousVersionMap.put(removeColumnsKey, RedisDataUtils.convertSetToMap(removeColumns));
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while updating UNDO-REDO changes in redis",e);
			throw e;
		}
	}
	
	/**
	 * Reads the stored row map for key and overwrites only the rows in changes, e.g. stored
	 * {1="a",2="b"} with changes {2="x"} gives {1="a",2="x"}. A null change value is put as null.
	 */
	private static Map<Integer, String> mergeChangesWithCurrentData(Jedis client, String storeId, String tableId, String key, Map<Integer, String> changes) throws Exception {
		// get the table data from redis
		Map<Integer, String> currentValue = (Map<Integer, String>)RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key); 
		// update the table data with Changed row data
		for(Map.Entry<Integer, String> entry : changes.entrySet()){
			currentValue.put(entry.getKey(), entry.getValue());
		}
		return currentValue;
	}
	
	/**
	 * Builds the inverse of a changes-only data entry: for each changed row index, the value
	 * stored now, or null if the row is absent. E.g. changes {2="x"} with stored {2="b"} gives
	 * {2="b"}, which mergeChangesWithCurrentData can later replay.
	 */
	private static Map<Integer, String> getPreviousDataForChanges(Jedis client, String storeId, String key, Map<Integer, String> changes) throws Exception {
		Map<Integer, String> previousValue = new HashMap<Integer, String>();
		// get the table data from redis
		Map<Integer, String> currentValue = (Map<Integer, String>)RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, key);

		for(Map.Entry<Integer, String> entry : changes.entrySet()){
			previousValue.put(entry.getKey(), currentValue.get(entry.getKey()));
		}
		return previousValue;
	}

	/**
	 * Snapshots the current Redis values for every key in actionRecord, in the shape the record
	 * uses, so the snapshot can go onto the other stack and later be replayed by
	 * updateUndoRedoChangesInRedis. "opr" and "changesOnly" are copied, not read; keys matching no
	 * prefix get null.
	 */
	private static Map<Object, Object> getCurrentKeyValue(Jedis client, String storeId,
			Map<Object, Object> actionRecord) throws Exception {
		Map<Object, Object> currentValueActionRecord = new HashMap<Object,Object>();
		Iterator<Object> itr = actionRecord.keySet().iterator();
		while(itr.hasNext()){
			String keyName = new String((String) itr.next());
			if(OPERATION_CONSTANT_KEY.equals(keyName)) {
				currentValueActionRecord.put(OPERATION_CONSTANT_KEY, actionRecord.get(OPERATION_CONSTANT_KEY));
				continue;
			}
			if(DATA_CHANGES_ONLY_KEY.equals(keyName)) {
				currentValueActionRecord.put(DATA_CHANGES_ONLY_KEY, actionRecord.get(DATA_CHANGES_ONLY_KEY));
				continue;
			}
			Object previousValueObj = null; 

			if (keyName.startsWith("data")) {
				// For changes-only data, only the changed rows are snapshotted, not the whole row
				// map.
				if(actionRecord.containsKey(DATA_CHANGES_ONLY_KEY) && (boolean) actionRecord.get(DATA_CHANGES_ONLY_KEY)) {
					Map<Integer, String> changes = (Map<Integer, String>) actionRecord.get(keyName);
					previousValueObj = getPreviousDataForChanges(client, storeId, keyName, changes);
				} else {
					previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
				}
			} 
			// This chain is a separate if, so "data" keys, which match none of its prefixes, keep
			// the value set above.
			if(keyName.startsWith("nested_hdr")) {
				previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
			} else if(keyName.startsWith("rorder") || keyName.startsWith("corder")) {
				previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
			} else if(keyName.startsWith("cols") || keyName.startsWith("rows") 
					|| keyName.startsWith("chunks") || keyName.startsWith("countryCode") 
					|| keyName.startsWith("cols_inserted")) {
				previousValueObj = RedisDataStoreKeysQuery.getValue(client, storeId, keyName);
			} else if(keyName.startsWith("remove_cols") || keyName.startsWith("remove_rows") 
					|| keyName.startsWith("hide") || keyName.startsWith("hide_cols")) {
				// Stored index sets are turned into maps to match the record's form; a missing key
				// stays null.
				Object prevValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, storeId, keyName);
				if(prevValue != null) {
					HashSet<Integer> indexes = (HashSet<Integer>) prevValue;
					if(indexes != null) {
						HashMap<Integer, Integer> map = RedisDataUtils.convertSetToMap(indexes);
						previousValueObj = map;
					}
				} else {
					previousValueObj = prevValue;
				}
			} else if(keyName.startsWith("fltr_criteria")) {
				// get filterCriteria - list
				Object prevValue = RedisDataStoreKeysQuery.getValueByDeserialisingCustomClass(client, storeId, keyName, ArrayList.class);
				
				if(prevValue != null) {
					ArrayList<FilterCriteriaBean> criteriaList = (ArrayList<FilterCriteriaBean>) prevValue;
					
					// convert filterCriteria - list -> filterCriteria - map
					LinkedHashMap<FilterCriteriaBean, Byte> map = RedisDataUtils.convertListToMap(criteriaList);
					previousValueObj = map;
				}
			}

			currentValueActionRecord.put(keyName, previousValueObj);
		}
		return currentValueActionRecord;
	}

}
