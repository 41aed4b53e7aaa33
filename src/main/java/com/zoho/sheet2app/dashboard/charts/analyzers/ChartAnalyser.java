/*
 * Collects chart descriptors for a whole dashboard. It runs a TableChartAnalyser over each table,
 * in the designer's creation order, and merges the results into one set. It then hands them out as
 * a list: scatter and stacked-column charts first, SUM-aggregated charts next, all others last.
 */
package com.zoho.sheet2app.dashboard.charts.analyzers;

import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;
import com.zoho.sheet2app.dashboard.designer.DashboardDesigner;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class ChartAnalyser {
    private final Locale locale;
    private final HashSet<ChartDescriptor> chartDescriptorList;
    private final DashboardDesigner dashboardDesigner;

    public ChartAnalyser(DashboardDesigner dashboardDesigner, Locale locale) {
        this.dashboardDesigner = dashboardDesigner;
        this.locale = locale;
        this.chartDescriptorList = new HashSet<>();
        build();
    }

    private void build() {
        for (TableDataModel table : dashboardDesigner.getTableOrderForCreation()) {
            TableChartAnalyser tableChartAnalyser = new TableChartAnalyser(table, locale);
            HashSet<ChartDescriptor> chartDescriptorsList = tableChartAnalyser.build();
            // A table's analyser returns null when its build fails and an empty set when nothing
            // was suggested; both are skipped.
            if (chartDescriptorsList != null && !chartDescriptorsList.isEmpty()) {
                chartDescriptorList.addAll(chartDescriptorsList);
            }
        }
    }

    public ArrayList<ChartDescriptor> getAllChartDescriptorList() {
        final ArrayList<ChartDescriptor> chartDescriptorArrayList = new ArrayList<>();
        // index marks the end of the front block. For a set yielding A(SUM), B(SCATTER), C(COUNT),
        // D(SUM), the list grows [A], [B,A], [B,A,C], [B,A,D,C]. Order within a group follows
        // HashSet iteration, which is unspecified.
        int index=0;
        for (ChartDescriptor descriptor : chartDescriptorList) {
            if (descriptor.getChartTypes() == ChartTypes.STACKED_COLUMN || descriptor.getChartTypes() == ChartTypes.SCATTER){
                chartDescriptorArrayList.add(0,descriptor);
                index++;
            }
            else if (descriptor.getAggregationType() == ChartDescriptor.AggregationType.SUM){
                chartDescriptorArrayList.add(index,descriptor);
                index++;
            }
            else {
                chartDescriptorArrayList.add(descriptor);
            }

        }
        return chartDescriptorArrayList;
    }
}
