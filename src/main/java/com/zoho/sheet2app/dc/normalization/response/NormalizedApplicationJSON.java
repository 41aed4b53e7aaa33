/*
 * Turns a list of normalized tables into one JSON object that holds a "data" array of tables and a
 * "relations" array. getJSON runs construct, which first walks every column of every table to fill
 * the child-to-parent lookup map and the relation entries. Only after that does it write the
 * tables, because each column entry reads the map to attach its lookup object. Each table goes
 * into its own one-element array inside "data".
 */
package com.zoho.sheet2app.dc.normalization.response;

import static com.zoho.sheet2app.dc.normalization.response.NormalizationConstants.*;

import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizationRelationShip;
import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizedTable;
import com.zoho.sheet2app.dc.normalization.schemaConstructor.NormalizedTableColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalizedApplicationJSON {

	private List<NormalizedTable> tables;

	private JSONObject applicationJSON = new JSONObject();

	private JSONArray relations = new JSONArray();
	
	/**
	 * Maps each child column to the parent column it refers to, and is filled by
	 * constructRelations. A child listed under several parents keeps the last parent seen.
	 */
	private HashMap<NormalizedTableColumn,NormalizedTableColumn> lookup = new HashMap<>();

	public NormalizedApplicationJSON(List<NormalizedTable> tablesList) {
		this.tables = tablesList;
	}

	private void construct() {
		JSONArray data = new JSONArray();
		
		for(int i=0;i<tables.size();i++) {
			constructRelations(tables.get(i).getColumns());
		}
		
		for (int i = 0; i < tables.size(); i++) {
			JSONArray groupArray = new JSONArray();
			NormalizedTable table = tables.get(i);
			JSONObject tableJSON = new JSONObject();
			tableJSON.put(RECORD_LEN_INT, table.getRowCount()+1);//plus 1 for header
			tableJSON.put(SHEET_NAME_STR, table.getTableName());
			try {
				tableJSON.put(RECORDS_JSONARRAY, getRecords(table));
			} catch(java.lang.UnsupportedOperationException e) {
				throw e;
			} catch(JSONException e) {
				throw e;
			}catch (Exception e) {
				throw e;
			}
			tableJSON.put(SECTION_INDEX_INT, table.getGroupIndex());
			tableJSON.put(TABLE_INDEX_INT, table.getTableIndex());
			tableJSON.put(COL, getColumns(table.getColumns()));
			groupArray.put(tableJSON);
			if (groupArray != null && groupArray.length() > 0) {
				data.put(groupArray);
			}
		}

		applicationJSON.put(DATA_JSONARRAY, data);
		applicationJSON.put(RELATIONS_JSONARRAY, relations);
	}

	private JSONArray getColumns(List<NormalizedTableColumn> columns) {
		JSONArray response = new JSONArray();
		for (NormalizedTableColumn col : columns) {
			JSONObject obj = new JSONObject();
			obj.put(COLUMN_INDEX_INT,col.getColumnId());
			// The key flag is written only when it is true, so a non-key column has no such field.
			if(col.isKey()) {
				obj.put(IS_KEY, col.isKey());
			}
			if(lookup.containsKey(col)) {
				NormalizedTableColumn parent = lookup.get(col);
				JSONObject lookupObj = new JSONObject();
				lookupObj.put(COLUMN_NAME,parent.getColumnHeader());
				// The lookup object points into the parent's table: it holds the parent's header,
				// its column position after getNewColumnIndex remaps the id, and a range giving
				// that table's group index, table index and name.
				lookupObj.put(COLUMN_INDEX,parent.getTable().getNewColumnIndex(parent.getColumnId()));
				lookupObj.put(RANGE, new JSONObject().put(SHEET_INDEX, parent.getTable().getGroupIndex()).put(TABLE_INDEX, parent.getTable().getTableIndex()).put(SHEET_NAME_STR, parent.getTable().getTableName()));
				lookupObj.put(SINGLE_SELECT, true);
				obj.put(LOOKUP,lookupObj);
			}
			response.put(obj);
		}
		return response;
	}

	public JSONObject getJSON() {
		construct();
		return applicationJSON;
	}

	/**
	 * Returns a new empty object on each call and does not read the relations array that construct
	 * fills.
	 */
	public JSONObject getRelations() {
		JSONObject relations = new JSONObject();
		return relations;
	}

	private void constructRelations(List<NormalizedTableColumn> columns) {
		for(NormalizedTableColumn cc : columns) {
			if(cc.getDependents()!=null) {
				NormalizationRelationShip dependent = cc.getDependents();
				NormalizedTableColumn parentColumn = dependent.getParent();
				// The parent's column id is mapped through both the child's table and the parent's
				// table with getNewColumnIndex. NormalizationJSON.construct takes its arguments in
				// this order: parent table, child table, child column, parent column, parent
				// group, child group.
				int colId = parentColumn.getColumnId();
				Set<NormalizedTableColumn> children = dependent.getDependents();
				for (NormalizedTableColumn child : children) {
					lookup.put(child, parentColumn);
					relations.put(NormalizationJSON.construct(parentColumn.getTable().getTableIndex(), child.getTable().getTableIndex(), child.getTable().getNewColumnIndex(colId), parentColumn.getTable().getNewColumnIndex(colId),
							parentColumn.getTable().getGroupIndex(), child.getTable().getGroupIndex()));
				}
			}
		}
	}

	public JSONArray getRecords(NormalizedTable table) {
		// Passes the rows from getRows to the JSONArray constructor as they are.
		JSONArray recoreds = new JSONArray(table.getRows());
		return recoreds;
	}
}
