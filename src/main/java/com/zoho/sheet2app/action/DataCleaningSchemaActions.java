/*
 * Three request handlers change a stored table's schema in Redis through a Jedis client: they pick
 * the header row, rename one column's header cell, and show or hide columns. Each reads its inputs
 * from servlet request parameters and hands the change to RedisDataStore or OperationsManager. On
 * success each returns the shared success JSON from DataCleaningResponseUtils. If a required
 * parameter is missing or the change does not apply, it returns null, and exceptions are rethrown
 * unchanged. setHeaderValue needs a header row position stored first, as setTableHeaderRow does.
 */
package com.zoho.sheet2app.action;

import com.zoho.sheet2app.action.util.DataCleaningResponseUtils;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.operation.parameters.RemoveColumnsParameters;
import com.zoho.sheet2app.cstore.operation.parameters.ReplaceParameters;
import com.zoho.sheet2app.cstore.operation.update.OperationConstants;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.cstore.operation.update.OperationsManager;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class DataCleaningSchemaActions {

    private static final Logger LOGGER = Logger.getLogger(DataCleaningSchemaActions.class.getName());

    /**
     * Stores the header row as a 0-based position, so headerIndex "3" becomes position 2. Returns
     * null when storeId, tableId or headerIndex is missing, and a non-numeric headerIndex throws
     * NumberFormatException.
     */
    public static JSONObject setTableHeaderRow(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception {
        JSONObject responseObject = null;
        try {
            String headerIndexParam = request.getParameter("headerIndex");
            if (storeId != null && tableId != null && headerIndexParam != null) {
                LOGGER.log(Level.INFO, "Header row is updated>>" + tableId + "," + headerIndexParam);
                // set header row (the request index is 1-based)
                RedisDataStore.setTableHeaderRowPosition(client, storeId, tableId, (Integer.parseInt(headerIndexParam) - 1));
                // On success
                responseObject = DataCleaningResponseUtils.getSuccessJSON();
            }
        } catch (Exception e) {
            throw e;
        }
        return responseObject;
    }

    /**
     * Renames a column by replacing the cell at the stored header row in column col with the value
     * of parameter v.
     */
    public static JSONObject setHeaderValue(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception {
        JSONObject responseObject = null;
        try {
            String col = request.getParameter("col");
            String headerName = request.getParameter("v");
            if (storeId != null && tableId != null && col != null && headerName != null) {
                // get header row id from redis key
                int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client, storeId, tableId);
                // -1 means no header row is stored for the table, so nothing is replaced and null
                // is returned.
                if (headerRow != -1) {
                    // create map
                    TreeMap<Integer, String> replaceValuesMap = new TreeMap<>();
                    replaceValuesMap.put(headerRow, headerName);
                    // Update the headername in redis key
                    ReplaceParameters parameters = new ReplaceParameters(storeId, tableId, Integer.parseInt(col), replaceValuesMap);
                    // execute operation
                    OperationResultTable oprt = OperationsManager.execute(client, OperationConstants.REPLACE_BY_ID_MAP, parameters, null);
                    // Success checking
                    Object result = oprt.getResult();
                    // The replace result is read as the number of changed cells, and a null result
                    // counts as zero.
                    int noOfCells = 0;
                    if (result != null) {
                        noOfCells = (int) result;
                    }
                    // Exactly one changed cell means success; any other count leaves the response
                    // null.
                    if (noOfCells == 1) {
                        // on success
                        responseObject = DataCleaningResponseUtils.getSuccessJSON();
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return responseObject;
    }

    /**
     * Shows or hides either a JSON array of column indexes from colsId, such as "[1,4]", or the
     * single column in col; colsId wins when both are given. Without the show parameter nothing
     * runs and null is returned.
     */
    public static JSONObject setColumnVisibility(Jedis client, HttpServletRequest request, String storeId, String tableId) throws Exception {
        JSONObject responseObject = null;
        try {
            String col = request.getParameter("col");
            String colList = request.getParameter("colsId");
            String showParam = request.getParameter("show");
            if (showParam != null) {
                RemoveColumnsParameters parameters = null;
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // value hides the columns.
                boolean show = Boolean.parseBoolean(showParam);
                if (colList != null) {
                    JSONArray colListArray = new JSONArray(colList);
                    ArrayList<Integer> colIndexes = new ArrayList<>();
                    for (int index = 0; index < colListArray.length(); index++) {
                        colIndexes.add(colListArray.getInt(index));
                    }
                    parameters = new RemoveColumnsParameters(storeId, tableId, colIndexes);
                } else {
                    // With neither colsId nor col present, Integer.parseInt(null) throws
                    // NumberFormatException, which is rethrown.
                    parameters = new RemoveColumnsParameters(storeId, tableId, Integer.parseInt(col));
                }
                // Showing or hiding the selected columns.
                if (show) {
                    OperationsManager.execute(client, OperationConstants.SHOW_COLUMNS, parameters, null);
                } else {
                    OperationsManager.execute(client, OperationConstants.HIDE_COLUMNS, parameters, null);
                }
                // On success
                responseObject = DataCleaningResponseUtils.getSuccessJSON();
            }
        } catch (Exception e) {
            throw e;
        }
        return responseObject;
    }
}
