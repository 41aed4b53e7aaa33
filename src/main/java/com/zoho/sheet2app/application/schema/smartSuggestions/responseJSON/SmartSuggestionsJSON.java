/*
 * Turns computed column suggestions into org.json output. The public constructJSON(list,rowCount)
 * builds, for each column, an array of small objects (missing values, HTML escapes, quote counts,
 * entity map, date or phone hints, suggested type, mismatches, dedup results and the column id)
 * and then flattens them into one object per column. getJSON and the dedup builder choose their
 * shape from the fetchValues and fetchRows flags taken from SuggestionsParams: value lists with
 * rows, row lists, or a bare count. Their casts follow those flags, so every data object passed in
 * must be the matching ZiaDataObject subtype or a ClassCastException is thrown.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON;

import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsDedupProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDataObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDataObjectWithIndex;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDataObjectWithValue;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.dataObject.ZiaDeduplicateObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.DateFormats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.CID;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.COUNT;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.DATE_FORMAT;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.ENCLOSED_BY_DOUBLE_QUOTES;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.ENCLOSED_BY_SINGLE_QUOTES;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.ENTITY_MAP;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.HAS_COUNTRY_CODE;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.HAS_MILLISECONDS;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.HAS_TIMESTAMP;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.HTML_ENCODING;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.INCONSISTENCIES;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.INVALID_PHONE_CONTRYCODE;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.MISMATCHED;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.MISSING;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.MUTLIPLE_DATE_FORMAT;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.ROWS;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.SUGGESTED_DATATYPE;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.TYPE_DATA;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.TYPE_NAME;
import static com.zoho.sheet2app.application.schema.smartSuggestions.responseJSON.SuggestionsTagNames.VALUE;

public class SmartSuggestionsJSON {

    /**
     * Copied from params in the constructor and checked values first, then rows, the same order
     * ZiaDeduplicateObject uses to pick a subtype.
     */
    private boolean fetchRows , fetchValues;
    private SuggestionsParams params;
    /**
     * Names of every NumericType, StringType and DateType constant, filled by the static block and
     * passed to col.getProperties to build the entity map.
     */
    public static Set<String> entityTypes=new HashSet<>();
    /**
     * Names of every DateFormats constant, replaced by an unmodifiable set once the static block
     * runs.
     */
    public static Set<String> dateFormats=new HashSet<>();
    static {
                Set<String> aSet = new HashSet<>();
        for(NumericType k: NumericType.values()){
            aSet.add(k.toString());
        }
        for(StringType k: StringType.values()){
            aSet.add(k.toString());
        }

        for(DateType k : DateType.values()){
            aSet.add(k.toString());
        }
        entityTypes = aSet;

        Set<String> bSet = new HashSet<>();
        for(DateFormats df: DateFormats.values()){
            bSet.add(df.toString());
        }
        dateFormats = Collections.unmodifiableSet(bSet);

    }
    /**
     * Only the two fetch flags are copied; the other switches, such as missing values and date
     * standardizing, are read from params on each build.
     */
    public SmartSuggestionsJSON(SuggestionsParams params){
        this.params=params;
        fetchRows= params.getFetchRowIds();
        fetchValues=params.getFetchValues();
    }

    /**
     * Returns an empty object when obj's count is zero, so callers can add the result
     * unconditionally. With values the shape is {typeName, count, typeData:[{rows, value}, ...]},
     * with one entry per distinct value; with rows it is {typeName, count, rows}; otherwise it is
     * just {propName: count}.
     */
    public JSONObject getJSON(String propName, ZiaDataObject obj){
        JSONObject resp = new JSONObject();
        if(obj.getCount()>0){
            if(fetchValues){
                ZiaDataObjectWithValue typeData = (ZiaDataObjectWithValue) obj;
                resp.put(TYPE_NAME,propName);
                resp.put(COUNT,typeData.getCount());
                HashMap<String,Set<Integer>> innerMap = typeData.getValue();
                JSONArray typeDataArray = new JSONArray();
                for(String val : innerMap.keySet()){
                    JSONObject innerObject = new JSONObject();
                    innerObject.put(ROWS,innerMap.get(val));
                    innerObject.put(VALUE,val);
                    typeDataArray.put(innerObject);
                }
                resp.put(TYPE_DATA,typeDataArray);
            }
            else if(fetchRows){
                ZiaDataObjectWithIndex typeData = (ZiaDataObjectWithIndex) obj;
                resp.put(TYPE_NAME,propName);
                resp.put(COUNT,typeData.getCount());
                resp.put(ROWS,typeData.getValue());
            }
            else {
                ZiaDataObject typeData = obj;
                resp.put(propName,typeData.getCount());
            }
        }
        return resp;
    }

    /**
     * Values are always strings here, so counts built through this path appear as text, e.g.
     * {"hasDoubleQuotes":"3"}.
     */
    private JSONObject constructJSON(String prop, String value){
        JSONObject resp = new JSONObject();
        resp.put(prop,value);
        return  resp;
    }

    /**
     * An absent property yields an empty object, which adds nothing when the column array is
     * flattened.
     */
    public JSONObject constructJSON(SuggestionsDataTypeProperties col,String prop){
        if(col.containsProperty(prop)){
            return getJSON(prop,col.getProperty(prop));
        }
        return new JSONObject();
    }

    /**
     * Counters of zero or below are left out as an empty object.
     */
    private JSONObject constructJSONAddedProperty(SuggestionsDataTypeProperties col, String prop){
        int count = col.getAddedProperty(prop);
        if(count>0){
            return constructJSON(prop, Integer.toString(count));
        }
        return new JSONObject();
    }

    /**
     * Each entry is a one-key or empty object that constructJSON(JSONArray) later merges, so order
     * matters: a later entry with the same key overwrites an earlier one.
     */
    private JSONArray constructJSONColumn(SuggestionsDataTypeProperties col, int rowCount) throws Exception{
        JSONArray response = new JSONArray();
        if(params.getMissingValues()){
            response.put(constructJSON(col,MISSING));
        }

        response.put(constructJSON(col,HTML_ENCODING));

            response.put(constructJSONAddedProperty(col,ENCLOSED_BY_DOUBLE_QUOTES));

            response.put(constructJSONAddedProperty(col,ENCLOSED_BY_SINGLE_QUOTES));

        // One getJSON result per entity property, wrapped under entityMap; zero-count entries stay
        // in the array as empty objects.
        HashMap<String,ZiaDataObject> entityMap = col.getProperties(entityTypes);
        response.put(constructJSON(ENTITY_MAP,entityMap));
        // getEntityType must not return null, since equals is called on it below.
        String dt = col.getEntityType();
        if((dt.equals("DATE") || dt.equals("DATE_TIME")) && params.isStandardizeDate()) {

            HashMap<String, ZiaDataObject> dateFormatMap = col.getDateFormatMap();
            String dateFormat = col.getMaxCount(dateFormatMap);

            // Flagged when any value had a timestamp, or when several formats were seen and the
            // chosen one covers fewer values than the column's count for this type; e.g. formats
            // A:8 and B:2 with A chosen and 10 dates gives true, while A:10 alone gives false.
            boolean isMultipleDateFormat = (col.getAddedProperty(HAS_TIMESTAMP) > 0) || (containsMultipleDateFormats(dateFormatMap, dateFormat, col.getCount(dt)));

            response.put(constructJSON(MUTLIPLE_DATE_FORMAT, String.valueOf(isMultipleDateFormat)));
            response.put(constructJSON(DATE_FORMAT, dateFormat));

        }
        if(dt.equals("TIME") && params.isStandardizeDate())
        {
            // For times the same key carries the millisecond counter as a string, e.g. "3", not
            // true or false.
            response.put(constructJSON(MUTLIPLE_DATE_FORMAT, String.valueOf(col.getAddedProperty(HAS_MILLISECONDS))));
        }
        if(dt.equals("PHONE_NUMBER") && params.isStandardizePhone()){
            // Phone values lacking a country code; e.g. 10 phone values with 7 carrying a code
            // gives "3".
            int invalidCodeCount = col.getCount("PHONE_NUMBER") - col.getAddedProperty(HAS_COUNTRY_CODE);
            response.put(constructJSON(INVALID_PHONE_CONTRYCODE,String.valueOf(invalidCodeCount)));
        }
        if(params.isIncludeColumnType()){
            response.put(constructJSON(SUGGESTED_DATATYPE, dt));
        }
            // Always appended; getJSON returns an empty object when nothing mismatched the basic
            // type.
            response.put(getJSON(MISMATCHED, col.getInvalidValues(col.getBasicType())));
        return response;
    }

    /**
     * One flattened object per column, in the list's order; rowCount is passed through to each
     * column.
     */
    public JSONArray constructJSON(ArrayList<SuggestionsColumnProperties> props, int rowCount) throws Exception{
        JSONArray response = new JSONArray();

        for(int i=0;i<props.size();i++){
            response.put(constructJSON(props.get(i),rowCount));
        }
        return response;
    }

    /**
     * Only dedup checks with a positive count contribute, each as the object built from its
     * ZiaDeduplicateObject.
     */
    private JSONArray constructJSON(SuggestionsDedupProperties prop){
        JSONArray response = new JSONArray();
        HashMap<String,ZiaDeduplicateObject> dedupResponse = prop.getDedupProperties();
        for(String k : dedupResponse.keySet()){
            ZiaDeduplicateObject obj = dedupResponse.get(k);
            if(obj.getCount()>0){
                response.put(constructJSON(k,obj));
            }
        }
        return  response;
    }

    /**
     * The person and address flags override the detected entity type before the column array is
     * built, so dt there reads NAME or ADDRESS; address wins when both are set because it is
     * applied second.
     */
    private JSONObject constructJSON(SuggestionsColumnProperties props,int rowCount) throws Exception{

        if(props.isPerson()) {
            props.getDataProperties().setEntityType("NAME");
        }

        if(props.isAddress()) {
            props.getDataProperties().setEntityType("ADDRESS");
        }



        // Dedup objects are appended after the column entries and the column id last, so in the
        // flattened result a dedup key replaces any same-named earlier key.
        JSONArray response = constructJSONColumn(props.getDataProperties(),rowCount);
        JSONArray dedupArray = constructJSON(props.getDedupProperties());
        for(int i=0;i<dedupArray.length();i++){
            response.put(dedupArray.getJSONObject(i));
        }
        response.put(constructJSON(CID,Integer.toString(props.getColumn())));
        return constructJSON(response);
    }

    /**
     * Copies every key of every object into one result; an empty object adds nothing, and a
     * repeated key keeps the value from the later object.
     */
    private JSONObject constructJSON(JSONArray arr){
        JSONObject resp = new JSONObject();
        for(int i=0;i<arr.length();i++){
            JSONObject obj = arr.getJSONObject(i);
            for(String k : obj.keySet()){
                resp.put(k,obj.get(k));
            }
        }
        return resp;
    }

    /**
     * True only when more than one format was seen, the suggested format is among them and its
     * count is below rowCount; a single format, or a suggested format missing from the map, gives
     * false.
     */
    private boolean containsMultipleDateFormats(HashMap<String, ZiaDataObject> dateformat, String suggestedDateFormat, int rowCount) {
        if(dateformat.size() > 1 && dateformat.containsKey(suggestedDateFormat))
        {
            int count = dateformat.get(suggestedDateFormat).getCount();
            if(count < rowCount)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys come in HashMap iteration order, so the array order is not guaranteed.
     */
    public JSONObject constructJSON(String prop, HashMap<String, ZiaDataObject> map){
        JSONObject resp = new JSONObject();


        JSONArray entityArray = new JSONArray();
        for(String k : map.keySet()){
            entityArray.put(getJSON(k,map.get(k)));
        }
        resp.put(prop,entityArray);
        return resp;
    }

    /**
     * Returns null for a null dedup object instead of an empty one.
     */
    public JSONObject constructJSON(String propName, ZiaDeduplicateObject dedupObj){
        if(dedupObj!=null) {
            return constructJSON(propName, dedupObj.get(), dedupObj.isDistTimeOutFlag(), dedupObj.getCount());
        }
        return null;
    }

    /**
     * Counts come out as strings; the inconsistencies check gets a "+" suffix when its time-out
     * flag is set, e.g. 12 becomes "12+". A zero count returns an empty object.
     */
    private JSONObject constructJSON(String propName, Set<ZiaDataObject> set,boolean isDistTimeOutFlag, int count){
        JSONObject resp = new JSONObject();
        Iterator<ZiaDataObject> setIter = set.iterator();
        String countValue = Integer.toString(count);
        if(count>0){
            if(isDistTimeOutFlag && propName.equals(INCONSISTENCIES)){
                countValue = countValue.concat("+");
            }
            // With values, typeData is one flat array of {rows, value} entries taken from every
            // cluster in the set; with rows, it holds one row-id set per cluster.
            if(fetchValues){
                JSONArray array = new JSONArray();
                while (setIter.hasNext()){
                    ZiaDataObjectWithValue typeData = (ZiaDataObjectWithValue) setIter.next();
                    HashMap<String,Set<Integer>> map = typeData.getValue();
                    for(String val : map.keySet()){
                        JSONObject innerObject = new JSONObject();
                        innerObject.put(ROWS,map.get(val));
                        innerObject.put(VALUE,val);
                        count = count + map.get(val).size();
                        array.put(innerObject);
                    }
                }
                resp.put(TYPE_DATA,array);
                resp.put(COUNT,countValue);
                resp.put(TYPE_NAME,propName);
            }
            else if(fetchRows){
                JSONArray array = new JSONArray();
                while (setIter.hasNext()){
                    ZiaDataObjectWithIndex typeData = (ZiaDataObjectWithIndex) setIter.next();
                    array.put(typeData.getValue());
                    count = count + typeData.getCount();
                }
                resp.put(TYPE_DATA,array);
                resp.put(COUNT,countValue);
                resp.put(TYPE_NAME,propName);
            }
            else{
                resp.put(propName,countValue);
            }
        }
        return resp;
    }

}
