/*
 * Serves data-cleaning requests against a table kept in Redis. execute works out the user-scoped
 * store key and the table id from request parameters, borrows a Jedis connection, and checks that
 * the store still exists and whether it is read-only. It then switches on the numeric action code
 * to one static method in DataCleaningActions, DataCleaningReadOnlyActions or
 * DataCleaningSchemaActions. The chosen method's result is wrapped, together with the store's
 * current undo and redo values, into a single JSON reply; export streams CSV instead. The finally
 * block releases the connection and the writer on every path, including the early error returns.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.external.creator.action.ZCRActions;
import com.zoho.sheet2app.importer.LocaleConstants;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.MessageResourcesUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class DataCleaningActionManager implements ServletRequestAware, ServletResponseAware {
	private static final Logger LOGGER = Logger.getLogger(DataCleaningActionManager.class.getName());
	public static final int MAX_VALUES_ADDRESS_SPLIT = SheetAppConstants.MAX_VALUES_ADDRESS_SPLIT;
	public static final String FAILURE_MSG = "failure";

	HttpServletRequest request;
	HttpServletResponse response;

	@Override
	public void withServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	@Override
	public void withServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Always returns null, because every outcome (success, error or CSV) is written directly to
	 * the response writer.
	 */
	public String execute() throws Exception {
		response.setContentType("application/json;charset=UTF-8");
		JSONObject responseObject = new JSONObject();
		Object result = null;

		// The action is parsed before the try block, so a missing or non-numeric action throws
		// NumberFormatException out of execute instead of producing the JSON error reply.
		int action = Integer.parseInt(request.getParameter("action"));
		String storeId = request.getParameter("jkey");
		Jedis client = null;

		// Prefixing the caller's zuid scopes the store key to the signed-in user. For example,
		// jkey "abc" for zuid 42 becomes "42:abc". A null jkey stays null.
		if (storeId != null) {
			storeId = IAMApiWrapper.getZuid()+":"+storeId;
		}
		String tid = request.getParameter("tid");
		String sid = request.getParameter("sid");

		String tableId = null;
		// Both sid and tid are needed to form a table id. If either is absent, tableId stays null
		// and is passed as null to the action methods.
		if (sid != null && tid != null) {
			tableId = RedisDataStore.getRedisTableId(Integer.parseInt(sid), Integer.parseInt(tid));
		}

		// The writer is taken before the try so that the finally block can close it.
		PrintWriter writer = response.getWriter();
		LocaleConstants locale = ZCRActions.getLocaleConstant(request.getLocale().getLanguage());
		try {
			client = RedisDataStore.getJedisConnection();
			// A store that no longer exists is reported with a localized error instead of running
			// the action. The finally block still returns the connection.
			if (!RedisDataStoreKeysQuery.isDataStoreAvailable(client, storeId)) {
				writer.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("DATA_STORED_CLEARED_ERROR", locale)).toString());
				return null;
			}
			// A read-only store accepts only the actions listed in isSupportedReadOnlyAction.
			// Every other action is refused before dispatch.
			if (RedisDataStore.isReadOnly(client, storeId)) {
				if (!isSupportedReadOnlyAction(action)) {
					writer.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("DATA_ACTION_DISABLED", locale)).toString());
					return null;
				}
			}

			// There is no default case. A code with no matching branch leaves result null, and the
			// reply still carries the undo and redo values.
			switch (action) {
				case ActionConstants.DC_SORT:
					result = DataCleaningActions.sortColumn(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_SPLIT_COLUMN_PREVIEW:
					result = DataCleaningReadOnlyActions.getSplitColumnPreview(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_SUGGEST_DUPS:
					result = DataCleaningReadOnlyActions.getDuplicates(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_DE_DUP:
					result = DataCleaningReadOnlyActions.getDuplicatesInRange(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_IS_UNIQUE_COLUMN:
					result = DataCleaningReadOnlyActions.isUniqueColumn(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_SPLIT_ADDRESS: {
					result = DataCleaningActions.splitAddressColumn(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_DEDUPLICATE: {
					result = DataCleaningReadOnlyActions.deduplicateColumn(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_GET_COL:
					result = DataCleaningReadOnlyActions.getColumnData(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_GET_COL_BY_POS: {
					result = DataCleaningReadOnlyActions.getColumnDataByPositionIndex(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_GET_TABLE:
					result = DataCleaningReadOnlyActions.getTableData(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_SET_CELL:
					result = DataCleaningActions.submitCellById(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_REPLACE_CELLS:
					result = DataCleaningActions.replaceCellValues(client, request, storeId, tableId);
					break;

				case ActionConstants.DC_SET_HEADER: {
					result = DataCleaningSchemaActions.setTableHeaderRow(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_SET_HEADER_VALUE: {
					result = DataCleaningSchemaActions.setHeaderValue(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_SELECT_COLUMN: { 
					result = DataCleaningSchemaActions.setColumnVisibility(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_EXPLORE: {
					result = DataCleaningReadOnlyActions.getFrequencyMap(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_REMOVE_BLANKS: {
					result = DataCleaningActions.removeRowsWithBlanks(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_HAS_BLANKS: {
					result = DataCleaningReadOnlyActions.hasBlanks(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_FILL_MISSING:
					result = DataCleaningActions.fillMissingValues(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_FILL_DOWN:
					result = DataCleaningActions.fillBlanksWithPreviousValue(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_FILL_AVERAGE: {
					result = DataCleaningActions.fillBlanksWithAverage(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_FILL_MAX_OCCURRENCE: {
					result = DataCleaningActions.fillBlanksWithMostFrequent(client, request, storeId, tableId);
					break;
				}
				// Export bypasses the JSON result. It switches the content type to CSV with a
				// download filename and prints rows straight to the same writer. Without both
				// storeId and tableId, nothing is printed.
				case ActionConstants.DC_EXPORT:

					if (storeId != null && tableId != null) {
						response.setContentType("text/csv");
						response.setHeader("Content-Disposition", "attachment;filename=data.csv");
						CSVPrinter csvPrinter = null;
						try {
							String startRow = request.getParameter("start");
							String endRow = request.getParameter("end");
							// -1 marks an absent bound, and both values are passed unchanged to
							// getTableRows.
							int startRowIdx = -1, endRowIdx = -1;
							if (startRow != null) {
								startRowIdx = Integer.parseInt(startRow);
							}
							if (endRow != null) {
								endRowIdx = Integer.parseInt(endRow);
							}

							String[][] table = RedisDataStore.getTableRows(client, storeId, tableId, startRowIdx, endRowIdx, true);
							if (table != null && table.length > 0) {
								// The column count comes from the first row, so every row is
								// printed with that width. For example, a first row of 3 cells
								// makes every record 3 fields long.
								int ncols = table[0].length;
								csvPrinter = new CSVPrinter(writer, CSVFormat.DEFAULT);
								for (int i = 0; i < table.length; i++) {
									ArrayList<String> rowVals = new ArrayList<String>();
									for (int j = 0; j < ncols; j++) {
										rowVals.add(table[i][j]);
									}
									csvPrinter.printRecord(rowVals);
								}
							}

						} catch (Exception e) {
							LOGGER.log(Level.SEVERE, "Exception while exporting" + e.getMessage());
						} finally {
							if (csvPrinter != null) {
								csvPrinter.flush();
								csvPrinter.close();
							}
						}
					}
					break;
				case ActionConstants.DC_MERGE_COLUMNS:
					result = DataCleaningActions.mergeColumns(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_CHANGE_TEXT_CASE:
					result = DataCleaningActions.changeTextCase(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_FORMAT_PHONE_NUMBER:
					result = DataCleaningActions.standardisePhoneNumber(client, request,storeId, tableId);
					break;
				case ActionConstants.DC_FIND:
					result = DataCleaningReadOnlyActions.find(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_UNESCAPE_HTML:
					result = DataCleaningActions.unescapeHTMLEntities(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_IS_SUBSET_COLUMN:
					result = DataCleaningReadOnlyActions.isSubsetColumn(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_SPLIT_COLUMN:
					result = DataCleaningActions.splitColumn(client, request, storeId, tableId);
					break;

				case ActionConstants.DC_SPLIT_NAME_COLUMN:
					result = DataCleaningActions.splitNameColumn(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_FIND_REPLACE: {
					result = DataCleaningActions.findAndReplace(client, request, storeId, tableId);
					break;
				}
				// Header value replacement goes to the same findAndReplace method as
				// DC_FIND_REPLACE, so any difference must come from the request parameters.
				case ActionConstants.DC_REPLACE_HEADER_VALUES: {
					result = DataCleaningActions.findAndReplace(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_REPLACE_CELLS_BY_ID:
					result = DataCleaningActions.replaceCellById(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_REPLACE_ROWS:
					result = DataCleaningActions.replaceSpecificColumnsAcrossRows(client, request, storeId, tableId);
					break;
				case ActionConstants.DC_CLUSTER: {
					result = DataCleaningReadOnlyActions.getSimilarityClusters(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_CLUSTER_V2: {
					result = DataCleaningReadOnlyActions.getSimilarityClusters_V2(client, request, storeId, tableId);				
					break;
				}
				case ActionConstants.DC_REMOVE_ROWS: {
					result = DataCleaningActions.removeRows(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_GET_CELL:
					result = DataCleaningReadOnlyActions.getCellData(client, request, storeId, tableId);
					break;

				case ActionConstants.DC_CLEAR_FILTER:
					result = DataCleaningActions.clearFilter(client, request, storeId, tableId);
					break;

				case ActionConstants.DC_APPLY_FILTER:
					result = DataCleaningActions.applyFilter(client, request, storeId, tableId);
					break;
				case ActionConstants.GET_TABLE_SUMMARY:
					result = DataCleaningReadOnlyActions.getSummary(client, request, storeId, tableId);
					break;
				case ActionConstants.LINK_TABLE_RECORDS: {
					result = DataCleaningReadOnlyActions.getRecordLinksBetweenTables(client, request, storeId, tableId);
					break;
				}
				// Undo and redo run only when ENABLE_DFS is set. Otherwise the branch does nothing
				// and result stays null.
				case ActionConstants.DC_UNDO: {
					if(SheetAppConstants.ENABLE_DFS) {
						result = DataCleaningActions.performUndo(client, request, storeId, tableId);
					}
					break;
				}
				case ActionConstants.DC_REDO: {
					if(SheetAppConstants.ENABLE_DFS) {
						result = DataCleaningActions.performRedo(client, request, storeId, tableId);
					}
					break;
				}
				case ActionConstants.DC_IS_DECISION_BOX: {
					result = DataCleaningReadOnlyActions.isDecisionBox(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_VALIDATE_COLUMN: {
					result = DataCleaningReadOnlyActions.getInvalidCells(client, request,storeId, tableId);
				  break;
				}
				case ActionConstants.DC_VALIDATE_CELL: {
					result = DataCleaningReadOnlyActions.isValidCell(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_VALIDATE_MULTI: {
				  	// This is the only dispatched call that takes no tableId.
				  	result = DataCleaningActions.validateMultiple(client, request, storeId);
				  	break;
				}
				case ActionConstants.SMART_SUGGESTIONS: {
					result = DataCleaningReadOnlyActions.getSmartSuggestions(client, request, storeId, tableId);
				  	break;
				}
				case ActionConstants.DC_GET_DATE_FORMAT: {
					result = DataCleaningReadOnlyActions.getColumnDateFormat(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_FORMAT_DATE_PREVIEW: {
					result = DataCleaningReadOnlyActions.getStandardizeDatePreview(client, request, storeId, tableId);
					break;
				}
				case ActionConstants.DC_FORMAT_DATE: {
					result = DataCleaningActions.standardizeDate(client, request, storeId, tableId);
					break;
				}
			}
			// On success the reply has the form {actionResponse, undo, redo}. The undo and redo
			// entries are read from the store after the action, so they reflect its effect.
			responseObject.put("actionResponse", result);
			responseObject.put("undo", RedisDataStoreKeysQuery.getValue(client, storeId, "undo"));
			responseObject.put("redo", RedisDataStoreKeysQuery.getValue(client, storeId, "redo"));
			writer.write(responseObject.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DC Operation failed>>"+action, e);
			// Any exception from dispatch or from the store becomes the localized ERR_500 message.
			// The action code appears only in the log.
			writer.write(new JSONObject().put("error", MessageResourcesUtil.getErrorMessage("ERR_500", locale)).toString());
			return null;
		} finally {
			// This block runs on every exit, including the early returns for a missing or
			// read-only store, so the Jedis connection goes back through returnRedis each time.
			if (writer != null) {
				writer.close();
			}
			RedisDataStore.returnRedis(client);
			OAuthUtil.revokeRefreshTokenForUser(null, null, null);
		}
		return null;
	}
	
	// Actions still allowed when the data store is read-only
	private static boolean isSupportedReadOnlyAction(int action) {
		// Nine actions pass, and every other code returns false, including plain reads such as
		// DC_GET_COL (14). For example, action 37 (DC_SET_HEADER) on a read-only store is
		// dispatched, while action 25 (DC_FILL_DOWN) gets DATA_ACTION_DISABLED.
		if (action == ActionConstants.DC_SET_HEADER
				||
			    action == ActionConstants.DC_SET_HEADER_VALUE
			    ||  
			    action == ActionConstants.DC_IS_UNIQUE_COLUMN
				|| 
				action == ActionConstants.DC_VALIDATE_MULTI
				||
				action == ActionConstants.DC_SELECT_COLUMN
				||
				action == ActionConstants.DC_EXPORT
				||
				action == ActionConstants.DC_HAS_BLANKS
				|| 
				action == ActionConstants.DC_IS_DECISION_BOX
				||
				action == ActionConstants.DC_IS_SUBSET_COLUMN
				) {
			return true;
		}
		return false;
	}
}
