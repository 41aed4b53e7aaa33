/*
 * Runs one data-cleaning operation on a table held in Redis and, in the committing path, moves its
 * staged results into the live keys. Each operation receives an OperationResultTable that ends up
 * listing the live keys it changed. commitOperation expects every listed key to have a temporary
 * counterpart named as the key plus TemporaryStorageManager's suffix. It copies that staged value
 * over the live key, saves the live key's prior value into an action record, and deletes the
 * temporary key. When execution or commit fails inside executeOperation, the temporary keys are
 * deleted and the exception is rethrown. mergeOperations folds several saved action records into
 * one record for a single undo step.
 */
package com.zoho.sheet2app.cstore.operation.update;

import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataUtils;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.CopyColumn;
import com.zoho.sheet2app.cstore.operation.FillMissing;
import com.zoho.sheet2app.cstore.operation.HideColumns;
import com.zoho.sheet2app.cstore.operation.InsertColumn;
import com.zoho.sheet2app.cstore.operation.MergeColumns;
import com.zoho.sheet2app.cstore.operation.RemoveColumns;
import com.zoho.sheet2app.cstore.operation.RemoveRows;
import com.zoho.sheet2app.cstore.operation.Replace;
import com.zoho.sheet2app.cstore.operation.Sort;
import com.zoho.sheet2app.cstore.operation.SplitColumn;
import com.zoho.sheet2app.cstore.operation.StandardizeDate;
import com.zoho.sheet2app.cstore.operation.TextTransformation;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;
import com.zoho.sheet2app.cstore.operation.filter.FilterProcessor;
import com.zoho.sheet2app.cstore.operation.parameters.CopyColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.FillMissingParameters;
import com.zoho.sheet2app.cstore.operation.parameters.FilterActionParameters;
import com.zoho.sheet2app.cstore.operation.parameters.InsertColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.MergeColumnsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.OperationParameters;
import com.zoho.sheet2app.cstore.operation.parameters.RemoveColumnsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.RemoveRowsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.ReplaceParameters;
import com.zoho.sheet2app.cstore.operation.parameters.SortParameters;
import com.zoho.sheet2app.cstore.operation.parameters.SplitColumnParameters;
import com.zoho.sheet2app.cstore.operation.parameters.StandardizeDateParameters;
import com.zoho.sheet2app.cstore.operation.parameters.TextTransformationParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/**
 * Holds no state: every method is static and works only through the Jedis client and the
 * OperationResultTable passed to it.
 */
public class OperationsManager {

	private static final Logger LOGGER = Logger.getLogger(OperationsManager.class.getName());

	/**
	 * Runs the operation and commits it in the same call, passing the callback on to
	 * commitOperation.
	 */
	public static OperationResultTable execute(Jedis client, OperationConstants oprc,
			OperationParameters parameters, OperationCallback callback) throws Exception {
		return executeOperation(client, oprc, parameters, callback, true);
	}

	/**
	 * Runs the operation but leaves its results in the temporary keys. The returned table keeps
	 * the modified key list, which a later commitOperation call needs, and the callback given here
	 * is never invoked.
	 */
	public static OperationResultTable executeWithoutCommit(Jedis client, OperationConstants oprc,
			OperationParameters parameters, OperationCallback callback) throws Exception {
		return executeOperation(client, oprc, parameters, callback, false);
	}

	/**
	 * The parameters object must be the subclass that matches oprc, or the cast throws
	 * ClassCastException, which the catch below handles like any other failure. A code with no
	 * case here runs nothing but still gets its operation set and reaches the commit step.
	 */
	private static OperationResultTable executeOperation(Jedis client, OperationConstants oprc,
			OperationParameters parameters, OperationCallback callback, boolean commit) throws Exception {
		// Created before the try block so the catch can still reach whatever modified keys the
		// operation recorded before it failed.
		OperationResultTable oprt = new OperationResultTable(parameters.getStoreId(), parameters.getTableId());
		try {
			switch (oprc) {
				case SORT:
					SortParameters oprParams1 = (SortParameters) parameters;
					Sort.sortColumn(oprt, client, oprParams1.getStoreId(),
							oprParams1.getTableId(), oprParams1.getColId(), oprParams1.getColumnDataType(),
							oprParams1.getOrder());
					break;
				case SPLIT_COLUMN:
					SplitColumnParameters oprParams2 = (SplitColumnParameters) parameters;
					SplitColumn.textToColumns(oprt, client, oprParams2.getStoreId(), oprParams2.getTableId(),
							oprParams2.getColId(), oprParams2.getDelimiters());
					break;
				case SPLIT_NAME_COLUMN:
					SplitColumnParameters oprParams21 = (SplitColumnParameters) parameters;
					SplitColumn.splitNameColumn(oprt, client, oprParams21.getStoreId(), oprParams21.getTableId(),
							oprParams21.getColId());
					break;
				case TEXT_TRANSFORMATION:
					// Cell-level operations mark the result changes-only before running. At
					// commit, a "data" key then saves only the prior values of the rows listed in
					// the result's data-changes map, not the whole previous value.
					oprt.setChangesOnly(true);
					TextTransformationParameters oprParams3 = (TextTransformationParameters) parameters;
					TextTransformation.changeTextCase(oprt, client, oprParams3.getStoreId(), oprParams3.getTableId(),
							oprParams3.getColId(), oprParams3.getTextCaseType());
					break;
				case REPLACE_CELL:
					oprt.setChangesOnly(true);
					ReplaceParameters oprParams4 = (ReplaceParameters) parameters;
					Replace.findAndReplaceInCell(oprt, client, oprParams4.getStoreId(), oprParams4.getTableId(),
							oprParams4.getRow(), oprParams4.getColId(),
							oprParams4.getSearchValue(), oprParams4.getReplaceValue(), oprParams4.getOptions());
					break;
				case REPLACE_IN_COL:
					oprt.setChangesOnly(true);
					ReplaceParameters oprParams5 = (ReplaceParameters) parameters;
					Replace.findAndReplaceInColumn(oprt, client, oprParams5.getStoreId(), oprParams5.getTableId(),
							oprParams5.getColId(), oprParams5.getSearchValue(), oprParams5.getReplaceValue(),
							oprParams5.getOptions());
					break;
				case REPLACE_IN_TABLE:
					oprt.setChangesOnly(true);
					ReplaceParameters oprParams6 = (ReplaceParameters) parameters;
					Replace.findAndReplaceInTable(oprt, client, oprParams6.getStoreId(), oprParams6.getTableId(),
							oprParams6.getSearchValue(), oprParams6.getReplaceValue(), oprParams6.getOptions(), true);
					break;
				case REPLACE_IN_ROW:
					oprt.setChangesOnly(true);
					ReplaceParameters oprParams61 = (ReplaceParameters) parameters;
					Replace.findAndReplaceInRow(oprt, client, oprParams61.getStoreId(), oprParams61.getTableId(),
							oprParams61.getRow(), oprParams61.getSearchValue(), oprParams61.getReplaceValue(),
							oprParams61.getOptions(), false);
					break;
				case REPLACE_BY_VALUES_MAP:
					oprt.setChangesOnly(true);
					ReplaceParameters oprParams7 = (ReplaceParameters) parameters;
					Replace.replaceByValuesMap(oprt, client, oprParams7.getStoreId(), oprParams7.getTableId(),
							oprParams7.getColId(), oprParams7.getReplaceValuesMap());
					break;
				case REPLACE_BY_ID_MAP:
					oprt.setChangesOnly(true);
					ReplaceParameters oprParams8 = (ReplaceParameters) parameters;
					Replace.replaceByIdMap(oprt, client, oprParams8.getStoreId(), oprParams8.getTableId(),
							oprParams8.getColId(), oprParams8.getReplaceIdMap());
					break;
				case FILL_MISSING_WITH_VALUE:
					oprt.setChangesOnly(true);
					FillMissingParameters oprParams9 = (FillMissingParameters) parameters;
					FillMissing.fillMissingValues(oprt, client, oprParams9.getStoreId(), oprParams9.getTableId(),
							oprParams9.getColId(), oprParams9.getFillValue());
					break;
				case FILL_DOWN_MISSING:
					oprt.setChangesOnly(true);
					FillMissingParameters oprParams10 = (FillMissingParameters) parameters;
					FillMissing.fillDownColumnValues(oprt, client, oprParams10.getStoreId(), oprParams10.getTableId(),
							oprParams10.getColId());
					break;
				case MERGE_COLUMNS:
					MergeColumnsParameters oprParams11 = (MergeColumnsParameters) parameters;
					MergeColumns.merge(oprt, client, oprParams11.getStoreId(), oprParams11.getTableId(),
							oprParams11.getColumnIdList(), oprParams11.getDelimiter());
					break;
				case REMOVE_ROWS:
					RemoveRowsParameters oprParams12 = (RemoveRowsParameters) parameters;
					// A non-null row id list takes precedence; only without one are the rows
					// picked by the column id and value.
					if (oprParams12.getRowIds() != null) {
						RemoveRows.removeRowsById(oprt, client, oprParams12.getStoreId(), oprParams12.getTableId(),
								oprParams12.getRowIds());
					} else {
						RemoveRows.removeRows(oprt, client, oprParams12.getStoreId(), oprParams12.getTableId(),
								oprParams12.getColId(), oprParams12.getValue());
					}

					break;
				case UNESCAPE_HTML:
					oprt.setChangesOnly(true);
					TextTransformationParameters oprParams13 = (TextTransformationParameters) parameters;
					TextTransformation.unescapeHTMLEntities(oprt, client, oprParams13.getStoreId(),
							oprParams13.getTableId(), oprParams13.getColId());
					break;
				case INSERT_COLUMN:
					InsertColumnParameters oprParams14 = (InsertColumnParameters) parameters;
					InsertColumn.addNewColumn(oprt, client, oprParams14.getStoreId(), oprParams14.getTableId(),
							oprParams14.getHeader(), oprParams14.getFillValue(), oprParams14.getValues(),
							oprParams14.getInsertPosition());
					break;
				// Unlike INSERT_COLUMN, this variant passes no header and takes its values from a
				// map rather than a list, through the other addNewColumn overload.
				case INSERT_COLUMN_WITH_ROWID:
					InsertColumnParameters oprParams15 = (InsertColumnParameters) parameters;
					InsertColumn.addNewColumn(oprt, client, oprParams15.getStoreId(), oprParams15.getTableId(),
							oprParams15.getFillValue(), oprParams15.getValuesMap(), oprParams15.getInsertPosition());
					break;
				case FILTER_APPLY:
					FilterActionParameters oprParams18 = (FilterActionParameters) parameters;
					FilterProcessor.process(oprt, client, oprParams18.getFilterCriteria(), oprParams18.getStoreId(),
							oprParams18.getTableId());
					break;
				case FILTER_CLEAR:
					FilterActionParameters oprParam19 = (FilterActionParameters) parameters;
					FilterProcessor.clearFilter(oprt, client, oprParam19.getStoreId(), oprParam19.getTableId());
					break;
				case REMOVE_COLUMNS:
					RemoveColumnsParameters oprParams19 = (RemoveColumnsParameters) parameters;
					RemoveColumns.removeColumn(oprt, client, oprParams19.getStoreId(), oprParams19.getTableId(),
							oprParams19.getColIdList(), oprParams19.isDeleteColumnData());
					break;
				case HIDE_COLUMNS:
					RemoveColumnsParameters oprParams20 = (RemoveColumnsParameters) parameters;
					HideColumns.hideColumn(oprt, client, oprParams20.getStoreId(), oprParams20.getTableId(),
							oprParams20.getColIdList());
					break;
				case SHOW_COLUMNS:
					RemoveColumnsParameters oprParams22 = (RemoveColumnsParameters) parameters;
					HideColumns.showColumn(oprt, client, oprParams22.getStoreId(), oprParams22.getTableId(),
							oprParams22.getColIdList());
					break;
				case COPY_COLUMNS:
					CopyColumnParameters oprParams23 = (CopyColumnParameters) parameters;
					CopyColumn.copyColumn(oprt, client, oprParams23.getStoreId(), oprParams23.getTableId(),
							oprParams23.getSourceColumn(), oprParams23.getDestColumn(),
							oprParams23.isSkipHiddenRows());
					break;
				case STANDARDISE_PHONE_NUMBER:
					oprt.setChangesOnly(true);
					TextTransformationParameters oprParams24 = (TextTransformationParameters) parameters;
					// A column holding country codes, when given, takes precedence over the single
					// fixed country code.
					if (oprParams24.getPhoneNumberCountryCodeColumn() != null) {
						TextTransformation.standardisePhoneNumberByName(oprt, client, oprParams24.getStoreId(),
								oprParams24.getTableId(), oprParams24.getColId(),
								oprParams24.getPhoneNumberCountryCodeColumn());
					} else {
						TextTransformation.standardisePhoneNumber(oprt, client, oprParams24.getStoreId(),
								oprParams24.getTableId(), oprParams24.getColId(),
								oprParams24.getPhoneNumberCountryCode());
					}
					break;
				case STANDARDIZE_DATE:
					oprt.setChangesOnly(true);
					StandardizeDateParameters oprParams25 = (StandardizeDateParameters) parameters;
					StandardizeDate.standardizeDate(oprt, client, oprParams25.getStoreId(), oprParams25.getTableId(),
							oprParams25.getColId(), oprParams25.getProps(), oprParams25.getDataType());
					break;
				case INSERT_COLUMN_LIMITED:
					InsertColumnParameters oprParams26 = (InsertColumnParameters) parameters;
					// The limited variants set the operation code before the call, so it is
					// already on the result while the column is inserted or removed; every other
					// case gets it only after the switch.
					oprt.setOperation(oprc);
					InsertColumn.addNewColumn(oprt, client, oprParams26.getStoreId(), oprParams26.getTableId(),
							oprParams26.getHeader(), oprParams26.getFillValue(), oprParams26.getValues(),
							oprParams26.getInsertPosition());
					break;
				case REMOVE_COLUMN_LIMITED:
					RemoveColumnsParameters oprParams27 = (RemoveColumnsParameters) parameters;
					oprt.setOperation(oprc);
					RemoveColumns.removeColumn(oprt, client, oprParams27.getStoreId(), oprParams27.getTableId(),
							oprParams27.getColIdList(), oprParams27.isDeleteColumnData());
					break;
				default:
					break;
			}
			// Set for every code, including ones with no case, before commit, so the callback in
			// commitOperation sees which operation ran.
			oprt.setOperation(oprc);
			if (commit) {
				commitOperation(client, oprt, callback);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while performing DC operation::", e);
			// Deletes only the temporary copies. Live keys that a commit had already overwritten
			// before failing are not restored here.
			removeModifiedKeys(oprt, client);
			throw e;
		}
		return oprt;
	}

	/**
	 * Deletes the temporary counterpart of each key listed on the result; a null result or a null
	 * key list does nothing.
	 */
	private static void removeModifiedKeys(OperationResultTable oprt, Jedis client) throws Exception {
		if (oprt != null) {
			List<byte[]> keys = oprt.getModifiedKeysList();
			if (keys != null) {
				Iterator<byte[]> itr = keys.iterator();
				while (itr.hasNext()) {
					String keyName = new String(itr.next());
					String tempKey = keyName + TemporaryStorageManager.getKeySuffix();
					RedisDataStoreKeysManager.removeKeyFromStore(client, oprt.getStoreId(), tempKey);
				}
			}
		}
	}

	/**
	 * Commits keys one at a time in list order, so a failure part way leaves the earlier keys
	 * already overwritten and their temporary keys removed. The prefix tests are checked in order
	 * and the first match wins.
	 */
	public static OperationResultTable commitOperation(Jedis client, OperationResultTable oprt,
			OperationCallback callback) throws Exception {
		try {
			List<byte[]> keys = oprt.getModifiedKeysList();
			Iterator<byte[]> itr = keys.iterator();
			Map<Object, Object> actionRecord = new HashMap<Object, Object>();
			while (itr.hasNext()) {
				String keyName = new String(itr.next());
				String tempKey = keyName + TemporaryStorageManager.getKeySuffix();
				if (keyName.startsWith("data")) {
					Object previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							keyName);
					// In full mode the whole previous value is saved, including null when the live
					// key did not exist.
					if (!oprt.isChangesOnly()) {
						actionRecord.put(keyName, previousValueObj);
					} else {
						// save only pre-change values of changed rows for changesOnly operations
						if (previousValueObj != null) {
							// The previous value must be a HashMap from row key to string. When
							// the live key held nothing, no entry at all is recorded for this key.
							actionRecord.put(keyName,
									getChangesOnlyFromPreviousData((HashMap) previousValueObj,
											oprt.getDataChangesMap().get(keyName)));
						}
					}
					Object tempValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							tempKey);
					// The staged value replaces the live value; only the captured previous value
					// above keeps the old state.
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
				} else if (keyName.startsWith("nested_hdr")) {
					Object previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							keyName);
					Object tempValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							tempKey);
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
					actionRecord.put(keyName, previousValueObj);
				} else if (keyName.startsWith("rorder") || keyName.startsWith("corder")) {
					Object previousValueObj = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							keyName);
					LinkedHashMap<Integer, Integer> previousValue = (LinkedHashMap<Integer, Integer>) previousValueObj;
					Object tempValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							tempKey);
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
					actionRecord.put(keyName, previousValueObj);
				} else if (keyName.startsWith("cols_inserted")) {
					String prevValue = (String) RedisDataStoreKeysQuery.getValue(client, oprt.getStoreId(), keyName);
					// A missing counter is recorded as "0" rather than null.
					prevValue = prevValue == null ? "0" : prevValue;
					String tempValue = (String) RedisDataStoreKeysQuery.getValue(client, oprt.getStoreId(), tempKey);
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
					actionRecord.put(keyName, prevValue);
				} else if (keyName.startsWith("cols") || keyName.startsWith("rows")
						|| keyName.startsWith("chunks") || keyName.startsWith("countryCode")) {
					// These keys hold plain strings, so they are read with getValue rather than
					// deserialised.
					String prevValue = (String) RedisDataStoreKeysQuery.getValue(client, oprt.getStoreId(), keyName);
					String tempValue = (String) RedisDataStoreKeysQuery.getValue(client, oprt.getStoreId(), tempKey);
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
					actionRecord.put(keyName, prevValue);
				} else if (keyName.startsWith("remove_cols") || keyName.startsWith("remove_rows")
						|| keyName.startsWith("hide") || keyName.startsWith("hide_cols")) {
					Object prevValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							keyName);
					// A previous index set is recorded as the map returned by convertSetToMap; a
					// missing value stays null in the record.
					HashSet<Integer> indexes = (HashSet<Integer>) prevValue;
					if (indexes != null) {
						HashMap<Integer, Integer> map = RedisDataUtils.convertSetToMap(indexes);
						prevValue = map;
					}
					Object tempValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							tempKey);
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
					actionRecord.put(keyName, prevValue);
				} else if (keyName.startsWith("fltr_criteria")) {
					Object prevValue = RedisDataStoreKeysQuery.getValueByDeserialising(client, oprt.getStoreId(),
							keyName);
					if (prevValue != null) {
						ArrayList<FilterCriteriaBean> criteriaList = (ArrayList<FilterCriteriaBean>) prevValue;
						// A previous criteria list is recorded as a LinkedHashMap built by
						// convertListToMap; a missing value stays null.
						LinkedHashMap<FilterCriteriaBean, Byte> map = RedisDataUtils.convertListToMap(criteriaList);
						prevValue = map;
					}

					// The staged criteria are deserialised with an explicit ArrayList class rather
					// than the plain getValueByDeserialising call used for the other keys.
					Object tempValue = RedisDataStoreKeysQuery.getValueByDeserialisingCustomClass(client,
							oprt.getStoreId(), tempKey,
							(Class<ArrayList<FilterCriteriaBean>>) (Class<?>) ArrayList.class);
					RedisDataStoreKeysManager.addKeyToStore(client, oprt.getStoreId(), keyName, tempValue);
					actionRecord.put(keyName, prevValue);
				}
				// Runs for every listed key, so the temporary key is deleted even when its name
				// matched none of the prefixes and nothing was copied.
				RedisDataStoreKeysManager.removeKeyFromStore(client, oprt.getStoreId(), tempKey);
			}
			// The record is saved only after every key has been moved, and the callback runs after
			// that, so it sees the committed state and the saved record. A null callback is
			// skipped.
			oprt.saveActionRecord(actionRecord);
			if (callback != null) {
				callback.executeAfterCommit(client, oprt);
			}
		} catch (Exception e) {
			// No temporary keys are cleaned up here; that happens in executeOperation's catch when
			// the commit was reached through execute.
			LOGGER.log(Level.SEVERE, "Exception while committing DC operation", e);
			throw e;
		}
		return oprt;
	}

	/**
	 * Builds the undo entry for a changes-only "data" key: each changed row maps to its previous
	 * value, or to null if the row had no entry. For example, previous data {1:"a", 2:"b"} with
	 * changes {2, 5} gives {2:"b", 5:null}.
	 */
	private static Map<Integer, String> getChangesOnlyFromPreviousData(HashMap<Integer, String> previousData,
			Set<Integer> changeSet) {
		Map<Integer, String> changesForUndo = new HashMap<Integer, String>();
		for (Integer rowKey : changeSet) {
			String value = null;
			if (previousData.containsKey(rowKey)) {
				value = previousData.get(rowKey);
			}
			// Null is stored rather than skipped, so a row with no previous entry still appears in
			// the undo map.
			changesForUndo.put(rowKey, value);
		}
		return changesForUndo;
	}

	/**
	 * Folds several committed results into one action record for a single undo step. The list must
	 * be oldest first, because the first value seen for a key wins. The store, table, operation
	 * code and changes-only mode come from the first entry. A null list returns null, and an empty
	 * list gives a table with null ids.
	 */
	public static OperationResultTable mergeOperations(List<OperationResultTable> oprtList) throws Exception {
		if (oprtList != null) {
			LOGGER.log(Level.INFO, "Merging multiple operations");
			// Keys are action-record keys such as live key names; values are the previous values
			// saved at each commit.
			Map<Object, Object> mergedActionRecord = new HashMap<Object, Object>();
			String storeId = null;
			String tableId = null;
			OperationConstants oprc = null;
			for (OperationResultTable oprt : oprtList) {
				// The first entry fixes the store id, table id and operation code for the merged
				// result.
				if (storeId == null) {
					storeId = oprt.getStoreId();
					tableId = oprt.getTableId();
					oprc = oprt.getOperation();
				} else {
					// check all operations performed on the same dc, else return
					if (!oprt.getStoreId().equals(storeId) && !oprt.getTableId().equals(tableId)) {
						LOGGER.log(Level.SEVERE,
								"Error::Multiple commit operations from different store ids and tables");
						return null;
					}
				}
				Map<Object, Object> currentActionRecord = oprt.getSavedActionRecord();
				for (Map.Entry<Object, Object> entry : currentActionRecord.entrySet()) {
					// only the first previous value seen for a key, or for a row of a changes-only key, is required
					if (!mergedActionRecord.containsKey(entry.getKey())) {
						mergedActionRecord.put(entry.getKey(), entry.getValue());
					} else if (oprt.isChangesOnly() && oprtList.get(0).isChangesOnly()
							&& String.valueOf(entry.getKey()).startsWith("data")
							&& entry.getValue() instanceof Map
							&& mergedActionRecord.get(entry.getKey()) instanceof Map) {
						// Copies into a new map rather than adding rows to the map already saved
						// in the earlier operation's record.
						Map<Object, Object> rows = new HashMap<Object, Object>(
								(Map<Object, Object>) mergedActionRecord.get(entry.getKey()));
						for (Map.Entry<Object, Object> row : ((Map<Object, Object>) entry.getValue()).entrySet()) {
							if (!rows.containsKey(row.getKey())) {
								rows.put(row.getKey(), row.getValue());
							}
						}
						mergedActionRecord.put(entry.getKey(), rows);
					}
				}
			}

			// A new result table holds the merged record; none of the input tables is changed.
			OperationResultTable oprt = new OperationResultTable(storeId, tableId);
			oprt.setOperation(oprc);
			// The merged step replays in the mode of its first operation: a changes-only record
			// holds only the touched rows, so undo must merge it into the stored column.
			if (!oprtList.isEmpty() && oprtList.get(0).isChangesOnly()) {
				oprt.setChangesOnly(true);
				// The flag is also stored as a "changesOnly" entry in the record itself, next to
				// the key entries.
				mergedActionRecord.put("changesOnly", true);
			}
			oprt.saveActionRecord(mergedActionRecord);
			return oprt;
		}

		return null;
	}

}
