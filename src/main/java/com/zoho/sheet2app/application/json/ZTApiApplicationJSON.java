/*
 * Adjusts the JSON that ZTApplicationJSON builds. Each table object loses its sheet-name key and
 * gets "formName" from getTableName, so "Sheet1" is sent as "Table1". Each column object gets a
 * "displayName" set to the column's name.
 */
package com.zoho.sheet2app.application.json;

import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Variations from ZTApplicationJSON: tableName-->formName colName--->displayName
 */
public class ZTApiApplicationJSON extends ZTApplicationJSON {

	/**
	 * Create ApplicationJSON for a database.
	 */
	public ZTApiApplicationJSON(DatabaseImpl db) throws JSONException, Exception{
		super(db);
	}

	@Override
	public JSONObject getTableJSON(final TableImpl obj) throws JSONException, Exception {
		JSONObject table = new JSONObject();
		table = super.getTableJSON(obj);
		// The sheet-name key is dropped first, so the table name appears only under "formName".
		table.remove(TableJSONKeys.SHEET_NAME_STR);
		table.put("formName", getTableName(obj));
		return table;
	}
	@Override
	public JSONObject columnJSON(final ColumnImpl obj) {
		JSONObject column;
		column = super.columnJSON(obj);
		// This is added after the parent's column JSON is built, so every other column key stays
		// the same.
		column.put("displayName",obj.getName());
		return column;
	}
}
