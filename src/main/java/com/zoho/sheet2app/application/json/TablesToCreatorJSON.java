/*
 * Produces the superclass's application JSON with the database name added under the file-name key.
 * Numeric columns are reported as NUMBER or AUTO_NUMBER by parsing the column's type name into
 * NumericType.
 */
package com.zoho.sheet2app.application.json;

import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see <p>
 *      This class extends {@linkplain ApplicationJSON} and override elements to
 *      return the JSON of {@linkplain DatabaseImpl} and field/column properties
 *      </p>
 */
public class TablesToCreatorJSON extends ApplicationJSON{

	public TablesToCreatorJSON(DatabaseImpl database) throws JSONException, Exception {
		super(database);
	}

	@Override
	public JSONObject getJSON() throws JSONException, Exception {
		JSONObject json = super.getJSON();
		json.put(DocumentJSONKeys.FILE_NAME_STR, database.getName());
		return json;
	}

	@Override
	protected String getNumberType(NumberColumnProperties properties) {
		// valueOf throws IllegalArgumentException when the type name matches no NumericType
		// constant; constants other than NUMBER and AUTO_NUMBER fall through to null.
		NumericType numericType = NumericType.valueOf(properties.getTypeName());
		if (numericType == NumericType.NUMBER) {
			return "NUMBER";
		} else if (numericType == NumericType.AUTO_NUMBER) {
			return "AUTO_NUMBER";
		}
		return null;
	}

}
