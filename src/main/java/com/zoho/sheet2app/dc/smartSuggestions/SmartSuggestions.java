/*
 * Produces data-quality suggestions for a table read through TableInterface and returns them as
 * JSON built by SmartSuggestionsJSON. getTableProperties analyses every column not marked to be
 * ignored and can add a name-and-address pass. When table dedup is requested and there are at
 * least two columns, it also orders those columns and counts duplicate rows across them. Each
 * per-column public method runs one DataTypeAnalyser or DedupAnalyser pass over a single column's
 * iterator. Whether column analysis and dedup ordering use threads depends on table size, further
 * gated by the static allowMultiThread flag.
 */
package com.zoho.sheet2app.dc.smartSuggestions;

import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.dedup.columnOrder.DedupColumnSort;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.smartSuggestions.analyser.DataTypeAnalyser;
import com.zoho.sheet2app.dc.smartSuggestions.analyser.DedupAnalyser;
import com.zoho.sheet2app.dc.smartSuggestions.analyser.NameAndAddressAnalyser;
import com.zoho.sheet2app.dc.smartSuggestions.analyser.SuggestionsColumnAnalyser;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.dc.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.dc.smartSuggestions.responseJSON.SmartSuggestionsJSON;
import com.zoho.sheet2app.dc.tableInterface.TableInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartSuggestions {

    private TableInterface table;
    private SuggestionsParams params;
    public static final Logger LOGGER = Logger.getLogger(SmartSuggestions.class.getName());
    /**
     * Both size-based threading decisions are combined with this flag using AND, so threaded
     * column analysis and data-based dedup ordering happen only when it is true.
     */
    private static boolean allowMultiThread = false;
    /**
     * class for audit data.
     *
     * @param table
     * @param params
     */
    public SmartSuggestions(TableInterface table, SuggestionsParams params) {
        this.table = table;
        this.params = params;
    }

    /**
     * Gets properties of columns and if multiple columns present the result of
     * dedup table (duplicate records present).
     *
     * @return properties of all columns and similar match results.
     * @throws Exception
     */
    public JSONObject getTableProperties() throws Exception {
        JSONObject response = new JSONObject();
        boolean isMultiThread = isColumnPropertiesMultiThread();
        
        isMultiThread =  allowMultiThread && isMultiThread;
        
        long t1 = System.currentTimeMillis();
        // Results come back in ascending column order, but columns that are ignored, or whose
        // threaded analysis failed, are missing from the list.
        ArrayList<SuggestionsColumnProperties> columnProperties = getColumnProperties(isMultiThread);
        LOGGER.log(Level.INFO, "total time taken for all column properties :: {0}", System.currentTimeMillis() - t1);
        SmartSuggestionsJSON responseObject = new SmartSuggestionsJSON(params);
        JSONArray columnProps = responseObject.constructJSON(columnProperties, table.getNumberOfRows());
        response.put("tableProperties", columnProps);

        // Row-level dedup is attempted only when the caller asked for it and the table has at
        // least two columns; duplicates within one column are handled by getDuplicates instead.
        if (params.getDedupTable() && table.getNumberOfColumns() > 1) {
            HashMap<Integer, String> dtMap = getDataTypeMap(columnProperties);
            JSONArray dedupArray = new JSONArray();
            Set<Integer> ignoreForDedup = params.getIgnoreForTableSuggestions();
            for (int i = 0; i < table.getNumberOfColumns(); i++) {
                if (!ignoreForDedup.contains(i)) {
                    JSONObject obj = new JSONObject();
                    obj.put("col", i);
                    // A column with no analysed type, such as one ignored for column suggestions
                    // but not for table suggestions, falls back to SINGLE_LINE.
                    String type = DataTypeNames.SINGLE_LINE.getValue();
                    if(dtMap.containsKey(i)) {
                    	type = dtMap.get(i);
                    }
                    obj.put("type", type);
                    dedupArray.put(obj);
                }
            }
            boolean isDedupthread = isDedupMultiThread();
            long t = System.currentTimeMillis();
            
            isDedupthread =  allowMultiThread && isDedupthread;
            // The column descriptors are reordered before matching; the threaded choice switches
            // to an ordering that reads the table's data.
            dedupArray = getDedupColumnOrder(dedupArray, isDedupthread);
            LOGGER.log(Level.INFO, "time taken for dedup column order :: {0}", System.currentTimeMillis() - t);
            t = System.currentTimeMillis();
            DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, params.isTableDedupFuzzy(), true, false, 0, false);
            DedupAnalyser dedupObj = new DedupAnalyser(paramsObj, table, false, false);
            // Finds duplicates across all listed columns together using fingerprint clustering,
            // fuzzy only when params ask for it, and takes the resulting duplicate row count.
            int count = dedupObj.getDuplicatesMultipleColumns(dedupArray).getDedupRowCount();
            // The similarMatch key is added only for a positive count, so a response without it
            // means no duplicate rows were found.
            if (count > 0) {
                response.put("similarMatch", count);
            }
            LOGGER.log(Level.INFO, "time taken for dedup  :: {0}", System.currentTimeMillis() - t);
         
        }
        return response;

    }

    /**
     * get entity type distribution for a column.
     *
     * @param col - col id
     * @return entity count map
     * @throws Exception
     */
    public JSONObject getEntityTypeDistribution(int col) throws Exception {
        DataTypeAnalyser analyser = new DataTypeAnalyser(params);
        // Runs entity detection on the column's values together with its header name, then reports
        // counts limited to the entity types listed in params.
        analyser.getEntityProperties(table.getColumnIterator(col), table.getHeaderName(col));
        SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();
        SmartSuggestionsJSON response = new SmartSuggestionsJSON(params);

        return response.constructJSON("entityMap", colProps.getEntityMap(params.getEntityTypes()));

    }

    /**
     * returns suggested type for a column.
     *
     * @param col - coulumn id
     * @return suggested type
     * @throws Exception
     */
    public JSONObject getSuggestedDataType(int col) throws Exception {
        DataTypeAnalyser analyser = new DataTypeAnalyser(params);
        analyser.getEntityProperties(table.getColumnIterator(col), table.getHeaderName(col));
        SuggestionsDataTypeProperties props = analyser.getColumnProperties();
        // The suggestion is built from both the count-based entity type and the entity type the
        // analyser settled on.
        return SmartSuggestionsJSON.getSuggestedType(props.getEntityTypeByCount(), props.getEntityType());
    }

    /**
     * get basic types distribution for a column.
     *
     * @param col - column id
     * @return basic type count map
     * @throws Exception
     */
    public JSONObject getBasicTypeDistribution(int col) throws Exception {
        DataTypeAnalyser analyser = new DataTypeAnalyser(params);
        // Unlike getEntityTypeDistribution, only basic types are detected here, but the same
        // entity-type filter from params shapes the output.
        analyser.getBasicTypes(table.getColumnIterator(col));
        SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();
        SmartSuggestionsJSON response = new SmartSuggestionsJSON(params);
        return response.constructJSON("entityMap", colProps.getEntityMap(params.getEntityTypes()));

    }

    /**
     * returns missing values in a column.
     *
     * @param col - column id
     * @return empty/ missing values in column
     * @throws Exception
     */
    public JSONObject getMissingValues(int col) throws Exception {
        DataTypeAnalyser analyser = new DataTypeAnalyser(params);
        analyser.getMissingValues(table.getColumnIterator(col));
        SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();

        SmartSuggestionsJSON response = new SmartSuggestionsJSON(params);
        return response.constructJSON(colProps, "missing");
    }

    /**
     * returns mismatched values in a column.
     *
     * @param col -column id
     * @return mismatched values
     * @throws Exception
     */
    public JSONObject getInvalidValues(int col) throws Exception {
        DataTypeAnalyser analyser = new DataTypeAnalyser(params);
        String type = "";
        // The declared type is read only when the caller specified data types; otherwise type
        // stays empty and is passed to getInvalidValues unchanged.
        if (params.getDataTypeSpecified()) {
             type = table.getDataTypeNames(col).toString();
        }
        analyser.getEntityProperties(table.getColumnIterator(col));
        SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();

        SmartSuggestionsJSON response = new SmartSuggestionsJSON(params);
        return response.getJSON("mismatched", colProps.getInvalidValues(type));
    }

    /**
     * returns inconsistently spelled values in a column.
     *
     * @param col - column id
     * @return inconsistencies
     * @throws Exception
     */
    public JSONObject getMisspelling(int col) throws Exception {
        // Misspelling detection uses every cluster type, plus the row-id and value fetch flags
        // from params.
        DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.ALL, true, false, false, 0, true);
        SmartSuggestionsJSON response = new SmartSuggestionsJSON(params);
        DedupAnalyser dedupObj = new DedupAnalyser(paramsObj, table, params.getFetchRowIds(), params.getFetchValues());
        return response.constructJSON("inconsistencies", dedupObj.getMisspelling(col));
    }

    /**
     * returns the duplicate values in the column.
     *
     * @param col - column id
     * @return duplicate values with count
     * @throws Exception
     */
    public JSONObject getDuplicates(int col) throws Exception {
        String type = "";
        DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, true, false, false, 0, true);
        // Duplicates are judged against the declared type when data types were specified, and
        // otherwise against the entity type inferred by a full entity pass over the column.
        if (params.getDataTypeSpecified()) {
             type = table.getDataTypeNames(col).toString();
	    } else {
            DataTypeAnalyser analyser = new DataTypeAnalyser(params);
            analyser.getEntityProperties(table.getColumnIterator(col));
            type = analyser.getColumnProperties().getEntityType();
        }
        DedupAnalyser dedupObj = new DedupAnalyser(paramsObj, table,params.getFetchRowIds(), params.getFetchValues());
        SmartSuggestionsJSON response = new SmartSuggestionsJSON(params);
        return response.constructJSON("duplicates", dedupObj.getDuplicate(col, type));

    }

    private ArrayList<SuggestionsColumnProperties> getColumnProperties(boolean isMultiThread) throws Exception {
        ArrayList<SuggestionsColumnProperties> columnProperties = new ArrayList<>();
        Set<Integer> ignoreColumns = params.getIgnoreForColumnSuggestions();
        if (isMultiThread) {
        	LOGGER.log(Level.INFO, "threaded");
            // Up to eight columns are analysed at once; each SuggestionsColumnAnalyser is
            // submitted as a task that returns that column's properties.
            ExecutorService executor = Executors.newFixedThreadPool(8);
            List<Future<SuggestionsColumnProperties>> futures = new ArrayList<>();
            for (int i = 0; i < table.getNumberOfColumns(); i++) {
                if (!ignoreColumns.contains(i)) {
                    SuggestionsColumnAnalyser col = new SuggestionsColumnAnalyser(table, params, i);
                    futures.add(executor.submit(col));
                }
            }
            // Shutting down after submission lets the queued tasks run to completion while
            // refusing new ones, so the pool's threads end once the work is done.
            executor.shutdown();
            // Futures are read in submission order, so the list stays in column order. A column
            // whose task threw is logged and left out instead of failing the whole call, while an
            // interruption propagates to the caller.
            for (int i = 0; i < futures.size(); i++) {
                Future<SuggestionsColumnProperties> currFuture = futures.get(i);
                try {
                    columnProperties.add(currFuture.get());
                } catch (ExecutionException e) {
                	LOGGER.log(Level.SEVERE, "Column properties thread failed", e);
                }
            }
        } else {
        	LOGGER.log(Level.INFO, "not threaded");
            for (int i = 0; i < table.getNumberOfColumns(); i++) {
                if (!ignoreColumns.contains(i)) {
                    SuggestionsColumnAnalyser col = new SuggestionsColumnAnalyser(table, params, i);
                    // The sequential path calls the analyser directly on the calling thread
                    // instead of going through an executor.
                    columnProperties.add(col.getColumnProperties(i));
                }
            }
        }

        // When enabled, each column whose inferred entity type is SINGLE_LINE gets an extra pass
        // over its values, and the analyser is given that column's properties object.
        if (params.isCheckNameAndAddress()) {
            for (int i = 0; i < columnProperties.size(); i++) {
                SuggestionsColumnProperties props = columnProperties.get(i);
                if (props.getDataProperties().getEntityType().equals("SINGLE_LINE")) {
                    NameAndAddressAnalyser analyser = new NameAndAddressAnalyser(props, params);
                    analyser.getNameAndAddressProperties(table.getColumnIterator(props.getColumn()));
                }
            }
        }
        return columnProperties;
    }

    /**
     * Without threading, the order is computed from the descriptors alone; with it,
     * DedupColumnSort also reads the table's data to decide the order.
     */
    private JSONArray getDedupColumnOrder(JSONArray columnOrder, boolean isMultiThread) throws Exception {

        if (!isMultiThread) {
            columnOrder = DedupColumnSort.sortIndices(columnOrder);
        } else {
            columnOrder = DedupColumnSort.sortIndicesByData(columnOrder, table);
        }

        return columnOrder;

    }

    /**
     * Threading is skipped only when the table is small on both axes: 4000 rows by 3 columns gives
     * false, while 4000 rows by 6 columns, or 6000 rows by 1 column, gives true.
     */
    private boolean isColumnPropertiesMultiThread() {
        if ((table.getNumberOfRows() < 5000) && table.getNumberOfColumns() < 5) {
            return false;
        }
        return true;
    }

    /**
     * Both conditions must hold: 12000 rows by 2 columns gives true, but 12000 rows by 1 column,
     * or 8000 rows by 5 columns, gives false.
     */
    private boolean isDedupMultiThread() {
        if ((table.getNumberOfRows() > 10000) && table.getNumberOfColumns() > 1) {
            return true;
        }
        return false;
    }

    /**
     * The map is keyed by each result's column id rather than its list position, because the list
     * may skip columns; an empty entity type is stored as SINGLE_LINE.
     */
    private HashMap<Integer, String> getDataTypeMap(ArrayList<SuggestionsColumnProperties> props) {
        HashMap<Integer, String> datatypeMap = new HashMap<>();
        for (int i = 0; i < props.size(); i++) {
            String type = props.get(i).getDataProperties().getEntityType();
            if (type.length() == 0) {
                type = DataTypeNames.SINGLE_LINE.getValue();
            }
            datatypeMap.put(props.get(i).getColumn(), type);
        }
        return datatypeMap;
    }
}
