/*
 * Turns a JSON map of table name to saved chart definitions into chart descriptors and appends
 * them to the designer in one call at the end. Each definition gives a chartType that is a
 * ChartTypes constant name, an xCol column ID and a yCol array of column IDs. A chart is kept only
 * when its table is in the designer and every referenced column resolves.
 */
package com.zoho.sheet2app.dashboard.charts.analyzers;

import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;
import com.zoho.sheet2app.dashboard.designer.ColumnDataModel;
import com.zoho.sheet2app.dashboard.designer.DashboardDesigner;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadSheetChartAnalyser {

    private static final Logger LOGGER = Logger.getLogger(SpreadSheetChartAnalyser.class.getName());

    public static void anayse(JSONObject jsonObject, DashboardDesigner zcrDatabase) {
        ArrayList<ChartDescriptor> chartDescriptorList = new ArrayList<>();
        for (TableDataModel s2ATablelmpl : zcrDatabase) {
            String tableName = s2ATablelmpl.getName();
            if (jsonObject.has(tableName)) {
                JSONArray chartObjectArray = jsonObject.getJSONArray(tableName);
                for (Object jsonObj : chartObjectArray) {
                    ArrayList<Integer> yColumnList = new ArrayList<>();
                    ArrayList<Integer> xColumnList = new ArrayList<>();
                    JSONObject chartObject = (JSONObject) jsonObj;
                    ChartDescriptor chartDescriptor = new ChartDescriptor("Chart");
                    chartDescriptor.setTableName(tableName);
                    ChartTypes chartTypes = null;
                    String type = chartObject.getString("chartType");
                    // valueOf throws IllegalArgumentException for a name that is not a ChartTypes
                    // constant, and nothing catches it here, so the call then appends no
                    // descriptors at all.
                    chartTypes = ChartTypes.valueOf(type);
                    chartDescriptor.setChartTypes(chartTypes);
                    ColumnDataModel xColumn = zcrDatabase.getTable(tableName).getColumnByID(chartObject.getInt("xCol"));
                    if (xColumn != null) {
                        xColumnList.add(xColumn.getColId());
                    }
                    for (Object yCols : chartObject.getJSONArray("yCol")) {
                        // Each element is cast to Integer, so yCol must hold whole numbers.
                        final ColumnDataModel yColumn = zcrDatabase.getTable(tableName).getColumnByID((Integer) yCols);
                        if (yColumn != null) {
                            yColumnList.add(yColumn.getColId());
                        }
                    }
                    // Drops the chart if the x column is missing or any y ID failed to resolve.
                    // For example, with yCol [3, 7] and no column 7, the list has size 1 against a
                    // length of 2.
                    if (yColumnList.size() == chartObject.getJSONArray("yCol").length() && xColumn != null) {
                        chartDescriptor.setYField(yColumnList);
                        chartDescriptor.setXField(xColumnList);
                        chartDescriptorList.add(chartDescriptor);
                    }
                }
            }
        }
        zcrDatabase.appendChartDescriptorList(chartDescriptorList);
        LOGGER.log(Level.INFO, "Number of chart in the SpreadSheet : {0}", chartDescriptorList.size());
    }
}
