/*
 * Turns a nested JSON description of sheet tables into the text of an application script. The
 * input is an array of sheets, each an array of form objects carrying sid, tid, formName and a
 * "type" array of column definitions. The work runs in two passes. generateDelugeNamesMetaMap
 * first gives every form, field and name/address subfield a unique identifier-style name, writes
 * it back into the JSON and records it in per-instance maps keyed by "sid_tid". The node builders
 * (sectionNode, listNodeCF, formNode, fieldNode and helpers) then read those maps to emit report,
 * form, field and action text. They also record form-to-form links in childParents and annotate
 * the shared form objects in formsMetaMap.
 */
package com.zoho.sheet2app.external.creator.deluge;

import com.zoho.sheet2app.application.source.ZTables.ZTablesExportUtils;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.external.common.DataSource;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.validator.ValidatorUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Each instance keeps naming counters, per-form name maps and link records across calls, so one
 * instance builds one set of forms, and the reserved-name setters must run before the first build
 * call.
 */
public class ConstructDS
{

    private static final Logger LOGGER = Logger.getLogger(ConstructDS.class.getName());
    /**
     * Set only by applicationNode and handed to FormatScriptUtils for conditional formatting; it
     * stays null when scripts are built through constructFormAndViewScript.
     */
    private String dateFormatSet = null;
    /**
     * Keyed by the id of the form that holds a lookup or subform field, valued by an array of the
     * ids of forms it points at. It is created lazily, so getChildParentsMap returns null until
     * the first such field is written, and again after resetAll.
     */
    private HashMap<String, JSONArray> childParents = null;
    /**
     * Form id to (column index to field deluge name), in the order of the form's type array; types
     * without a "col" get a name but no entry here.
     */
    private HashMap<String, LinkedHashMap<Integer, String>> fieldDlgNamesMap = null;
    /**
     * Form id to (column index to (subfield deluge type such as "first_name" to the deluge name
     * actually assigned)), filled for NAME and ADDRESS columns.
     */
    private HashMap<String, LinkedHashMap<Integer, HashMap<String, String>>> subfieldDlgNamesMap = null;
    /**
     * Display names as cleaned by generateDelugeNamesMetaMap: newlines turned into spaces and cut
     * to MAX_FIELD_LENGTH characters.
     */
    private HashMap<String, LinkedHashMap<Integer, String>> fieldDisplayNamesMap = null;
    /**
     * Holds the very form JSON objects from the input, so every put on an entry here also changes
     * the caller's array; entries gain formDelugeName, reportDelugeName, reportName and the
     * "subform" and "parent" flags.
     */
    private HashMap<String, JSONObject> formsMetaMap = null;
    /**
     * Per form id, a JSON object from a lower-cased field name to the next duplicate suffix; it
     * makes names that differ only by case come out distinct.
     */
    private HashMap<String, JSONObject> dlgDuplicates = null;
    /**
     * Per form id, the exact field names already handed out by getDelugeName while that form is
     * being named.
     */
    private HashMap<String, ArrayList<String>> dlgNamesList = null;
    /**
     * Passed to the column value lookups; when it is null, choice fields without stored values get
     * an empty choice list instead of reading the store.
     */
    private String jkey = null;
    /**
     * Chooses where choice values come from in getColumnValues: the ZTABLES source or the Redis
     * store.
     */
    private final DataSource dataSource;
    /**
     * Flips to true the first time formNode emits a formula field and never goes back to false on
     * this instance.
     */
    private boolean hasFormula = false;
    /**
     * Names that generated form names and report names must avoid; the setters replace these lists
     * by reference.
     */
    private ArrayList<String> takenFormDlgNames = new ArrayList<>();
    private ArrayList<String> takenViewDlgNames = new ArrayList<>();
    /**
     * Id of the first non-empty form that sectionNode meets, unless a caller has set it
     * beforehand.
     */
    private String firstTableId;
    // subform sid -> (subform tid -> {parent sid, parent tid})
    private HashMap<Integer, HashMap<Integer, Integer[]>> disallowLookup = new HashMap<>();

    /**
     * Clears only the date format, the child-to-parent links and the form metadata; both maps
     * become null, so getChildParentsMap and getFormsMetaMap return null afterwards, while the
     * field name maps and naming counters are kept.
     */
    public void resetAll()
    {
        dateFormatSet = null;
        if (childParents != null)
        {
            childParents.clear();
            childParents = null;
        }
        if (formsMetaMap != null)
        {
            formsMetaMap.clear();
            formsMetaMap = null;
        }
    }

    /**
     * Allocates every map the naming pass writes to; childParents is left null and built on demand
     * by formNode.
     */
    public ConstructDS(String jkey, DataSource dataSource)
    {
        this.jkey = jkey;
        this.dataSource = dataSource;
        dlgNamesList = new HashMap<>();
        dlgDuplicates = new HashMap<>();
        fieldDlgNamesMap = new HashMap<>();
        fieldDisplayNamesMap = new HashMap<>();
        formsMetaMap = new HashMap<>();
        subfieldDlgNamesMap = new HashMap<>();
    }

    /**
     * Stores the caller's list itself, so later edits to it are seen by getUniqueReportName;
     * generateDelugeNamesMetaMap copies it when it starts, so it must be set before that.
     */
    public void setReservedFormNames(ArrayList<String> formNames)
    {
        takenFormDlgNames = formNames;
    }

    /**
     * Stored by reference like the form list; it takes part in both form naming and report naming.
     */
    public void setReservedViewNames(ArrayList<String> viewNames)
    {
        takenViewDlgNames = viewNames;
    }

    /**
     * Exact, case-sensitive match through ArrayList.contains.
     */
    private boolean isFormNameTaken(String name)
    {
        return takenFormDlgNames.contains(name);
    }

    private boolean isViewNameTaken(String name)
    {
        return takenViewDlgNames.contains(name);
    }

    /**
     * Re-parses each value from its string form, so the map holds new objects rather than the ones
     * inside jsonMap; a value whose text is not a JSON object makes the JSONObject constructor
     * throw.
     */
    public static HashMap<String, JSONObject> convertJSONtoHashMapObject(JSONObject jsonMap) throws JSONException
    {
        HashMap<String, JSONObject> hashMap = new HashMap<>();

        // Raw iterator; keys of a JSONObject are strings, so the cast below holds.
        Iterator it = jsonMap.keys();
        while (it.hasNext())
        {

            String key = (String) it.next();
            JSONObject ar = new JSONObject(jsonMap.get(key).toString());
            hashMap.put(key, ar);
        }
        return hashMap;
    }

    public boolean isAppContainsFormula()
    {
        return hasFormula;
    }
    /**
     * MAX_FIELD_LENGTH bounds field display and deluge names, and MAX_FORM_LENGTH bounds form
     * names; report names keep MAX_FORM_LENGTH - 7 characters so that adding "_Report" (7
     * characters) gives at most 50, e.g. 43 + 7 = 50.
     */
    private static final String DEFAULT_FORM_NAME = "Untitled_Form";
    private static final int TOOLTIP_MAX_LEN = 255;
    private static final int MAX_INITIAL_VAL_LEN = 100;
    private static final int MAX_FIELD_LENGTH = 100;
    private static final int MAX_FORM_LENGTH = 50;
    /**
     * Upper bound fieldNode puts on the digit count ("maxchar") of decimal, currency and percent
     * fields.
     */
    public static final int MAX_DIGITS_LENGTH = 19;
    public static final int DECIMAL_MAX_DIGITS_LENGTH = 16;
    private static final int DEFAULT_DIGITS_LENGTH = 10;
    /**
     * Decimal places used when a field gives no noOfDecimals.
     */
    public static final int DEFAULT_DECIMALS_COUNT = 2;
    public static final int MAXIMUM_DECIMALS_COUNT = 15;
    /**
     * Cap on distinct choice values gathered from a column.
     */
    private static final int MAX_NUMBER_OF_CHOICES = SheetAppConstants.MAX_NUMBER_OF_CHOICES;
    /**
     * Checked against one character at a time by removeUnsupportedCharacters; letters, marks,
     * digits, the listed punctuation (including | and &) and the \r, \t, \f controls pass,
     * anything else is replaced.
     */
    private static final String APP_NAME_REGEX = "^([0-9a-zA-Z\\p{L}\\p{M}\\p{N}\\-\\_\\r\\t\\f\\*\\@\\/\\!\\:\\|\\~|&]+)$";
    public static final Pattern APP_NAME_PATTERN = Pattern.compile(APP_NAME_REGEX);
    /**
     * Order matters: the index is the position in the generated subFields array,
     * getPositionOfAddressSubfield returns it, and index 0 carries the column and visibility. The
     * array runs parallel to ADDRESS_SUBTYPES_DISPLAY_NAMES.
     */
    private static final String[] ADDRESS_SUBTYPES =
    {
        "ADDRESS_LINE1", "ADDRESS_LINE2", "DISTRICT_CITY", "STATE_PROVINCE", "POSTAL_CODE", "COUNTRY", "LATITUDE", "LONGITUDE"
    };
    private static final String[] ADDRESS_SUBTYPES_DISPLAY_NAMES =
    {
        "Address Line 1", "Address Line 2", "City / District", "State / Province", "Postal Code", "Country", "Latitude", "Longitude"
    };
    /**
     * Index 0 (PREFIX) gets the default choice list and index 1 (FIRST_NAME) carries the column,
     * matching the branches in getNameSubFieldsProperties.
     */
    private static final String[] NAME_SUBTYPES =
    {
        "PREFIX", "FIRST_NAME", "LAST_NAME", "SUFFIX"
    };
    private static final String[] NAME_SUBTYPES_DISPLAY_NAMES =
    {
        "Prefix", "First Name", "Last Name", "Suffix"
    };
    /**
     * Keys read from and written into the form and type JSON objects shared through formsMetaMap.
     */
    public static final String FORMNAME = "formName";
    public static final String FORM_DELUGE_NAME = "formDelugeName";
    public static final String FORM_COMPONENT_ID = "formComponentId";
    public static final String DELUGE = "deluge";
    public static final String DISPLAY = "display";
    public static final String DELUGE_NAME = "delugeName";
    public static final String DISPLAY_NAME = "displayName";
    public static final String VALIDATIONS = "validations";
    public static final String CONDITIONAL_FORMATS = "conditionalFormats";
    public static final String COLUMN_FORMATS = "columnFormats";
    public static final String AGGREGATES = "aggregates";
    public static final String REPORT_NAME = "reportName";
    public static final String REPORT_DELUGE_NAME = "reportDelugeName";

    /**
     * Keeps the input length: each character that fails APP_NAME_PATTERN becomes one space, e.g.
     * "a.b" becomes "a b"; null gives an empty string.
     */
    public static String removeUnsupportedCharacters(String appName)
    {
        StringBuilder sb = new StringBuilder();
        if (appName != null)
        {
            for (int i = 0; i < appName.length(); i++)
            {
                if (ConstructDS.APP_NAME_PATTERN.matcher(String.valueOf(appName.charAt(i))).matches())
                {
                    sb.append(appName.charAt(i));
                }
                else
                {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * A null input gives an empty map; values are the same JSONArray objects found in jsonMap, and
     * a non-array value makes getJSONArray throw.
     */
    public static HashMap<String, JSONArray> convertJSONtoHashMapArray(JSONObject jsonMap) throws JSONException
    {
        HashMap<String, JSONArray> hashMap = new HashMap<>();
        if (jsonMap == null)
        {
            return hashMap;
        }
        Iterator it = jsonMap.keys();
        while (it.hasNext())
        {

            String key = (String) it.next();
            JSONArray ar = jsonMap.getJSONArray(key);
            hashMap.put(key, ar);
        }
        return hashMap;
    }

    /**
     * Backslashes are doubled before quotes are escaped. Reversing the order would double the
     * backslashes just added to quotes. Example: a"b\ becomes a\"b\\. quoteReplacement keeps the
     * replacement's backslashes literal for replaceAll.
     */
    public static String escapeSpecialChars(String displayName)
    {
        if (displayName != null)
        {
            displayName = displayName.contains("\\") ? displayName.replaceAll("\\\\", Matcher.quoteReplacement("\\\\")) : displayName;
            displayName = displayName.contains("\"") ? displayName.replaceAll("\"", Matcher.quoteReplacement("\\\"")) : displayName;
        }
        return displayName;
    }

    /**
     * Naming must finish for every form before any node is built, because lookup and subform
     * fields read the names of other forms.
     */
    public String convertJSONToDS(String applicationName, String dateformat, String timezone, JSONArray form) throws Exception
    {
        generateDelugeNamesMetaMap(form);
        return applicationNode(applicationName, dateformat, timezone, form);
    }

    /**
     * Passes a null section name so no section text is assembled; each form's report and form
     * script instead land in the two maps, keyed by "sid_tid", as {"script", "dlgName"} objects.
     */
    public void constructFormAndViewScript(JSONArray form, HashMap<String, JSONObject> formScripts, HashMap<String, JSONObject> viewScripts) throws Exception
    {
        generateDelugeNamesMetaMap(form);
        int flen = form.length();
        for (int i = 0; i < flen; i++)
        {
            JSONArray forms = form.getJSONArray(i);
            sectionNode(null, null, forms, formScripts, viewScripts);
        }
    }

    /**
     * Returns the live map, or null when no lookup or subform field has been written.
     */
    public HashMap<String, JSONArray> getChildParentsMap()
    {
        return childParents;
    }

    public HashMap<String, JSONObject> getFormsMetaMap()
    {
        return formsMetaMap;
    }

    /**
     * Linear search by "col"; it returns null when nothing matches, and also when an entry without
     * an integer "col" is met first, because the JSONException ends the search.
     */
    private JSONObject getFieldType(JSONArray fields, int colID)
    {
        try
        {
            for (int i = 0; i < fields.length(); i++)
            {
                JSONObject type = fields.getJSONObject(i);
                if (type.getInt("col") == colID)
                {
                    return type;
                }
            }
            return null;
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    /**
     * For every non-empty form in every sheet, names each column in type order through
     * getDelugeName and writes delugeName and the cleaned displayName back into the type object.
     * It expands NAME and ADDRESS columns into full subfield arrays and records subform parents in
     * disallowLookup. Then it derives a form name that is unique against the reserved form and
     * view names and against earlier forms in this call.
     */
    private void generateDelugeNamesMetaMap(JSONArray forms) throws JSONException
    {
        if (forms != null)
        {
            // Base form name to the next numeric suffix to try when that base collides again.
            HashMap<String, Integer> formNamesMap = new HashMap<>();
            // Seeded with both reserved lists, so generated form names avoid existing forms and
            // existing views alike.
            ArrayList<String> usedFormNames = new ArrayList<>();
            usedFormNames.addAll(takenFormDlgNames);
            usedFormNames.addAll(takenViewDlgNames);
            int flen = forms.length();
            for (int i = 0; i < flen; i++)
            {
                JSONArray formsInSheet = forms.getJSONArray(i);
                int len = formsInSheet.length();
                for (int j = 0; j < len; j++)
                {
                    JSONObject form = formsInSheet.getJSONObject(j);
                    if (form != null && form.length() != 0)
                    {
                        // sid and tid are required; a form without them makes getInt throw and
                        // aborts the whole pass.
                        int sid = form.getInt("sid");
                        int tid = form.getInt("tid");
                        JSONArray types = form.getJSONArray("type");

                        String formID = sid + "_" + tid;

                        LinkedHashMap<Integer, String> fieldDlgNames = new LinkedHashMap<>();
                        LinkedHashMap<Integer, String> fieldDisplayNames = new LinkedHashMap<>();
                        for (int ti = 0; ti < types.length(); ti++)
                        {

                            JSONObject colTypeObj = types.getJSONObject(ti);
                            // -1 marks a type with no column; it still gets a deluge name but
                            // stays out of the per-column maps.
                            int col = colTypeObj.optInt("col", -1);
                            String typeName = colTypeObj.getString("typeName");
                            String dispName = colTypeObj.getString(DISPLAY_NAME);
                            // Line breaks would break the single-line displayname entries of the
                            // script, so they become spaces.
                            dispName = dispName.replace('\n', ' ');
                            dispName = dispName.replace('\r', ' ');
                            // The display name is cut to 100 characters before naming;
                            // getDelugeName keeps suffixed names within the same limit.
                            if (dispName.length() > MAX_FIELD_LENGTH)
                            {
                                dispName = dispName.substring(0, MAX_FIELD_LENGTH);
                            }
                            // Called in column order, so the first of two columns both named
                            // "Amount" keeps "Amount" and the second becomes "Amount1".
                            String dlg = getDelugeName(sid, tid, dispName, typeName);

                            if (col != -1)
                            {
                                fieldDlgNames.put(col, dlg);
                                fieldDisplayNames.put(col, dispName);
                            }

                            // listNodeCF, formNode and fieldNode read these two keys back from the
                            // same object later.
                            colTypeObj.put(DELUGE_NAME, dlg);
                            colTypeObj.put(DISPLAY_NAME, dispName);

                            // Replaces whatever subFields the column had with the full four-entry
                            // list, with custom settings merged in by subfield type.
                            if ("NAME".equals(typeName))
                            {
                                JSONArray subfields = null;
                                if (colTypeObj.has("subFields"))
                                {
                                    subfields = colTypeObj.getJSONArray("subFields");
                                }
                                JSONArray customSubfields = getNameSubFieldsProperties(sid, tid, col, subfields);
                                colTypeObj.put("subFields", customSubfields);
                            }
                            else if ("ADDRESS".equals(typeName))
                            {
                                JSONArray subfields = null;
                                if (colTypeObj.has("subFields"))
                                {
                                    subfields = colTypeObj.getJSONArray("subFields");
                                }
                                JSONArray customSubfields = getAddressSubFieldsProperties(sid, tid, col, subfields);
                                colTypeObj.put("subFields", customSubfields);
                            }
                            else if ("SUBFORM".equals(typeName))
                            {
                                JSONObject subform = colTypeObj.getJSONObject("subform");
                                Integer indexes[] =
                                {
                                    sid, tid
                                };
                                int subform_sid = subform.getInt("sid");
                                int subform_tid = subform.getInt("tid");
                                HashMap<Integer, Integer[]> parentIndexes = new HashMap<>();
                                parentIndexes.put(subform_tid, indexes);
                                disallowLookup.put(subform_sid, parentIndexes);
                            }
                        }

                        // Stored even when empty, so later gets for this form id return a map
                        // rather than null.
                        fieldDlgNamesMap.put(formID, fieldDlgNames);
                        fieldDisplayNamesMap.put(formID, fieldDisplayNames);
                        String formName = form.getString(FORMNAME);
                        // The shortened name is written back, so the form and report display names
                        // built later use it too.
                        if (formName.length() > MAX_FORM_LENGTH)
                        {
                            formName = formName.substring(0, MAX_FORM_LENGTH);
                            form.put(FORMNAME, formName);
                        }
                        // Example: "My Form!" becomes "My_Form"; the space becomes one underscore
                        // and the trailing "!" is dropped.
                        String formDelugeName = removeSpecialCharacters(formName);
                        // A name equal to a keyword, ignoring case, gets "1" appended before the
                        // collision check.
                        if (isReservedName(formDelugeName))
                        {
                            formDelugeName = formDelugeName + "1";
                        }
                        String modifiedFormDelugeName = formDelugeName;
                        // A name with nothing left after cleaning, such as "123" or "!!", falls
                        // back to DEFAULT_FORM_NAME.
                        if (isEmptyString(modifiedFormDelugeName))
                        {
                            modifiedFormDelugeName = DEFAULT_FORM_NAME;
                            formDelugeName = modifiedFormDelugeName;
                        }
                        // Example with "Orders" reserved. The first form "Orders" becomes
                        // "Orders1" and the map stores 1. A second form "Orders" starts at
                        // "Orders1", finds it used, moves to "Orders2" and stores 3.
                        if (usedFormNames.contains(modifiedFormDelugeName))
                        {
                            int count = 0;
                            if (formNamesMap.containsKey(formDelugeName))
                            {
                                count = formNamesMap.get(formDelugeName);
                                modifiedFormDelugeName = formDelugeName + count;
                            }
                            else
                            {
                                modifiedFormDelugeName = formDelugeName + "1";
                            }
                            while (usedFormNames.contains(modifiedFormDelugeName))
                            {
                                count++;
                                modifiedFormDelugeName = formDelugeName + count;
                            }
                            formNamesMap.put(formDelugeName, count + 1);
                        }
                        // The first time a base name passes without a collision, record 1 so that
                        // a later duplicate starts its suffixes at 1.
                        if (!formNamesMap.containsKey(formDelugeName))
                        {
                            formNamesMap.put(formDelugeName, 1);
                        }
                        // Later forms in this call must avoid this name as well.
                        usedFormNames.add(modifiedFormDelugeName);
                        form.put(FORM_DELUGE_NAME, modifiedFormDelugeName);
                        // The form object itself goes into formsMetaMap, already carrying its
                        // unique name.
                        formsMetaMap.put(formID, form);
                        // Per-form field naming state is dropped once the form's fields are named,
                        // so these two maps only hold data while a form is in progress.
                        dlgDuplicates.remove(formID);
                        dlgNamesList.remove(formID);
                    }
                }
            }
        }
    }

    /**
     * Already written in the script's choice-list syntax, so it goes into the prefix subfield's
     * "value" entry without further formatting.
     */
    private static final String PREFIX_CHOICES_LIST = "{\"Mr.\",\"Mrs.\",\"Ms.\"}";

    /**
     * Builds the four NAME subfields in NAME_SUBTYPES order with default display names. Each
     * subfield's deluge name is its type name, e.g. "first_name", unless ENABLE_SUBFIELD_CHANGES
     * is false; then getDelugeName makes it unique among the form's field names, so a second NAME
     * column gets "first_name1". Custom entries are merged over the defaults by subfield type.
     */
    private JSONArray getNameSubFieldsProperties(int sid, int tid, int col, JSONArray customSubfields) throws JSONException
    {
        JSONArray subFields = new JSONArray();
        for (int type = 0; type < NAME_SUBTYPES.length; type++)
        {
            JSONObject typeJSON = new JSONObject();
            typeJSON.put("typeName", NAME_SUBTYPES[type]);
            typeJSON.put(DISPLAY_NAME, NAME_SUBTYPES_DISPLAY_NAMES[type]);
            if (type == 0)
            {
                typeJSON.put("values", PREFIX_CHOICES_LIST);
            }
            else if (type == 1)
            {
                typeJSON.put("col", col);
                typeJSON.put("visibility", true);
            }
            // getDelugeTypeName doubles as the subfield naming scheme, so the map key below is
            // always the plain type name, e.g. "first_name".
            String dlgType = getDelugeTypeName(NAME_SUBTYPES[type]);
            String dlgName = dlgType;
            // With the flag off, subfield names share the form's field namespace and take part in
            // duplicate counting.
            if (!SheetAppConstants.ENABLE_SUBFIELD_CHANGES)
            {
                dlgName = getDelugeName(sid, tid, getDelugeTypeName(NAME_SUBTYPES[type]), null);
            }
            typeJSON.put(DELUGE_NAME, dlgName);
            // Keyed by the plain type name, so code elsewhere can look up
            // subfieldsMap.get("first_name") whatever name was assigned.
            addSubfieldDelugeName(sid, tid, col, dlgType, dlgName);
            subFields.put(typeJSON);
        }
        if (customSubfields != null)
        {
            for (int i = 0; i < customSubfields.length(); i++)
            {
                JSONObject typeJSON = customSubfields.getJSONObject(i);
                String typeName = typeJSON.getString("typeName");
                // The prefix choices are read from the custom prefix entry's own column; when that
                // yields nothing, the fixed default list is used.
                if ("PREFIX".equals(typeName))
                {
                    String dynamicChoices = getChoicesList(jkey, sid, tid, typeJSON.getInt("col"), dataSource);
                    if (dynamicChoices != null)
                    {
                        typeJSON.put("values", dynamicChoices);
                    }
                    else
                    {
                        typeJSON.put("values", PREFIX_CHOICES_LIST);
                    }
                }
                // Custom entries whose typeName is not a NAME subtype are ignored.
                int index = getPositionOfNameSubfield(typeName);
                if (index != -1)
                {
                    mergeJSONObject(subFields.getJSONObject(index), typeJSON);
                }
            }
        }
        return subFields;
    }

    /**
     * Builds a choice list such as {"Mr.","Dr."} from a column's distinct values; each value is
     * escaped, stripped of line breaks and trimmed. It returns null when there are no values or
     * when anything throws, so callers fall back to their defaults.
     */
    private static String getChoicesList(String jkey, int sid, int tid, int col, DataSource dataSource)
    {
        try
        {
            JSONArray valuesArray = getColumnValues(jkey, sid, tid, col, false, dataSource);
            if (valuesArray == null || valuesArray.length() == 0)
            {
                return null;
            }
            else
            {
                StringBuffer vals = new StringBuffer();
                vals.append('{');
                if (valuesArray != null && valuesArray.length() != 0)
                {
                    int length = valuesArray.length();
                    for (int index = 0; index < length; index++)
                    {
                        String value = valuesArray.getString(index);
                        value = ConstructDS.escapeSpecialChars(value);
                        value = value.replaceAll("(\r\n|\r|\n)", "");
                        value = value.trim();
                        if (index == (length - 1))
                        {
                            vals.append("\"" + value + "\"");
                        }
                        else
                        {
                            vals.append("\"" + value + "\",");
                        }
                    }
                }
                else
                {
                    vals.append("\"\"");
                }
                vals.append('}');
                return vals.toString();
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * With the ZTABLES source it returns the stored choice array as it is. Otherwise it reads the
     * column from Redis starting one row past the header position and keeps distinct, non-empty
     * values. When split is true it breaks comma-separated values apart. It stops once
     * MAX_NUMBER_OF_CHOICES distinct values are held and returns null when the store returns no
     * list.
     */
    public static JSONArray getColumnValues(String jkey, int sid, int tid, int colNo, boolean split, DataSource datasouce) throws Exception
    {
        if (datasouce == DataSource.ZTABLES)
        {
            JSONArray valuesArray = getColumnValuesFromStratus(jkey, sid, tid, colNo);
            return valuesArray;
        }
        else
        {
            Jedis client = null;
            try
            {
                client = RedisDataStore.getJedisConnection();

                // One past the header position, so the header text itself does not become a
                // choice.
                int headerRow = RedisDataStoreTable.getTableHeaderRowPosition(client, jkey, RedisDataStore.getRedisTableId(sid, tid)) + 1;
                List<String> colValuesList = RedisDataStore.getColumnValuesById(client, jkey, RedisDataStore.getRedisTableId(sid, tid), colNo, headerRow, -1);
                if (colValuesList != null)
                {
                    // Sorted and de-duplicated ignoring case: "Yes" and "yes" keep only the
                    // spelling seen first.
                    Set<String> uniqueColValues = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                    Iterator<String> colValsItr = colValuesList.iterator();
                    while (colValsItr.hasNext())
                    {
                        String val = colValsItr.next();
                        if (val != null && val.length() != 0)
                        {
                            // Example: with split set, "red, blue" adds "red" and "blue" as
                            // separate choices.
                            if (split && val.contains(","))
                            {
                                String[] temp = val.split(",");
                                for (int j = 0, slen = temp.length; j < slen; j++)
                                {
                                    uniqueColValues.add(temp[j].trim());
                                }
                            }
                            else
                            {
                                uniqueColValues.add(val);
                            }
                        }
                        // Checked after each whole value, so one split value can add several
                        // entries and leave the set a little above the limit.
                        if (uniqueColValues.size() >= MAX_NUMBER_OF_CHOICES)
                        {
                            LOGGER.log(Level.INFO, "SHEET2APP>>Number of choices exceeded threshold {0}", MAX_NUMBER_OF_CHOICES);
                            break;
                        }
                    }
                    return new JSONArray(uniqueColValues);
                }
                return null;
            }
            catch (Exception e)
            {
                // Failures reach the caller; the finally block still hands the connection back to
                // RedisDataStore.
                throw e;
            }
            finally
            {
                RedisDataStore.returnRedis(client);
            }
        }
    }

    /**
     * The stored choices are addressed by the Redis table id plus "_" and the column number; any
     * failure is logged and yields null, which callers treat as "no values".
     */
    private static JSONArray getColumnValuesFromStratus(String jkeyZuid, int sid, int tid, int colNo)
    {
        String tableId = RedisDataStore.getRedisTableId(sid, tid) + "_" + colNo;
        try
        {
            JSONArray choiceArray = ZTablesExportUtils.readChoiceArrayFromStratus(tableId, jkeyZuid);
            return choiceArray;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "SHEET2APP>>Exception while reading choices from stratus");
        }
        return null;
    }

    /**
     * Same scheme as the NAME subfields: eight defaults in ADDRESS_SUBTYPES order, with the column
     * and visibility on ADDRESS_LINE1, and custom entries merged by type. Unlike the prefix, no
     * subfield reads choices from column data.
     */
    private JSONArray getAddressSubFieldsProperties(int sid, int tid, int col, JSONArray customSubfields) throws JSONException
    {
        JSONArray subFields = new JSONArray();
        for (int type = 0; type < ADDRESS_SUBTYPES.length; type++)
        {
            JSONObject typeJSON = new JSONObject();
            typeJSON.put("typeName", ADDRESS_SUBTYPES[type]);
            typeJSON.put(DISPLAY_NAME, ADDRESS_SUBTYPES_DISPLAY_NAMES[type]);
            if (type == 0)
            {
                typeJSON.put("col", col);
                typeJSON.put("visibility", true);
            }
            String dlgType = getDelugeTypeName(ADDRESS_SUBTYPES[type]);
            String dlgName = dlgType;
            if (!SheetAppConstants.ENABLE_SUBFIELD_CHANGES)
            {
                dlgName = getDelugeName(sid, tid, getDelugeTypeName(ADDRESS_SUBTYPES[type]), null);
            }
            typeJSON.put(DELUGE_NAME, dlgName);
            addSubfieldDelugeName(sid, tid, col, dlgType, dlgName);
            subFields.put(typeJSON);
        }
        if (customSubfields != null)
        {
            for (int i = 0; i < customSubfields.length(); i++)
            {
                JSONObject typeJSON = customSubfields.getJSONObject(i);
                String typeName = typeJSON.getString("typeName");
                int index = getPositionOfAddressSubfield(typeName);
                if (index != -1)
                {
                    mergeJSONObject(subFields.getJSONObject(index), typeJSON);
                }
            }
        }
        return subFields;
    }

    /**
     * Position in ADDRESS_SUBTYPES, which is also the index in the array
     * getAddressSubFieldsProperties builds; -1 for other names.
     */
    private int getPositionOfAddressSubfield(String subfieldType)
    {
        for (int pos = 0; pos < ADDRESS_SUBTYPES.length; pos++)
        {
            if (ADDRESS_SUBTYPES[pos].equals(subfieldType))
            {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Position in NAME_SUBTYPES and in the subFields array getNameSubFieldsProperties builds; -1
     * for other names.
     */
    private int getPositionOfNameSubfield(String subfieldType)
    {
        for (int pos = 0; pos < NAME_SUBTYPES.length; pos++)
        {
            if (NAME_SUBTYPES[pos].equals(subfieldType))
            {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Copies only known keys from obj2 into obj1. String keys are copied only when non-blank, so a
     * blank custom display name keeps the default. "col" and "visibility" are always copied. Any
     * JSONException ends the merge silently, keeping the keys copied so far.
     */
    private static void mergeJSONObject(JSONObject obj1, JSONObject obj2)
    {
        try
        {
            for (Iterator<?> keys = obj2.keys(); keys.hasNext();)
            {
                String key = (String) keys.next();
                if ("typeName".equals(key) || DISPLAY_NAME.equals(key) || DELUGE_NAME.equals(key) || "values".equals(key))
                {
                    String val = obj2.getString(key);
                    if (val != null && val.trim().length() > 0)
                    {
                        obj1.put(key, val);
                    }
                }
                else if ("col".equals(key))
                {
                    obj1.put(key, obj2.getInt(key));
                }
                else if ("visibility".equals(key))
                {
                    obj1.put(key, obj2.getBoolean(key));
                }
            }
        }
        catch (JSONException ex)
        {
        }
    }

    /**
     * Creates the nested maps on first use. The inner map is a LinkedHashMap, so subfields keep
     * the order they were added in; getSubfieldListFormatText relies on that order for the report
     * display format.
     */
    private void addSubfieldDelugeName(int sid, int tid, int col, String delugeType, String delugeName)
    {
        String key = sid + "_" + tid;
        if (subfieldDlgNamesMap.containsKey(key))
        {
            LinkedHashMap<Integer, HashMap<String, String>> namesMap = subfieldDlgNamesMap.get(key);
            HashMap<String, String> subfieldMap = null;
            if (namesMap.containsKey(col))
            {
                subfieldMap = namesMap.get(col);
            }
            else
            {
                subfieldMap = new LinkedHashMap<>();
            }
            if (subfieldMap != null)
            {
                subfieldMap.put(delugeType, delugeName);
                namesMap.put(col, subfieldMap);
            }
        }
        else
        {
            LinkedHashMap<Integer, HashMap<String, String>> namesMap = new LinkedHashMap<>();
            HashMap<String, String> subfieldMap = new LinkedHashMap<>();
            subfieldMap.put(delugeType, delugeName);
            namesMap.put(col, subfieldMap);
            subfieldDlgNamesMap.put(key, namesMap);
        }

    }

    /**
     * Cleans the display name with removeSpecialCharacters and falls back to typeName when nothing
     * is left or when the result still parses as a Double. A keyword gets "1" appended. Then two
     * rounds make the name unique within the form: a case-insensitive duplicate counter, then an
     * exact-match loop. Example: "2nd Amount" becomes "nd_Amount", because leading digits are
     * dropped.
     */
    private String getDelugeName(int sid, int tid, String displayName, String typeName) throws JSONException
    {
        String formID = sid + "_" + tid;
        String delugeName = displayName.trim();
        delugeName = removeSpecialCharacters(delugeName);
        if (delugeName.length() == 0)
        {
            delugeName = typeName;
        }
        try
        {
            new Double(delugeName);
            delugeName = typeName;
        }
        catch (NumberFormatException ex)
        {
        }
        ArrayList<String> fieldDelugeNames = dlgNamesList.get(formID);
        if (fieldDelugeNames == null)
        {
            fieldDelugeNames = new ArrayList<>();
        }
        JSONObject duplicates = dlgDuplicates.get(formID);
        if (duplicates == null)
        {
            duplicates = new JSONObject();
        }
        if (isReservedName(delugeName))
        {
            delugeName = delugeName + "1";
        }
        String modifiedName = delugeName;
        // Lower-cased so "Amount" and "amount" count as duplicates: the second becomes "amount1".
        String delugeNameFingerPrint = delugeName.toLowerCase();
        if (duplicates.has(delugeNameFingerPrint))
        {
            int dupNo = duplicates.getInt(delugeNameFingerPrint);
            duplicates.put(delugeNameFingerPrint, dupNo + 1);
            modifiedName = delugeName + dupNo;
            if (modifiedName.length() > MAX_FIELD_LENGTH)
            {
                // Keeps the suffixed name within 100 characters by cutting the base: a
                // 100-character name with dupNo 1 is cut to 99 characters plus "1".
                modifiedName = delugeName.substring(0, delugeName.length() - (modifiedName.length() - MAX_FIELD_LENGTH)) + dupNo;
            }
            delugeName = modifiedName;
        }
        else
        {
            duplicates.put(delugeNameFingerPrint, 1);
        }
        int uniqueNo = 1;
        modifiedName = delugeName;
        // Each pass appends to the name already suffixed: if "A" and "A1" are both taken, the
        // result is "A12".
        while (fieldDelugeNames.contains(delugeName))
        {
            modifiedName = delugeName + uniqueNo;
            if (modifiedName.length() > MAX_FIELD_LENGTH)
            {
                modifiedName = delugeName.substring(0, delugeName.length() - (modifiedName.length() - MAX_FIELD_LENGTH)) + uniqueNo;
            }
            delugeName = modifiedName;
            uniqueNo++;
        }
        // Record the final name so later columns of this form cannot take it;
        // generateDelugeNamesMetaMap drops both records once the form is done.
        fieldDelugeNames.add(delugeName);
        dlgNamesList.put(formID, fieldDelugeNames);
        dlgDuplicates.put(formID, duplicates);
        return delugeName;
    }

    /**
     * Case-insensitive comparison against every entry of DelugeKeywordsList.getList().
     */
    private static boolean isReservedName(String name)
    {
        String[] keywordslist = DelugeKeywordsList.getList();
        for (String rword : keywordslist)
        {
            if (name.equalsIgnoreCase(rword))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only ASCII letters, digits and underscores. Digits and underscores before the first
     * letter are dropped, and a run of other characters after the start becomes one underscore.
     * Underscores are held back and written only when a letter or digit follows, so nothing
     * trails. Examples: "__9 Total Sales!" gives "Total_Sales" and "a - _b" gives "a__b".
     */
    private static String removeSpecialCharacters(String label)
    {
        StringBuffer delugeName = new StringBuffer();
        String underscores = null;
        boolean appendUnderScore = false, empty = true;
        int dlen = 0;
        for (int i = 0, len = label.length(); i < len; i++)
        {
            char ch = label.charAt(i);
            // Once something has been appended the name stays non-empty, so the length is checked
            // only until then.
            if (empty)
            {
                dlen = delugeName.length();
                empty = (dlen == 0);
            }
            if (isAllowCharacterInDeluge(ch))
            {
                if ((ch == '_' || Character.isDigit(ch)) && empty)
                {
                    continue;
                }
                else if (ch == '_')
                {
                    if (underscores == null)
                    {
                        underscores = new String();
                    }
                    // A pending separator before a held underscore becomes one more underscore,
                    // which is how "a - _b" ends up with two.
                    if (appendUnderScore)
                    {
                        underscores += "_";
                        appendUnderScore = false;
                    }
                    underscores += "_";
                }
                else
                {
                    // A pending separator turns into one underscore only between kept characters,
                    // never at the start.
                    if (appendUnderScore && !empty)
                    {
                        delugeName.append('_');
                        appendUnderScore = false;
                    }
                    if (underscores != null)
                    {
                        delugeName.append(underscores);
                        underscores = null;
                    }
                    delugeName.append(ch);
                }
            }
            else if (!empty)
            {
                appendUnderScore = true;
            }
        }
        return delugeName.toString();
    }

    /**
     * ASCII only, so accented letters count as separators and turn into underscores.
     */
    private static boolean isAllowCharacterInDeluge(char ch)
    {
        if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_')
        {
            return true;
        }
        return false;
    }

    /**
     * Defaults the date format and time zone when null and keeps the chosen date format for
     * conditional formatting. It then writes the application header with the cleaned, escaped
     * name. Each sheet becomes a section named Section_1, Section_2 and so on, and the fixed
     * customize block closes the application.
     */
    private String applicationNode(String appName, String dateformat, String timezone, JSONArray form) throws Exception
    {
        if (dateformat == null)
        {
            dateformat = "dd-MMM-yyyy";
        }
        dateFormatSet = dateformat;
        if (timezone == null)
        {
            timezone = "America/Los_Angeles";
        }
        StringBuffer appNode = new StringBuffer();
        appName = removeUnsupportedCharacters(appName);
        appNode.append("application " + "\"" + ConstructDS.escapeSpecialChars(appName) + "\"" + "\n");
        appNode.append('{');
        appNode.append("date format = " + "\"" + dateformat + "\"" + "\n");
        appNode.append("time  zone = " + "\"" + timezone + "\"" + "\n");
        int flen = form.length();
        for (int i = 0; i < flen; i++)
        {
            appNode.append(sectionNode("Section_" + (i + 1), null, form.getJSONArray(i), null, null));
        }
        appNode.append(customNode("tab", "professional", "black"));
        appNode.append("}\n");
        return appNode.toString();
    }

    /**
     * Runs in two modes. With a section name it returns a section with a display name followed,
     * for each form, by its report and then its form text. With a null name it returns an empty
     * string and only fills the formScripts and viewScripts maps. The section's display name is
     * the given one or, failing that, the first non-empty form's name.
     */
    private String sectionNode(String sectionName, String sectionDisplayName, JSONArray forms, HashMap<String, JSONObject> formScripts, HashMap<String, JSONObject> viewScripts) throws Exception
    {
        boolean dnameadded = false;
        StringBuffer sectionNode = new StringBuffer();
        if (sectionName != null)
        {
            sectionNode.append("section " + sectionName + "\n");
            sectionNode.append("{\n");
            if (sectionDisplayName != null)
            {
                dnameadded = true;
                sectionNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(sectionDisplayName) + "\"" + "\n");
            }
        }
        int len = forms.length();
        for (int i = 0; i < len; i++)
        {
            JSONObject form = forms.getJSONObject(i);
            if (form != null && form.length() != 0)
            {
                String formName = form.getString(FORMNAME);
                if (!dnameadded && sectionName != null)
                {
                    sectionNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(formName) + "\"" + "\n");
                    dnameadded = true;
                }
                int sid = form.getInt("sid");
                int tid = form.getInt("tid");
                String formID = sid + "_" + tid;
                // Only the first form met across all sheets is kept, unless setFirstTableId was
                // called before.
                if (firstTableId == null)
                {
                    firstTableId = formID;
                }
                LinkedHashMap<Integer, String> fieldDelugeNames = fieldDlgNamesMap.get(formID);
                LinkedHashMap<Integer, String> fieldDisplayNames = fieldDisplayNamesMap.get(formID);
                String formDelugeName = form.getString(FORM_DELUGE_NAME);

                JSONArray validations = null;
                if (form.has(VALIDATIONS))
                {
                    validations = form.getJSONArray(VALIDATIONS);
                }

                JSONArray conditionalFormats = null;
                if (form.has(CONDITIONAL_FORMATS))
                {
                    conditionalFormats = form.getJSONArray(CONDITIONAL_FORMATS);
                }

                JSONArray columnFormats = null;
                if (form.has("col"))
                {
                    columnFormats = form.getJSONArray("col");
                }

                JSONArray aggregatesList = null;
                if (form.has(AGGREGATES))
                {
                    aggregatesList = form.getJSONArray(AGGREGATES);
                }

                int headerIndex = 1;
                if (form.has("headerIndex"))
                {
                    headerIndex = form.getInt("headerIndex");
                }

                StringBuffer listNodes = new StringBuffer();
                // Both branches call listNodeCF. Aggregates alone are enough for the first branch,
                // and the second passes all three extras as null, so a report is always produced.
                if ((conditionalFormats != null && conditionalFormats.length() > 0) || (columnFormats != null && columnFormats.length() > 0) || aggregatesList != null)
                {
                    String reportScript = listNodeCF(sid, tid, formName, formDelugeName, fieldDelugeNames, form.getJSONArray("type"), conditionalFormats, columnFormats, aggregatesList);
                    if (reportScript != null)
                    {
                        listNodes.append(reportScript);
                    }
                }
                else
                {
                    String reportScript = listNodeCF(sid, tid, formName, formDelugeName, fieldDelugeNames, form.getJSONArray("type"), null, null, null);
                    if (reportScript != null)
                    {
                        listNodes.append(reportScript);
                    }
                }
                // Repeats listNodeCF's naming. getUniqueReportName depends only on the reserved
                // lists, so this name equals the reportDelugeName stored for the same form.
                if (viewScripts != null)
                {
                    String viewName = formDelugeName;
                    // 50 - 7 = 43 characters of form name plus "_Report" keeps the view name
                    // within MAX_FORM_LENGTH.
                    if (formDelugeName.length() > MAX_FORM_LENGTH - 7)
                    {
                        viewName = formDelugeName.substring(0, MAX_FORM_LENGTH - 7);
                    }
                    viewName = viewName + "_Report";
                    viewName = getUniqueReportName(viewName);
                    viewScripts.put(formID, new JSONObject().put("script", listNodes.toString()).put("dlgName", viewName));
                }
                if (listNodes.length() != 0 && sectionName != null)
                {
                    sectionNode.append(listNodes);
                }
                // formNode reads other forms' entries in formsMetaMap for lookups and subforms,
                // which is why every sheet is named before any node is built.
                String formScript = formNode(sid, tid, formDelugeName, formName, "left", form.getJSONArray("type"), fieldDelugeNames, fieldDisplayNames, validations, headerIndex);
                if (sectionName != null)
                {
                    sectionNode.append(formScript);
                }
                if (formScripts != null)
                {
                    formScripts.put(formID, new JSONObject().put("script", formScript).put("dlgName", formDelugeName));
                }
            }
        }
        if (sectionName != null)
        {
            sectionNode.append("}\n");
        }
        return sectionNode.toString();
    }

    /**
     * Appends 1, 2, ... to the base until the name is absent from both reserved lists, e.g.
     * "Orders_Report" then "Orders_Report1". Names generated earlier in this run are not checked.
     */
    private String getUniqueReportName(String name)
    {
        int id = 1;
        String tempName = name;
        while (isViewNameTaken(tempName) || isFormNameTaken(tempName))
        {
            tempName = name + id;
            id++;
        }
        return tempName;
    }

    /**
     * Builds one list (report) node over all columns in type order. It stores the report's deluge
     * name and display name on the form's metadata. Subform columns are shown through the
     * subform's primary column and report, NAME and ADDRESS columns get a joined display format,
     * and numeric columns may carry an aggregate. The block ends with fixed options and, when
     * formats exist, a conditional formatting section.
     */
    private String listNodeCF(int sid, int tid, String formName, String formDelugeName, LinkedHashMap<Integer, String> fieldDelugeNames, JSONArray types, JSONArray conditionalFormats, JSONArray columnFormats, JSONArray aggregatesList) throws JSONException
    {
        StringBuffer listNode = new StringBuffer();
        String reportName = formDelugeName;
        if (formDelugeName.length() > MAX_FORM_LENGTH - 7)
        {
            reportName = formDelugeName.substring(0, MAX_FORM_LENGTH - 7);
        }
        // The display name is cut to 43 characters before " Report" is added, mirroring the deluge
        // name.
        if (formName.length() > MAX_FORM_LENGTH - 7)
        {
            formName = formName.substring(0, MAX_FORM_LENGTH - 7);
        }
        reportName = reportName + "_Report";
        reportName = getUniqueReportName(reportName);
        String id = sid + "_" + tid;
        // The form must already be in formsMetaMap from the naming pass, or this throws.
        formsMetaMap.get(id).put(REPORT_DELUGE_NAME, reportName);
        String reportDisplayName = ConstructDS.escapeSpecialChars(formName) + " Report";
        formsMetaMap.get(id).put(REPORT_NAME, reportDisplayName);
        listNode.append("list " + reportName + "\n");
        listNode.append("{\n");
        listNode.append("displayname = " + "\"" + reportDisplayName + "\"" + "\n");
        listNode.append("show  all  rows  from " + formDelugeName + " (" + "\n");
        int len = types.length();
        boolean isAggFound = false;
        for (int i = 0; i < len; i++)
        {
            JSONObject type = types.getJSONObject(i);
            if (type != null && type.length() != 0)
            {
                String delugeName = type.getString(DELUGE_NAME);
                String name = type.getString(DISPLAY_NAME);
                String typeName = type.getString("typeName");
                // A subform column is listed through its primary column, e.g. Items.Product as
                // "Items", with its view set to the subform's own report name;
                // "subform_primary_col" must be present.
                if ("SUBFORM".equals(typeName))
                {
                    JSONObject subform = type.getJSONObject("subform");
                    int ssid = subform.getInt("sid");
                    int stid = subform.getInt("tid");
                    int col = subform.getInt("subform_primary_col");
                    String subform_id = ssid + "_" + stid;
                    LinkedHashMap<Integer, String> fieldDelugeNamesMap = fieldDlgNamesMap.get(subform_id);
                    String subformDelugeName = formsMetaMap.get(ssid + "_" + stid).getString(FORM_DELUGE_NAME);
                    String subformReportName = subformDelugeName;
                    if (subformDelugeName.length() > MAX_FORM_LENGTH - 7)
                    {
                        subformReportName = subformDelugeName.substring(0, MAX_FORM_LENGTH - 7);
                    }
                    subformReportName = subformReportName + "_Report";
                    subformReportName = getUniqueReportName(subformReportName);
                    String primaryColDelugeName = fieldDelugeNamesMap.get(col);
                    delugeName = delugeName + "." + primaryColDelugeName;
                    listNode.append(delugeName);
                    listNode.append(" as " + "\"" + ConstructDS.escapeSpecialChars(name) + "\"");
                    listNode.append("(" + "\n" + "view = " + subformReportName);
                    listNode.append("\n" + ")" + "\n");
                }
                else if (!delugeName.equals(name))
                {
                    listNode.append(delugeName + " as " + "\"" + ConstructDS.escapeSpecialChars(name) + "\"" + "\n");
                }
                else
                {
                    listNode.append(delugeName + "\n");
                }
                // Either the whole displayformat block is added or, on any failure such as a
                // missing subfield map, nothing is, because the text is built before appending.
                if (typeName.equals("NAME"))
                {
                    try
                    {
                        String format = "";
                        int col = type.getInt("col");
                        String formId = sid + "_" + tid;
                        LinkedHashMap<Integer, HashMap<String, String>> subfieldMap = subfieldDlgNamesMap.get(formId);
                        HashMap<String, String> subfieldMapForCol = subfieldMap.get(col);
                        format = getSubfieldListFormatText(subfieldMapForCol);
                        listNode.append("(" + "\n");
                        listNode.append("displayformat = " + format + "\n");
                        listNode.append(")" + "\n");
                    }
                    catch (Exception ex)
                    {
                    }
                }
                else if (typeName.equals("ADDRESS"))
                {
                    try
                    {
                        String format = "";
                        int col = type.getInt("col");
                        String formId = sid + "_" + tid;
                        LinkedHashMap<Integer, HashMap<String, String>> subfieldMap = subfieldDlgNamesMap.get(formId);
                        HashMap<String, String> subfieldMapForCol = subfieldMap.get(col);

                        format = getSubfieldListFormatText(subfieldMapForCol);
                        listNode.append("(" + "\n");
                        listNode.append("displayformat = " + format + "\n");
                        // Address columns also enable map linking and text display in the report.
                        listNode.append("enable = Link_to_Map,Show_As_Text");
                        listNode.append(")" + "\n");
                    }
                    catch (Exception ex)
                    {
                    }
                }
                // aggregatesList is indexed by the type's position, not its column, and must have
                // at least as many entries as types. Codes 6, 1, 5 and 4 map to total, average,
                // min and max; any other non-zero code skips the column's aggregate.
                if (aggregatesList != null)
                {
                    int display = aggregatesList.getInt(i);
                    if ((typeName.equals("NUMBER") || typeName.equals("CURRENCY") || typeName.equals("DECIMAL") || typeName.equals("PERCENT")) && display != 0)
                    {
                        String aggVal = null;
                        if (display == 6)
                        {
                            aggVal = "total";
                        }
                        else if (display == 1)
                        {
                            aggVal = "average";
                        }
                        else if (display == 5)
                        {
                            aggVal = "min";
                        }
                        else if (display == 4)
                        {
                            aggVal = "max";
                        }
                        else
                        {
                            continue;
                        }
                        if (aggVal != null)
                        {
                            isAggFound = true;
                        }
                        listNode.append("(" + "\n");
                        listNode.append("display = " + aggVal + "\n");
                        listNode.append(")" + "\n");
                    }
                }
            }
        }
        listNode.append(")" + "\n");
        listNode.append("options" + "\n");
        listNode.append("(" + "\n");
        listNode.append("menu alignment = left and right\n");
        listNode.append(")" + "\n");
        // The formatting section is written only when FormatScriptUtils returns text that is not
        // blank.
        if ((conditionalFormats != null && conditionalFormats.length() > 0) || (columnFormats != null && columnFormats.length() > 0))
        {
            String cfScript = FormatScriptUtils.getFormatScript(conditionalFormats, fieldDelugeNames, types, columnFormats, dateFormatSet);
            if (cfScript != null && !isEmptyString(cfScript))
            {
                listNode.append("conditional formatting" + "\n");
                listNode.append("(" + "\n");
                listNode.append(cfScript);
                listNode.append(")" + "\n");
            }
        }
        listNode.append("}\n");
        return listNode.toString();
    }

    private static String getNameFieldListFormatText(HashMap<String, String> subfieldMap)
    {
        StringBuffer format = new StringBuffer();
        format.append("[");
        format.append(subfieldMap.get("prefix"));
        format.append("+\"\"+");
        format.append(subfieldMap.get("first_name"));
        format.append("+\"\"+");
        format.append(subfieldMap.get("last_name"));
        format.append("+\"\"+");
        format.append(subfieldMap.get("suffix"));
        format.append("]");
        return format.toString();
    }

    /**
     * Same search as getFieldType, but it catches every exception; null when no entry has the
     * column.
     */
    public static JSONObject getTypeJSONObject(JSONArray types, int columnIndex)
    {
        try
        {
            for (int i = 0; i < types.length(); i++)
            {
                JSONObject typeJSON = types.getJSONObject(i);
                if (typeJSON.getInt("col") == columnIndex)
                {
                    return typeJSON;
                }
            }
            return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Joins the subfield deluge names in map order, e.g. prefix and first_name give
     * [prefix+""+first_name].
     */
    private static String getSubfieldListFormatText(HashMap<String, String> subfieldMap)
    {
        StringBuffer format = new StringBuffer();
        Iterator<String> delugeNames = subfieldMap.values().iterator();
        while (delugeNames.hasNext())
        {
            String delugeName = delugeNames.next();
            if (format.length() == 0)
            {
                format.append("[");
                format.append(delugeName);
            }
            else
            {
                format.append("+\"\"+");
                format.append(delugeName);
            }
        }
        format.append("]");
        return format.toString();
    }

    /**
     * Collects tooltips from validation rules, then emits each field as a formula, lookup, subform
     * grid, choice field or plain field. It may rewrite a type's typeName to SINGLE_LINE when a
     * lookup cannot be built. It ends with the add and edit action blocks.
     */
    private String formNode(int sid, int tid, String formDelugeName, String formDisplayName, String alignment, JSONArray types, LinkedHashMap<Integer, String> fieldDelugeNames, LinkedHashMap<Integer, String> fieldNames, JSONArray validations, int headerIndex) throws Exception
    {
        JSONObject tooltips = new JSONObject();
        if (validations != null)
        {
            for (int i = 0, len = validations.length(); i < len; i++)
            {
                JSONObject rule = validations.getJSONObject(i);
                if (rule.has("hmsg"))
                {
                    // A later rule with "hmsg" for the same column replaces an earlier one.
                    tooltips.put(String.valueOf(rule.getInt("col")), rule.getString("hmsg"));
                }
            }
        }
        JSONObject formulaKeys = null;
        StringBuffer formNode = new StringBuffer();
        formNode.append("form " + formDelugeName + "\n");
        formNode.append("{\n");
        formNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(formDisplayName) + "\"" + "\n");
        formNode.append("field alignment = " + alignment + "\n");
        formNode.append("success message  =  " + "\"" + "Data Added Successfully!" + "\"" + "\n");
        for (int i = 0, tlen = types.length(); i < tlen; i++)
        {
            JSONObject type = types.getJSONObject(i);
            if (type != null && type.length() != 0)
            {
                String typeName = type.getString("typeName");
                String fieldName = type.getString(DISPLAY_NAME);
                String fieldDelugeName = type.getString(DELUGE_NAME);
                String tooltip = null;
                String listSrc = null;
                boolean pii = type.optBoolean("pii", false);
                boolean encrypted = type.optBoolean("encrypted", false);
                boolean ephi = type.optBoolean("ephi", false);
                int col = type.optInt("col", -1);
                if (tooltips.has(String.valueOf(col)))
                {
                    tooltip = tooltips.getString(String.valueOf(col));
                    // Cut to 255 characters before escaping, so escaped quotes or backslashes can
                    // make the emitted tooltip longer.
                    if (tooltip.length() > TOOLTIP_MAX_LEN)
                    {
                        tooltip = tooltip.substring(0, TOOLTIP_MAX_LEN);
                    }
                    tooltip = tooltip.replaceAll("\\r\\n|\\r|\\n", " ");
                    tooltip = ConstructDS.escapeSpecialChars(tooltip);
                }
                String newformula = null;
                // A formula needs both keys; "tokens" may arrive as a JSON string or as an array.
                if (type.has("formula") && type.has("tokens"))
                {
                    type.getString("formula");
                    Object tokensValue = type.get("tokens");
                    JSONArray tokens = tokensValue instanceof String ? new JSONArray(tokensValue.toString()) : (JSONArray) tokensValue;
                    // Built once per form: a column index 0 named "Price" becomes key "Col1" with
                    // value {"name":"Price"}, and numeric columns also get "numeric":true.
                    if (formulaKeys == null)
                    {
                        formulaKeys = new JSONObject();
                        for (Map.Entry<Integer, String> entry : fieldDelugeNames.entrySet())
                        {
                            int colId = entry.getKey();
                            JSONObject colInfo = new JSONObject();
                            boolean isNumeric = isFieldTypeNumeric(sid + "_" + tid, colId);
                            if (isNumeric)
                            {
                                colInfo.put("numeric", isNumeric);
                            }
                            colInfo.put("name", entry.getValue());
                            formulaKeys.put("Col" + (colId + 1), colInfo);
                        }
                    }
                    // Null when a token names an unknown column; the field then goes through the
                    // normal type handling below.
                    newformula = replaceFormulaTokens(tokens, formulaKeys);
                    if (newformula != null)
                    {
                        hasFormula = true;
                        // Formula fields are always visible, and show as plain text when the
                        // formula's own column is SINGLE_LINE.
                        formNode.append(fieldNode(fieldDelugeName, "formula", fieldName, newformula, true, isFieldTypeText(sid + "_" + tid, type.optInt("col", -1))));
                    }
                }
                if (newformula == null)
                {
                    String typeDelugeName = getDelugeTypeName(typeName);
                    boolean isLookupField = false;
                    boolean isMultiSelect = typeName.equals("MULTI_SELECT_LOOKUP");
                    // Two lookup styles: one names an existing form and field directly
                    // (formLinkName and fieldDelugeName), the other points at another sheet table
                    // by sid and tid.
                    if ((typeName.equals("SINGLE_SELECT_LOOKUP") || isMultiSelect) && type.has("lookUp"))
                    {
                        JSONObject lookup = type.getJSONObject("lookUp");
                        if (lookup.has("formLinkName") && lookup.has("fieldDelugeName"))
                        {
                            isLookupField = true;
                            // Lookups allow other choices unless told otherwise and are optional
                            // unless "required" is true.
                            boolean allowOtherChoice = type.has("allowOtherChoice") ? type.getBoolean("allowOtherChoice") : true;
                            boolean required = type.has("required") ? type.getBoolean("required") : false;
                            formNode.append(lookupfieldNode(-1, -1, typeDelugeName, lookup.getString("formLinkName"), lookup.getString("fieldDelugeName"), fieldDelugeName, fieldName, sid, tid, null, null, isMultiSelect, allowOtherChoice, required));
                        }
                        else
                        {
                            int sidl = lookup.getInt("sid");
                            int tidl = lookup.getInt("tid");
                            isLookupField = true;

                            // a subform may not look up its own parent form
                            if (disallowLookup.containsKey(sid))
                            {
                                HashMap<Integer, Integer[]> indexesMap = disallowLookup.get(sid);
                                if (indexesMap.containsKey(tid))
                                {
                                    Integer[] indexes = indexesMap.get(tid);
                                    // On a match the lookup is dropped: the field is emitted as
                                    // text and the shared type object is retyped to SINGLE_LINE.
                                    if (indexes[0] == sidl && indexes[1] == tidl)
                                    {
                                        isLookupField = false;
                                        typeDelugeName = "text";
                                        type.put("typeName", "SINGLE_LINE");
                                    }
                                }
                            }
                            if (isLookupField)
                            {
                                try
                                {
                                    // The link is recorded before the parent form is resolved
                                    // below, so it remains even when the field later falls back to
                                    // a plain field.
                                    String childkey = sid + "_" + tid;
                                    if (childParents == null)
                                    {
                                        childParents = new HashMap<>();
                                    }
                                    if (childParents.containsKey(childkey))
                                    {
                                        JSONArray temp = childParents.get(childkey);
                                        temp.put(sidl + "_" + tidl);
                                    }
                                    else
                                    {
                                        childParents.put(childkey, new JSONArray().put(sidl + "_" + tidl));
                                    }
                                    // A referenced form missing from formsMetaMap throws here; the
                                    // catch below then treats the column as a plain field with its
                                    // picklist or list type.
                                    String referFormName = formsMetaMap.get(sidl + "_" + tidl).getString(FORM_DELUGE_NAME);
                                    int fieldIndex = lookup.getInt("colNo");
                                    JSONArray dependants = null;
                                    if (lookup.has("dependants"))
                                    {
                                        dependants = lookup.getJSONArray("dependants");
                                    }
                                    JSONObject parentForm = formsMetaMap.get(sidl + "_" + tidl);
                                    JSONArray referFormTypes = parentForm.getJSONArray("type");
                                    JSONObject parentTypeJSON = getTypeJSONObject(referFormTypes, fieldIndex);
                                    String typeOfParent = parentTypeJSON.getString("typeName");
                                    LinkedHashMap<Integer, String> delugeNamesMap = fieldDlgNamesMap.get(sidl + "_" + tidl);
                                    String referDelugeFieldName = delugeNamesMap.get(fieldIndex);
                                    // For NAME or ADDRESS parents, the lookup displays the
                                    // parent's first_name or address_line_1 subfield, and the
                                    // parent form is flagged "parent".
                                    if ("NAME".equals(typeOfParent) || "ADDRESS".equals(typeOfParent))
                                    {
                                        parentForm.put("parent", true);
                                        if (subfieldDlgNamesMap.containsKey(sidl + "_" + tidl))
                                        {
                                            HashMap<String, String> subfieldsMap = subfieldDlgNamesMap.get(sidl + "_" + tidl).get(fieldIndex);
                                            if (subfieldsMap != null)
                                            {
                                                if ("NAME".equals(typeOfParent))
                                                {
                                                    referDelugeFieldName = referDelugeFieldName + "." + subfieldsMap.get("first_name");
                                                }
                                                else if ("ADDRESS".equals(typeOfParent))
                                                {
                                                    referDelugeFieldName = referDelugeFieldName + "." + subfieldsMap.get("address_line_1");
                                                }
                                            }
                                        }
                                    }
                                    JSONArray showCols = null;
                                    // Example: tokensOrder ["FIRST_NAME","LAST_NAME"] on a parent
                                    // field "Customer" gives
                                    // ["Customer.first_name","Customer.last_name"] when subfield
                                    // names equal their type names.
                                    if (type.has("tokensOrder") && ("NAME".equals(typeOfParent) || "ADDRESS".equals(typeOfParent)))
                                    {
                                        showCols = new JSONArray();
                                        HashMap<String, String> subfieldsMap = null;
                                        if (subfieldDlgNamesMap.containsKey(sidl + "_" + tidl))
                                        {
                                            subfieldsMap = subfieldDlgNamesMap.get(sidl + "_" + tidl).get(fieldIndex);
                                        }
                                        JSONArray tokensOrder = type.getJSONArray("tokensOrder");
                                        for (int token = 0; token < tokensOrder.length(); token++)
                                        {
                                            String tokenTypeName = tokensOrder.getString(token);
                                            showCols.put(token, delugeNamesMap.get(fieldIndex) + "." + subfieldsMap.get(getDelugeTypeName(tokenTypeName)));
                                        }
                                    }
                                    else if (lookup.has("showCols") && lookup.getJSONArray("showCols").length() > 0)
                                    {
                                        showCols = lookup.getJSONArray("showCols");
                                        for (int k = 0; k < showCols.length(); k++)
                                        {
                                            showCols.put(k, delugeNamesMap.get(showCols.getInt(k)));
                                        }
                                    }
                                    boolean allowOtherChoice = type.has("allowOtherChoice") ? type.getBoolean("allowOtherChoice") : true;
                                    boolean required = type.has("required") ? type.getBoolean("required") : false;
                                    // Without both names no lookup can be written, so the column
                                    // is retyped to SINGLE_LINE.
                                    if (referFormName != null && referDelugeFieldName != null)
                                    {
                                        formNode.append(lookupfieldNode(sidl, tidl, typeDelugeName, referFormName, referDelugeFieldName, fieldDelugeName, fieldName, sid, tid, dependants, showCols, isMultiSelect, allowOtherChoice, required));
                                    }
                                    else
                                    {
                                        isLookupField = false;
                                        type.put("typeName", "SINGLE_LINE");
                                    }
                                }
                                catch (Exception e)
                                {
                                    isLookupField = false;
                                }
                            }
                        }
                    }
                    if (!isLookupField)
                    {
                        // A subform field lists the subform's form, which gets the "subform" flag.
                        // The link is stored like a lookup: key is the form holding the field,
                        // value is the referenced form.
                        if (typeDelugeName.equals("grid"))
                        {
                            JSONObject subform = type.getJSONObject("subform");
                            int rsid = subform.getInt("sid");
                            int rtid = subform.getInt("tid");
                            String parentDelugeName = formsMetaMap.get(rsid + "_" + rtid).getString(FORM_DELUGE_NAME);
                            formsMetaMap.get(rsid + "_" + rtid).put("subform", true);
                            formNode.append(getSubformNode(fieldDelugeName, fieldName, parentDelugeName));

                            String childkey = sid + "_" + tid;
                            if (childParents == null)
                            {
                                childParents = new HashMap<>();
                            }
                            if (childParents.containsKey(childkey))
                            {
                                JSONArray temp = childParents.get(childkey);
                                temp.put(rsid + "_" + rtid);
                            }
                            else
                            {
                                childParents.put(childkey, new JSONArray().put(rsid + "_" + rtid));
                            }
                        }
                        else
                        {
                            boolean multiSelect = false;
                            // The assignments inside the condition set multiSelect only for list
                            // and checkboxes; short-circuiting leaves it false for radio buttons
                            // and picklists. It becomes getColumnValues' split flag, so only
                            // multi-select columns break values on commas.
                            if (typeDelugeName.equals("radiobuttons") || typeDelugeName.equals("picklist") || (multiSelect = typeDelugeName.equals("list")) || (multiSelect = typeDelugeName.equals("checkboxes")))
                            {
                                JSONArray valuesArray = null;

                                // Explicit values win; an empty or missing array falls back to the
                                // column's data when jkey is set.
                                if (type.has("values"))
                                {
                                    valuesArray = type.getJSONArray("values");

                                    if ((valuesArray == null || valuesArray.length() == 0) && jkey != null)
                                    {
                                        valuesArray = getColumnValues(jkey, sid, tid, col, multiSelect, dataSource);
                                    }
                                }
                                else if (jkey != null)
                                {

                                    valuesArray = getColumnValues(jkey, sid, tid, col, multiSelect, dataSource);
                                }

                                StringBuffer vals = new StringBuffer();
                                vals.append('{');
                                // With no values at all the choice list is {""}.
                                if (valuesArray != null && valuesArray.length() != 0)
                                {
                                    int length = valuesArray.length();
                                    for (int index = 0; index < length; index++)
                                    {
                                        String value = valuesArray.getString(index);
                                        value = ConstructDS.escapeSpecialChars(value);
                                        value = value.replaceAll("(\r\n|\r|\n)", "");
                                        value = value.trim();
                                        if (index == (length - 1))
                                        {
                                            vals.append("\"" + value + "\"");
                                        }
                                        else
                                        {
                                            vals.append("\"" + value + "\",");
                                        }
                                    }
                                }
                                else
                                {
                                    vals.append("\"\"");
                                }
                                vals.append('}');
                                listSrc = vals.toString();
                            }

                            // fieldNode returns null only for a null type object.
                            String node = fieldNode(type, fieldDelugeName, fieldName, tooltip, listSrc, null, pii, ephi, encrypted);
                            if (node != null)
                            {
                                formNode.append(node);
                            }
                        }
                    }
                }
            }
        }
        // Actions follow all fields inside the form body.
        formNode.append(actionsNode(fieldNames, fieldDelugeNames, types, validations));
        formNode.append("}\n");
        return formNode.toString();
    }

    /**
     * Joins tokens in order: VARIABLE tokens are replaced by the "name" in map, any other token's
     * value is copied as it is. Example: Col1, "+", Col2 with names Price and Tax gives
     * "Price+Tax". It returns null as soon as a variable is not in map.
     */
    public String replaceFormulaTokens(JSONArray tokens, JSONObject map)
    {
        StringBuffer formula = new StringBuffer();
        for (int index = 0; index < tokens.length(); index++)
        {
            JSONObject token = tokens.getJSONObject(index);
            // value = "Col1"
            String type = token.getString("type");
            String value = token.getString("value");
            if ("VARIABLE".equals(type))
            {
                if (!map.has(value))
                {
                    return null;
                }
                String replaceValue = map.getJSONObject(value).getString("name");
                formula.append(replaceValue);
            }
            else
            {
                formula.append(value);
            }
        }
        return formula.toString();
    }


    /**
     * True only when the column's type is SINGLE_LINE; JSON errors give false.
     */
    private boolean isFieldTypeText(String formId, int col)
    {
        try
        {
            JSONArray types = formsMetaMap.get(formId).getJSONArray("type");
            for (int i = 0; i < types.length(); i++)
            {
                JSONObject type = types.getJSONObject(i);
                if (col == type.getInt("col"))
                {
                    String typeName = type.getString("typeName");
                    if (typeName.equals("SINGLE_LINE"))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    /**
     * True for NUMBER, DECIMAL, CURRENCY and PERCENT columns; JSON errors give false.
     */
    private boolean isFieldTypeNumeric(String formId, int col)
    {
        try
        {
            JSONArray types = formsMetaMap.get(formId).getJSONArray("type");
            for (int i = 0; i < types.length(); i++)
            {
                JSONObject type = types.getJSONObject(i);
                if (col == type.getInt("col"))
                {
                    String typeName = type.getString("typeName");
                    if (typeName.equals("NUMBER") || typeName.equals("DECIMAL") || typeName.equals("CURRENCY") || typeName.equals("PERCENT"))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    /**
     * Maps input type names to script type names and subfield names; anything unknown becomes
     * "text". CURRENCY maps to "USD", which fieldNode may replace with the field's symbol. The
     * subfield strings here, such as "first_name" and "address_line_1", are the keys other methods
     * look up in subfieldDlgNamesMap.
     */
    private static String getDelugeTypeName(String fieldType) throws JSONException
    {
        String type = "text";
        if (fieldType.equals("SINGLE_LINE"))
        {
            type = "text";
        }
        else if (fieldType.equals("MULTI_LINE"))
        {
            type = "textarea";
        }
        else if (fieldType.equals("NUMBER"))
        {
            type = "number";
        }
        else if (fieldType.equals("DECIMAL"))
        {
            type = "decimal";
        }
        else if (fieldType.equals("DROP_DOWN"))
        {
            type = "picklist";
        }
        else if (fieldType.equals("RADIO_BUTTON"))
        {
            type = "radiobuttons";
        }
        else if (fieldType.equals("CURRENCY"))
        {
            type = "USD";
        }
        else if (fieldType.equals("PERCENT"))
        {
            type = "percentage";
        }
        else if (fieldType.equals("DATE"))
        {
            type = "date";
        }
        else if (fieldType.equals("DATE_TIME"))
        {
            type = "datetime";
        }
        else if (fieldType.equals("TIME"))
        {
            type = "time";
        }
        else if (fieldType.equals("DECISION_BOX"))
        {
            type = "checkbox";
        }
        else if (fieldType.equals("AUTO_NUMBER"))
        {
            type = "autonumber";
        }
        else if (fieldType.equals("FORMULA"))
        {
            type = "formula";
        }
        else if (fieldType.equals("EMAIL"))
        {
            type = "email";
        }
        else if (fieldType.equals("RICH_TEXT"))
        {
            type = "richtext";
        }
        else if (fieldType.equals("DATE_TIME"))
        {
            type = "datetime";
        }
        else if (fieldType.equals("URL"))
        {
            type = "url";
        }
        else if (fieldType.equals("SINGLE_SELECT_LOOKUP"))
        {
            type = "picklist";
        }
        else if (fieldType.equals("MULTI_SELECT_LOOKUP"))
        {
            type = "list";
        }
        else if (fieldType.equals("MULTI_SELECT_LIST"))
        {
            type = "list";
        }
        else if (fieldType.equals("MULTI_SELECT_CHECKBOX"))
        {
            type = "checkboxes";
        }
        else if (fieldType.equals("NAME"))
        {
            type = "name";
        }
        else if (fieldType.equals("PREFIX"))
        {
            type = "prefix";
        }
        else if (fieldType.equals("FIRST_NAME"))
        {
            type = "first_name";
        }
        else if (fieldType.equals("LAST_NAME"))
        {
            type = "last_name";
        }
        else if (fieldType.equals("SUFFIX"))
        {
            type = "suffix";
        }
        else if (fieldType.equals("ADDRESS"))
        {
            type = "address";
        }
        else if (fieldType.equals("ADDRESS_LINE1"))
        {
            type = "address_line_1";
        }
        else if (fieldType.equals("ADDRESS_LINE2"))
        {
            type = "address_line_2";
        }
        else if (fieldType.equals("DISTRICT_CITY"))
        {
            type = "district_city";
        }
        else if (fieldType.equals("STATE_PROVINCE"))
        {
            type = "state_province";
        }
        else if (fieldType.equals("POSTAL_CODE"))
        {
            type = "postal_Code";
        }
        else if (fieldType.equals("LATITUDE"))
        {
            type = "latitude";
        }
        else if (fieldType.equals("LONGITUDE"))
        {
            type = "longitude";
        }
        else if (fieldType.equals("PHONE_NUMBER"))
        {
            type = "phonenumber";
        }
        else if (fieldType.equals("COUNTRY"))
        {
            type = "country";
        }
        else if (fieldType.equals("SUBFORM"))
        {
            type = "grid";
        }
        return type;
    }

    /**
     * Wraps the add and edit action blocks for a form.
     */
    private String actionsNode(LinkedHashMap<Integer, String> fieldNames, LinkedHashMap<Integer, String> fieldDelugeNames, JSONArray types, JSONArray validations) throws JSONException
    {
        StringBuffer actionNode = new StringBuffer();
        actionNode.append("actions{ " + "\n");
        addAction(actionNode, "ADD", fieldNames, fieldDelugeNames, types, validations);
        addAction(actionNode, "EDIT", fieldNames, fieldDelugeNames, types, validations);
        actionNode.append("}\n");
        return actionNode.toString();
    }

    /**
     * ADD gets a validating submit button and a reset button; EDIT gets a validating update button
     * (type submit) and a cancel button. Both get the same on-load block.
     */
    private void addAction(StringBuffer actionNode, String action, LinkedHashMap<Integer, String> fieldNames, LinkedHashMap<Integer, String> fieldDelugeNames, JSONArray types, JSONArray validations) throws JSONException
    {
        if (action.equals("ADD"))
        {

            String submit = fieldActionNode("submit", "Submit", "submit", true, types, validations);
            String reset = fieldActionNode("reset", "Reset", "reset", false, null, null);
            String load = getOnLoadNode(types);
            actionNode.append("on add" + " \n {");
            actionNode.append(submit);
            actionNode.append(reset);
            if (load.length() != 0)
            {
                actionNode.append(load);
            }
            actionNode.append("}\n");
        }
        if (action.equals("EDIT"))
        {
            String update = fieldActionNode("update", "Update", "submit", true, types, validations);
            String cancel = fieldActionNode("cancel", "Cancel", "cancel", false, null, null);
            String load = getOnLoadNode(types);
            actionNode.append("on edit" + " \n {");
            actionNode.append(update);
            actionNode.append(cancel);
            if (load.length() != 0)
            {
                actionNode.append(load);
            }
            actionNode.append("}\n");
        }
    }

    /**
     * Disables every field whose type has an "eq" key when the form loads; it returns an empty
     * string when there is none, so callers add nothing.
     */
    private String getOnLoadNode(JSONArray types) throws JSONException
    {
        StringBuffer node = new StringBuffer();
        boolean onLoad = false;
        for (int i = 0, len = types.length(); i < len; i++)
        {
            JSONObject typeJSON = types.getJSONObject(i);
            if (!typeJSON.has("eq"))
            {
                continue;
            }
            if (!onLoad)
            {
                node.append("on load" + "{\n");
                onLoad = true;
            }
            node.append("disable " + typeJSON.getString(DELUGE_NAME) + ";\n");
        }
        if (onLoad)
        {
            node.append("}\n");
        }
        return node.toString();
    }

    /**
     * Builds one button entry. The "on validate" block appears only for validating buttons with at
     * least one rule. Rules whose column has no type are skipped, and a null script from
     * ValidationScriptUtils is written as a blank line.
     */
    private String fieldActionNode(String actionDelugeName, String displayName, String type, boolean validate, JSONArray types, JSONArray validations) throws JSONException
    {
        StringBuffer fieldNode = new StringBuffer();
        fieldNode.append(actionDelugeName + "\n");
        fieldNode.append('(');
        fieldNode.append("type = " + type + "\n");
        if (displayName != null)
        {
            fieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(displayName) + "\"" + "\n");
        }
        if (validate && validations != null && validations.length() != 0)
        {
            fieldNode.append("on validate \n { \n");
            for (int i = 0; i < validations.length(); i++)
            {
                JSONObject dv = validations.getJSONObject(i);
                String val1 = dv.has("val1") ? dv.getString("val1") : null;
                String val2 = dv.has("val2") ? dv.getString("val2") : null;
                int col = dv.getInt("col");
                JSONObject typeJSON = getFieldType(types, col);
                if (typeJSON != null)
                {
                    String typeName = typeJSON.getString("typeName");
                    String delugeName = typeJSON.getString(DELUGE_NAME);
                    String delugeType = getDelugeTypeName(typeName);
                    String msg = null;
                    if (dv.has("msg"))
                    {
                        msg = dv.getString("msg");
                    }
                    String script = ValidationScriptUtils.getValidateScript(dv.getInt("type"), dv.getInt("opr"), val1, val2, dv.getBoolean("stop"), msg, typeJSON.getString(DISPLAY_NAME), delugeName, delugeType);
                    if (script == null)
                    {
                        script = "";
                    }
                    fieldNode.append("\n" + script + "\n");
                }
            }
            fieldNode.append("}\n");
        }
        fieldNode.append(")\n");
        return fieldNode.toString();
    }

    /**
     * Writes a lookup field whose values come from the referenced form's ID and whose display is
     * one field or several showCols joined with spaces. Dependants become an "on user input"
     * script that copies parent fields into this form's fields. The script is dropped when no
     * dependant resolves.
     */
    private String lookupfieldNode(int rsid, int rtid, String type, String referDelugeFormName, String referDelugeFieldName, String fieldDelugeName, String fieldName, int sid, int tid, JSONArray dependants, JSONArray showCols, boolean isMulti, boolean allowOtherChoice, boolean required) throws JSONException
    {

        StringBuffer lookupfieldNode = new StringBuffer();
        StringBuffer lookupScriptnode = new StringBuffer();
        if (required)
        {
            lookupfieldNode.append("must have ");
        }
        lookupfieldNode.append(fieldDelugeName);
        lookupfieldNode.append('(');
        lookupfieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(fieldName) + "\"" + "\n");
        lookupfieldNode.append("type = " + type + "\n");
        lookupfieldNode.append("values = " + referDelugeFormName + ".ID" + "\n");
        if (showCols == null)
        {
            lookupfieldNode.append("displayformat = [ " + referDelugeFieldName + " ]" + "\n");
        }
        else
        {
            StringBuffer displayFormat = new StringBuffer();
            for (int i = 0; i < showCols.length(); i++)
            {
                if (displayFormat.length() > 0)
                {
                    displayFormat.append(" + \" \" + ");
                }
                displayFormat.append(showCols.getString(i));
            }
            lookupfieldNode.append("displayformat = [" + displayFormat + "]" + "\n");
        }

        if (allowOtherChoice)
        {
            lookupfieldNode.append("allow new entries = true\n");
            lookupfieldNode.append("[\ndisplayname = \"Add New\"\n]\n");
        }
        lookupfieldNode.append("sortorder = ascending\n");
        lookupfieldNode.append("searchable = true\n");
        lookupfieldNode.append("width = 206px\n");
        if (dependants != null && dependants.length() != 0)
        {
            // The direct form-link style passes -1/-1 with null dependants, so only sid/tid
            // lookups reach this block.
            LinkedHashMap<Integer, String> parentDelugeNames = fieldDlgNamesMap.get(rsid + "_" + rtid);
            LinkedHashMap<Integer, String> childDelugeNames = fieldDlgNamesMap.get(sid + "_" + tid);
            lookupScriptnode.append("on user input{\n");
            lookupScriptnode.append("rows = " + referDelugeFormName + " [ID  == input." + fieldDelugeName + "];\n");
            boolean lookupSelected = false;

            for (int i = 0, len = dependants.length(); i < len; i++)
            {

                StringBuffer lscriptNode = new StringBuffer();
                JSONObject depObj = dependants.getJSONObject(i);
                // Only dependants with exactly the two keys "c" (this form's column) and "p" (the
                // parent's column) are used. Example: {c:2,p:0} with names City and Town gives
                // input.City = rows.Town.
                if (depObj.length() != 2)
                {
                    continue;
                }
                int cindex = depObj.getInt("c");
                int pindex = depObj.getInt("p");
                String childDelugeName = childDelugeNames.get(cindex);
                String parentDelugeName = parentDelugeNames.get(pindex);
                if ((childDelugeName != null && parentDelugeName != null) && (childDelugeName.length() > 0 && parentDelugeName.length() > 0))
                {
                    lscriptNode.append("input." + childDelugeName + " =  rows." + parentDelugeName + ";\n");
                    lookupSelected = true;
                    lookupScriptnode.append(lscriptNode);
                }
                lscriptNode.setLength(0);
            }
            if (lookupSelected)
            {
                lookupScriptnode.append("}\n");
            }
            else
            {
                lookupScriptnode.setLength(0);
            }
        }
        if (lookupScriptnode.length() > 0)
        {
            lookupfieldNode.append(lookupScriptnode);
        }
        lookupfieldNode.append(")\n");
        return lookupfieldNode.toString();
    }

    /**
     * A grid field whose values are the subform's form IDs.
     */
    public static String getSubformNode(String fieldDelugeName, String fieldDisplayName, String parentDelugeName)
    {

        StringBuffer fieldNode = new StringBuffer();
        fieldNode.append(fieldDelugeName + "\n");
        fieldNode.append('(');
        fieldNode.append("type = grid" + "\n");
        fieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(fieldDisplayName) + "\"" + "\n");
        fieldNode.append("values = " + parentDelugeName + ".ID" + "\n");
        fieldNode.append(")\n");
        return fieldNode.toString();
    }

    /**
     * Node for a formula field; value is wrapped in parentheses, and isString adds plain-text
     * display settings.
     */
    private String fieldNode(String fieldDelugeName, String type, String displayName, String value, boolean visibility, boolean isString)
    {
        StringBuffer fieldNode = new StringBuffer();
        fieldNode.append(fieldDelugeName + "\n");
        fieldNode.append('(');
        fieldNode.append("type = " + type + "\n");
        fieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(displayName) + "\"" + "\n");
        fieldNode.append("value = (" + value + ")" + "\n");
        fieldNode.append("visibility = " + visibility + "\n");
        if (isString)
        {
            fieldNode.append("display type = text \n");
            fieldNode.append("format = plaintext \n");
        }
        fieldNode.append(")\n");
        return fieldNode.toString();
    }

    /**
     * Builds the node for a regular field from its type object. "must have" and "unique" prefixes
     * are added where they apply. Auto numbers and currencies are adjusted first, then
     * type-specific settings and initial values follow, and the personal-data and encryption flags
     * come last. It returns null only for a null type object.
     */
    private String fieldNode(JSONObject typeJSON, String fieldDelugeName, String fieldDisplayName, String tooltip, String values, Boolean visibility, boolean pii, boolean ephi, boolean encrypted) throws JSONException
    {
        if (typeJSON != null)
        {
            String typeName = typeJSON.getString("typeName");
            String typeDelugeName = getDelugeTypeName(typeName);
            boolean required = typeJSON.has("required") && typeJSON.optBoolean("required", false);
            boolean unique = typeJSON.has("unique") && typeJSON.optBoolean("unique", false);
            int maxLength = typeJSON.has("maxLength") ? typeJSON.optInt("maxLength", -1) : -1;
            boolean allowOtherChoice = typeJSON.has("allowOtherChoice") ? typeJSON.optBoolean("allowOtherChoice", true) : true;
            String initialValue = typeJSON.has("initial") ? typeJSON.getString("initial") : null;
            String start = null;
            boolean isCurrency = false;
            boolean isDate = false, isDateTime = false, isTime = false;
            boolean isList = typeDelugeName.equals("picklist") || typeDelugeName.equals("radiobuttons") || typeDelugeName.equals("checkboxes") || typeDelugeName.equals("list");
            boolean isAutoNumber = typeDelugeName.equals("autonumber");
            // An auto number with "eq" is emitted as a number; getOnLoadNode disables the same
            // field on load.
            if (isAutoNumber)
            {
                if (typeJSON.has("eq"))
                {
                    typeDelugeName = "number";
                }
                else if (typeJSON.has("start"))
                {
                    start = String.valueOf(typeJSON.getInt("start"));
                }
                else
                {
                    start = String.valueOf(1);
                }
            }
            else if (typeDelugeName.equals("USD"))
            {
                if (typeJSON.has("symbol"))
                {
                    typeDelugeName = typeJSON.getString("symbol");
                }
                isCurrency = true;
            }
            StringBuffer fieldNode = new StringBuffer();
            // isAutoNumber is fixed before the switch to "number", so an "eq" auto number still
            // gets neither "must have" nor "unique".
            if (required && !isAutoNumber)
            {
                fieldNode.append("must have ");
            }
            if (unique && !isList && !isAutoNumber)
            {
                fieldNode.append("unique ");
            }

            fieldNode.append(fieldDelugeName + "\n");
            fieldNode.append('(');

            fieldNode.append("type = " + typeDelugeName + "\n");
            if ("address".equals(typeDelugeName))
            {
                fieldNode.append("usemap = true\n");
                fieldNode.append("inlinesearch = false\n");
            }
            if (fieldDisplayName != null)
            {
                fieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(fieldDisplayName) + "\"" + "\n");
            }
            if (visibility != null)
            {
                fieldNode.append("visibility = " + visibility + "\n");
            }
            if (tooltip != null)
            {
                fieldNode.append("tooltip = " + "\"" + tooltip + "\"" + "\n");
            }
            if (typeDelugeName.equals("text") || typeDelugeName.equals("email"))
            {
                if (maxLength != -1)
                {
                    fieldNode.append("maxchar = " + maxLength + "\n");
                }
                if (initialValue != null)
                {
                    // Cut to 100 characters, escaped and stripped of line breaks; for email fields
                    // the escaped text must still pass ValidatorUtils.isValidEmail or no initial
                    // value is written.
                    initialValue = initialValue.substring(0, Math.min(initialValue.length(), MAX_INITIAL_VAL_LEN));
                    initialValue = ConstructDS.escapeSpecialChars(initialValue);
                    initialValue = initialValue.replaceAll("(\r\n|\r|\n)", "");
                    boolean isValid = true;
                    if (typeDelugeName.equals("email"))
                    {
                        isValid = ValidatorUtils.isValidEmail(initialValue);
                    }
                    if (isValid)
                    {
                        fieldNode.append("initial value = " + "\"" + initialValue + "\"" + "\n");
                    }
                }
            }
            else if (typeDelugeName.equals("richtext"))
            {
                fieldNode.append("height = 200px" + "\n");
                fieldNode.append("width = 382px" + "\n");
                fieldNode.append("toolbar = enable" + "\n");
            }
            else if (typeDelugeName.equals("textarea"))
            {
                fieldNode.append("height = 100px" + "\n");
                fieldNode.append("width = 200px" + "\n");

            }
            else if (isList)
            {
                if (values != null)
                {
                    fieldNode.append("values = " + values);
                }
                if ((typeDelugeName.equals("picklist") || typeDelugeName.equals("radiobuttons")) && allowOtherChoice)
                {
                    fieldNode.append("\n" + "others option = true" + "\n");
                }
            }
            // Name field script node
            else if (typeDelugeName.equals("name"))
            {
                JSONArray subFields = typeJSON.getJSONArray("subFields");
                fieldNode.append(getNameFieldNode(subFields));
            }
            // Address field script node
            else if (typeDelugeName.equals("address"))
            {
                JSONArray subFields = typeJSON.getJSONArray("subFields");
                fieldNode.append(getAddressFieldNode(subFields));
            }

            else if (typeDelugeName.equals("decimal") || isCurrency || typeDelugeName.equals("percentage"))
            {

                // Example: 12 decimals without maxLength gives 10 digits; since 12 >= 10 and both
                // are below 19, digits become 19. With maxLength 25 digits are capped at 19, and
                // 19 decimals are then cut to 18.
                String dec = typeJSON.has("noOfDecimals") ? String.valueOf(typeJSON.optInt("noOfDecimals")) : null;
                int decimalPlacesCount = dec != null ? Integer.valueOf(dec) : DEFAULT_DECIMALS_COUNT;
                int maxDigits = maxLength != -1 ? maxLength : DEFAULT_DIGITS_LENGTH;
                if (maxDigits > ConstructDS.MAX_DIGITS_LENGTH)
                {
                    maxDigits = ConstructDS.MAX_DIGITS_LENGTH;
                }
                if (decimalPlacesCount >= maxDigits)
                {
                    if (decimalPlacesCount < ConstructDS.MAX_DIGITS_LENGTH && maxDigits < ConstructDS.MAX_DIGITS_LENGTH)
                    {
                        maxDigits = ConstructDS.MAX_DIGITS_LENGTH;
                    }
                    else
                    {
                        decimalPlacesCount = maxDigits - 1;
                    }
                }
                fieldNode.append("decimalplace = " + decimalPlacesCount + "\n");
                fieldNode.append("maxchar = " + maxDigits + "\n");
                if (initialValue != null)
                {
                    try
                    {
                        // Written unquoted, and only when it parses as a Double.
                        new Double(initialValue);
                        fieldNode.append("initial value = " + initialValue + " \n");
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            else if (typeDelugeName.equals("number"))
            {
                if (maxLength != -1)
                {
                    fieldNode.append("maxchar = " + maxLength + "\n");
                }
                if (initialValue != null)
                {
                    try
                    {
                        // Written only when it parses as a Long.
                        new Long(initialValue);
                        fieldNode.append("initial value = " + initialValue + " \n");
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            else if (typeDelugeName.equals("autonumber"))
            {
                if (start != null)
                {
                    fieldNode.append("start index = " + start + "\n");
                }
            }
            else if ((isDate = ("date").equals(typeDelugeName)) || (isDateTime = ("datetime").equals(typeDelugeName)) || (isTime = ("time").equals(typeDelugeName)))
            {
                if (initialValue != null)
                {
                    boolean isValidDate = false, isValidDateTime = false, isValidTime = false;
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    try
                    {
                        df.parse(initialValue);
                        isValidDate = true;
                    }
                    catch (Exception e)
                    {
                    }
                    DateFormat dtf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                    try
                    {
                        dtf.parse(initialValue);
                        isValidDateTime = true;
                    }
                    catch (Exception e)
                    {
                    }
                    DateFormat tf = new SimpleDateFormat("HH:mm:ss");
                    try
                    {
                        tf.parse(initialValue);
                        isValidTime = true;
                    }
                    catch (Exception e)
                    {
                    }
                    if ((isDate && isValidDate) || (isDateTime && (isValidDateTime || isValidDate)) || (isTime && isValidTime))
                    {
                        fieldNode.append("initial value = " + "\"" + initialValue + "\"" + "\n");
                    }
                }
            }
            else if (("checkbox").equals(typeDelugeName))
            {
                // Only the literals "true" and "false" are written.
                if (initialValue != null && ("true".equals(initialValue) || "false".equals(initialValue)))
                {
                    fieldNode.append("initial value = " + initialValue + "\n");
                }
            }
            if (pii)
            {
                fieldNode.append("personal data = true" + "\n");
            }
            if (ephi)
            {
                fieldNode.append("isephi = true" + "\n");
            }
            if (encrypted)
            {
                fieldNode.append("isencrypted = true" + "\n");
            }
            fieldNode.append(")\n");
            return fieldNode.toString();
        }
        return null;
    }

    /**
     * Emits the subfields in the fixed order prefix, first, last, suffix whatever their order in
     * the array. First name is always visible; the others default to hidden when they have no
     * "visibility".
     */
    private String getNameFieldNode(JSONArray subFields) throws JSONException
    {
        StringBuffer fieldNode = new StringBuffer();
        String prefix = null, fname = null, lname = null, suffix = null;
        for (int i = 0; i < subFields.length(); i++)
        {
            JSONObject subfieldObj = subFields.getJSONObject(i);
            String typeName = subfieldObj.getString("typeName");
            if ("PREFIX".equals(typeName))
            {
                prefix = namePrefixSubFieldNode(subfieldObj.getString(DELUGE_NAME), subfieldObj.optString(DISPLAY_NAME, typeName), subfieldObj.getString("values"), subfieldObj.optBoolean("visibility", false));
            }
            else if ("FIRST_NAME".equals(typeName))
            {
                fname = getFieldNode(subfieldObj.getString(DELUGE_NAME), subfieldObj.optString(DISPLAY_NAME, typeName), "first_name", true);
            }
            else if ("LAST_NAME".equals(typeName))
            {
                lname = getFieldNode(subfieldObj.getString(DELUGE_NAME), subfieldObj.optString(DISPLAY_NAME, typeName), "last_name", subfieldObj.optBoolean("visibility", false));
            }
            else if ("SUFFIX".equals(typeName))
            {
                suffix = getFieldNode(subfieldObj.getString(DELUGE_NAME), subfieldObj.optString(DISPLAY_NAME, typeName), "suffix", subfieldObj.optBoolean("visibility", false));
            }
        }
        if (prefix != null)
        {
            fieldNode.append(prefix);
        }
        if (fname != null)
        {
            fieldNode.append(fname);
        }
        if (lname != null)
        {
            fieldNode.append(lname);
        }
        if (suffix != null)
        {
            fieldNode.append(suffix);
        }
        return fieldNode.toString();
    }

    /**
     * Emits address subfields in array order, each with its own type name and hidden unless
     * "visibility" says otherwise.
     */
    private String getAddressFieldNode(JSONArray subFields) throws JSONException
    {
        StringBuffer fieldNode = new StringBuffer();
        for (int i = 0; i < subFields.length(); i++)
        {
            JSONObject subfieldObj = subFields.getJSONObject(i);
            String typeName = subfieldObj.getString("typeName");
            String delugeType = getDelugeTypeName(typeName);
            String node = getFieldNode(subfieldObj.getString(DELUGE_NAME), subfieldObj.optString(DISPLAY_NAME, typeName), delugeType, subfieldObj.optBoolean("visibility", false));
            if (node != null)
            {
                fieldNode.append(node);
            }
        }
        return fieldNode.toString();
    }

    /**
     * The prefix subfield takes its choices through "value =" in the choice-list syntax prepared
     * earlier.
     */
    private String namePrefixSubFieldNode(String delugeName, String displayName, String choices, Boolean visibility) throws JSONException
    {
        StringBuffer fieldNode = new StringBuffer();
        fieldNode.append(delugeName + "\n");
        fieldNode.append('(');
        fieldNode.append("type = prefix" + "\n");
        if (displayName == null)
        {
            displayName = delugeName;
        }
        if (displayName != null)
        {
            fieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(displayName) + "\"" + "\n");
        }
        if (visibility != null)
        {
            fieldNode.append("visibility = " + visibility + "\n");
        }
        if (choices != null)
        {
            fieldNode.append("value = " + choices + "\n");
        }
        fieldNode.append(")\n");
        return fieldNode.toString();
    }

    private String getFieldNode(String delugeName, String displayName, String typeDelugeName, Boolean visibility) throws JSONException
    {
        StringBuffer fieldNode = new StringBuffer();
        fieldNode.append(delugeName + "\n");
        fieldNode.append('(');
        fieldNode.append("type = " + typeDelugeName + "\n");
        if (displayName != null)
        {
            fieldNode.append("displayname = " + "\"" + ConstructDS.escapeSpecialChars(displayName) + "\"" + "\n");
        }
        if (visibility != null)
        {
            fieldNode.append("visibility = " + visibility + "\n");
        }
        fieldNode.append(")\n");
        return fieldNode.toString();
    }

    /**
     * Fixed layout, theme and color settings appended once per application.
     */
    private String customNode(String layout, String baseTheme, String color)
    {
        StringBuffer customNode = new StringBuffer();
        customNode.append("customize");
        customNode.append('{');
        customNode.append("layout = " + "\"" + layout + "\"" + "\n");
        customNode.append("base theme = " + "\"" + baseTheme + "\"" + "\n");
        customNode.append("color = " + "\"" + color + "\"" + "\n");
        customNode.append("new theme = 1" + "\n");
        customNode.append("icons = true" + "\n");
        customNode.append("}\n");
        return customNode.toString();
    }

    /**
     * True for an empty or all-whitespace string; null counts as not empty.
     */
    public static boolean isEmptyString(String str)
    {
        if (str == null)
        {
            return false;
        }

        final int strLength = str.length();
        for (int i = 0; i < strLength; i++)
        {
            if (!Character.isWhitespace(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Null until sectionNode meets a non-empty form or the setter is used.
     */
    public String getFirstTableId()
    {
        return firstTableId;
    }

    public void setFirstTableId(String firstTableId)
    {
        this.firstTableId = firstTableId;
    }
}
