/*
 * Builds the application JSON that describes a spreadsheet's tables and columns, either from rows
 * already in memory or from sheet files parsed from DFS. Each source is wrapped in an anonymous
 * DatabaseImpl whose build() creates a TableImpl and ColumnImpls that iterate over the sampled
 * rows, with row 0 used as column names. getApplicationJSON then converts the built database,
 * opens a Redis store under a fresh key and attaches import suggestions. The add-data variants
 * also map columns to the fields of a target schema. build() must run before the JSON is
 * requested, because the tables only exist after it.
 */
package com.zoho.sheet2app.EventHook;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.json.SmartImportSuggestions;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.PlainTextColumnAnalyser;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.LightCellsExcelParser;
import com.zoho.sheet2app.application.source.spreadsheet.lightcells.SheetDetails;
import com.zoho.sheet2app.bigdata.features.Constants;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.bigdata.io.FileReader;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.external.creator.ColumnToFieldMapperV2;
import com.zoho.sheet2app.external.creator.CreatorFormFields;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.importer.TableSchema;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.upload.Workspace;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	private static final Logger LOGGER = Logger.getLogger(Store.class.getName());

	/**
	 * An empty or null row list gives an error JSON instead of an exception.
	 */
	public static JSONObject constructJSON(String workspacekey, List<List<String>> values) throws Exception 
	{
		LOGGER.log(Level.INFO, "********* APP JSON CONSTRUCTION **********");
		// first row as header.
		if(values == null || values.size() == 0) 
			return new JSONObject().put("error", "no data from database");
		DatabaseImpl db = getDatabase(values);
		db.build();
	    return getApplicationJSON(workspacekey, db);
	}

	public static JSONObject constructJSONForAddData(String workspacekey, List<List<String>> values, TableSchema schema) throws Exception 
	{
		LOGGER.log(Level.INFO, "********* APP JSON CONSTRUCTION **********");
		// first row as header.
		if(values == null || values.size() == 0) 
			return new JSONObject().put("error", "no data from database");
		DatabaseImpl db = getDatabase(values);
		db.build();
		JSONObject result = getApplicationJSON(workspacekey, db);
		result.put("workspacekey", workspacekey);

		processForImportDataMode(result, db, schema);
		return result;
	}

	/**
	 * The Redis store is keyed by "zuid:jkey", while the JSON carries only jkey. Suggestions are
	 * read with the prefixed key, and a failure there leaves "suggestions" out but still returns
	 * the JSON.
	 */
	private static JSONObject getApplicationJSON(String workspacekey, DatabaseImpl db) throws Exception
	{
		String jkey = ImportRouter.generateKey();
        String jkeyZuid = IAMApiWrapper.getZuid()+":"+jkey;
        RedisDataStore.createStore(null,jkeyZuid ,3600);
        
		ApplicationJSON appJSON = new ApplicationJSON(db);
		JSONObject json = appJSON.getJSON();
		json.put("fileName", "dummy File");
		json.put("jkey", jkey);
		json.put("workspacekey", workspacekey);
		try {
			json.put("suggestions", SmartImportSuggestions.getSuggestions(jkeyZuid, json));
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting suggestions",e);
		}
		return json;
	}
	
	/**
	 * The rows are captured by the anonymous classes and read lazily, so the list must not change
	 * afterwards. The column count comes from the header row, so a data row shorter than the
	 * header makes the column iterator throw IndexOutOfBoundsException.
	 */
	private static DatabaseImpl getDatabase(List<List<String>> values) throws Exception
	{
		int noOfCols = values.get(0).size();
		List<String> columnNames = values.get(0);
		DatabaseImpl db = new DatabaseImpl("test")
		{
		    // Ignores its arguments and returns every row, the header included.
		    public JSONArray getRecords(String tableName, int startRow, int noOfRecords)
		    {
		     	JSONArray records = new JSONArray();
		     	for (int i = 0; i < values.size(); i++) 
		     	{
		     		JSONArray row = new JSONArray((Collection) values.get(i));
		     		records.put(row);
		     	}
		    	return records;
		    }
		    
		    public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception 
		    { 
		    	throw new UnsupportedOperationException(); 
		    }
		    
		    // Wraps the last row in an outer array; when only the header exists, that header is
		    // returned.
		    public JSONArray getLastRecord(String tableName)
		    {
		    	return new JSONArray().put(new JSONArray((Collection) values.get(values.size()-1)));
		    }
		    
		    @Override
		    public void build() throws Exception
		    {
		    	TableImpl table = new TableImpl("table1");
		    	// The row count includes the header: one header plus three data rows gives 4.
		    	table.setRowCount(values.size());
		    	table.setGroupIndex(0);
		    	table.setTableIndex(0);
		    	
		    	for(int i=0;i<noOfCols;i++)
		    	{
		    		final ColumnImpl column = new ColumnImpl(table, i)
		    		{
		    			final ColumnImpl columnRef = this;
						// The cursor lives in the column, not in the iterator, so a column can be
						// read only once; a second iterator() call starts where the first stopped.
						// cr starts at 1 to skip the header, e.g. with 4 rows it yields rows 1, 2
						// and 3.
						int cr = 1; //no headers
						int er = values.size();
		    			public Iterator<Value> iterator() throws Exception
		    			{
		    				Iterator<Value> itr = new Iterator<Value>()
		    				{
		    					@Override
								public boolean hasNext()
		    					{
			    					return cr < er;
			    				}
		    					
		    					@Override
								public Value next() 
		    					{
		    						Value value = new Value(values.get(cr).get(columnRef.getColumnIndex()));
		    						cr++;
		    						return value;
			    				}
		    				};
		    				return itr;
		    			}
		    			// Shares the same cursor as iterator(), so the two calls together consume
		    			// the values once.
		    			public Iterator<Value> actualValueIterator() throws Exception
		    			{
		    				return iterator();
		    			}
		            };
		            column.setColumnName(columnNames.get(i));
		            table.addColumn(column);
		    	}
		    	
		    	this.addTable(table);

			    for(TableImpl tableImpl:tables.values())
                {
                    List<ColumnImpl> columns=tableImpl.getColumns();
                    for(ColumnImpl column:columns)
                    {
                        new PlainTextColumnAnalyser(column).setStripTrailingZeroes(false);
                    }
                }
		    }
		};
		return db;
	}
	
	/**
	 * Maps each sheet name back to its table id so that getRecords, which is called by table name,
	 * can find the sheet details.
	 */
	private static DatabaseImpl getDatabase(Map<String, SheetDetails> sheetsInfo) throws Exception 
	{
		Map<String, String> tableNameIdMap = new HashMap<String, String>();
		for(String key : sheetsInfo.keySet())
		{
			tableNameIdMap.put(sheetsInfo.get(key).getSheetName(), key);
		}
		DatabaseImpl db = new DatabaseImpl("test")
		{
		    // Reopens and parses the file on every call and returns at most the first
		    // SAMPLING_ROWS rows; startRow and noOfRecords are ignored.
		    public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception
		    {
		    	String key = tableNameIdMap.get(tableName);
		    	InputStream ins = new FileReader(sheetsInfo.get(key).getDFSFile());
		      	List<List<String>> values = LightCellsExcelParser.parseCsvInRange(ins, 0, Constants.SAMPLING_ROWS, sheetsInfo.get(key));
		     	JSONArray records = new JSONArray();
		     	for (int i = 0; i < values.size(); i++) 
		     	{
		     		JSONArray row = new JSONArray(values.get(i));
		     		records.put(row);
		     	}
		    	return records;
		    }
		    
		    public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception 
		    { 
		    	throw new UnsupportedOperationException(); 
		    }
		    
		    public JSONArray getLastRecord(String tableName)
		    {
		    	return new JSONArray();
		    }
		    
		    @Override
		    public void build() throws Exception
		    {
		    	// Builds one table per sheet, named after the DFS file name.
		    	for(Map.Entry<String, SheetDetails> entry : sheetsInfo.entrySet())
		    	{
		    		DFSFile file = entry.getValue().getDFSFile();
		    		String tableId = entry.getKey();
			    	String tableName = file.getFileName();
			    	// The group index is the second underscore-separated part of the table id,
			    	// e.g. "t_2" gives 2. An id without an underscore throws
			    	// ArrayIndexOutOfBoundsException.
			    	int groupIndex = Integer.parseInt(tableId.split("_")[1]);
			    	List<List<String>> values = LightCellsExcelParser.parseCsvInRange(new FileReader(file), 0, Constants.SAMPLING_ROWS, sheetsInfo.get(tableId));
			    	
			    	// A sheet that parses to no rows throws here; constructJSON(Workspace) turns
			    	// that into an error JSON, but the add-data variant lets it propagate.
			    	int noOfCols = values.get(0).size();
			    	List<String> columnNames = values.get(0);
			    	TableImpl table = new TableImpl(tableName);
			    	table.setRowCount(values.size());
				    table.setGroupIndex(groupIndex);
				    table.setTableIndex(0);
				    for(int i=0;i<noOfCols;i++)
				    {
				    	final ColumnImpl column = new ColumnImpl(table, i)
				    	{
				    		final ColumnImpl columnRef = this;
							// Single-pass cursor as in the in-memory version: row 0 holds the
							// column names and is skipped.
							int cr = 1; //no headers
							int er = values.size();
				    		public Iterator<Value> iterator() throws Exception
				    		{
				    			Iterator<Value> itr = new Iterator<Value>()
				    			{
				    				@Override
									public boolean hasNext()
				    				{
					    				return cr < er;
					    			}
				    				
				    				@Override
									public Value next() 
				    				{
				    					Value value = new Value(values.get(cr).get(columnRef.getColumnIndex()));
				    					cr++;
				    					return value;
					    			}
				    			};
				    			return itr;
				    		}
				    		public Iterator<Value> actualValueIterator() throws Exception
				    		{
				    			return iterator();
				    		}
			            };
			            new PlainTextColumnAnalyser(column).setStripTrailingZeroes(false);
			            column.setColumnName(columnNames.get(i));
			            table.addColumn(column);
				    	
				    }
			    	
			    	this.addTable(table);
		    	}
		    }
		};
		return db;
	}

	/**
	 * Any failure while building is logged and returned as an error JSON, so callers see no
	 * exception.
	 */
	public static JSONObject constructJSON(Workspace workspace) throws Exception 
	{
		LOGGER.log(Level.INFO, "********* APP JSON CONSTRUCTION **********");
		try {
			DatabaseImpl db = getDatabase(workspace.getSheetsList());
			db.build();
			return getApplicationJSON(workspace.getWorkspacekey(), db);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured when creating db and application json...", e);
			return new JSONObject().put("error", "exception when creating app json");
		}
	}

	/**
	 * Unlike constructJSON(Workspace), exceptions are not caught here.
	 */
	public static JSONObject constructJSONForAddData(TableSchema schema, Workspace workspace) throws Exception 
	{
		LOGGER.log(Level.INFO, "********* APP JSON CONSTRUCTION **********");
		DatabaseImpl db = getDatabase(workspace.getSheetsList());
		db.build();
		JSONObject result = getApplicationJSON(workspace.getWorkspacekey(), db);
		processForImportDataMode(result, db, schema);
		return result;
	}

	/**
	 * A null schema leaves the result unchanged. Otherwise it adds the field list, the
	 * column-to-field mapping and the isAddData flag.
	 */
	public static void processForImportDataMode(JSONObject result, DatabaseImpl database, TableSchema schema) throws Exception
	{
		if(schema != null) {
			ColumnToFieldMapperV2 mapper = new ColumnToFieldMapperV2(database, schema);
			JSONObject fieldsInfo = new JSONObject();
			fieldsInfo.put("fields", mapper.getFieldInfoJSON());
			fieldsInfo.put("fieldsMapping", mapper.getColumnToFieldMappings());
			result.put("fieldsInfo", fieldsInfo);
			result.put("isAddData", true); // json for import data mode
			if(schema.getService() == Service.creator)
			{
				// For creator schemas, the double cast assumes the schema object is a
				// CreatorFormFields; any other type throws ClassCastException.
				CreatorFormFields creatorSchema = (CreatorFormFields) (Object) schema;
				result.put("appLinkName", creatorSchema.getAppLinkName());
				result.put("formLinkName", creatorSchema.getFormLinkName());
			}
		}
	}
	
}
