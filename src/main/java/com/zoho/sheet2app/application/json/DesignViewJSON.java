/*
 * Builds a structure-only JSON description of a database, with one entry per table, column entries
 * carrying header names and sub-fields, the relationships, and extra naming keys when the database
 * or tables are the OpenAI-sourced kinds. getJSON drives the walk and calls getTableJSON for each
 * table. getTableJSON loads that table's first row into the shared tableHeaders field before
 * building the table. columnJSON then reads that field, so a table's columns must be built after
 * its row is loaded. Record rows are stripped from each table entry.
 */
package com.zoho.sheet2app.application.json;

import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAIColumnImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAIDatabaseImpl;
import com.zoho.sheet2app.application.source.openAI.OpenAITableImpl;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see <p>
 *      Retrieve the structural JSON view of the spreadsheet. This class extends
 *      {@linkplain ApplicationJSON} and overrides elements to return the
 *      structural JSON of {@linkplain DatabaseImpl} and field/column
 *      properties.
 *      </p>
 */
public class DesignViewJSON extends ApplicationJSON {

	public DesignViewJSON(DatabaseImpl database) throws JSONException, Exception {
		super(database);
		super.setFetchPreviewRecords(false);
	}

	/**
	 * Renames keys for output; transformKeyName looks a key up here, so a key missing from this
	 * map comes back as null rather than unchanged.
	 */
	final static HashMap<String, String> transformKeys = new HashMap<String, String>();
	static {
		transformKeys.put("sn", "tableName");
		transformKeys.put("recordlength", "records");
		transformKeys.put("sid", "tId");
		transformKeys.put("tid", "sId");
		transformKeys.put("type", "fields");
		transformKeys.put("col", "colId");
		transformKeys.put("required", "mandatory");
		transformKeys.put("typeName", "type");
	}

	@Override
	protected String transformKeyName(String key) {
		return transformKeys.get(key);
	}

	@Override
	public JSONObject getJSON() throws JSONException, Exception {
		JSONArray tables = new JSONArray();
		for (Iterator<TableImpl> iterator = database.iterator(); iterator.hasNext();) {
			TableImpl table = iterator.next();

			JSONObject tableJSON = getTableJSON(table);

			// The group and table indexes are written under whatever names the key map gives these
			// two constants.
			tableJSON.put(transformKeyName(TableJSONKeys.SECTION_INDEX_INT), table.getGroupIndex());
			tableJSON.put(transformKeyName(TableJSONKeys.TABLE_INDEX_INT), table.getTableIndex());
			tables.put(tableJSON);
		}
		applicationJSON.put("tables", tables);
		JSONArray relationships = getRelationshipsJSON(database.getRelationships());
		// Relations are written only when the relationship builder returns an array; a null leaves
		// the key out entirely.
		if (relationships != null) {
			applicationJSON.put(DocumentJSONKeys.RELATIONS_JSONARRAY, relationships);
		}
		// Only OpenAI-sourced databases get the file name and app link name added.
		if (database instanceof OpenAIDatabaseImpl) {
			applicationJSON.put(DocumentJSONKeys.FILE_NAME_STR, database.getName());
			applicationJSON.put(DocumentJSONKeys.APPLICATION_LINK_NAME, ((OpenAIDatabaseImpl) database).getAppLinkName());
		}
		return applicationJSON;
	}

	/**
	 * Holds the header row of the table currently being built; getTableJSON sets it and columnJSON
	 * reads it, so it always reflects the last table loaded on this instance.
	 */
	private JSONArray tableHeaders = new JSONArray();
	
	@Override
	public JSONObject getTableJSON(TableImpl table) throws JSONException, Exception {
		// first row supplies the field names used in columnJSON
		tableHeaders = database.getRecords( table.getName(), 0, 1);
		// The header row is loaded first so that any column entries built during this call see
		// this table's names rather than the previous table's.
		final JSONObject tableJSON = super.getTableJSON(table);
		if( table instanceof OpenAITableImpl ) {
			OpenAITableImpl aiTable = (OpenAITableImpl) table;
			tableJSON.put( "datasource", aiTable.getDataSource());
			// isIntegrationTable and category are written only for integration tables, so both
			// keys are absent otherwise.
			if( aiTable.isIntegrationTable() ) {
				tableJSON.put( "isIntegrationTable", aiTable.isIntegrationTable());
				tableJSON.put( "category", 5);
			}
			tableJSON.put( TableJSONKeys.FORM_LINK_NAME, ((OpenAITableImpl)table).getName());
		}
		// Record rows are dropped so the design view carries structure only.
		tableJSON.remove( TableJSONKeys.RECORDS_JSONARRAY );
		return tableJSON;
	}

	@Override
	public String getTableName(TableImpl table) {
		// Assumes every table is an OpenAITableImpl; any other TableImpl subtype fails here with
		// ClassCastException.
		return ((OpenAITableImpl)table).getTableDisplayName();
	}

	@Override
	public JSONObject columnJSON(ColumnImpl column) {
		JSONObject columnJSON = super.columnJSON(column);
		// The first element of the header result is a row array whose cells are indexed by column
		// index, each holding its text under v; for example, column index 2 takes the v of the
		// third cell.
		if( tableHeaders != null && tableHeaders.length() > 0) {
			columnJSON.put( "fieldName", tableHeaders.getJSONArray(0).getJSONObject( column.getColumnIndex()).get("v"));
		}
		// NAME and ADDRESS columns get one primary SINGLE_LINE sub-field that reuses the column's
		// own index; for example, a NAME column at index 3 yields subFields [{type SINGLE_LINE,
		// fieldName First Name, isPrimary true, subColId 3}].
		if( columnJSON.getString("type").equals("NAME") ) {
			JSONObject subfield = new JSONObject().put("type", "SINGLE_LINE").put("fieldName", "First Name").put("isPrimary", true).put("subColId", column.getColumnIndex());
			columnJSON.put("subFields", new JSONArray().put(subfield));
		} else if( columnJSON.getString("type").equals("ADDRESS") ) {
			JSONObject subfield = new JSONObject().put("type", "SINGLE_LINE").put("fieldName", "Address Line 1").put("isPrimary", true).put("subColId", column.getColumnIndex());
			columnJSON.put("subFields", new JSONArray().put(subfield));
		}
		// Like getTableName, this cast requires the column to be an OpenAIColumnImpl.
		columnJSON.put( "fieldLinkName", ((OpenAIColumnImpl) column).getName());
		return columnJSON;
	}

	@Override
	public JSONObject getLookupJSON(ColumnImpl column) {
		// A fresh empty object stands in for any lookup details.
		return new JSONObject();
	}

}
