/*
 * Converts a JSON array of form field descriptors into a flat array of {field, props} entries,
 * looking up each numeric type in FormFieldTypeMap and skipping fields whose type gives null. NAME
 * and ADDRESS fields are expanded into one entry per subfield.
 */
package com.zoho.sheet2app.external.creator;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZCRImportProcessUtils {

	private static final Logger LOGGER = Logger.getLogger(ZCRImportProcessUtils.class.getName());

	public static JSONArray getFormFieldTypes(JSONArray fields) throws Exception {
		JSONArray formFields = new JSONArray();
		for(int i = 0; i<fields.length(); i++) {
			JSONObject fieldObj = fields.getJSONObject(i);
			String fieldName = fieldObj.getString("fieldname");
			String displayName = fieldObj.getString("displayname");
			boolean required = fieldObj.getBoolean("required");
			String typeName = FormFieldTypeMap.getTypeName(fieldObj.getInt("type"));

			if(typeName != null) {
				DataCategory category = FormFieldTypeMap.getCategory(typeName);
				JSONObject fieldProps = new JSONObject()
						.put("displayName", displayName)
						.put("typeName", typeName);
				// An UNKNOWN category leaves dataType out of the props.
				if(category != DataCategory.UNKNOWN) {
					fieldProps.put("dataType", category.toString());
				}
				// A false required flag leaves the key out.
				if(required) {
					fieldProps.put("required", required);
				}

				// Composite fields emit only their subfields, keyed by labelname, with display
				// names like "Customer - First". Without a subfields key they emit nothing.
				if("NAME".equals(typeName) || "ADDRESS".equals(typeName)) {
					if(fieldObj.has("subfields")) {
						JSONArray subfields = fieldObj.getJSONArray("subfields");
						for(int idx = 0; idx<subfields.length(); idx++) {
							// Round-tripping through toString gives each subfield its own copy, so
							// overwriting displayName leaves the parent's props untouched.
							JSONObject subfldProps = new JSONObject(fieldProps.toString());
							String fieldDelugeName = subfields.getJSONObject(idx).getString("labelname");
							subfldProps.put("displayName", displayName + " - " + subfields.getJSONObject(idx).getString("displayname"));
							formFields.put(new JSONObject().put("field", fieldDelugeName).put("props", subfldProps));
						}
					}
				}
				else {
					formFields.put(new JSONObject().put("field", fieldName).put("props", fieldProps));
				}
			}
		}
		return formFields;
	}

}
