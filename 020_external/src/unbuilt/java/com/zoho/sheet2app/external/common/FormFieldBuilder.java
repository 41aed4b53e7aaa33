/*
 * Holds one form column's settings, reads them from an application JSON column entry and writes
 * them back out as JSON. getFormFieldFromApplicationJSON reads the type, folding name, address,
 * lookup and subform types into SINGLE_LINE. It then copies each optional key that is present and
 * leaves defaults for the rest. getAsJSON emits the common keys and adds type-specific ones chosen
 * by the stored type. The sentinel defaults (-1, Integer.MIN_VALUE, null) mark a setting as absent
 * so getAsJSON can leave it out.
 */
package com.zoho.sheet2app.external.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormFieldBuilder{
    private final String columnName;
    private final String m_type;
    private final int m_columnId;
    protected boolean isrequired = false;
    protected boolean isunique = false;
    /**
     * -1 means unset; getAsJSON writes maxLength only when it differs from -1.
     */
    protected long maxLength = -1;
    /**
     * Integer.MIN_VALUE marks no start value; only AUTO_NUMBER fields ever emit start.
     */
    protected int start = Integer.MIN_VALUE;
    /**
     * -1 means unset; getAsJSON emits it only when above zero, so an explicit 0 is dropped as
     * well.
     */
    protected int noOfDecimals = -1;
    protected String initial = null;
    protected String formula = null;
    /**
     * Default symbol, written for every CURRENCY field even when the source JSON had no symbol
     * key.
     */
    protected String symbol = "USD";
    protected String format = null;
    protected JSONObject lookup = null;
    protected JSONArray token = null;
    protected JSONArray choices = null;

    private final static Logger LOGGER = Logger.getLogger(FormFieldBuilder.class.getName());

    /**
     * Get ColumnName
     * @return String columnName
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * Field Type of this object
     * @return type
     */
    public String getFieldName()
    {
        return m_type;
    }

    /**
     * Index of the column
     * @return columnId
     */
    public int getColumnId()
    {
        return m_columnId;
    }

    /**
     * Set field to required
     */
    public void setRequired()
    {
        isrequired = true;
    }

    /**
     * Check if field is required
     * @return boolean isrequired
     */
    public boolean isRequired()
    {
        return isrequired;
    }

    /**
     * Set field to unique
     */
    public void setUnique()
    {
        isunique = true;
    }

    /**
     * Check if field is unique
     * @return boolean isunique
     */
    public boolean isUnique()
    {
        return isunique;
    }

    /**
     * Create a new FormFieldBuilder
     * @param id columnIndex
     * @param fieldType type of the field
     * @param cname columnName
     */
    public FormFieldBuilder(int id, String fieldType, String cname)
    {
        m_type = fieldType;
        m_columnId = id;
        columnName = cname;
    }

    /**
     * Create FormFieldBuilder from application.json
     * @param appjson application.json coltype field for a particular column
     * @param col column index
     * @param columnname this columns name
     * @return FormFieldBuilder based on columns datatype and configurations
     */
    static FormFieldBuilder getFormFieldFromApplicationJSON(JSONObject appjson, int col, String columnname)
    {
        LOGGER.log(Level.INFO, "Creating Form Field columnName = {0}, col={1},JSON={2}", new Object[]{columnname,col,appjson});
        // typeName is mandatory: org.json's getString throws JSONException when the key is absent.
        String type = appjson.getString("typeName");
        // The folded types are replaced before construction, so fields built here store
        // SINGLE_LINE and get no lookup or subform output from getAsJSON.
        switch(type)
        {
            case "NAME":
            case "ADDRESS":
            case "SINGLE_SELECT_LOOKUP":
            case "MULTI_SELECT_LOOKUP":
            case "SUBFORM":
                {
                    type = "SINGLE_LINE";
                }
        }
        
        FormFieldBuilder ffb = new FormFieldBuilder(col, type, columnname);

        if (appjson.has("format")){
            ffb.format = appjson.getString("format");
        }
        if (appjson.has("required")){
            ffb.isrequired = appjson.getBoolean("required");
        }
        if (appjson.has("unique")){
            ffb.isunique = appjson.getBoolean("unique");
        }
        if (appjson.has("maxLength")){
            // Read as int and widened into the long field.
            ffb.maxLength = appjson.getInt("maxLength");
        }
        if (appjson.has("start")){
            ffb.start = appjson.getInt("start");
        }
        // tokens is read only alongside formula; a tokens key without formula is ignored.
        if(appjson.has("formula")){
            ffb.formula = appjson.getString("formula"); 
            if(appjson.has("tokens")){
                ffb.token = appjson.getJSONArray("tokens");
            }
        }
        if (appjson.has("initial")){
            ffb.initial = appjson.getString("initial");
        }
        if (appjson.has("symbol")){
            ffb.symbol = appjson.getString("symbol");
        }
        if(appjson.has("values")){
            ffb.choices = appjson.getJSONArray("values");
        }
        if(appjson.has("noOfDecimals")){
            ffb.noOfDecimals = appjson.getInt("noOfDecimals");
        }
        if(appjson.has("lookUp")){
            ffb.lookup = appjson.getJSONObject("lookUp");
        }

        return ffb;
    }

    /**
     * Formfield JSON
     * @return JSONObject
     */
    JSONObject getAsJSON()
    {
        JSONObject result = new JSONObject();
        // typeName, col and displayName are written for every field; a null column name leaves
        // displayName out, since org.json's put drops a key whose value is null.
        result.put("typeName", m_type);
        result.put("col", m_columnId);
        result.put("displayName", columnName);


        if(null != initial)
        {
            result.put("initial", initial);
        }

        if(isunique)
        {
            result.put("unique", true);
        }

        if(isrequired)
        {
            result.put("required", true);
        }

        if(maxLength != -1)
        {
            result.put("maxLength", maxLength);
        }

        // CURRENCY has no break, so it writes symbol and then runs the PERCENT/DECIMAL case too; a
        // CURRENCY field with noOfDecimals 2 gets both symbol and noOfDecimals 2, and with the
        // default -1 only symbol.
        switch(m_type)
        {
            case "AUTO_NUMBER":
                {
                    if(start != Integer.MIN_VALUE)
                    {
                        result.put("start", start);
                    }
                    break;
                }
            case "FORMULA":
                {
                    // Tokens and formula are each emitted only when non-empty.
                    if(token != null && token.length()>0)
                    {
                      result.put("tokens", token);
                    } 
                    if(formula != null && !formula.isEmpty()){
                        result.put("formula", formula);
                    }
                    break;
                    
                }
            case "CURRENCY":
                {
                    result.put("symbol", symbol);
                }
            case "PERCENT":
            case "DECIMAL":
                {
                    if(noOfDecimals > 0)
                    {
                        result.put("noOfDecimals", noOfDecimals);
                    }
                    break;
                }
            case "DECISION_BOX":
                {
                    if(isunique)
                    {
                        result.put("unique", true);
                    }
                    if(maxLength != -1)
                    {
                        result.put("maxLength", maxLength);
                    }
                    break;
                }
            case "DROP_DOWN":
            case "RADIO_BUTTON":
            case "MULTI_SELECT_CHECKBOX":
            case "MULTI_SELECT_LIST":
                {
                    if (choices != null && choices.length() > 0){
                        result.put("values", choices);
                    }
                }
                break;
            case "SINGLE_SELECT_LOOKUP":
            case "MULTI_SELECT_LOOKUP":
                {
                    // A non-empty lookup must hold colNo and a range object with sid, tid and
                    // dependants; getJSONObject, getInt and getJSONArray throw if any of them is
                    // missing.
                    if (lookup != null && lookup.length() > 0){
                        JSONObject range = lookup.getJSONObject("range");
                        result.put("sid", range.getInt("sid"));
                        result.put("tid", range.getInt("tid"));
                        result.put("colNo", lookup.getInt("colNo"));
                        result.put("dependants", range.getJSONArray("dependants"));
                    }
            }
        }
        return result;
    }
}
