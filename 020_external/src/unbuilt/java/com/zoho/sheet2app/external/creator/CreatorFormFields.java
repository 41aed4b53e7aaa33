/*
 * Turns a JSON array of Creator form field descriptions into the schema's field list, and keeps
 * the app and form link names alongside it. The constructor hands the array to extractFields. That
 * method maps each numeric type code to a type name, drops unknown, auto-number and formula
 * fields, and builds a Field with its flags. Composite fields carry a subfields array; each
 * visible subfield becomes a SINGLE_LINE Field named parent.link and typed through
 * getSubfieldTypeName, and the parent records which subfield position is primary.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.importer.FieldInfo;
import com.zoho.sheet2app.importer.TableSchema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorFormFields extends TableSchema
{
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
    /**
     * Type code 26 is imported as SINGLE_LINE without being looked up in FormFieldTypeMap.
     */
    private static final int USERS_FIELD_TYPE_CONSTANT = 26;
    private String appLinkName;
    private String formLinkName;

    /**
     * Fields are extracted before the link names are stored. If a field is missing a key read with
     * org.json's getters, such as display_name, link_name, mandatory or unique, the getter throws
     * and construction fails.
     */
    public CreatorFormFields(JSONArray formFields, String appLinkName, String formLinkName) throws Exception
    {
        extractFields(formFields);
        this.appLinkName = appLinkName;
        this.formLinkName = formLinkName;
    }

    private boolean isIgnoreFieldMapping(String fieldTypeName)
    {
        return ("AUTO_NUMBER".equals(fieldTypeName) || "FORMULA".equals(fieldTypeName));
    }

    public String getAppLinkName()
    {
        return appLinkName;
    }

    public String getFormLinkName()
    {
        return formLinkName;
    }

    private void extractFields(JSONArray formFields)
    {
        int size = formFields.length();
        for (int i = 0; i < size; i++)
        {
            JSONObject fieldObject = formFields.getJSONObject(i);
            int type = fieldObject.getInt(TYPE_CODE);
            String typeName = type == USERS_FIELD_TYPE_CONSTANT ? "SINGLE_LINE" : FormFieldTypeMap.getTypeName(type);
            // A null type name means FormFieldTypeMap does not know the code, so that field is
            // skipped along with AUTO_NUMBER and FORMULA fields.
            if (typeName != null && !isIgnoreFieldMapping(typeName))
            {
                String displayName = fieldObject.getString(DISPLAY_NAME);
                String fieldName = fieldObject.getString(FIELD_NAME);
                boolean isRequired =  fieldObject.getBoolean(REQUIRED);
                // Only the presence of is_lookup_field counts, so a key set to false still marks
                // the field as a lookup.
                boolean isLookupField = fieldObject.has(IS_LOOKUP_FIELD);
                boolean isUniqueField = fieldObject.getBoolean(UNIQUE);
                // is_id_lookup defaults to true when the key is absent, whereas is_hidden below
                // defaults to false.
                boolean isIdLookup = fieldObject.has(IS_ID_LOOKUP) ? fieldObject.getBoolean(IS_ID_LOOKUP) : true;
                boolean hasSubfields = fieldObject.has(SUBFIELDS);

                Field field = new Field(typeName, displayName, fieldName);
                field.setRequired(isRequired);
                field.setLookupField(isLookupField);
                field.setUniqueField(isUniqueField);
                field.setIdLookup(isIdLookup);
                if (hasSubfields)
                {
                    ArrayList<FieldInfo> subfieldsList = new ArrayList<>();
                    JSONArray subfields = (JSONArray)fieldObject.get(SUBFIELDS);
                    int subSize = subfields.length();
                    // idx counts only visible subfields, so it equals the subfield's position in
                    // subfieldsList; for [prefix (hidden), first_name, last_name], first_name gets
                    // index 0.
                    int idx=0;
                    for (int j = 0; j < subSize; j++)
                    {
                        JSONObject subfieldJSON = subfields.getJSONObject(j);
                        boolean isHidden = subfieldJSON.has(IS_HIDDEN) ?  subfieldJSON.getBoolean(IS_HIDDEN) : false;
                        if (!isHidden)
                        {
                            // The subfield name joins the parent link name and its own with a dot,
                            // so Name and first_name give Name.first_name.
                            String labelName = fieldName + '.' + subfieldJSON.getString("link_name");
                            String subfieldDisplayName = subfieldJSON.getString("display_name");
                            // The test runs on the joined label, so a parent name that contains
                            // first_name or address_line_1 also marks its subfields; when several
                            // subfields match, the last match's index is kept.
                            boolean isPrimary = labelName.contains("first_name") || labelName.contains("address_line_1");

                            Field subfield = new Field("SINGLE_LINE", subfieldDisplayName, labelName);
                            if (subfieldJSON.has(SUBFIELD_TYPE_NAME))
                            {
                                String subfieldTypeName = getSubfieldTypeName(subfieldJSON.getString(SUBFIELD_TYPE_NAME));
                                subfield.setSubfieldTypeName(subfieldTypeName);
                            }
                            if (isPrimary)
                            {
                                field.setPrimaryFieldIndex(idx);
                            }
                            // A required parent makes every visible subfield required, while an
                            // optional parent sets no flag on the subfield.
                            if (isRequired) {
                                subfield.setRequired(true);
                            }
                            subfieldsList.add(subfield);
                            idx++;
                        }
                    }
                    field.setSubfields(subfieldsList);
                }
                fields.add(field);
            }
        }
    }


    /**
     * Maps a subfield column_name to a schema type name, and any unmatched value, including null,
     * falls back to SINGLE_LINE. Only the postal code comparison ignores case, so postal_code and
     * POSTAL_CODE both match while First_Name does not.
     */
    public static String getSubfieldTypeName(String delugeTypeName)
    {
        String typeName = "SINGLE_LINE";
        if ("prefix".equals(delugeTypeName))
        {
            typeName = "PREFIX";
        }
        else if ("first_name".equals(delugeTypeName))
        {
            typeName = "FIRST_NAME";
        } else if ("last_name".equals(delugeTypeName))
        {
            typeName = "LAST_NAME";
        } else if ("suffix".equals(delugeTypeName))
        {
            typeName = "SUFFIX";
        } else if ("address_line_1".equals(delugeTypeName))
        {
            typeName = "ADDRESS_LINE1";
        } else if ("address_line_2".equals(delugeTypeName))
        {
            typeName = "ADDRESS_LINE2";
        } else if ("district_city".equals(delugeTypeName))
        {
            typeName = "DISTRICT_CITY";
        } else if ("state_province".equals(delugeTypeName))
        {
            typeName = "STATE_PROVINCE";
        } else if ("country".equals(delugeTypeName))
        {
            typeName = "COUNTRY";
        } else if ("postal_Code".equalsIgnoreCase(delugeTypeName))
        {
            typeName = "POSTAL_CODE";
        } else if ("latitude".equals(delugeTypeName))
        {
            typeName = "LATITUDE";
        } else if ("longitude".equals(delugeTypeName))
        {
            typeName = "LONGITUDE";
        }
        return typeName;
    }
}
