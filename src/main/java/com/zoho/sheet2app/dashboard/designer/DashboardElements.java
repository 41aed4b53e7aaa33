/*
 * Gathers the charts, single and grouped panels, buttons and report tables chosen for a dashboard
 * and turns them into one JSON array, using the Creator schema in ZCRDatabaseImpl.
 * getDashBoardJSON calls five builders in a fixed order, each appending entries to the same array.
 * Every builder resolves a descriptor's table name and column ids to ZCR table and column objects
 * to read their link, display and Deluge names. The lists start empty and the setters replace them
 * with the caller's lists; template is only stored and read back.
 */
package com.zoho.sheet2app.dashboard.designer;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.panels.descriptors.ButtonPanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.types.ButtonPanelTypes;
import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;
import com.zoho.sheet2app.external.creator.schema.ZCRDelugeUtils;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardElements {

    private List<ChartDescriptor> chartDescriptorList;
    private List<TablePanelDescriptor> singleTablePanelDescriptorList;
    private List<TablePanelDescriptor> groupTablePanelDescriptorList;
    private List<ButtonPanelDescriptor> buttonPanelDescriptorList;
    private List<TableDataModel> reportDescriptorList;
    private int template;

    /**
     * Starting with empty lists lets getDashBoardJSON run when only some lists were set; an unset
     * panel, chart or report list adds no entries.
     */
    public DashboardElements() {
        this.chartDescriptorList = new ArrayList<>();
        this.singleTablePanelDescriptorList = new ArrayList<>();
        this.groupTablePanelDescriptorList = new ArrayList<>();
        this.buttonPanelDescriptorList = new ArrayList<>();
        this.reportDescriptorList = new ArrayList<>();
    }

    /**
     * Setters keep the caller's list object rather than a copy, so later changes to that list show
     * up in the JSON.
     */
    public void setChartDescriptorList(List<ChartDescriptor> chartDescriptorList) {
        this.chartDescriptorList = chartDescriptorList;
    }

    public void setButtonPanelDescriptorList(List<ButtonPanelDescriptor> buttonPanelDescriptorList) {
        this.buttonPanelDescriptorList = buttonPanelDescriptorList;
    }

    public void setReportDescriptorList(List<TableDataModel> reportDescriptorList) {
        this.reportDescriptorList = reportDescriptorList;
    }

    public void setGroupTablePanelDescriptorList(List<TablePanelDescriptor> groupTablePanelDescriptorList) {
        this.groupTablePanelDescriptorList = groupTablePanelDescriptorList;
    }

    public void setSingleTablePanelDescriptorList(List<TablePanelDescriptor> singleTablePanelDescriptorList) {
        this.singleTablePanelDescriptorList = singleTablePanelDescriptorList;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public List<ChartDescriptor> getChartDescriptorList() {
        return chartDescriptorList;
    }

    public List<TablePanelDescriptor> getSingleTablePanelDescriptorList() {
        return singleTablePanelDescriptorList;
    }

    public List<TablePanelDescriptor> getGroupTablePanelDescriptorList() {
        return groupTablePanelDescriptorList;
    }

    public List<ButtonPanelDescriptor> getButtonPanelDescriptorList() {
        return buttonPanelDescriptorList;
    }

    public List<TableDataModel> getReportDescriptorList() {
        return reportDescriptorList;
    }

    public int getTemplate() {
        return template;
    }

    public JSONArray getDashBoardJSON(ZCRDatabaseImpl databaseImpl) {
        // The order of entries in the array is fixed by the calls below: single panels, grouped
        // panels, report search and table, charts, then button links.
        JSONArray dashBoardJSON = new JSONArray();
        constructSinglePanelJSON(dashBoardJSON, databaseImpl);
        constructGroupedPanelJSON(dashBoardJSON, databaseImpl);
        constructReportJSON(dashBoardJSON, databaseImpl);
        constructChartJSON(dashBoardJSON, databaseImpl);
        constructButtonJSON(dashBoardJSON, databaseImpl);
        return dashBoardJSON;
    }

    /**
     * Each single panel becomes an aggregate entry for its table's form; the title is built up in
     * content, and aggregateType is the string chosen in the switch.
     */
    private void constructSinglePanelJSON(JSONArray dashBoardJSON, ZCRDatabaseImpl databaseImpl) {
        ZCRColumnImpl column = null;
        JSONObject panelJSON;
        String panelType;
        String iconNameKey;
        StringBuilder content = null;
        for (TablePanelDescriptor singlePanelDescriptor : singleTablePanelDescriptorList) {
            ZCRTableImpl tableImpl = (ZCRTableImpl) databaseImpl.getTable(singlePanelDescriptor.getTableName());
            column = (ZCRColumnImpl) tableImpl.getColumn(singlePanelDescriptor.getColId());
            panelType = null;
            iconNameKey = null;
            panelJSON = new JSONObject();
            panelJSON.put("type", "aggregate");
            panelJSON.put("form", tableImpl.getFormLinkName());
            // A count-all panel counts records through the ID field and ignores the descriptor's
            // panel type; for a form shown as Orders the title is Total Orders.
            if (singlePanelDescriptor.isCountAllRecords()) {
                panelJSON.put("field", "ID");
                panelJSON.put("title", "Total " + tableImpl.getFormDispalyName());
                panelJSON.put("aggregateType", "count");
            } else {
                panelJSON.put("field", column.getColumnDelugeName());
                content = new StringBuilder();
                // Each case sets the aggregateType string and the start of the title; the column
                // and form names are appended after the switch.
                switch (singlePanelDescriptor.getPanelTypes()) {
                    // SUM, MAXIMUM and MINIMUM use the lowercased toString of the PanelTypes
                    // constant, while AVERAGE and DISTINCT use the fixed strings avg and
                    // distinctCount.
                    case SUM:
                        panelType = PanelTypes.SUM.toString().toLowerCase();
                        content.append("Sum of ");
                        break;
                    case AVERAGE:
                        panelType = "avg";
                        content.append("Average of ");
                        break;
                    case COUNT_SINGLE:
                        // The criteria must be non-null, as trim is called on it, and it decides
                        // the title. With criteria Open, column Status and form Tasks the title is
                        // Count of Open in Status in Tasks; a blank or all-space criteria gives
                        // Total of Status in Tasks.
                        iconNameKey= singlePanelDescriptor.getCriteria();
                        panelType = "count";
                        if(iconNameKey.trim().length()!=0) {
                            content.append("Count of ");
                            content.append(iconNameKey);
                            content.append(" in ");
                        }
                        if(iconNameKey.trim().length()==0){
                            content.append("Total of ");
                            iconNameKey="Total";
                        }
                        break;
                    case DISTINCT:
                        panelType = "distinctCount";
                        content.append("Count of ");
                        break;
                    case MAXIMUM:
                        panelType = PanelTypes.MAXIMUM.toString().toLowerCase();
                        content.append("Maximum of ");
                        break;
                    case MINIMUM:
                        panelType = PanelTypes.MINIMUM.toString().toLowerCase();
                        content.append("Minimum of ");
                        break;
                    default:
                        break;
                }
                if(!panelType.equals("count")){
                    iconNameKey= column.getColumnDisplayName();
                }
                // Only the column display name goes through replaceXMLSpecialChracter; the form
                // display name is appended as it is.
                content.append(ZCRDelugeUtils.replaceXMLSpecialChracter(column.getColumnDisplayName()));
                content.append(" in ");
                content.append(tableImpl.getFormDispalyName());
                panelJSON.put("title", content.toString());
                panelJSON.put("aggregateType", panelType);
            }
            dashBoardJSON.put(panelJSON);
        }
    }

    private void constructGroupedPanelJSON(JSONArray dashBoardJSON, ZCRDatabaseImpl databaseImpl) {
        ZCRColumnImpl column = null;
        JSONArray choices = null;
        for (TablePanelDescriptor groupedPanelDescriptor : groupTablePanelDescriptorList) {
            JSONObject panelJSON = new JSONObject();
            // The type panel with its options list marks a grouped panel, as opposed to the
            // aggregate entries built for single panels.
            ZCRTableImpl tableImpl = (ZCRTableImpl) databaseImpl.getTable(groupedPanelDescriptor.getTableName());
            column = (ZCRColumnImpl) tableImpl.getColumn(groupedPanelDescriptor.getColId());
            // The options are the values of the descriptor's panel-choice map, in that map's
            // iteration order; the keys are not emitted.
            List<String> frequentValues = new ArrayList<>(groupedPanelDescriptor.getPanelChoices().values());
            panelJSON.put("type", "panel");
            panelJSON.put("form", tableImpl.getFormLinkName());
            panelJSON.put("field", column.getColumnDelugeName());
            choices = new JSONArray();
            for (String value : frequentValues) {
                choices.put(value);
            }
            panelJSON.put("options", choices);
            // Grouped panels use count as the aggregate type whatever the column's data type.
            panelJSON.put("aggregateType", "count");
            dashBoardJSON.put(panelJSON);
        }
    }

    private void constructReportJSON(JSONArray dashBoardJSON, ZCRDatabaseImpl databaseImpl) {
        TableDataModel tableDataModel = null;
        Iterator iterator = reportDescriptorList.iterator();
        ZCRColumnImpl searchColumn = null;
        while (iterator.hasNext()) {
            // finding the search key for now
            //TODO: handle it in better way if there are multiple report tables
            tableDataModel = (TableDataModel) iterator.next();
            ZCRTableImpl reportTable = (ZCRTableImpl) databaseImpl.getTable(tableDataModel.getName());
            List<ColumnImpl> columns = reportTable.getColumns();
            JSONObject searchJSON = new JSONObject();
            JSONArray fieldsJSON = new JSONArray();
            searchJSON.put("type", "search");
            // The search field defaults to the first column and is replaced by the first TEXT
            // column found. For columns Date, Amount and Name, where only Name is TEXT, the search
            // uses Name and the placeholder reads Enter Name.
            if (columns.size() > 0) {
                searchColumn = (ZCRColumnImpl) columns.get(0);
            }
            for (ColumnImpl column : columns) {
                if (column.getProperties().getType() == DataType.TEXT) {
                    searchColumn = (ZCRColumnImpl) column;
                    break;
                }
            }
            fieldsJSON.put(searchColumn.getColumnDelugeName());
            searchJSON.put("fields", fieldsJSON);
            searchJSON.put("placeHolder", "Enter " + ZCRDelugeUtils.replaceXMLSpecialChracter(searchColumn.getColumnDisplayName()));
            searchJSON.put("form", reportTable.getFormLinkName());
            JSONObject panelJSON = new JSONObject();
            panelJSON.put("type", "table");
            // The table panel uses the form link name both as its title and as its form, and lists
            // every column of the table by Deluge name, with a limit of 700.
            panelJSON.put("title", reportTable.getFormLinkName());
            panelJSON.put("form", reportTable.getFormLinkName());
            panelJSON.put("limit", 700);
            JSONArray columnsDelugeJSON = new JSONArray();
            for (ColumnImpl column : reportTable.getColumns()) {
                ZCRColumnImpl columnImpl = (ZCRColumnImpl) column;
                columnsDelugeJSON.put(columnImpl.getColumnDelugeName());
            }
            panelJSON.put("columns", columnsDelugeJSON);
            // The search entry is appended before the table entry it targets, so the two stay next
            // to each other in the array.
            dashBoardJSON.put(searchJSON);
            dashBoardJSON.put(panelJSON);
            // The loop ends after one pass, so only the first report table is turned into JSON and
            // later entries are ignored.
            break;
        }
    }

    private void constructChartJSON(JSONArray dashBoardJSON, ZCRDatabaseImpl databaseImpl) {
        ArrayList<Integer> xFields;
        ArrayList<Integer> yFields;
        for (ChartDescriptor chartDescriptor : this.chartDescriptorList) {
            JSONObject chartJSON = new JSONObject();
            // Only the first x field id is used; the chart's x axis and its filter both refer to
            // that one column.
            xFields = chartDescriptor.getXField();
            yFields = chartDescriptor.getYField();
            ZCRTableImpl table = (ZCRTableImpl) databaseImpl.getTable(chartDescriptor.getTableName());
            ZCRColumnImpl xField = (ZCRColumnImpl) table.getColumn(xFields.get(0));
            chartJSON.put("type", "chart");
            chartJSON.put("chartType", chartDescriptor.getChartTypes().toString());
            chartJSON.put("form", table.getFormLinkName());
            chartJSON.put("xField", xField.getColumnDelugeName());
            // When getYField returns null the yField key is left out. Otherwise each y column gets
            // an entry, tagged with the descriptor's aggregation type only when one is set.
            if (yFields != null) {
                JSONArray yFieldsJSONArray = new JSONArray();
                for (Integer yFieldId : yFields) {
                    ZCRColumnImpl yField = (ZCRColumnImpl) table.getColumn(yFieldId);
                    JSONObject yFieldJSON = new JSONObject();
                    yFieldJSON.put("field", yField.getColumnDelugeName());
                    if (chartDescriptor.getAggregationType() != null) {
                        yFieldJSON.put("type", chartDescriptor.getAggregationType().toString());
                    }
                    yFieldsJSONArray.put(yFieldJSON);
                }
                chartJSON.put("yField", yFieldsJSONArray);
            }
            // The filter is a criteria string over the x field's Deluge name; for a field Region
            // it reads Region is not null, limiting the chart to records where that field has a
            // value.
            chartJSON.put("filters", xField.getColumnDelugeName() + " is not null");
            chartJSON.put("title", chartDescriptor.getChartTitle());
            dashBoardJSON.put(chartJSON);
        }
    }

    private void constructButtonJSON(JSONArray dashBoardJSON, ZCRDatabaseImpl databaseImpl) {
        ZCRTableImpl table;
        // The layout depends on the database's table count, not on the number of buttons. With
        // exactly one table each button becomes its own top-level link entry; otherwise all
        // buttons are nested in a single quickLinks entry, which is added even when the button
        // list is empty.
        if (databaseImpl.getTableNames().size() == 1) {
            for (ButtonPanelDescriptor buttonPanelDescriptor : buttonPanelDescriptorList) {
                table = (ZCRTableImpl) databaseImpl.getTable(buttonPanelDescriptor.getTableName());
                JSONObject buttonJSON = new JSONObject();
                buttonJSON.put("type", "link");
                buttonJSON.put("form", table.getFormLinkName());
                // ADD opens the form with the title Add New plus the form display name. SHOW opens
                // the report view with the title Show All plus the report display name. Any other
                // button type gets only type and form.
                if (buttonPanelDescriptor.getPanelButtonTypes() == ButtonPanelTypes.ADD) {
                    buttonJSON.put("linkType", "form");
                    buttonJSON.put("title", "Add New " + table.getFormDispalyName());
                } else if (buttonPanelDescriptor.getPanelButtonTypes() == ButtonPanelTypes.SHOW) {
                    buttonJSON.put("linkType", "view");
                    buttonJSON.put("title", "Show All " + table.getReportDisplayName());
                }
                dashBoardJSON.put(buttonJSON);
            }
        } else {
            JSONObject buttonJSON = new JSONObject();
            buttonJSON.put("type", "quickLinks");
            JSONArray buttonsJSON = new JSONArray();
            // Each link here carries the same fields as in the single-table case, but goes into
            // links instead of straight into the dashboard array.
            for (ButtonPanelDescriptor buttonPanelDescriptor : buttonPanelDescriptorList) {
                table = (ZCRTableImpl) databaseImpl.getTable(buttonPanelDescriptor.getTableName());
                JSONObject button = new JSONObject();
                button.put("type", "link");
                button.put("form", table.getFormLinkName());
                if (buttonPanelDescriptor.getPanelButtonTypes() == ButtonPanelTypes.ADD) {
                    button.put("linkType", "form");
                    button.put("title", "Add New " + table.getFormDispalyName());
                } else if (buttonPanelDescriptor.getPanelButtonTypes() == ButtonPanelTypes.SHOW) {
                    button.put("linkType", "view");
                    button.put("title", "Show All " + table.getReportDisplayName());
                }
                buttonsJSON.put(button);
            }
            buttonJSON.put("links", buttonsJSON);
            dashBoardJSON.put(buttonJSON);
        }
    }
}
