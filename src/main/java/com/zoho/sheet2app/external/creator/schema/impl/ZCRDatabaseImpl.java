/*
 * Turns a schema of tables, columns, reports, dashboard panels and charts into unique deluge link
 * names and display labels before the app is created. getGenerateNamesJSON walks the tables in the
 * cached order from getTableOrderForCreation, assigns form, report and column deluge names
 * locally, and builds a request payload. build sends that payload through CreatorAPIManager and
 * writes the returned labels, section names, icons and success messages back onto the tables and
 * descriptors. Pairing is by position: the i-th response entry belongs to the i-th table, and each
 * report, panel or chart list is read in the order the request listed it. If anything in that path
 * throws, defaultBuild derives report names locally instead. Uniqueness rests on
 * usedFormDelugeNames and usedReportDelugeNames, which the form and report name generators both
 * check and which callers can seed with names already taken.
 */
package com.zoho.sheet2app.external.creator.schema.impl;

import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;
import com.zoho.sheet2app.dashboard.designer.DashboardElements;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.reports.descriptors.CalendarReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.descriptors.TableReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorAPIParameters;
import com.zoho.sheet2app.external.creator.schema.ZCRDBImplConverterProperties;
import com.zoho.sheet2app.external.creator.schema.ZCRDelugeUtils;
import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* <h1>Schema Database Details</h1>
*
*/
public class ZCRDatabaseImpl extends DatabaseImpl {
    private static final Logger LOGGER = Logger.getLogger(ZCRDatabaseImpl.class.getName());
    private String timeZone;
    /**
     * Fallback form deluge name, used when stripping special characters from a form name leaves an
     * empty string.
     */
    private static final String DEFAULT_FORM_NAME = "Untitled_Form";
    /**
     * Maps a base form deluge name to the next numeric suffix to try when that base is already
     * taken; only getModifiedFormDelugeName reads and advances it.
     */
    private HashMap<String, Integer> formNamesMap = new HashMap<>();
    /**
     * Form deluge names already handed out or seeded by the caller; checked together with
     * usedReportDelugeNames because forms and reports share one namespace here.
     */
    private Set<String> usedFormDelugeNames = new HashSet<>();
    /**
     * Report deluge names already handed out or seeded; getUniqueReportName and
     * getModifiedFormDelugeName both avoid every entry in it and in usedFormDelugeNames.
     */
    private Set<String> usedReportDelugeNames = new HashSet<>();
    /**
     * Cache filled on the first call to getTableOrderForCreation; the request builder, build and
     * the panel helpers all index against this same list, which keeps request and response
     * positions aligned.
     */
    private List<ZCRTableImpl> tableCreationOrder = null;
    /**
     * Passed unchanged to the link-name API call in build.
     */
    private CreatorAPIParameters extraParameters;
    /**
     * Supplies the isReportAnalyser, isChartAnalyser and isPanelAnalyser flags that decide which
     * response sections build applies; build dereferences it, so it needs the three-argument
     * constructor.
     */
    private ZCRDBImplConverterProperties sourceDescriptor = null;
    private boolean isIntegration;
    /**
     * When null, getGenerateNamesJSON requests no panel or chart details and getChartsTableVice
     * returns null.
     */
    private DashboardElements dashBoardElements;
    private int templateNumber;


    /**
     * Leaves extraParameters and sourceDescriptor null, so build cannot apply a response on an
     * instance made this way; defaultBuild and the naming helpers do not use either field.
     */
    public ZCRDatabaseImpl(String databaseName) throws Exception {
        super(databaseName);
    }

    public ZCRDatabaseImpl(String databaseName, CreatorAPIParameters extraParameters,ZCRDBImplConverterProperties sourceDescriptor) throws Exception {
        super(databaseName);
        this.extraParameters = extraParameters;
        this.sourceDescriptor = sourceDescriptor;
    }

    /**
     * Build the database structure, constructs form, report,field updated names
     * @throws Exception 
     */
    public void defaultBuild() throws Exception {
        // Relies on form link names and column deluge names being set already, which
        // getGenerateNamesJSON does before build can fall back here; tables are walked in map
        // order, not creation order.
        ZCRTableImpl zcrTableImpl;
        for (TableImpl tableImpl : tables.values()) {
            zcrTableImpl = (ZCRTableImpl) tableImpl;
            // The table's report display name comes from its form display name, and the success
            // message is reset to fixed text, overwriting anything build applied earlier.
            zcrTableImpl.setReportDisplayName(ZCRDelugeUtils.constructFormReportDisplayName(zcrTableImpl.getFormDispalyName()));
            zcrTableImpl.setSuccessMessage("Data Added Successfully!");

            String formDisplayName = zcrTableImpl.getFormDispalyName();
            zcrTableImpl.getReportDisplayName();
            String formLinkName = zcrTableImpl.getFormLinkName();
            Map<String, TableReportDescriptor> reportDescriptorList = new HashMap<>();
            
            String tableReportDescriptorDeluge = null;
            String tableReportDescriptorDisplay = null;
            
            // Walks the descriptors of every report type; each report that gets a name also has
            // its deluge name reserved, so later reports in any table avoid it.
            for (List<TableReportDescriptor> tableReportDescriptorList : zcrTableImpl.getReports().values()) {
                for (TableReportDescriptor tableReportDescriptor : tableReportDescriptorList) {
                    ZCRColumnImpl column = tableReportDescriptor.getDisplayFieldColumn();
                    // Reset for each descriptor so a report that gets no name cannot pick up the
                    // previous report's names.
                    tableReportDescriptorDeluge = null;
                    tableReportDescriptorDisplay = null;
                    // Reports without a display-field column get no names here and keep whatever
                    // they had.
                    if (column != null) {
                        // Non-calendar, non-timeline reports are named from their display column:
                        // the deluge form joins the form link name with the column deluge name,
                        // the display form joins the display names, and the fourth flag picks
                        // which.
                        if(tableReportDescriptor.getReportTypes() != ReportTypes.CALENDAR && tableReportDescriptor.getReportTypes() != ReportTypes.TIMELINE) {
                            tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, column.getColumnDelugeName(), tableReportDescriptor.getReportTypes(), true, false)));
                            tableReportDescriptorDisplay = ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formDisplayName, column.getColumnDisplayName(), tableReportDescriptor.getReportTypes(), false, false));
                        }
                        else {
                            // The cast relies on calendar and timeline descriptors being
                            // CalendarReportDescriptor instances; these report kinds are named
                            // from their start-date column, not from the display column.
                            CalendarReportDescriptor calendarReportDescriptor = (CalendarReportDescriptor) tableReportDescriptor;
                            // -1 marks a missing start-date column; the descriptor is then left
                            // unnamed because both names stay null.
                            if(calendarReportDescriptor.getStartDateColIndex() != -1) {
                                ZCRColumnImpl startDate = (ZCRColumnImpl) column.getTable().getColumn(calendarReportDescriptor.getStartDateColIndex());
                                // The last flag is true only when an end-date column also exists,
                                // so a start-and-end report and a start-only report on the same
                                // column get differently built names.
                                if(calendarReportDescriptor.getEndDateColIndex() != -1) {
                                    tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, startDate.getColumnDelugeName(), tableReportDescriptor.getReportTypes(), true, true)));
                                    tableReportDescriptorDisplay = ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formDisplayName, startDate.getColumnDisplayName(), tableReportDescriptor.getReportTypes(), false, true));
                                }
                                else {
                                    tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, startDate.getColumnDelugeName(), tableReportDescriptor.getReportTypes(), true, false)));
                                    tableReportDescriptorDisplay = ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formDisplayName, startDate.getColumnDisplayName(), tableReportDescriptor.getReportTypes(), false, false));
                                }
                            }
                        }
                        // Reserving the deluge name here is what makes the next
                        // getUniqueReportName call, in this or a later table, pick a different
                        // suffix for a clash.
                        if(tableReportDescriptorDeluge != null && tableReportDescriptorDisplay != null) {
                            usedReportDelugeNames.add(tableReportDescriptorDeluge);
                            tableReportDescriptor.setReportDelugeName(tableReportDescriptorDeluge);
                            tableReportDescriptor.setReportDisplayName(tableReportDescriptorDisplay);
                            reportDescriptorList.put(tableReportDescriptorDisplay, tableReportDescriptor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Build the database structure, constructs form, report,field updated names using API
     * @throws Exception through defaultBuild method
     */
    public void build() throws Exception {
        // Built outside the try, so a failure while building the payload reaches the caller
        // instead of falling back; it also sets the form, report and column deluge names that
        // defaultBuild relies on.
        JSONObject namesJSON = getGenerateNamesJSON();

        try {
            LOGGER.log(Level.INFO, "GenerateLinkName API Calling..");

            // The response array is expected to hold one entry per table, in the order the request
            // listed them.
            JSONArray linkNamesJSON = CreatorAPIManager.api.getGeneratedLinkName(namesJSON, extraParameters);
            // Same cached list getGenerateNamesJSON iterated, so index i here matches entry i of
            // the response.
            List<ZCRTableImpl> tablesOrderForCreation = getTableOrderForCreation();
            Map<String, Map<String, List<ChartDescriptor>>> allCharts = getChartsTableVice();

            // Collects icon names from every form, because panel labels are resolved after the
            // loop and may take their icons from any form's entry.
            JSONObject allIconNames = new JSONObject();

            for (int i = 0; i < tablesOrderForCreation.size(); i++) {
                ZCRTableImpl zcrTableImpl = tablesOrderForCreation.get(i);
                JSONObject formJSON = linkNamesJSON.getJSONObject(i);

                JSONObject iconNames = new JSONObject();

                // icon_details maps a label to its icon name; merging into allIconNames lets a
                // later form's key overwrite an earlier one with the same label.
                if (formJSON.has("icon_details")) {
                    iconNames = formJSON.getJSONObject("icon_details");
                    for (String key : iconNames.keySet()) {
                        allIconNames.put(key, iconNames.getString(key));
                    }
                }
                if (formJSON.has("section_name")) {
                    zcrTableImpl.setSectionName(formJSON.getString("section_name"));
                    // The section icon is looked up by the section name; getString throws when
                    // that key is missing, which ends in the catch below.
                    zcrTableImpl.setSectionIconName(iconNames.getString(formJSON.getString("section_name")));
                }
                if (formJSON.has("success_message")) {
                    zcrTableImpl.setSuccessMessage(formJSON.getString("success_message"));
                }
                if (formJSON.has("report_details")) {

                    HashMap<ReportTypes, List<TableReportDescriptor>> reports = zcrTableImpl.getReports();
                    Map<String, TableReportDescriptor> reportDescriptorList = new HashMap<>();
                    JSONObject reportDetails = formJSON.getJSONObject("report_details");

                    // The first list_report entry's name becomes the table's report display name
                    // and also the key for its icon.
                    String listReportDisplayName = ((JSONObject) reportDetails.getJSONArray("list_report").get(0)).getString("name");
                    zcrTableImpl.setReportDisplayName(listReportDisplayName);
                    zcrTableImpl.setReportIconName(iconNames.getString(listReportDisplayName));

                    // Kanban, map, calendar and timeline names are applied only when report
                    // analysis is enabled; otherwise those descriptors keep the names they had.
                    if (sourceDescriptor.isReportAnalyser()) {
                        if (reportDetails.has("kanban_report")) {
                            setKanbanReportJSON(reportDetails.getJSONArray("kanban_report"), reports.get(ReportTypes.KANBAN), iconNames, zcrTableImpl.getFormLinkName(), reportDescriptorList);
                        }
                        if (reportDetails.has("map_report")) {
                            setMapReportJSON(reportDetails.getJSONArray("map_report"), reports.get(ReportTypes.MAP), iconNames, zcrTableImpl.getFormLinkName(), reportDescriptorList);
                        }
                        if (reportDetails.has("calendar_report")) {
                            setCalendarReportJSON(reportDetails.getJSONArray("calendar_report"), reports.get(ReportTypes.CALENDAR), iconNames, zcrTableImpl.getFormLinkName(), reportDescriptorList);
                        }
                        if (reportDetails.has("timeline_report")) {
                            // Timeline entries go through the calendar handler because both kinds
                            // are named from a start-date column.
                            setCalendarReportJSON(reportDetails.getJSONArray("timeline_report"), reports.get(ReportTypes.TIMELINE), iconNames, zcrTableImpl.getFormLinkName(), reportDescriptorList);
                        }
                    }
                }
                // Chart titles are matched against allCharts, which getChartsTableVice grouped in
                // the same per-table, per-type order that chartJSON used for the request.
                if (sourceDescriptor.isChartAnalyser() && formJSON.has("chart_details")) {
                    JSONObject chartJSONs = formJSON.getJSONObject("chart_details");
                    setChartTitle(chartJSONs, zcrTableImpl.getName(), allCharts);
                }
            }
            // Panels are handled after all forms because their response arrays are concatenated
            // across forms before being paired with descriptors.
            if (sourceDescriptor.isPanelAnalyser()) {
                setPanelsLabels(linkNamesJSON, allIconNames);
            }

        } catch (Exception e) {
            // Any exception in the response path, such as a missing key, an index past a list's
            // end or a failed cast, switches to local naming; values applied before the failure,
            // such as section names, stay unless defaultBuild overwrites them.
            defaultBuild();
        }
    }

    /**
     * Construct namesJSON as per API Library
     * @return namesJSON
     */
    private JSONObject getGenerateNamesJSON() {

        // The payload has the shape {"data": [form, ...]}, one form object per table in creation
        // order, each with form_details and, when non-empty, report_details, panel_details and
        // chart_details.
        JSONObject namesJSON = new JSONObject();

        JSONArray generatreNamesJSON = new JSONArray(); // Result

        for (ZCRTableImpl zcrTableImpl : getTableOrderForCreation()) {
            // A fresh instance per table, so whatever it keeps between getDelugeName calls does
            // not carry from one table to the next.
            ZCRDelugeUtils deluge = new ZCRDelugeUtils();

            // An existing link name is preferred over the display name as the input; either way
            // the result is made unique and reserved as a form name.
            zcrTableImpl.setFormLinkName(getModifiedFormDelugeName(zcrTableImpl.getFormLinkName() != null ? zcrTableImpl.getFormLinkName() : zcrTableImpl.getFormDispalyName()));

            // The report link name is derived from the already unique form name and reserved at
            // once, so later forms and reports cannot reuse it.
            String reportName = getReportDelugeName(zcrTableImpl.getFormLinkName());
            zcrTableImpl.setReportLinkName(reportName);
            usedReportDelugeNames.add(reportName);

            for (ColumnImpl columnImpl : zcrTableImpl.getColumns()) {
                ZCRColumnImpl zcrColumnImpl = (ZCRColumnImpl) columnImpl;
                // The display name is reset to the raw column name each time this runs.
                zcrColumnImpl.setColumnDisplayName(zcrColumnImpl.getName()); 
                // An existing deluge name is fed back in when present, otherwise the raw name,
                // together with the column's type name and the table's integration flag.
                zcrColumnImpl.setColumnDelugeName(deluge.getDelugeName(zcrColumnImpl.getColumnDelugeName() != null ? zcrColumnImpl.getColumnDelugeName() : zcrColumnImpl.getName(), columnImpl.getProperties().getTypeName(), zcrTableImpl.isIntegrationTable()));

                Map<String, ZCRColumnImpl> subFields = zcrColumnImpl.getSubFields();
                if(!subFields.isEmpty()) {
                    for(Map.Entry<String, ZCRColumnImpl> subfieldMap : subFields.entrySet()) {
                        ZCRColumnImpl tempZCRColumnImpl = subfieldMap.getValue();
                        String subFieldDisplayName = tempZCRColumnImpl.getName();
                        tempZCRColumnImpl.setColumnDisplayName(ZCRDelugeUtils.constructColumnDisplayName(subFieldDisplayName));
                        // A subfield's deluge name comes from its map key, not from its display
                        // name.
                        String delugeName = ZCRDelugeUtils.getDelugeTypeName(subfieldMap.getKey());
                        // The extra getDelugeName pass runs only when subfield changes are
                        // disabled; otherwise the type-derived name is used as is.
                        if(!SheetAppConstants.ENABLE_SUBFIELD_CHANGES) {
                            delugeName = deluge.getDelugeName(delugeName, null, false);
                        }
                        tempZCRColumnImpl.setColumnDelugeName(delugeName);
                    }
                }
            }
            JSONObject formJSON = new JSONObject();
            JSONObject formDetails = new JSONObject();
            // Only the display name is sent; the link name assigned above stays local.
            formDetails.put("form_name", zcrTableImpl.getFormDispalyName());
            formJSON.put("form_details", formDetails);

            JSONObject reportDetailsJSON = getReportDetailsJSON(zcrTableImpl.getReports());
            // report_details is left out when the table has no kanban, calendar, timeline or map
            // reports.
            if (!reportDetailsJSON.isEmpty()) {
                formJSON.put("report_details", reportDetailsJSON);
            }
            if (dashBoardElements != null) {
                JSONObject panelDetails = new JSONObject();

                // Grouped panels are added before single panels, and both helpers write into the
                // same panelDetails object.
                groupedPanelJSON(panelDetails, zcrTableImpl);
                singlePanelJSON(panelDetails, zcrTableImpl);
                if (!panelDetails.isEmpty()) {
                    formJSON.put("panel_details", panelDetails);
                }
                // Chart details go on formJSON itself, beside panel_details, not inside it.
                chartJSON(formJSON, zcrTableImpl);
            }
            generatreNamesJSON.put(formJSON);
        }
        namesJSON.put("data", generatreNamesJSON);
        return namesJSON;
    }

    /**
     * Pairs the j-th returned kanban entry with the j-th kanban descriptor of the table, so both
     * lists must be in the same order.
     */
    private void setKanbanReportJSON(JSONArray kanbanJSONs, List<TableReportDescriptor> kanbanReports, JSONObject iconNames, String formLinkName, Map<String, TableReportDescriptor> reportDescriptorList) {
        JSONObject kanbanJSON;
        for (int j=0; j<kanbanJSONs.length(); j++) {
            kanbanJSON = kanbanJSONs.getJSONObject(j);
            TableReportDescriptor tableReportDescriptor = kanbanReports.get(j);
            ZCRColumnImpl column = tableReportDescriptor.getDisplayFieldColumn();
            // The returned display name passes through getUniqueReportName, so it is checked
            // against the deluge-name sets, but only the deluge name is reserved below.
            String tableReportDescriptorDisplay = getUniqueReportName(kanbanJSON.getString("name"));
            String tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, column.getColumnDelugeName(), tableReportDescriptor.getReportTypes(), true, false)));
            if(tableReportDescriptorDeluge != null && tableReportDescriptorDisplay != null) {
                usedReportDelugeNames.add(tableReportDescriptorDeluge);
                tableReportDescriptor.setReportDelugeName(tableReportDescriptorDeluge);
                tableReportDescriptor.setReportDisplayName(tableReportDescriptorDisplay);
                // The icon is looked up by the raw returned name, not by the display name that may
                // have gained a suffix.
                tableReportDescriptor.setReportIconName(iconNames.getString(kanbanJSON.getString("name")));
                reportDescriptorList.put(tableReportDescriptorDisplay, tableReportDescriptor);
            }
        }
    }


    /**
     * Each key of chartJSONs is a chart-type key built the same way as in chartJSON; the i-th
     * returned entry under a key titles the i-th descriptor of that type for this table.
     */
    private void setChartTitle(JSONObject chartJSONs, String tableName, Map<String, Map<String, List<ChartDescriptor>>> charts){ 

        Map<String, List<ChartDescriptor>> chartsTypeVice = charts.get(tableName);
        Iterator<?> chartTypes = chartJSONs.keys();
        while(chartTypes.hasNext()) {
            String key = (String)chartTypes.next();
            
            JSONArray chartsJSON = chartJSONs.getJSONArray(key);
            List<ChartDescriptor> chartsList = chartsTypeVice.get(key);
            for(int i=0; i<chartsJSON.length(); i++) {

                JSONObject chartJSON = chartsJSON.getJSONObject(i);
                ChartDescriptor chartDescriptor = chartsList.get(i);
                chartDescriptor.setChartTitle(chartJSON.getString("name"));
            }
        }
    }

    /**
     * Collapses stacked variants onto their base type so the request, the response and
     * getChartsTableVice all use one key per base type; for example STACKED_PERCENTAGE_BAR and
     * STACKED_BAR both become BAR.
     */
    private ChartTypes getChartTypeForLinkNameAPI(ChartTypes chartType) {

        switch (chartType) {
        case STACKED_PERCENTAGE_COLUMN:
        case STACKED_COLUMN:
            chartType = ChartTypes.COLUMN;
            break;
        case STACKED_BAR:
        case STACKED_PERCENTAGE_BAR:
            chartType = ChartTypes.BAR;
            break;
        case STACKED_AREA:
            chartType = ChartTypes.AREA;
            break;
        // All other chart types are returned unchanged.
        default:
        }
        return chartType;
    }

    /**
     * Groups chart descriptors by table name, then by chart-type key, keeping descriptor-list
     * order inside each list; returns null when there are no dashboard elements.
     */
    private Map<String, Map<String, List<ChartDescriptor>>> getChartsTableVice(){

        if (dashBoardElements != null) {
            ChartTypes chartType;
            String key = null;
            Map<String, Map<String, List<ChartDescriptor>>> allCharts = new HashMap<>();
            for(ChartDescriptor chartDescriptor : dashBoardElements.getChartDescriptorList()) {
                chartType = getChartTypeForLinkNameAPI(chartDescriptor.getChartTypes());
                // Key formula must match chartJSON, or setChartTitle will not find the list for a
                // returned key.
                key = chartType.getValue().toLowerCase() + "_chart";

                if(allCharts.containsKey(chartDescriptor.getTableName())) {
                    Map<String, List<ChartDescriptor>> chartsTypeVice = allCharts.get(chartDescriptor.getTableName());
                    if(chartsTypeVice.containsKey(key)) {
                        List<ChartDescriptor> chartsList = chartsTypeVice.get(key);
                        chartsList.add(chartDescriptor);
                    }
                    else {
                        List<ChartDescriptor> chartsList = new ArrayList<>();
                        chartsList.add(chartDescriptor);
                        chartsTypeVice.put(key, chartsList);
                    }
                }
                else {
                    Map<String, List<ChartDescriptor>> chartsTypeVice = new HashMap<>();
                    List<ChartDescriptor> chartsList = new ArrayList<>();
                    chartsList.add(chartDescriptor);
                    chartsTypeVice.put(key, chartsList);
                    allCharts.put(chartDescriptor.getTableName(), chartsTypeVice);
                }
            }
            return allCharts;
        }
        return null;
    }

    /**
     * Concatenates each panel kind's returned entries from all forms, then walks single-table
     * panels in creation order with one cursor per kind, so each descriptor takes the next unused
     * entry of its kind.
     */
    private void setPanelsLabels(JSONArray linkNamesJSON, JSONObject iconNames) {
        Map<String, String> panelIcons = null;
        String panelLabel = null;
        JSONArray groupedPanelJSON = new JSONArray();
        JSONArray panelWithoutCriteriaJSON = new JSONArray();
        int withoutCriteriaIndex = 0;
        JSONArray sumPanelJSON = new JSONArray();
        int sumPanelIndex = 0;
        JSONArray panelWithCriteriaJSON = new JSONArray();
        int withCriteriaIndex = 0;
        JSONArray maxPanelJSON = new JSONArray();
        int maxPanelIndex = 0;
        JSONArray minPanelJSON = new JSONArray();
        int minPanelIndex = 0;
        JSONArray avgPanelJSON = new JSONArray();
        int avgPanelIndex = 0;

        // Forms arrive in creation order, so each concatenated array lists entries table by table
        // in the same order getPanelsInCreationOrder yields descriptors.
        for(Object objectJSON : linkNamesJSON) {
            JSONObject formJSON = (JSONObject) objectJSON;

            if(formJSON.has("panel_details")) {
                JSONObject panelDetails = formJSON.getJSONObject("panel_details");

                if(panelDetails.has("count_without_criteria")) {
                    panelWithoutCriteriaJSON.putAll(panelDetails.getJSONArray("count_without_criteria"));
                }              
                if(panelDetails.has("sum")) {
                    sumPanelJSON.putAll(panelDetails.getJSONArray("sum"));
                }            
                if(panelDetails.has("count_with_criteria")) {
                    panelWithCriteriaJSON.putAll(panelDetails.getJSONArray("count_with_criteria"));
                }               
                if(panelDetails.has("grouped_count")) {
                    groupedPanelJSON.putAll(panelDetails.getJSONArray("grouped_count"));
                }               
                if(panelDetails.has("maximum")) {
                    maxPanelJSON.putAll(panelDetails.getJSONArray("maximum"));
                }               
                if(panelDetails.has("minimum")) {
                    minPanelJSON.putAll(panelDetails.getJSONArray("minimum"));
                }               
                if(panelDetails.has("average")) {
                    avgPanelJSON.putAll(panelDetails.getJSONArray("average"));
                } 
            }
        }
   
        // Grouped panels are paired separately and skipped entirely when no form returned any.
        if (!groupedPanelJSON.isEmpty()) {  
            setGroupedPanelJSON(groupedPanelJSON, iconNames);
        }

        TablePanelDescriptor tablePanelDescriptor;
        JSONObject panelJSON;
        // Reordering by table creation order makes cursor consumption follow the order
        // singlePanelJSON emitted entries, table by table and in list order within a table.
        List<TablePanelDescriptor> singlePanelDescriptorList = getPanelsInCreationOrder(dashBoardElements.getSingleTablePanelDescriptorList());
        // Set.add returns false for a table already seen, so only the first without-criteria count
        // of each table takes an entry from count_without_criteria, matching the single marker
        // singlePanelJSON sends per table.
        Set<String> countWithoutCriteriaTables = new HashSet<>();
        for(int j=0; j<singlePanelDescriptorList.size(); j++) {

            tablePanelDescriptor = singlePanelDescriptorList.get(j);

            // A count-all-records panel gets its label here and still goes through the type switch
            // below.
            if(tablePanelDescriptor.isCountAllRecords() && countWithoutCriteriaTables.add(tablePanelDescriptor.getTableName())) {
                panelJSON = panelWithoutCriteriaJSON.getJSONObject(withoutCriteriaIndex);
                withoutCriteriaIndex++;
                tablePanelDescriptor.setPanelLabel(panelJSON.getString("name"));
            }

            switch (tablePanelDescriptor.getPanelTypes()) {
            case SUM: 
                panelJSON = sumPanelJSON.getJSONObject(sumPanelIndex);
                sumPanelIndex++;

                panelLabel = panelJSON.getString("name");
                tablePanelDescriptor.setPanelLabel(panelLabel);

                panelIcons = new HashMap<>();
                // Each label must have an icon entry; getString throws otherwise, and inside build
                // that leads to defaultBuild.
                panelIcons.put(panelLabel, iconNames.getString(panelLabel));
                tablePanelDescriptor.setPanelIconNames(panelIcons);
                break;
            case AVERAGE:
                panelJSON = avgPanelJSON.getJSONObject(avgPanelIndex);
                avgPanelIndex++;
                panelLabel = panelJSON.getString("name");
                tablePanelDescriptor.setPanelLabel(panelLabel);

                panelIcons = new HashMap<>();
                panelIcons.put(panelLabel, iconNames.getString(panelLabel));
                tablePanelDescriptor.setPanelIconNames(panelIcons);
                break;
            case COUNT_SINGLE:
                panelJSON = null;

                // For a table with two COUNT_SINGLE panels without criteria, the first takes the
                // next without-criteria entry and the second takes the next with-criteria entry,
                // as singlePanelJSON sent it with an empty choice_value.
                if(tablePanelDescriptor.getCriteria().isEmpty() && countWithoutCriteriaTables.add(tablePanelDescriptor.getTableName())) {
                    panelJSON = panelWithoutCriteriaJSON.getJSONObject(withoutCriteriaIndex);
                    withoutCriteriaIndex++;
                }
                else {
                    panelJSON = panelWithCriteriaJSON.getJSONObject(withCriteriaIndex);
                    withCriteriaIndex++;
                }
                panelLabel = panelJSON.getString("name");
                tablePanelDescriptor.setPanelLabel(panelLabel);
                panelIcons = new HashMap<>();
                panelIcons.put(panelLabel, iconNames.getString(panelLabel));
                tablePanelDescriptor.setPanelIconNames(panelIcons);
                break;
            case MAXIMUM:
                panelJSON = maxPanelJSON.getJSONObject(maxPanelIndex);
                maxPanelIndex++;
                panelLabel = panelJSON.getString("name");
                tablePanelDescriptor.setPanelLabel(panelLabel);

                panelIcons = new HashMap<>();
                panelIcons.put(panelLabel, iconNames.getString(panelLabel));
                tablePanelDescriptor.setPanelIconNames(panelIcons);
                break;
            case MINIMUM: 
                panelJSON = minPanelJSON.getJSONObject(minPanelIndex);
                minPanelIndex++;
                panelLabel = panelJSON.getString("name");
                tablePanelDescriptor.setPanelLabel(panelLabel);

                panelIcons = new HashMap<>();
                panelIcons.put(panelLabel, iconNames.getString(panelLabel));
                tablePanelDescriptor.setPanelIconNames(panelIcons);
                break;

            // Other panel types get no label from the response.
            default:                  
            }                       
        }
    }


    /**
     * Pairs the j-th grouped entry with the j-th grouped descriptor; name.T, when present, becomes
     * the panel label and name.PT lists the new choice labels.
     */
    private void setGroupedPanelJSON(JSONArray groupedPanelJSON, JSONObject iconNames) {

        List<TablePanelDescriptor> groupedPanelDescriptorList = getPanelsInCreationOrder(dashBoardElements.getGroupTablePanelDescriptorList());
        // Grouped entries are paired with descriptors by index, after the descriptors are put in
        // table creation order to match the response.
        for(int j=0; j<groupedPanelJSON.length(); j++) {

            ArrayList<String> newPanelChoices = new ArrayList<>();
            JSONObject groupedPanleJSON = groupedPanelJSON.getJSONObject(j);
            TablePanelDescriptor groupedPanelDescriptor = groupedPanelDescriptorList.get(j);

            JSONObject nameJSON = groupedPanleJSON.getJSONObject("name");

            if(nameJSON.has("T")) {
                groupedPanelDescriptor.setPanelLabel(nameJSON.getString("T")); 
            }            
            if(nameJSON.has("PT")) {
                JSONArray choicesJSON = nameJSON.getJSONArray("PT");
                for(int i=0; i<choicesJSON.length(); i++) {
                    newPanelChoices.add(choicesJSON.getString(i));
                }
            }           
            // Choices are replaced only when the returned list has as many labels as the
            // descriptor has choices; otherwise its choices and icons stay as they were.
            if(groupedPanelDescriptor.getPanelChoices().size() == newPanelChoices.size()) {

                String newChoice = null;
                Map<String, String> choicesIcons = new HashMap<>();
                LinkedHashMap<String, String> choices = new LinkedHashMap<>();
                // Old choice values are taken in the map's iteration order and paired by position;
                // for example old values [a, b] and returned [X, Y] give {a: X, b: Y}.
                ArrayList<String> oldChoices = new ArrayList<>(groupedPanelDescriptor.getPanelChoices().values());
                for(int i=0; i<newPanelChoices.size(); i++) {

                    newChoice = newPanelChoices.get(i);
                    // The new map is keyed by the old choice values, replacing whatever keys the
                    // descriptor's choice map had before.
                    choices.put(oldChoices.get(i), newChoice);
                    // A choice label with no icon entry is simply left out of the icon map.
                    if(iconNames.has(newChoice)) {
                        choicesIcons.put(newChoice, iconNames.getString(newChoice));
                    }           
                }
                groupedPanelDescriptor.setPanelChoices(choices);
                groupedPanelDescriptor.setPanelIconNames(choicesIcons); 
            }
        }
    }

    /**
     * Returns the panels grouped by table in creation order, keeping list order within each table;
     * a panel whose table name matches no table in that order is dropped.
     */
    private List<TablePanelDescriptor> getPanelsInCreationOrder(List<TablePanelDescriptor> panelDescriptors) {
        List<TablePanelDescriptor> orderedPanels = new ArrayList<>();
        for (ZCRTableImpl table : getTableOrderForCreation()) {
            for (TablePanelDescriptor panelDescriptor : panelDescriptors) {
                if (panelDescriptor.getTableName().equals(table.getName())) {
                    orderedPanels.add(panelDescriptor);
                }
            }
        }
        return orderedPanels;
    }

    /**
     * Serves both calendar and timeline reports, pairing the j-th returned entry with the j-th
     * descriptor of that type.
     */
    private void setCalendarReportJSON(JSONArray calendarJSONs, List<TableReportDescriptor> calendarReports, JSONObject iconNames, String formLinkName, Map<String, TableReportDescriptor> reportDescriptorList) {
        JSONObject calendarJSON;
        for (int j=0; j<calendarJSONs.length(); j++) {
            calendarJSON = calendarJSONs.getJSONObject(j);
            CalendarReportDescriptor calendarReportDescriptor = (CalendarReportDescriptor) calendarReports.get(j);
            ZCRColumnImpl column = calendarReportDescriptor.getDisplayFieldColumn();
            String tableReportDescriptorDeluge = null;
            String tableReportDescriptorDisplay = null;
            // Without a start-date column both names stay null, so the descriptor is left unnamed
            // while its response entry is still used up.
            if(calendarReportDescriptor.getStartDateColIndex() != -1) {
                ZCRColumnImpl startDate = (ZCRColumnImpl) column.getTable().getColumn(calendarReportDescriptor.getStartDateColIndex());
                if(calendarReportDescriptor.getEndDateColIndex() != -1) {
                    tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, startDate.getColumnDelugeName(), calendarReportDescriptor.getReportTypes(), true, true)));
                }
                else {
                    tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, startDate.getColumnDelugeName(), calendarReportDescriptor.getReportTypes(), true, false)));
                }
                // The display name is the returned name passed through constructFormName; unlike
                // the kanban and map handlers it is not made unique.
                tableReportDescriptorDisplay = ZCRDelugeUtils.constructFormName(calendarJSON.getString("name"));
            }
            if(tableReportDescriptorDeluge != null && tableReportDescriptorDisplay != null) {
                usedReportDelugeNames.add(tableReportDescriptorDeluge);
                calendarReportDescriptor.setReportDelugeName(tableReportDescriptorDeluge);
                calendarReportDescriptor.setReportDisplayName(tableReportDescriptorDisplay);
                // The icon is keyed by the raw returned name.
                calendarReportDescriptor.setReportIconName(iconNames.getString(calendarJSON.getString("name")));
                reportDescriptorList.put(tableReportDescriptorDisplay, calendarReportDescriptor);
            }
        }
    }
    
    /**
     * Same pairing as the kanban handler: the j-th returned map entry names the j-th map
     * descriptor, and the returned display name is made unique while only the deluge name is
     * reserved.
     */
    private void setMapReportJSON(JSONArray mapJSONs, List<TableReportDescriptor> mapReports, JSONObject iconNames, String formLinkName, Map<String, TableReportDescriptor> reportDescriptorList) {
        JSONObject mapJSON;
        for (int j=0; j<mapJSONs.length(); j++) {
            mapJSON = mapJSONs.getJSONObject(j);
            TableReportDescriptor mapReportDescriptor = mapReports.get(j);
            ZCRColumnImpl column = mapReportDescriptor.getDisplayFieldColumn();
            String tableReportDescriptorDisplay = getUniqueReportName(mapJSON.getString("name"));
            String tableReportDescriptorDeluge = getUniqueReportName(ZCRDelugeUtils.constructFormName(ZCRDelugeUtils.constructReportNames(formLinkName, column.getColumnDelugeName(), mapReportDescriptor.getReportTypes(), true, false)));
            if(tableReportDescriptorDeluge != null && tableReportDescriptorDisplay != null) {
                usedReportDelugeNames.add(tableReportDescriptorDeluge);
                mapReportDescriptor.setReportDelugeName(tableReportDescriptorDeluge);
                mapReportDescriptor.setReportDisplayName(tableReportDescriptorDisplay);
                mapReportDescriptor.setReportIconName(iconNames.getString(mapJSON.getString("name")));
                reportDescriptorList.put(tableReportDescriptorDisplay, mapReportDescriptor);
            }
        }
    }

    /**
     * For each chart of this table, sends the display name of its first x-field column under the
     * collapsed chart-type key, in descriptor-list order.
     */
    private void chartJSON(JSONObject formJSON, ZCRTableImpl table){
        ChartTypes chartType;
        String chartTypeName;

        List<ChartDescriptor> charts = dashBoardElements.getChartDescriptorList();
        if(charts != null) {
            JSONObject chartsDetailsJSON = new JSONObject();
            JSONArray chartsJSON;
            ZCRColumnImpl xField;
            ArrayList<Integer> xFields;
            for(ChartDescriptor chartDescriptor : charts) {  

                if(chartDescriptor.getTableName().equals(table.getName())) {
                    chartType = getChartTypeForLinkNameAPI(chartDescriptor.getChartTypes());
                    chartTypeName = chartType.getValue().toLowerCase() + "_chart";

                    xFields = chartDescriptor.getXField();
                    // Only the first x-field index is used; the column is looked up by index in
                    // the chart's table.
                    xField = (ZCRColumnImpl) getTable(chartDescriptor.getTableName()).getColumn(xFields.get(0).intValue());
                    
                    if(chartsDetailsJSON.has(chartTypeName)) {
                        chartsJSON = chartsDetailsJSON.getJSONArray(chartTypeName);
                        chartsJSON.put(new JSONObject().put("field_name", xField.getColumnDisplayName()));
                    }
                    else {
                        chartsJSON = new JSONArray();
                        chartsJSON.put(new JSONObject().put("field_name", xField.getColumnDisplayName()));
                        chartsDetailsJSON.put(chartTypeName, chartsJSON);
                    }
                }
            }
            if(!chartsDetailsJSON.isEmpty()) {
                formJSON.put("chart_details", chartsDetailsJSON);
            }
        }
    }

    /**
     * choice_values are the current values of the panel's choice map, the same values
     * setGroupedPanelJSON later pairs, by position, with the returned choice labels.
     */
    private void groupedPanelJSON(JSONObject panelDetails, ZCRTableImpl table){

        List<TablePanelDescriptor> groupedPanelDescriptorList = dashBoardElements.getGroupTablePanelDescriptorList();
        if(groupedPanelDescriptorList != null) {
            JSONArray groupedPanelsJSON = new JSONArray();
            for(TablePanelDescriptor tablePanelDescriptor : groupedPanelDescriptorList) {  
                if(tablePanelDescriptor.getTableName().equals(table.getName())) {
                    groupedPanelsJSON.put(new JSONObject()
                                          .put("choice_values", new JSONArray().putAll(tablePanelDescriptor.getPanelChoices().values()))
                                          .put("field_name", ((ZCRColumnImpl)table.getColumn(tablePanelDescriptor.getColId())).getColumnDisplayName()));
                }
            }
            if(!groupedPanelsJSON.isEmpty()) {
                panelDetails.put("grouped_count", groupedPanelsJSON);
            }
        }   
    }


    /**
     * Emits one entry per panel kind in descriptor-list order, which setPanelsLabels later reads
     * back with its cursors.
     */
    private void singlePanelJSON(JSONObject panelDetails, ZCRTableImpl table){

        List<TablePanelDescriptor> singleTablePanelDescriptorList = dashBoardElements.getSingleTablePanelDescriptorList();
        if (singleTablePanelDescriptorList != null) {
            JSONArray sumPanels;
            JSONArray minPanels;
            JSONArray maxPanels;
            JSONArray avgPanels;
            JSONArray panelWithCriteria;
            ZCRTableImpl tableImpl = null;
            ZCRColumnImpl column = null;
            for (TablePanelDescriptor tablePanelDescriptor : singleTablePanelDescriptorList) {
                if (tablePanelDescriptor.getTableName().equals(table.getName())) {
                    // The first count-all-records panel of a table adds an empty
                    // count_without_criteria marker and is skipped for the rest of the loop; any
                    // later one falls through to the type switch.
                    if (tablePanelDescriptor.isCountAllRecords() && !panelDetails.has("count_without_criteria")) {
                        panelDetails.put("count_without_criteria", new JSONArray());
                        continue;
                    }
                    tableImpl = (ZCRTableImpl) getTable(tablePanelDescriptor.getTableName());
                    column = (ZCRColumnImpl) tableImpl.getColumn(tablePanelDescriptor.getColId());
                    switch (tablePanelDescriptor.getPanelTypes()) {
                        case SUM:
                            if (panelDetails.has("sum")) {
                                sumPanels = panelDetails.getJSONArray("sum");
                                sumPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                            } else {
                                sumPanels = new JSONArray();
                                sumPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                                panelDetails.put("sum", sumPanels);
                            }
                            break;
                        case AVERAGE:
                            if (panelDetails.has("average")) {
                                avgPanels = panelDetails.getJSONArray("average");
                                avgPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                            } else {
                                avgPanels = new JSONArray();
                                avgPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                                panelDetails.put("average", avgPanels);
                            }
                            break;
                        case COUNT_SINGLE:
                            // The first COUNT_SINGLE without criteria sets the marker when none
                            // exists yet; a panel with criteria, or a second one without, is sent
                            // under count_with_criteria carrying its criteria as choice_value.
                            if (tablePanelDescriptor.getCriteria().isEmpty() && !panelDetails.has("count_without_criteria")) {
                                panelDetails.put("count_without_criteria", new JSONArray());
                            } else {
                                if (panelDetails.has("count_with_criteria")) {
                                    panelWithCriteria = panelDetails.getJSONArray("count_with_criteria");
                                    panelWithCriteria.put(new JSONObject().put("choice_value", tablePanelDescriptor.getCriteria()));
                                } else {
                                    panelWithCriteria = new JSONArray();
                                    panelWithCriteria.put(new JSONObject().put("choice_value", tablePanelDescriptor.getCriteria()));
                                    panelDetails.put("count_with_criteria", panelWithCriteria);
                                }
                            }
                            break;
                        case MAXIMUM:
                            if (panelDetails.has("maximum")) {
                                maxPanels = panelDetails.getJSONArray("maximum");
                                maxPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                            } else {
                                maxPanels = new JSONArray();
                                maxPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                                panelDetails.put("maximum", maxPanels);
                            }
                            break;
                        case MINIMUM:
                            if (panelDetails.has("minimum")) {
                                minPanels = panelDetails.getJSONArray("minimum");
                                minPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                            } else {
                                minPanels = new JSONArray();
                                minPanels.put(new JSONObject().put("field_name", column.getColumnDisplayName()));
                                panelDetails.put("minimum", minPanels);
                            }
                            break;
                        default:
                    }
                }
            }
        }
    }

    /**
     * Adds a key only for report types the table has; kanban sends one field_name per report with
     * a display column, while calendar and timeline send empty arrays whose names come back from
     * the response.
     */
    private JSONObject getReportDetailsJSON(HashMap<ReportTypes, List<TableReportDescriptor>> reports){

        JSONObject reportDetails = new JSONObject();
        ZCRColumnImpl displayField = null;

        List<TableReportDescriptor> kanbanReports = reports.get(ReportTypes.KANBAN);
        if(kanbanReports != null) {
            JSONArray kanbanJSONList = new JSONArray();
            for(TableReportDescriptor tableReportDescriptor : kanbanReports) {                
                displayField = tableReportDescriptor.getDisplayFieldColumn();
                if(displayField != null) {
                    kanbanJSONList.put(new JSONObject()
                                       .put("field_name", displayField.getColumnDisplayName()));
                }             
            }
            reportDetails.put("kanban_report", kanbanJSONList);
        }

        List<TableReportDescriptor> calendarReports = reports.get(ReportTypes.CALENDAR);
        if(calendarReports != null) {
            reportDetails.put("calendar_report", new JSONArray());
        }

        List<TableReportDescriptor> timelineReports = reports.get(ReportTypes.TIMELINE);
        if(timelineReports != null) {
            reportDetails.put("timeline_report", new JSONArray());
        }

        List<TableReportDescriptor> mapReports = reports.get(ReportTypes.MAP);
        if(mapReports != null) {
            JSONArray mapJSONList = new JSONArray();
            // only the first map report is sent
            for(TableReportDescriptor tableReportDescriptor : mapReports) {                
                displayField = tableReportDescriptor.getDisplayFieldColumn();
                if(displayField != null) {
                    mapJSONList.put(new JSONObject()
                                    .put("field_name", displayField.getColumnDisplayName()));
                }             
                break;
            }
            reportDetails.put("map_report", mapJSONList);
        }
        return reportDetails;
    }

    /**
     * Strips special characters, avoids reserved names, then appends the lowest free suffix;
     * calling it three times with a form named Orders gives Orders, then Orders1, then Orders2,
     * each reserved in usedFormDelugeNames.
     */
    public String getModifiedFormDelugeName(String formName) {

        String formDelugeName = ZCRDelugeUtils.removeSpecialCharacters(formName);
        if(ZCRDelugeUtils.isReservedName(formDelugeName)) {
            // A reserved name gets "1" appended before the uniqueness check, so that suffixed form
            // becomes the base.
            formDelugeName = formDelugeName + "1";
        }
        String modifiedFormDelugeName = formDelugeName;

        // An empty result falls back to DEFAULT_FORM_NAME, which then serves as the base for
        // suffixes.
        if(ZCRDelugeUtils.isEmptyString(modifiedFormDelugeName)) {
            modifiedFormDelugeName = DEFAULT_FORM_NAME;
            formDelugeName = modifiedFormDelugeName;
        }
        // Collisions are checked against both sets because form and report deluge names must not
        // clash with each other.
        if(usedFormDelugeNames.contains(modifiedFormDelugeName) || usedReportDelugeNames.contains(modifiedFormDelugeName)) {
            int count = 0;
            if(formNamesMap.containsKey(formDelugeName)) {
                count = formNamesMap.get(formDelugeName);
                // The stored count is where the previous collision left off; if that candidate is
                // also taken the loop keeps counting upward.
                modifiedFormDelugeName = formDelugeName+count;
            }
            else {
                modifiedFormDelugeName = formDelugeName+"1"; 
            }
            while(usedFormDelugeNames.contains(modifiedFormDelugeName) || usedReportDelugeNames.contains(modifiedFormDelugeName)) {
                count++;
                modifiedFormDelugeName = formDelugeName+count;
            }
            // Stores one past the suffix just used so the next collision of this base starts
            // beyond it.
            formNamesMap.put(formDelugeName, count+1);
        }
        // The first time a base appears it records 1, so its first duplicate tries suffix 1.
        if(!formNamesMap.containsKey(formDelugeName)) {
            formNamesMap.put(formDelugeName, 1);
        }
        usedFormDelugeNames.add(modifiedFormDelugeName);
        return  modifiedFormDelugeName;
    }

    /**
     * Names longer than 40 characters are cut to their first 40 before "_Report" is appended; a
     * 50-character form name gives a 47-character report name before any suffix.
     */
    public String getReportDelugeName(String formDelugeName) {
        String reportName = formDelugeName;
        if (formDelugeName.length() > 40) {
            reportName = formDelugeName.substring(0, 40);
        }

        reportName += "_Report";
        reportName = getUniqueReportName(reportName);
        return reportName;
    }
  
    /**
     * The counter is appended to the original name each time, never to a suffixed one, giving X,
     * X1, X2 and so on; the result is not reserved here, so callers add it to a set.
     */
    private String getUniqueReportName(String name) {
        int id = 1;
        String tempName = name;
        while (isUsedFormDelugeName(tempName) || isUsedReportDelugeNames(tempName)) {
            tempName = name + id;
            id++;
        }
        return tempName;
    }

    /**
     * Checks whether the name is already used as a report deluge name
     *
     * @param delugeName
     * @return true if the name is in usedReportDelugeNames
     * @see ZCRDatabaseImpl#usedReportDelugeNames
     */
    public boolean isUsedReportDelugeNames(String delugeName) {
        return usedReportDelugeNames.contains(delugeName);
    }

    public boolean isUsedFormDelugeName(String delugeName) {
        return usedFormDelugeNames.contains(delugeName);
    }

    public JSONArray getRecords(String tableName, int startRow, int noOfRecords) throws Exception {
        return null;
    }

    public JSONArray getNextRecords(String tableName, int noOfRecords) throws Exception {
        return null;
    }

    public JSONArray getLastRecord(String tableName) {
        return null;
    }

    /**
     * This method is to get the time zone of the schema
     *
     * @return timeZone of the schema
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * This method is to set the time zone of the schema
     *
     * @param timeZone timeZone for setting
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Seeds the set with names already taken; only names generated afterwards avoid them, so call
     * this before build or getGenerateNamesJSON.
     */
    public void setusedFormDelugeNames(List<String> formDelugeNames) {
        usedFormDelugeNames.addAll(formDelugeNames);
    }

    /**
     * Seeds the report set the same way and has the same call-order rule.
     */
    public void setusedReportDelugeNames(List<String> reportDleugeNames) {
        usedReportDelugeNames.addAll(reportDleugeNames);
    }

    /**
     * To get the table order for creation in zoho creator
     *
     * @return tableOrder table order for creation in zoho creator
     * @see ZCRDatabaseImpl#tableCreationOrder
     */
    public List<ZCRTableImpl> getTableOrderForCreation() {
        // Computed once and cached; tables added afterwards are not included.
        if (tableCreationOrder == null) {
            // Polling the queue yields the tables from first to last under descendingComparator;
            // tables the comparator ranks equal have no defined relative order.
            PriorityQueue<ZCRTableImpl> tableOrder = new PriorityQueue<>(descendingComparator);
            for (TableImpl table : tables.values()) {
                ZCRTableImpl zcrTable = (ZCRTableImpl) table;
                tableOrder.add(zcrTable);
            }
            // polling keeps the comparator order, iterating the queue would not
            tableCreationOrder = new ArrayList<>();
            while (!tableOrder.isEmpty()) {
                tableCreationOrder.add(tableOrder.poll());
            }
        }
        return tableCreationOrder;
    }

    /**
     * Descending comparator
     * (Tables with more number of lookups will be added first, tables without lookups will be sorted based on their number of columns)
     */
    static Comparator<ZCRTableImpl> descendingComparator = new Comparator<ZCRTableImpl>() {

        @Override   
        public int compare(ZCRTableImpl table1, ZCRTableImpl table2) {
            int lookupCount1 = table1.getNoOfLookupFields();
            int lookupCount2 = table2.getNoOfLookupFields();

            int fieldCount1 = table1.getColumnCount();
            int fieldCount2 = table2.getColumnCount();

            // For 3 and 1 lookups, compare returns 1 - 3 = -2, so the table with 3 lookups comes
            // first.
            if (lookupCount1 != 0 && lookupCount2 != 0) {
                return  lookupCount2 - lookupCount1;
            } else if (lookupCount1 == 0 && lookupCount2 == 0) {
                return fieldCount2 - fieldCount1;
            }

            // Reached only when exactly one table has lookups; with 2 and 0 lookups compare
            // returns 0 - 2 = -2, putting the table with lookups first.
            return lookupCount2 - lookupCount1;
        }
    };
    
    public DashboardElements getDashBoardElements() {
        return dashBoardElements;
    }
    
    public int getTemplate() {
        return templateNumber;
    }
    
    public void setTemplate(int templateNumber) {
        this.templateNumber = templateNumber;
    }

    public void setDashBoardElements(DashboardElements dashBoardElements){
        this.dashBoardElements = dashBoardElements;
    }

    public boolean hasIntegration() {
        return isIntegration;
    }

    public void setIntegration(boolean isIntegration) {
        this.isIntegration = isIntegration;
    }

    public CreatorAPIParameters getCreatorAPIParameter(){
        return extraParameters;
    }

}
