/*
 * Turns spreadsheet labels into identifiers and display strings for generated application schemas.
 * It also supplies helpers for column properties, themes, report names and dashboard analysis.
 * Each instance keeps two registries that getDelugeName fills. Names it returns are therefore
 * distinct across every call on the same object, while the static helpers keep no state.
 * getDelugeName passes a label through removeSpecialCharacters, a numeric check, isReservedName, a
 * length cut and two uniqueness passes. analyser runs report and chart analysis in a fixed order
 * and stores the configured dashboard elements on the database object.
 */
package com.zoho.sheet2app.external.creator.schema;

import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.dashboard.analyzer.S2ADBMetaConnectorImpl;
import com.zoho.sheet2app.dashboard.charts.analyzers.SpreadSheetChartAnalyser;
import com.zoho.sheet2app.dashboard.designer.DashboardAnalyzer;
import com.zoho.sheet2app.dashboard.designer.DashboardElements;
import com.zoho.sheet2app.dashboard.reports.analyzers.ReportAnalyzer;
import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.deluge.DelugeKeywordsList;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.importTask.RedisDataConnector;
import com.zoho.sheet2app.external.creator.importTask.ZTablesConnector;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRBooleanColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDateColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRDecimalColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRNumberColumnProperties;
import com.zoho.sheet2app.external.creator.schema.properties.ZCRStringColumnProperties;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class ZCRDelugeUtils {
    private static final Logger LOGGER = Logger.getLogger(ZCRDelugeUtils.class.getName());

    /**
     * Theme numbers offered when the menu sits on top or on the left; getThemeNumber picks from
     * these, and the THEME_*_COLORS arrays list the colour indexes getThemeColor may return for
     * themes 4, 6 and 11.
     */
    private static final int[] MENU_ON_TOP_THEMES = new int[]{4, 6};
    private static final int[] MENU_ON_LEFT_THEMES = new int[]{11};
    private static final int[] THEME_FOUR_COLORS = new int[]{1, 3, 4, 5, 6};
    private static final int[] THEME_SIX_COLORS = new int[]{1, 3, 4, 6, 7};
    private static final int[] THEME_ELEVEN_COLORS = new int[]{1, 2, 3, 4, 5, 6};

    /**
     * Candidate colours for getMobileDashboardColor, chosen at random per call.
     */
    private static final String[] MOBILE_COLORS = new String[]{"blue", "red", "green", "turquoise"};

    /**
     * Font names returned by getFontName; DEFAULT is used for any theme without its own font.
     */
    private static final String RUBIK = "rubik";
    private static final String DEFAULT = "Default";
    private static final String SOURCESANSPRO = "sourcesanspro";
    private static final String NUNITO = "nunito";
    private static final String POPPINS = "poppins";
    private static final String LATO = "lato";

    /**
     * Length caps used by the name builders: 200 for column display names, 90 for deluge names, 50
     * for form and app names, 255 for tooltips.
     */
    private static final int MAX_FIELD_LENGTH = 200;
    private static final int MAX_FIELD_LINK_NAME_LENGTH = 90;
    private static final int MAX_FORM_LENGTH = 50;
    private static final int MAX_APP_LENGTH = 50;
    private static final int TOOLTIP_MAX_LEN = 255;
    private static final int MAX_NUMBER_OF_CHOICES = SheetAppConstants.MAX_NUMBER_OF_CHOICES;

    /**
     * Per-instance state for getDelugeName: a lowercased name mapped to the next suffix number,
     * and every name already returned. Uniqueness holds only within one instance.
     */
    private Map<String, Integer> dlgDuplicates = null;
    private List<String> dlgNamesList = null;

    /**
     * Single-character test used by removeUnsupportedCharacters: letters and marks in any script,
     * digits, hyphen, underscore, carriage return, tab, form feed and the listed punctuation.
     */
    private static final String APP_NAME_REGEX = "^([0-9a-zA-Z\\p{L}\\p{M}\\p{N}\\-\\_\\r\\t\\f\\*\\@\\/\\!\\:\\|\\~|&]+)$";
    public static final Pattern APP_NAME_PATTERN = Pattern.compile(APP_NAME_REGEX);

    /**
     * A new instance starts with empty registries, so its first call for any label keeps the
     * cleaned name unsuffixed.
     */
    public ZCRDelugeUtils() {
        dlgDuplicates = new HashMap<>();
        dlgNamesList = new ArrayList<>();
    }

    /**
     * Example: " 2nd Order-Date " is trimmed and cleaned to "nd_Order_Date". The leading digit is
     * dropped, and the space and hyphen each become one underscore. If nothing survives cleaning,
     * typeName is used instead. The result is then checked against reserved words, cut to 90
     * characters and made unique against earlier calls on this instance.
     */
    public String getDelugeName(String displayName, String typeName, boolean isIntegrationTable) throws JSONException {
        String delugeName = displayName.trim();
        delugeName = removeSpecialCharacters(delugeName);
        if (delugeName.length() == 0) {
            delugeName = typeName;
        }

        // removeSpecialCharacters drops leading digits and underscores, so the cleaned name starts
        // with a letter. Here Double.parseDouble succeeds only on words such as "NaN" or
        // "Infinity", which are then replaced by typeName.
        try { //Pure numbers are not accepted as deluge name
            Double.parseDouble(delugeName);
            delugeName = typeName;
        } catch (NumberFormatException nfe) {
            //considered as valid field name
        }

        // isReservedName compares case-insensitively. A keyword X becomes X1, but integration
        // tables keep the name unchanged.
        if (isReservedName(delugeName) && !isIntegrationTable) {

            delugeName = delugeName + "1";
        }

        String modifiedName = delugeName;
        // The substring length works out to exactly 90, e.g. 95 characters gives 95 - (95 - 90) =
        // 90. A single trailing underscore left by the cut is then dropped, leaving 89.
        if (modifiedName.length() > MAX_FIELD_LINK_NAME_LENGTH) {
            modifiedName = delugeName.substring(0, delugeName.length() - (modifiedName.length() - MAX_FIELD_LINK_NAME_LENGTH));
            delugeName = modifiedName.endsWith("_") ? modifiedName.substring(0, modifiedName.length() - 1) : modifiedName;
        }

        // The duplicate check ignores case. The first "Name" stores 1 and stays "Name". A later
        // "name" gets suffix 1, becoming "name1", and moves the counter to 2, so a third gets
        // "Name2".
        String delugeNameFingerPrint = delugeName.toLowerCase();
        if (dlgDuplicates.containsKey(delugeNameFingerPrint)) {
            int dupNo = dlgDuplicates.get(delugeNameFingerPrint);
            dlgDuplicates.put(delugeNameFingerPrint, dupNo + 1);
            modifiedName = delugeName + dupNo;
            // When the suffix pushes the name past 90, the base is shortened by the overflow
            // before the number is re-added. A 90-character base with suffix 12 keeps 88 base
            // characters.
            if (modifiedName.length() > MAX_FIELD_LINK_NAME_LENGTH) {
                modifiedName = delugeName.substring(0, delugeName.length() - (modifiedName.length() - MAX_FIELD_LINK_NAME_LENGTH)) + dupNo;
            }
            delugeName = modifiedName;
        } else {
            dlgDuplicates.put(delugeNameFingerPrint, 1);
        }

        // This second pass is case-sensitive and catches clashes the counter can create. Labels
        // "A1", "A", "A" make the third call produce "A1", which is already taken, so it becomes
        // "A11". Each further pass appends to the previous attempt, e.g. "A11" then "A112".
        int uniqueNo = 1;
        modifiedName = delugeName;
        while (dlgNamesList.contains(delugeName)) {
            modifiedName = delugeName + uniqueNo;
            if (modifiedName.length() > MAX_FIELD_LINK_NAME_LENGTH) {
                modifiedName = delugeName.substring(0, delugeName.length() - (modifiedName.length() - MAX_FIELD_LINK_NAME_LENGTH)) + uniqueNo;
            }
            delugeName = modifiedName;
            uniqueNo++;
        }
        // Records the final name so later calls on this instance avoid it.
        dlgNamesList.add(delugeName);
        return delugeName;
    }

    /**
     * Keeps only ASCII letters, digits and underscores. Digits and underscores before the first
     * letter are skipped. After that, each run of other characters becomes one underscore placed
     * before the next kept letter or digit. Input underscores are buffered and flushed only when a
     * letter or digit follows, so trailing separators and underscores vanish. For example, "Total
     * $" gives "Total" and "a _b" gives "a__b".
     */
    public static String removeSpecialCharacters(String label) {
        StringBuffer  delugeName = new StringBuffer();
        String underscores = null;
        boolean appendUnderScore = false;
        boolean empty = true;
        int dlen = 0;
        int len = label.length();
        for (int i = 0; i < len; i++) {
            char ch = label.charAt(i);
            // Rechecked only until the builder first receives a character; once false it stays
            // false.
            if (empty) {
                dlen = delugeName.length();
                empty = ((dlen) == 0) ? true : false;
            }
            if (isAllowCharacterInDeluge(ch)) {
                // A leading digit or underscore is skipped, so results never begin with either,
                // and an all-digit label yields "".
                if ((ch == '_' || Character.isDigit(ch)) && empty) {
                    continue;
                } else if (ch == '_') {
                    if (underscores == null) {
                        underscores = new String();
                    }
                    if (appendUnderScore) {
                        underscores = underscores + "_";
                        appendUnderScore = false;
                    }
                    underscores = underscores + "_";
                } else {
                    if (appendUnderScore && !empty) {
                        delugeName.append('_');
                        appendUnderScore = false;
                    }
                    if (underscores != null) {
                        delugeName.append(underscores);
                        underscores = null;
                    }
                    delugeName.append(ch);
                }
            } else {
                // Disallowed characters before the first kept one set no flag, so leading spaces
                // or symbols leave no underscore.
                if (!empty) {

                    appendUnderScore = true;
                }

            }
        }
        return delugeName.toString();
    }

    /**
     * ASCII only: accented letters such as 'é' return false and are treated as separators.
     */
    public static boolean isAllowCharacterInDeluge(char ch) {
        if ((ch >= '0' && ch <= '9')   // 0-9
            || (ch >= 'a' && ch <= 'z')// a-z
            || (ch >= 'A' && ch <= 'Z')// A-Z
            || (ch == '_')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear case-insensitive scan over DelugeKeywordsList.getList() on every call.
     */
    public static boolean isReservedName(String name) {
        String[] keywordslist = DelugeKeywordsList.getList();
        for (String rword : keywordslist) {
            if (name.equalsIgnoreCase(rword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the indexes with underscores, e.g. (2, 3) gives "2_3".
     */
    public static String constructFormId(int groupIndex, int tableIndex) {
        return groupIndex + "_" + tableIndex;
    }

    /**
     * Same scheme with the column index added, e.g. (2, 3, 7) gives "2_3_7".
     */
    public static String constructColumnId(int groupIndex, int tableIndex, int columnIndex) {
        return groupIndex + "_" + tableIndex + "_" + columnIndex;
    }

    /**
     * Line breaks become spaces before the 200-character cut, so a "\r\n" becomes two spaces and
     * counts toward the limit.
     */
    public static String constructColumnDisplayName(String dispName) {
        dispName = dispName.replace('\n', ' ');
        dispName = dispName.replace('\r', ' ');
        if (dispName.length() > MAX_FIELD_LENGTH) {
            dispName = dispName.substring(0, MAX_FIELD_LENGTH);
        }
        return dispName;
    }

    /**
     * A null name gives "". The name is cut to 50 characters first, then each character rejected
     * by APP_NAME_PATTERN is replaced by a space, so the length is kept. For example, "Sales.Plan"
     * gives "Sales Plan".
     */
    public static String removeUnsupportedCharacters(String appName) {
        StringBuilder sb = new StringBuilder();
        if (appName != null) {
            appName = (appName.length() > MAX_APP_LENGTH) ? appName.substring(0, MAX_APP_LENGTH) : appName;
            for (int i = 0; i < appName.length(); i++) {
                if (APP_NAME_PATTERN.matcher(String.valueOf(appName.charAt(i))).matches()) {
                    sb.append(appName.charAt(i));
                } else {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Only names over 50 characters are cut. After the cut, any trailing '&' characters are
     * removed, while names of 50 or fewer are returned unchanged even if they end in '&'.
     */
    public static String constructFormName(String formName) {
        int length = formName.length();
        if (length > MAX_FORM_LENGTH) {
            formName = formName.substring(0, MAX_FORM_LENGTH);
            while (String.valueOf(formName.charAt(formName.length() - 1)).equals("&")) {
                formName = formName.substring(0, formName.length() - 1);
            }
        }
        return formName;
    }

    /**
     * quoteReplacement makes the replacement a literal backslash and quote, so a"b becomes a\"b.
     * Null passes through.
     */
    public static String escapeQuote(String displayName) {
        if (displayName != null) {
            displayName = (displayName.contains("\"")) ? displayName.replaceAll("\"", Matcher.quoteReplacement("\\\"")) : displayName;
        }
        return displayName;
    }

    /**
     * Backslashes are doubled before quotes are escaped. Reversing the order would double the
     * backslash added in front of each quote. For example, a\b" becomes a\\b\".
     */
    public static String escapeBackslashAndQuote(String displayName) {
        if (displayName != null) {
            displayName = (displayName.contains("\\")) ? displayName.replaceAll("\\\\", Matcher.quoteReplacement("\\\\")) : displayName;
            displayName = (displayName.contains("\"")) ? displayName.replaceAll("\"", Matcher.quoteReplacement("\\\"")) : displayName;
        }
        return displayName;
    }

    /**
     * Wraps Matcher.quoteReplacement so callers can pass text containing $ or \ as a literal
     * replaceAll replacement.
     */
    public static String quoteReplacement(String replacement) {
        return Matcher.quoteReplacement(replacement);
    }

    /**
     * Replaces the five XML special characters with entities, e.g. <a & 'b'> becomes &lt;a &amp;
     * &apos;b&apos;&gt;. Null passes through.
     */
    public static String replaceXMLSpecialChracter(String value) {
        if (value != null) {
            // The ampersand must be replaced first. Otherwise the "&" inside "&lt;" and the other
            // entities would be escaped again into "&amp;lt;".
            value = (value.contains("&")) ? value.replaceAll("&", "&amp;") : value;
            value = (value.contains("<")) ? value.replaceAll("<", "&lt;") : value;
            value = (value.contains(">")) ? value.replaceAll(">", "&gt;") : value;
            value = (value.contains("'")) ? value.replaceAll("'", "&apos;") : value;
            value = (value.contains("\"")) ? value.replaceAll("\"", "&quot;") : value;
        }
        return value;
    }

    /**
     * True for "" and whitespace-only strings. False for null and for anything holding a
     * non-whitespace character.
     */
    public static boolean isEmptyString(String str) {
        if (str == null) {
            return false;
        }
        int strLength = str.length();
        for (int i = 0; i < strLength; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each optional key is copied only when present, so absent keys leave the property object's
     * own defaults. A present "start" also sets hasDefaultStart. getInt and getBoolean throw
     * JSONException when a present value has the wrong type.
     */
    public static ZCRNumberColumnProperties setNumberColumnProperties( NumericType numericType, JSONObject column) {
        ZCRNumberColumnProperties properties = new ZCRNumberColumnProperties(numericType);
        if (column.has("start")) {
            properties.setHasDefaultStart(true);
            properties.setStartNumber(column.getInt("start"));
        }
        if (column.has("maxLength")) {
            properties.setMaxDigits(column.getInt("maxLength"));
        }
        if (column.has("pii")) {
            properties.setPii(column.getBoolean("pii"));
        }
        if (column.has("ephi")) {
            properties.setEphi(column.getBoolean("ephi"));
        }
        if (column.has("encrypted")) {
            properties.setEncrypted(column.getBoolean("encrypted"));
        }
        return properties;
    }

    /**
     * A missing "maxLength" is stored as -1. The currency code is taken from the "symbol" key.
     */
    public static ZCRDecimalColumnProperties setDecimalColumnProperties(NumericType numericType, JSONObject column) {
        ZCRDecimalColumnProperties properties = new ZCRDecimalColumnProperties(numericType);
        if (column.has("noOfDecimals")) {
            properties.setNoOfDecimals(column.getInt("noOfDecimals"));
        }
        if (column.has("maxLength")) {
            properties.setMaxLength(column.getInt("maxLength"));
        } else {
            properties.setMaxLength(-1);
        }
        if (column.has("symbol")) {
            properties.setCurrencyCode(column.getString("symbol"));
        }
        if (column.has("maxLength")) {
            properties.setMaxLength(column.getInt("maxLength"));
        }
        if (column.has("pii")) {
            properties.setPii(column.getBoolean("pii"));
        }
        if (column.has("ephi")) {
            properties.setEphi(column.getBoolean("ephi"));
        }
        if (column.has("encrypted")) {
            properties.setEncrypted(column.getBoolean("encrypted"));
        }
        return properties;
    }

    /**
     * A missing "maxLength" is stored as -1, as for decimals. "uniqueCount" and the three privacy
     * flags are copied only when present.
     */
    public static ZCRStringColumnProperties setStringColumnProperties(StringType stringType, JSONObject column) {
        ZCRStringColumnProperties properties = new ZCRStringColumnProperties(stringType);
        if (column.has("maxLength")) {
            properties.setMaxLength(column.getInt("maxLength"));
        } else {
            properties.setMaxLength(-1);
        }

        if (column.has("uniqueCount")) {
            properties.setUniqueCount(column.getInt("uniqueCount"));
        }
        if (column.has("pii")) {
            properties.setPii(column.getBoolean("pii"));
        }
        if (column.has("ephi")) {
            properties.setEphi(column.getBoolean("ephi"));
        }
        if (column.has("encrypted")) {
            properties.setEncrypted(column.getBoolean("encrypted"));
        }
        return properties;
    }

    /**
     * Built with an empty second argument; only the pii, ephi and encrypted flags are copied from
     * the JSON.
     */
    public static ZCRDateColumnProperties setDateColumnProperties(DateType dateType, JSONObject column) {
        ZCRDateColumnProperties properties = new ZCRDateColumnProperties(dateType, "");
        if (column.has("pii")) {
            properties.setPii(column.getBoolean("pii"));
        }
        if (column.has("ephi")) {
            properties.setEphi(column.getBoolean("ephi"));
        }
        if (column.has("encrypted")) {
            properties.setEncrypted(column.getBoolean("encrypted"));
        }
        return properties;
    }

    /**
     * Only "pii" and "replace" are read. The replace object is stored as its JSON text.
     */
    public static ZCRBooleanColumnProperties getBooleanColumnProperties(BooleanType booleanType, JSONObject column) {
        ZCRBooleanColumnProperties properties = new ZCRBooleanColumnProperties(booleanType);
        if (column.has("pii")) {
            properties.setPii(column.getBoolean("pii"));
        }
        if(column.has("replace")) {
            properties.setReplace(column.getJSONObject("replace").toString());
        }
        return properties;
    }

    /**
     * Null passes through. The 255-character cut happens before line breaks become spaces and
     * before quotes are escaped, so the returned text can exceed 255, e.g. 255 quotes become 510
     * characters. The alternation tries \r\n first, so each CRLF becomes one space.
     */
    public static String validateTooltip(String tooltip) {
        if (tooltip == null) {
            return null;
        }
        //Only TOOLTIP_MAX_LEN characters are kept
        if (tooltip.length() > TOOLTIP_MAX_LEN) {
            tooltip = tooltip.substring(0, TOOLTIP_MAX_LEN);
        }
        //Will handle newline characters inside the tooltip value
        tooltip = tooltip.replaceAll("\\r\\n|\\r|\\n", " ");
        tooltip = escapeQuote(tooltip);
        return tooltip;
    }

    /**
     * Collects distinct non-empty values, sorted without regard to case. The case-insensitive set
     * keeps the first spelling seen, so "Yes" then "yes" leaves only "Yes". With split set,
     * comma-containing values are broken into trimmed pieces. A null list gives null, and any
     * exception is logged and also gives null.
     */
    public static Set<String> getUniqueColumnValues(List<String> colValuesList, boolean split) throws Exception {
        try {
            if (colValuesList != null) {
                Set<String> uniqueColValues = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                Iterator<String> colValsItr = colValuesList.iterator();
                while (colValsItr.hasNext()) {
                    String val = colValsItr.next();
                    if (val == null || val.length() == 0) {
                        continue;
                    }
                    if (split && val.contains(",")) {
                        //Comma separated values are split into separate choices
                        String[] temp = val.split(",");
                        int slen = temp.length;
                        // The inner loop also checks the cap, so a long comma list cannot push the
                        // set past MAX_NUMBER_OF_CHOICES.
                        for (int j = 0; j < slen && uniqueColValues.size() < MAX_NUMBER_OF_CHOICES; j++) {
                            uniqueColValues.add(temp[j].trim());
                        }
                    } else {
                        uniqueColValues.add(val);
                    }
                    // Once the cap is reached, the remaining values are not read at all.
                    if (uniqueColValues.size() == MAX_NUMBER_OF_CHOICES) {
                        LOGGER.log(Level.INFO, "SHEET2APP>>Number of choices exceeded threshold {0}", MAX_NUMBER_OF_CHOICES);
                        break;
                    }
                }
                return uniqueColValues;
            }
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Excetion occur while getting Unique values : {0}", e);
            return null;
        }
    }

    /**
     * Template 2 always yields theme 11. Otherwise a section index below 5 picks 4 or 6 at random,
     * and anything else picks from the one-entry left-menu list, i.e. 11.
     */
    public static int getThemeNumber(int sectionIndex, int template) {
        if (template == 2) {
            return MENU_ON_LEFT_THEMES[0];
        }
        if (sectionIndex < 5) {
            // Math.random is in [0, 1), so the floored product is an index from 0 to length - 1,
            // e.g. 0.7 * 2 = 1.4 gives index 1, theme 6.
            return MENU_ON_TOP_THEMES[(int) Math.floor(Math.random() * MENU_ON_TOP_THEMES.length)];
        }
        return MENU_ON_LEFT_THEMES[(int) Math.floor(Math.random() * MENU_ON_LEFT_THEMES.length)];
    }

    public static String getMobileDashboardColor() {
        return MOBILE_COLORS[(int) Math.floor(Math.random() * MOBILE_COLORS.length)];
    }

    /**
     * Picks a colour index from the theme's list at random. Theme 11 with template 2 is fixed at
     * index 4, colour 5. Any other theme number gives 1.
     */
    public static int getThemeColor(int themeNo, int template) {
        switch (themeNo) {
            case 4:
                return THEME_FOUR_COLORS[(int) Math.floor(Math.random() * THEME_FOUR_COLORS.length)];
            case 6:
                return THEME_SIX_COLORS[(int) Math.floor(Math.random() * THEME_SIX_COLORS.length)];
            case 11:
                if (template == 2) {
                    return THEME_ELEVEN_COLORS[4];
                } else {
                    return THEME_ELEVEN_COLORS[(int) Math.floor(Math.random() * THEME_ELEVEN_COLORS.length)];
                }
            default:
                return 1;
        }
    }

    /**
     * Fixed font per theme number; themes 3 and 6 share rubik, and unmapped themes get "Default".
     */
    public static String getFontName(int themeNo) {
        switch (themeNo) {
            case 11:
                return POPPINS;
            case 9:
                return NUNITO;
            case 5:
                return SOURCESANSPRO;
            case 3:
                return RUBIK;
            case 6:
                return RUBIK;
            case 4:
                return LATO;
            default:
                return DEFAULT;
        }
    }

    /**
     * Numeric means an exact-case type name of NUMBER, DECIMAL, CURRENCY or PERCENT.
     */
    public static boolean isFieldTypeNumeric(ZCRColumnImpl zcrColumnImpl) {
        ColumnProperties properties = zcrColumnImpl.getProperties();
        String typeName = properties.getTypeName();

        if (typeName.equals("NUMBER") || typeName.equals("DECIMAL") || typeName.equals("CURRENCY") || typeName.equals("PERCENT")) {
            return true;
        }
        return false;
    }

    /**
     * Example: ("Items", "Order Items", "Orders") yields the name line "Items", then "(type =
     * grid", then displayname = "Order Items", then "values = Orders.ID", then ")". The opening
     * parenthesis shares a line with the type entry, and quotes in the display name are escaped.
     */
    public static String getSubformNode(String fieldDelugeName, String fieldDisplayName, String parentDelugeName) {
        StringBuffer fieldNode = new StringBuffer();
        fieldNode.append(fieldDelugeName + "\n");
        fieldNode.append('(');
        fieldNode.append("type = grid\n");
        fieldNode.append("displayname = \"" + ZCRDelugeUtils.escapeQuote(fieldDisplayName) + "\"\n");
        fieldNode.append("values = " + parentDelugeName + ".ID\n");
        fieldNode.append(")\n");
        return fieldNode.toString();
    }

    /**
     * Several field types share a keyword: DROP_DOWN, SINGLE_SELECT_LOOKUP and INTEGRATION give
     * "picklist", and both multi-select list types give "list". CURRENCY gives "USD", and unknown
     * types fall back to "text". A null fieldType makes the String switch throw
     * NullPointerException.
     */
    public static String getDelugeTypeName(String fieldType) throws JSONException {
        switch (fieldType) {
            case "SINGLE_LINE":
                return "text";
            case "MULTI_LINE":
                return "textarea";
            case "NUMBER":
                return "number";
            case "DECIMAL":
                return "decimal";
            case "DROP_DOWN":
                return "picklist";
            case "RADIO_BUTTON":
                return "radiobuttons";
            case "CURRENCY":
                return "USD";
            case "PERCENT":
                return "percentage";
            case "DATE":
                return "date";
            case "DATE_TIME":
                return "datetime";
            case "TIME":
                return "time";
            case "DECISION_BOX":
                return "checkbox";
            case "AUTO_NUMBER":
                return "autonumber";
            case "FORMULA":
                return "formula";
            case "EMAIL":
                return "email";
            case "RICH_TEXT":
                return "richtext";
            case "URL":
                return "url";
            case "SINGLE_SELECT_LOOKUP":
                return "picklist";
            case "MULTI_SELECT_LOOKUP":
                return "list";
            case "MULTI_SELECT_LIST":
                return "list";
            case "MULTI_SELECT_CHECKBOX":
                return "checkboxes";
            case "NAME":
                return "name";
            case "PREFIX":
                return "prefix";
            case "FIRST_NAME":
                return "first_name";
            case "LAST_NAME":
                return "last_name";
            case "SUFFIX":
                return "suffix";
            case "ADDRESS":
                return "address";
            case "ADDRESS_LINE1":
                return "address_line_1";
            case "ADDRESS_LINE2":
                return "address_line_2";
            case "DISTRICT_CITY":
                return "district_city";
            case "STATE_PROVINCE":
                return "state_province";
            case "POSTAL_CODE":
                return "postal_Code";
            case "LATITUDE":
                return "latitude";
            case "LONGITUDE":
                return "longitude";
            case "PHONE_NUMBER":
                return "phonenumber";
            case "COUNTRY":
                return "country";
            case "SUBFORM":
                return "grid";
            case "INTEGRATION":
                return "picklist";
            default:
                return "text";
        }
    }

    /**
     * Sorts the list in place: NAME columns first, then SINGLE_LINE, then all others. Ties are
     * broken by column index, so sheet order is kept within each group.
     */
    public static void sortColumnsByTypes(List<ColumnImpl> columns) {
        Collections.sort(columns, new Comparator<ColumnImpl>() {
            @Override
            public int compare(ColumnImpl column1, ColumnImpl column2) {
                int column1TypeInt = getOrderNoForFieldType(column1.getProperties().getTypeName().toString());
                int column2TypeInt = getOrderNoForFieldType(column2.getProperties().getTypeName().toString());
                if (column1TypeInt == column2TypeInt) {
                    return column1.getColumnIndex() - column2.getColumnIndex();
                }
                return column1TypeInt - column2TypeInt;
            }
        });
    }

    private static int getOrderNoForFieldType(String typeName) {
        switch (typeName) {
            case "NAME":
                return 1;
            case "SINGLE_LINE":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Deluge names are capped at 45 characters and display names at about 50. KANBAN joins form
     * and column with "_by_". TIMELINE and CALENDAR use "<form>_Duration_Report" when date fields
     * exist and "<form>_<column>" otherwise, and MAP always uses "<form>_<column>". Any other
     * report type gives null.
     */
    public static String constructReportNames(String formName, String columnName, ReportTypes reportType, boolean isDelugeName, boolean haveDateFields) {
        String delugeName = null;
        String displayName = null;

        switch (reportType) {
            case KANBAN:
                if (isDelugeName) {
                    delugeName = formName + "_by_" + columnName;
                    // Each pass trims the longer part by the overflow, but never below one
                    // character, so more than one pass may be needed. Example: a 40-character form
                    // and 10-character column give 54; the form is cut by 9 to 31, and 31 + 4 + 10
                    // = 45.
                    while (delugeName.length() > 45) {
                        if (formName.length() > columnName.length()) {
                            formName = formName.substring(0, Math.max(1, formName.length() - (delugeName.length() - 45)));
                        } else {
                            columnName = columnName.substring(0, Math.max(1, columnName.length() - (delugeName.length() - 45)));
                        }
                        delugeName = formName + "_by_" + columnName;
                    }
                    return delugeName;
                } else {
                    displayName = columnName;
                    if (displayName.length() > 50) {
                        displayName = displayName.substring(0, 50);
                    }
                    return displayName;
                }
            case TIMELINE:
            case CALENDAR:
                if (isDelugeName) {
                    if (haveDateFields) {
                        delugeName = formName + "_Duration_Report";
                        if (delugeName.length() > 45) {
                            // One cut suffices here because only the form part varies: a
                            // 35-character form gives 51, is cut by 6 to 29, and 29 + 16 = 45.
                            formName = formName.substring(0, formName.length() - (delugeName.length() - 45));
                            delugeName = formName + "_Duration_Report";
                        }
                        return delugeName;
                    } else {
                        delugeName = formName + "_" + columnName;
                        while (delugeName.length() > 45) {
                            if (formName.length() > columnName.length()) {
                                formName = formName.substring(0, Math.max(1, formName.length() - (delugeName.length() - 45)));
                            } else {
                                columnName = columnName.substring(0, Math.max(1, columnName.length() - (delugeName.length() - 45)));
                            }
                            delugeName = formName + "_" + columnName;
                        }
                        return delugeName;
                    }
                } else {
                    // The 40-character cap leaves room for the 9-character " Timeline" or "
                    // Calendar" suffix.
                    if (formName.length() > 40) {
                        formName = formName.substring(0, 40);
                    }
                    if (haveDateFields) {
                        return formName + " Timeline";
                    } else {
                        return formName + " Calendar";
                    }
                }
            case MAP:
                if (isDelugeName) {
                    delugeName = formName + "_" + columnName;
                    while (delugeName.length() > 45) {
                        if (formName.length() > columnName.length()) {
                            formName = formName.substring(0, Math.max(1, formName.length() - (delugeName.length() - 45)));
                        } else {
                            columnName = columnName.substring(0, Math.max(1, columnName.length() - (delugeName.length() - 45)));
                        }
                        delugeName = formName + "_" + columnName;
                    }
                    return delugeName;
                } else {
                    // The form is capped at 45 before " Map" is appended, giving at most 49
                    // characters.
                    if (formName.length() > 45) {
                        formName = formName.substring(0, 45);
                    }
                    return formName + " Map";
                }
            default:
                return null;
        }
    }

    /**
     * Cut to 43 so that adding " Report" keeps the result at 50 characters or fewer.
     */
    public static String constructFormReportDisplayName(String displayName) {
        if (displayName.length() > 43) {
            displayName = displayName.substring(0, 43);
        }
        return displayName + " Report";
    }

    /**
     * Returns the mapped name for the first entry, in array order, whose "word" value is a key of
     * iconNamesMap. Entries may be JSON text, parsed here, or JSONObjects, and entries without
     * "word" are skipped. An empty array or no match gives null.
     */
    public static String getIconName(JSONArray iconClassNames, ConcurrentHashMap<String, String> iconNamesMap) {
        if (iconClassNames.length() == 0) {
            return null;
        }
        for (int i = 0; i < iconClassNames.length(); i++) {
            Object object = iconClassNames.get(i);
            JSONObject iconJSON = (object instanceof String) ? new JSONObject((String) object) : (JSONObject) object;
            if (iconJSON.has("word")) {
                String iconClassName = iconJSON.getString("word");
                if (iconNamesMap.containsKey(iconClassName)) {
                    return iconNamesMap.get(iconClassName);
                }
            }
        }
        return null;
    }

    /**
     * Valid only with at least 2 single-table panels, 1 chart and 4 button panels.
     */
    public static boolean isValidMobileDashboard(ZCRDatabaseImpl zcrDatabaseImpl) {
        boolean isValid = false;
        DashboardElements dashBoardElement = zcrDatabaseImpl.getDashBoardElements();
        if (dashBoardElement.getSingleTablePanelDescriptorList().size() >= 2 && dashBoardElement.getChartDescriptorList().size() >= 1 && dashBoardElement.getButtonPanelDescriptorList().size() >= 4) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Reads the "ChartDetails" value stored under the given key and parses it as JSON. A missing
     * value gives null, and any failure is logged and also gives null. The finally block hands the
     * connection back on every path, including the early null return.
     */
    public static JSONObject getChartFromRedis(String jkeyZuid){
        Jedis client = null;
        try {
            client = RedisDataStore.getJedisConnection();
            String jsonString = RedisDataStoreKeysQuery.getValue(client, jkeyZuid, "ChartDetails");
            if(jsonString == null) {
                return null;
            }
            return new JSONObject(jsonString);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occur while reading charts from redis", e);
            return null;
        }finally {
            RedisDataStore.returnRedis(client);
        }
    }


    /**
     * Report analysis runs first when enabled. Chart analysis then analyses panels, adds
     * spreadsheet charts unless the connector is a ZTablesConnector, and adds charts stored in
     * Redis when the connector is a RedisDataConnector. It finishes by configuring the dashboard
     * and storing the elements and template on zcrDatabaseImpl.
     */
    public static void analyser(ZCRDBImplConverterProperties sourceDescriptor, ZCRDatabaseImpl zcrDatabaseImpl, DataConnector dataConnector, CreatorAPIParameters extraParameters) throws Exception{
        if(sourceDescriptor.isReportAnalyser()) {
            long t1 = System.currentTimeMillis();
            ReportAnalyzer reportAnalyser = new ReportAnalyzer(zcrDatabaseImpl, dataConnector);
            reportAnalyser.build();
            LOGGER.log(Level.INFO, "Time take for report Analysis :: {0}", (System.currentTimeMillis()-t1));
            reportAnalyser.logDetails();
        }
        if(sourceDescriptor.isChartAnalyser()) {
            S2ADBMetaConnectorImpl dbAnalyser = new S2ADBMetaConnectorImpl(zcrDatabaseImpl, dataConnector);
            DashboardAnalyzer dashboardAnalyzer = new DashboardAnalyzer(dbAnalyser);
            dashboardAnalyzer.analysePanels();
            //SAG charts
            if(!(dataConnector instanceof ZTablesConnector)){
                // The Locale is built from the name() of the locale value held in extraParameters.
                dashboardAnalyzer.analyseCharts(new Locale(extraParameters.getLocale().name()));
            }
            JSONObject chartObject = null;
            // Only a RedisDataConnector has a data store key to look up stored chart details;
            // other connectors leave chartObject null.
            if(dataConnector instanceof RedisDataConnector){
                chartObject = getChartFromRedis(((RedisDataConnector)dataConnector).getDataStoreKey());
            }
            if(chartObject != null) {
                //Frontend charts
                SpreadSheetChartAnalyser.anayse(chartObject, dashboardAnalyzer.getDashboardDesigner());
            }
            // Must run after both chart sources have been fed into the designer, so the configured
            // elements include them. The template is copied from the result.
            DashboardElements dashboardElements = dashboardAnalyzer.configureForCreator();
            zcrDatabaseImpl.setDashBoardElements(dashboardElements);
            zcrDatabaseImpl.setTemplate(dashboardElements.getTemplate());
        }

        long t1 = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "Time taken for set Report ICON Name, Deluge and Report names :: {0}", (System.currentTimeMillis()-t1));
    }
}
