/*
 * Builds a TableSchema field list from the JSON array of fields of one Creator form. The
 * constructor runs extractFields, which maps each numeric type to a type name, skips fields with
 * no mapping and auto-number or formula fields, and turns every other entry into a Field with its
 * required, lookup, unique and id-lookup flags, up to 5000 choices and its visible subfields. Each
 * subfield becomes a single-line field named parent.child, and getSubfieldTypeName maps its column
 * name to a subfield type. The finished fields are appended to the inherited fields list.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.importer.FieldInfo;
import com.zoho.sheet2app.importer.TableSchema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorFormFields extends TableSchema {
	
	public static final String TYPE_CODE = "type";
	public static final String FIELD_NAME = "link_name";
	public static final String DISPLAY_NAME = "display_name";
	public static final String REQUIRED = "mandatory";
	public static final String SUBFIELDS = "subfields";
	public static final String IS_LOOKUP_FIELD = "is_lookup_field";
	public static final String UNIQUE = "unique";
	public static final String IS_HIDDEN = "is_hidden";
	public static final String IS_ID_LOOKUP = "is_id_lookup";
	public static final String SUBFIELD_TYPE_NAME = "column_name";
	public static final String CHOICES = "choices";
	
	//users field type, imported as a single line field
	private static final int USERS_FIELD_TYPE_CONSTANT = 26;
	//AR field type, imported as a single line field
	private static final int AR_FIELD_TYPE_CONSTANT = 41;
	//limit for the number of choices read per field
	private static final int MAX_CHOICES_ALLOWED = 5000;

	private String appLinkName;
	private String formLinkName;
	

	/**
	 * Every field entry needs the keys type, display_name, link_name, mandatory and unique; if any
	 * is missing, an org.json getter throws and construction fails.
	 */
	public CreatorFormFields(JSONArray formFields, String appLinkName, String formLinkName)
			throws Exception {
		super();
		extractFields(formFields);
		this.appLinkName = appLinkName;
		this.formLinkName = formLinkName;
	}

	/**
	 * Returns true only for AUTO_NUMBER and FORMULA, whose fields are left out of the schema.
	 */
	private boolean isIgnoreFieldMapping(String fieldTypeName) {
		
		if ("AUTO_NUMBER".equals(fieldTypeName) || "FORMULA".equals(fieldTypeName)) {
			return true;
		}
		return false;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getFormLinkName() {
		return formLinkName;
	}

	private void extractFields(JSONArray formFields) {

		Field fieldInfo;

		for (int i = 0, size = formFields.length(); i < size; i++) {
			JSONObject fieldObject = formFields.getJSONObject(i);

			int type = fieldObject.getInt(TYPE_CODE);

			String typeName = null;
			//by passing the USERS and AR field types to SINGLE_LINE
			if (type == USERS_FIELD_TYPE_CONSTANT || type == AR_FIELD_TYPE_CONSTANT) {
				typeName = "SINGLE_LINE";
			} else {
				typeName = FormFieldTypeMap.getTypeName(type);
			}
			// A null type name means no mapping was found for the numeric code, so the field is
			// skipped.
			if (typeName == null || isIgnoreFieldMapping(typeName)) {
				continue;
			}

			String displayName = fieldObject.getString(DISPLAY_NAME);
			String fieldName = fieldObject.getString(FIELD_NAME);
			// sending input required attribute
			boolean isRequired = fieldObject.getBoolean(REQUIRED);
			// Only the presence of the key counts, so {"is_lookup_field": false} still marks a
			// lookup field.
			boolean isLookupField = fieldObject.has(IS_LOOKUP_FIELD) ? true : false;
			boolean isUniqueField = fieldObject.getBoolean(UNIQUE);
			// When the key is absent, the field is treated as an id lookup.
			boolean isIdLookup = fieldObject.has(IS_ID_LOOKUP) ? fieldObject.getBoolean(IS_ID_LOOKUP) : true;
			boolean hasSubfields = fieldObject.has(SUBFIELDS);
			fieldInfo = new Field(typeName, displayName, fieldName);
			fieldInfo.setRequired(isRequired);
			fieldInfo.setLookupField(isLookupField);
			fieldInfo.setUniqueField(isUniqueField);
			fieldInfo.setIdLookup(isIdLookup);
			
			//get choices for dropdown field
			if(fieldObject.has(CHOICES)) {
				JSONArray choicesArray = fieldObject.getJSONArray(CHOICES);
				ArrayList<String> choicesList = new ArrayList<>();
				// Stops at 5000 entries, so a field with 6000 choices keeps the first 5000; each
				// choice must carry a "value" string.
				for(int index=0;index < choicesArray.length() && index < MAX_CHOICES_ALLOWED ;index++) {
					JSONObject choice = choicesArray.getJSONObject(index);
					choicesList.add(choice.getString("value"));
					
				}
				fieldInfo.setChoices(choicesList);
			}

			if (hasSubfields) {
				ArrayList<FieldInfo> subfieldsList = new ArrayList<>();

				JSONArray subfields = (JSONArray) fieldObject.get(SUBFIELDS);
				int subSize = subfields.length();
				// idx counts only visible subfields, so the primary index is a position in
				// subfieldsList; with a hidden prefix at 0 and first_name at 1, the primary index
				// is 0.
				int idx = 0;
				for (int j = 0; j < subSize; j++) {
					JSONObject subfieldJSON = subfields.getJSONObject(j);
					
					// hidden subfields are skipped
					boolean isHidden = subfieldJSON.has(IS_HIDDEN) ? subfieldJSON.getBoolean(IS_HIDDEN) : false;
					if(isHidden) {
						continue;
					}
					// For a field "Name" and a subfield "first_name" this gives "Name.first_name".
					String labelName = fieldName + "." + subfieldJSON.getString(FIELD_NAME);
					
  					String subfieldDisplayName = subfieldJSON.getString(DISPLAY_NAME);
  					String subFieldLabelDisplayName = displayName + "." + subfieldJSON.getString(DISPLAY_NAME);
					// static check for the primary subfield (first name or address line 1)
					boolean isPrimary = labelName.contains("first_name") || labelName.contains("address_line_1") ;
					Field subfieldInfo = new Field("SINGLE_LINE", subfieldDisplayName, labelName);
					if(subfieldJSON.has(SUBFIELD_TYPE_NAME)) {
						String subfieldTypeName = getSubfieldTypeName(subfieldJSON.getString(SUBFIELD_TYPE_NAME));
						subfieldInfo.setSubfieldTypeName(subfieldTypeName);
					}
					if (isPrimary) {
						fieldInfo.setPrimaryFieldIndex(idx);
					}
					if (isRequired) {
						//setting all subfields except ADDRESS_LINE2 as mandatory
						if(!subfieldInfo.getSubfieldTypeName().equals("ADDRESS_LINE2")) {
							subfieldInfo.setRequired(true);
						}
					}	
				    if (subFieldLabelDisplayName!=null) {
				    	subfieldInfo.setSubFieldLabelDisplayName(subFieldLabelDisplayName);
				    }

					subfieldsList.add(subfieldInfo);
					idx++;
				}

				fieldInfo.setSubfields(subfieldsList);
			}
			
			fields.add(fieldInfo);

		}
	}
	
	//maps a subfield column name to its subfield type name
	public static String getSubfieldTypeName(String delugeTypeName) {
		
		// Unknown names and null fall back to SINGLE_LINE; only the postal code match ignores
		// case, so "Postal_Code" maps to POSTAL_CODE while "First_Name" stays SINGLE_LINE.
		String typeName = 	"SINGLE_LINE";
		
		if("prefix".equals(delugeTypeName)) {
			typeName = "PREFIX";
		}
		else if ("first_name".equals(delugeTypeName)) {
			typeName = "FIRST_NAME";
		} else if ("last_name".equals(delugeTypeName)) {
			typeName = "LAST_NAME";
		} else if ("suffix".equals(delugeTypeName)) {
			typeName = "SUFFIX";
		} else if ("address_line_1".equals(delugeTypeName)) {
			typeName = "ADDRESS_LINE1";
		} else if ("address_line_2".equals(delugeTypeName)) {
			typeName = "ADDRESS_LINE2";
		} else if ("district_city".equals(delugeTypeName)) {
			typeName = "DISTRICT_CITY";
		} else if ("state_province".equals(delugeTypeName)) {
			typeName = "STATE_PROVINCE";
		} else if ("country".equals(delugeTypeName)) {
			typeName = "COUNTRY";
		} else if ("postal_Code".equalsIgnoreCase(delugeTypeName)) {
			typeName = "POSTAL_CODE";
		} else if ("latitude".equals(delugeTypeName)) {
			typeName = "LATITUDE";
		} else if ("longitude".equals(delugeTypeName)) {
			typeName = "LONGITUDE";
		} 
		
		return typeName;
	}

}
