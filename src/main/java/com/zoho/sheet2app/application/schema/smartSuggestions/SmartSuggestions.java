/*
 * Computes data-quality suggestions for a table and returns them as JSON objects.
 * getTableProperties analyses every column not marked to be ignored, in parallel on larger tables.
 * It can then rank the columns and count rows that match across them. Each of the other public
 * methods analyses one column for its entity types or for missing, invalid, misspelt or duplicate
 * values. All methods read the table and SuggestionsParams given at construction, and the dedup
 * methods also use the stored DataStore. Thread pools are created inside each call and shut down
 * once their tasks are submitted.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions;

import com.zoho.sheet2app.application.schema.smartSuggestions.analyser.DataTypeAnalyser;
import com.zoho.sheet2app.application.schema.smartSuggestions.analyser.DedupAnalyser;
import com.zoho.sheet2app.application.schema.smartSuggestions.analyser.NameAndAddressAnalyser;
import com.zoho.sheet2app.application.schema.smartSuggestions.analyser.SuggestionsColumnAnalyser;
import com.zoho.sheet2app.application.schema.smartSuggestions.dedupDataStore.TableDedupDataStore;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SmartSuggestionsJSON;
import com.zoho.sheet2app.application.schema.smartSuggestions.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.dedup.DataStore;
import com.zoho.sheet2app.dc.dedup.DedupParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class SmartSuggestions
{
	private TableInterface table;
	private SuggestionsParams param;
	/**
	 * Source the dedup analysers read from; used by getTableProperties, getMisspelling and
	 * getDuplicates.
	 */
	private DataStore datastore;
	
	public static final Logger LOGGER = Logger.getLogger(SmartSuggestions.class.getName());
	
	/**
	 * Uses a TableDedupDataStore built over the same table as the dedup source.
	 */
	public SmartSuggestions(TableInterface table, SuggestionsParams param)
	{
		this.table = table;
		this.param = param;
		this.datastore = new TableDedupDataStore(table);
	}
	
	/**
	 * Lets the caller supply its own dedup DataStore in place of the table-backed one.
	 */
	public SmartSuggestions(TableInterface table, SuggestionsParams param, DataStore ds) 
	{
		this.table = table;
		this.param = param;
		this.datastore = ds;
	}
	
	/**
	 * The response always holds "tableProperties". "similarMatch" is added only when dedupTable is
	 * on, the table has at least two columns and the cross-column count is above zero, so a count
	 * of zero leaves the key out.
	 */
	public JSONObject getTableProperties() throws Exception
	{
		JSONObject response = new JSONObject();
		boolean isMultiThread = isColumnPropertiesMultiThread();				//threading columns
		
		long t1 = System.currentTimeMillis();
		ArrayList<SuggestionsColumnProperties> columnProperties = getColumnProperties(isMultiThread);
		LOGGER.log(Level.INFO, "total time taken for all column properties :: {0}", (System.currentTimeMillis() - t1));
		
		SmartSuggestionsJSON responseObject = new SmartSuggestionsJSON(param);
		JSONArray columnProps = responseObject.constructJSON(columnProperties, this.table.getNumberOfRows());
		response.put("tableProperties", columnProps);
		
		if(this.param.getDedupTable() && this.table.getNumberOfColumns() > 1)
		{
			// Columns skipped by ignoreForColumnSuggestions, or whose analysis thread failed, have
			// no entry here, so they fall back to SINGLE_LINE below.
			HashMap<Integer,String> dtMap = getDataTypeMap(columnProperties);
			JSONArray dedupArray = new JSONArray();
			Set<Integer> ignoreForDedup = this.param.getIgnoreForTableSuggestions();
			for(int i=0;i<this.table.getNumberOfColumns();i++)
			{
				// Dedup uses its own ignore set, separate from the one used for column analysis.
				if(!ignoreForDedup.contains(i))
				{
					JSONObject obj = new JSONObject();
					obj.put("col", i);
					String type = "SINGLE_LINE";
					if(dtMap.containsKey(i)){
						type = dtMap.get(i);
					}
					obj.put("type", type);
					dedupArray.put(obj);
				}
			}

			boolean isDedupthread = isDedupMultiThread();				//threading columns

			long t = System.currentTimeMillis();
			dedupArray = getDedupColumnOrder(dedupArray, isDedupthread);
			LOGGER.log(Level.INFO, "time taken for dedup column order :: {0}", (System.currentTimeMillis() - t));

			t= System.currentTimeMillis();
			DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, true, true, false, 0, false);
			
			// Row ids and values are never fetched for the table-wide count, whatever
			// SuggestionsParams says; the per-column methods pass the caller's flags instead.
			DedupAnalyser dedupObj = new DedupAnalyser(paramsObj, datastore, false, false);
			int count = (dedupObj.getDuplicatesMultipleColumns(dedupArray)).getCount();

			if(count > 0)
			{
				response.put("similarMatch", count);
			}
			LOGGER.log(Level.INFO, "time taken for dedup  :: {0}", (System.currentTimeMillis() - t));
		}
		return response;
	}
	
	public JSONObject getEntityTypeDistribution(int col) throws Exception
	{
		DataTypeAnalyser analyser = new DataTypeAnalyser(this.param);
		analyser.getEntityProperties(this.table.getColumnIterator(col), this.table.getHeaderName(col));
		
		SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();
		
		SmartSuggestionsJSON response = new SmartSuggestionsJSON(this.param);
		return response.constructJSON("entityMap", colProps.getEntityMap(this.param.getEntityTypes()));
	}
	
	public JSONObject getMissingValues(int col) throws Exception{
		DataTypeAnalyser analyser = new DataTypeAnalyser(this.param);
		analyser.getMissingValues(this.table.getColumnIterator(col));
		
		SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();
		
		SmartSuggestionsJSON response = new SmartSuggestionsJSON(this.param);
		return response.constructJSON(colProps, "missing");
	}
	
	public JSONObject getInvalidValues(int col) throws Exception
	{
		DataTypeAnalyser analyser = new DataTypeAnalyser(this.param);
		// Without a declared type, getInvalidValues receives an empty string.
		String type ="";
		if(this.param.getDataTypeSpecified()){
			type = this.table.getDataType(col).toString();
		}
		analyser.getBasicTypes(this.table.getColumnIterator(col));
		
		SuggestionsDataTypeProperties colProps = analyser.getColumnProperties();
		
		SmartSuggestionsJSON response = new SmartSuggestionsJSON(this.param);
		return response.getJSON("mismatched", colProps.getInvalidValues(type));
	}
	
	public JSONObject getMisspelling(int col) throws Exception
	{
		// Uses ClusterType.ALL, where getDuplicates uses FINGERPRINT.
		DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.ALL, true, false, false, 0, true);
		
		SmartSuggestionsJSON response = new SmartSuggestionsJSON(this.param);
		DedupAnalyser dedupObj = new DedupAnalyser(paramsObj, datastore, this.param.getFetchRowIds(), this.param.getFetchValues());
		
		return response.constructJSON("inconsistencies", dedupObj.getMisspelling(col));
	}
	
	public JSONObject getDuplicates(int col) throws Exception
	{
		String type = "";
		DedupParams paramsObj = DedupAnalyser.getDedupParams(ClusterType.FINGERPRINT, true, false, false, 0, true);
		
		// A declared type is used when the caller says types are specified; otherwise the entity
		// type is inferred from the column's values before dedup runs.
		if(this.param.getDataTypeSpecified()){
			type = this.table.getDataType(col).toString();
		}
		else{
			DataTypeAnalyser analyser = new DataTypeAnalyser(param);
			analyser.getEntityProperties(this.table.getColumnIterator(col));
			type = analyser.getColumnProperties().getEntityType();
		}
		
		DedupAnalyser dedupObj = new DedupAnalyser(paramsObj, datastore, this.param.getFetchRowIds(), this.param.getFetchValues());
		
		SmartSuggestionsJSON response = new SmartSuggestionsJSON(this.param);
		return response.constructJSON("duplicates", dedupObj.getDuplicate(col, type));
	}
	
	/**
	 * Returns properties for the non-ignored columns in column order. A column whose task throws
	 * is logged and dropped, so the list can be shorter than the column count and list positions
	 * need not equal column indices; use getColumn() to find a column.
	 */
	private ArrayList<SuggestionsColumnProperties> getColumnProperties(boolean isMultiThread) throws Exception 
	{
		ArrayList<SuggestionsColumnProperties> columnProperties = new ArrayList<>();		
		Set<Integer> ignoreColumns = param.getIgnoreForColumnSuggestions();
		if(isMultiThread){
			LOGGER.log(Level.INFO, "threaded");
			// Fixed pool of eight threads with one task per column. Calling shutdown right after
			// submitting lets the queued tasks finish and then frees the threads.
			ExecutorService executor = Executors.newFixedThreadPool(8);
			List<Future<SuggestionsColumnProperties>> futures = new ArrayList<>();

			for(int i=0 ; i<this.table.getNumberOfColumns() ; i++)
			{
				if(!ignoreColumns.contains(i))
				{
					SuggestionsColumnAnalyser col = new SuggestionsColumnAnalyser(table, param, i);
					futures.add(executor.submit(col));
				}
			}
			executor.shutdown();
			
			// Futures are read in submission order, so results keep column order even when tasks
			// finish out of order. Each get() blocks, and an InterruptedException is passed on to
			// the caller.
			for(int i=0 ; i<futures.size() ; i++)
			{
				Future<SuggestionsColumnProperties> currFuture = futures.get(i);
				try
				{
					columnProperties.add(currFuture.get());
				}
				catch(ExecutionException e)
				{
					LOGGER.log(Level.SEVERE, "Column properties thread failed", e); 
				}
			}
		}
		else{
			LOGGER.log(Level.INFO, "not threaded");
			for(int i=0 ; i<this.table.getNumberOfColumns() ; i++)				
			{
				if(!ignoreColumns.contains(i))
				{
					SuggestionsColumnAnalyser col = new SuggestionsColumnAnalyser(table, param, i);
					columnProperties.add(col.getColumnProperties(i));
				}
			}
		}
		
		// Second pass only over columns classed as SINGLE_LINE, each reread through a fresh
		// iterator.
		if(this.param.isCheckNameAndAddress())
		{
			for(int i=0; i<columnProperties.size(); i++)
			{
				SuggestionsColumnProperties props = columnProperties.get(i);
				if(props.getDataProperties().getEntityType().equals("SINGLE_LINE"))
				{
					NameAndAddressAnalyser analyser = new NameAndAddressAnalyser(props);
					analyser.getNameAndAddressProperties(table.getColumnIterator(props.getColumn()));
				}			
			}
		}
		return columnProperties;
	}
	
	/**
	 * The sequential path delegates to DedupColumnSort. The threaded path scores each column with
	 * a ReorderDedupColumns task and sorts the columns by ascending score.
	 */
	private JSONArray getDedupColumnOrder(JSONArray columnOrder, boolean isMultiThread) throws Exception
	{	
		if(!isMultiThread){
			columnOrder = DedupColumnSort.sortIndices(columnOrder);		
		}
		else
		{
			HashMap<Integer,Integer> priorityMap = new HashMap<>();
			ArrayList<JSONObject> tempColumnOrder = new ArrayList<JSONObject>();
	
			ExecutorService executor = Executors.newFixedThreadPool(8);
			List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
			for(int i=0; i<columnOrder.length(); i++)
			{
				ReorderDedupColumns dedup = new ReorderDedupColumns(columnOrder.getJSONObject(i).getInt("col"), this.table, columnOrder.getJSONObject(i).getString("type"));
				futures.add(executor.submit(dedup));
				// tempColumnOrder shares its indices with futures, so the i-th score belongs to
				// the i-th column.
				tempColumnOrder.add(columnOrder.getJSONObject(i));
			}
			executor.shutdown();
	
			for(int i=0; i<futures.size(); i++)
			{
				Future<Integer> currFuture = futures.get(i);
				try {
					// A failed task leaves its column out of priorityMap; the comparator below
					// then gives it the default score.
					priorityMap.put(tempColumnOrder.get(i).getInt("col"), currFuture.get());
				} catch (InterruptedException e) {
					LOGGER.log(Level.SEVERE, "Dedup chunk of column thread failed", e); 
				} catch (ExecutionException e) {
					LOGGER.log(Level.SEVERE, "Dedup chunk of column thread failed", e); 
				}
			}
			//priority map
			//storing the priority of each column and sorting according to it
			Collections.sort(tempColumnOrder, new Comparator<Object>() 
			{
				@Override
				public int compare(Object o1, Object o2) {
					JSONObject a = (JSONObject)o1;
					JSONObject b = (JSONObject)o2;
					int type_a = a.getInt("col");
					int type_b = b.getInt("col");
		
					// Columns without a score default to 3. Example: scores col0=2 and col1=1,
					// with col2 failed, give the order col1, col0, col2. Collections.sort is
					// stable, so tied columns keep their input order.
					int priority_a = 3;
					int priority_b = 3;
		
					if(priorityMap.containsKey(type_a)){
						priority_a = priorityMap.get(type_a);
					}
					if(priorityMap.containsKey(type_b)){
						priority_b = priorityMap.get(type_b);
					}
					return priority_a - priority_b;
				}
			});
			
			columnOrder = new JSONArray();
			for(int i=0; i<tempColumnOrder.size(); i++)
			{
				columnOrder.put(tempColumnOrder.get(i));
			}
		}
        return columnOrder;
	}
	
	/**
	 * Runs sequentially only when the table is small on both axes, with rows below 5000 and
	 * columns below 5. For example, 4000 rows by 6 columns is threaded, while 4999 rows by 4
	 * columns is not.
	 */
	private boolean isColumnPropertiesMultiThread()
	{
		if(this.table.getNumberOfRows() < 5000 && this.table.getNumberOfColumns() < 5)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Threads the dedup ordering only above 10000 rows and with at least two columns; exactly
	 * 10000 rows stays sequential.
	 */
	private boolean isDedupMultiThread()
	{
		//threading based on number of rows and columns
		if(this.table.getNumberOfRows() > 10000 && this.table.getNumberOfColumns() > 1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Keys are column indices from getColumn(), not list positions. An empty entity type is
	 * replaced with SINGLE_LINE.
	 */
	private HashMap<Integer,String> getDataTypeMap(ArrayList<SuggestionsColumnProperties> props)
	{
		HashMap<Integer,String> datatypeMap = new HashMap<>();
		for(int i=0; i<props.size(); i++)
		{
			String type = props.get(i).getDataProperties().getEntityType();
			if(type.length() == 0){
				type = "SINGLE_LINE";
			}
			datatypeMap.put(props.get(i).getColumn(), type);
		}
		return datatypeMap;
	}
}
